package onyx.framework.controls.table.editableheader;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class EditableHeaderUI extends BasicTableHeaderUI
{

	// Overridden Methods

	@Override
	protected MouseInputListener createMouseInputListener()
	{
		// The cast means this UI can only be installed on an EditableHeader; any other header
		// throws ClassCastException here.
		return new MouseInputHandler(this, (EditableHeader) header);
	}

	/**
	 * Lets a header press start editing a column, then forwards the press and the release to the
	 * editor so it reacts as if clicked directly.
	 */
	public static class MouseInputHandler extends BasicTableHeaderUI.MouseInputHandler
	{

		// Instance Attributes
		private Component dispatchComponent;
		protected EditableHeader header;
		final EditableHeaderUI ui;

		/**
		 * Creates the MouseEvent handler for the EditableHeader.
		 *
		 * @param ui
		 *            - <i>EditableHeaderUI</i> object.
		 * @param header
		 *            - <i>EditableHeader</i> object.
		 */
		public MouseInputHandler(EditableHeaderUI ui, EditableHeader header)
		{
			// The base handler is an inner class of BasicTableHeaderUI, so it needs this enclosing
			// instance.
			ui.super();

			this.ui = ui;
			this.header = header;
		}

		// Mouse Event Handling Overridden methods
		@Override
		public void mousePressed(MouseEvent e)
		{
			// Non-left presses skip the base handling as well as editing.
			if (!SwingUtilities.isLeftMouseButton(e))
				return;

			super.mousePressed(e);

			// super.mousePressed must run first, since it decides whether this press starts a resize.
			// A resizing press never starts editing.
			if (header.getResizingColumn() == null) { // Perform Editing

				Point p = e.getPoint();
				int index;

				// -1 when the press lies past the last column.
				if ((index = header.getColumnModel().getColumnIndexAtX(p.x)) != -1) {
					if (header.editCellAt(index, e)) {
						// Must come after editCellAt, because the editor component only exists once
						// editing has started.
						setDispatchComponent(e);
						repostEvent(e);
					}
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// The base handling runs for every button; only a left release is forwarded. Clearing the
			// target stops later events being forwarded.
			super.mouseReleased(e);

			if (!SwingUtilities.isLeftMouseButton(e))
				return;

			repostEvent(e);
			dispatchComponent = null;

		}

		// Helper Methods

		/**
		 * Sets the dispatcher for the MouseEvent.
		 *
		 * @param e
		 *            - <i>MouseEvent</i> object.
		 */
		private void setDispatchComponent(MouseEvent e)
		{
			Component editorComponent = header.getEditorComponent();
			Point p = e.getPoint();
			Point p2 = SwingUtilities.convertPoint(header, p, editorComponent);
			// Null when the point falls outside the editor; repostEvent then does nothing.
			dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, p2.x, p2.y);

		}

		/**
		 * Dispatches the <i>MouseEvent</i> to it's target.
		 *
		 * @param e
		 *            - <i>MouseEvent</i> object.
		 */
		private boolean repostEvent(MouseEvent e)
		{
			// Do nothing if we are not editing.
			if (dispatchComponent == null) {
				return false;
			}

			// Converts the coordinates into the target's own space before dispatching.
			MouseEvent e2 = SwingUtilities.convertMouseEvent(header, e, dispatchComponent);
			dispatchComponent.dispatchEvent(e2);

			return true;
		}

	}
}
