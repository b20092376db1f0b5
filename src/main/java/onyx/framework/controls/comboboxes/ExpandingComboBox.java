package onyx.framework.controls.comboboxes;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * ExpandingComboBox is a combo box that overrides the getSize() method
 * so that the button is always big enough for the widest item of the
 * pull down list.
 */
public class ExpandingComboBox extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only while doLayout runs, so the child layout uses the real width and only callers
	 * outside layout, such as the popup, see the widened width.
	 */
	private boolean layingOut = false;
	private Dimension popupSize = new Dimension(1,1);
	/**
	 * Only the first non-null size passed to setPreferredSize is kept; later calls never replace
	 * it.
	 */
	private Dimension controlSize = null; //hold the original requested size

	/**
	 * ExpandingComboBox()
	 */
	public ExpandingComboBox() {
		super();
	}

	/**
	 * ExpandingComboBox(Object[] items)
	 * @param items
	 */
	public ExpandingComboBox(Object[] items) { super(items); }

	/**
	 * ExpandingComboBox(Vector<Object> items)
	 * @param items
	 */
	public ExpandingComboBox(Vector<Object> items) {		super(items);	}

	/**
	 * ExpandingComboBox(ComboBoxModel<Object> aModel)
	 * @param aModel
	 */
	public ExpandingComboBox(ComboBoxModel<Object> aModel) { super(aModel); }

	/**
	 * Determines the longest string in the pull downlist.	  This method
	 * should be called every time the contents of the list changes.
	 *
	 * This is useful when your combo box is big enough for the button, but not
	 * for the contents of the pull down list.
	 */
	public void resizePopup() {
		// The preferred size here reflects the widest item, and its width becomes the minimum that
		// getSize reports outside layout.
		super.setPreferredSize(null);
		popupSize = getPreferredSize();

		// Now restore the control's real size
		if (this.controlSize != null)
			super.setPreferredSize(this.controlSize);
	}

	/**
	 * getSelectedItemString
	 * @return - the currently selected item's string representation.
	 */
	public String getSelectedItemString() {
		Object o = this.getSelectedItem();
		if (o != null)
			return o.toString();
		return "";
	}

	/**
	 * getItemStringAt uses the index to select an item.
	 *
	 * This function serves my purposes of picking out a string from a combobox at index.
	 * @param index of the item
	 * @return the item class's toString method value
	 */
	public String getItemStringAt(int index) {
		Object o = this.getItemAt(index);
		if (o != null)
			return o.toString();
		return "";
	}

	@Override
	public void removeAllItems() {
		super.removeAllItems();
		// now we clear out the size of this control
		if (popupSize != null)
			setPreferredSize(null);
	}

	@Override
	public void setPreferredSize( Dimension d) {
		super.setPreferredSize(d);
		// save the original preferred size requested
		if ((this.controlSize == null) && (d != null))
			this.controlSize = d;
	}

	@Override
	public void doLayout() {
		try {
			layingOut = true;
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	@Override
	public Dimension getSize() {
		Dimension dim = super.getSize();
		if(!layingOut) {
			// Outside layout the width is at least the popup's measured width but never more than
			// the screen width, for example 900 against a 1280 screen stays 900 while 2000 becomes
			// 1280.
			dim.width = Math.max(dim.width, popupSize.width);
			dim.width = Math.min(dim.width, Toolkit.getDefaultToolkit().getScreenSize().width);
		}
		return dim;
	}
}
