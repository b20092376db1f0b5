package onyx.framework.controls.table.editableheader;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header whose column titles can be edited in place: a press on a column title opens the
 * column's header editor (of an {@link EditableHeaderTableColumn}, else the header's own editor)
 * over the title. When editing stops the editor's value becomes the column's header value.
 */
public class EditableHeader extends JTableHeader implements CellEditorListener {

	private static final long serialVersionUID = 7125478519917226339L;

	private final TableCellEditor defaultEditor;
	private TableCellEditor cellEditor;
	private Component editorComponent;
	private int editingColumn = -1;

	/**
	 * @param columnModel the columns of the table
	 * @param editor the editor for columns that have no header editor of their own
	 */
	public EditableHeader(TableColumnModel columnModel, TableCellEditor editor) {
		super(columnModel);
		this.defaultEditor = editor;
		// Moving columns would move them away from the editor.
		setReorderingAllowed(false);
	}

	@Override
	public void updateUI() {
		setUI(new EditableHeaderUI());
		resizeAndRepaint();
		invalidate();
	}

	/**
	 * Starts editing the title of the column at the view index, if the column allows it and the
	 * editor accepts the event.
	 *
	 * @return true when editing started
	 */
	public boolean editCellAt(int index, EventObject e) {
		if (cellEditor != null && !cellEditor.stopCellEditing()) return false;
		if (!isCellEditable(index)) return false;
		TableCellEditor editor = getCellEditor(index);
		if (editor == null || !editor.isCellEditable(e)) return false;

		TableColumn column = getColumnModel().getColumn(index);
		JTable table = getTable();
		editorComponent = editor.getTableCellEditorComponent(table, column.getHeaderValue(), true, -1, index);
		if (editorComponent == null) return false;
		Rectangle bounds = getHeaderRect(index);
		editorComponent.setBounds(bounds);
		add(editorComponent);
		editorComponent.validate();
		cellEditor = editor;
		editingColumn = index;
		editor.addCellEditorListener(this);
		repaint(bounds);
		return true;
	}

	public boolean isCellEditable(int index) {
		if (getReorderingAllowed()) return false;
		TableColumn column = getColumnModel().getColumn(index);
		if (column instanceof EditableHeaderTableColumn) return ((EditableHeaderTableColumn) column).isHeaderEditable();
		return defaultEditor != null;
	}

	private TableCellEditor getCellEditor(int index) {
		TableColumn column = getColumnModel().getColumn(index);
		if (column instanceof EditableHeaderTableColumn) {
			TableCellEditor editor = ((EditableHeaderTableColumn) column).getHeaderEditor();
			if (editor != null) return editor;
		}
		return defaultEditor;
	}

	public Component getEditorComponent() {
		return editorComponent;
	}

	/**
	 * @return the view index of the column being edited, -1 when none is
	 */
	public int getEditingColumn() {
		return editingColumn;
	}

	public boolean isEditing() {
		return cellEditor != null;
	}

	/**
	 * Ends editing without taking the editor's value.
	 */
	public void removeEditor() {
		TableCellEditor editor = cellEditor;
		if (editor != null) editor.removeCellEditorListener(this);
		if (editorComponent != null) {
			remove(editorComponent);
			if (editingColumn >= 0 && editingColumn < getColumnModel().getColumnCount()) {
				repaint(getHeaderRect(editingColumn));
			} else {
				repaint();
			}
		}
		cellEditor = null;
		editorComponent = null;
		editingColumn = -1;
	}

	public void editingStopped(ChangeEvent e) {
		TableCellEditor editor = cellEditor;
		int column = editingColumn;
		if (editor != null && column >= 0 && column < getColumnModel().getColumnCount()) {
			getColumnModel().getColumn(column).setHeaderValue(editor.getCellEditorValue());
		}
		removeEditor();
	}

	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}
}
