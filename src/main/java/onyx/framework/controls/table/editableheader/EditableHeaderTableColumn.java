package onyx.framework.controls.table.editableheader;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Column that carries its own header editor and an editable flag. Both constructors leave the
 * header editable.
 */
public class EditableHeaderTableColumn extends TableColumn
{
	private static final long serialVersionUID = -2909642680365137582L;

	protected TableCellEditor headerEditor;

	protected boolean isHeaderEditable;

	/**
	 * Creates a new variant of <i>EditableHeaderTableColumn</i>.
	 */
	public EditableHeaderTableColumn()
	{
		super();

		// This calls an overridable method from the constructor, so a subclass override runs
		// before that subclass's own fields are initialised.
		setHeaderEditor(createDefaultHeaderEditor());
		isHeaderEditable = true;
	}

	/**
	 * Creates a new variant of <i>EditableHeaderTableColumn</i> based on the
	 * <i>headerEditor</i>.
	 *
	 * @param headerEditor
	 */
	public EditableHeaderTableColumn(TableCellEditor headerEditor)
	{
		super();

		setHeaderEditor(headerEditor);
		isHeaderEditable = true;
	}

	/**
	 * Sets the <i>headerEditor</i> to edit the header value for
	 * <i>EditableHeaderTableColumn</i>.
	 *
	 * @param headerEditor
	 *            - <i>TableCellEditor</i> object.
	 */
	public void setHeaderEditor(TableCellEditor headerEditor)
	{
		this.headerEditor = headerEditor;
	}

	/**
	 * Returns the cell editor to edit header value of the column.
	 *
	 * @return <i>TableCellEditor</i> object.
	 */
	public TableCellEditor getHeaderEditor()
	{
		return headerEditor;
	}

	/**
	 * Sets the header as editable. This is true by default.
	 *
	 * @param isEditable
	 *            - <i>boolean</i> value.
	 */
	public void setHeaderEditable(boolean isEditable)
	{
		isHeaderEditable = isEditable;
	}

	/**
	 * Returns <i>true</i> when the column header is editable otherwise
	 * <i>false</i>.
	 *
	 * @return <i>boolean</i> value.
	 */
	public boolean isHeaderEditable()
	{
		return isHeaderEditable;
	}

	/**
	 * Copies the values of a <i>TableColumn</i> to this
	 * <i>EditableHeaderTableColumn</i>.
	 *
	 * @param tableColumn
	 *            - <i>TableColumn</i> to be copied.
	 */
	public void copyValues(TableColumn tableColumn)
	{
		// Most fields are assigned directly, so no property change events fire for them. The
		// header editor and editable flag are not copied and keep this column's values.
		modelIndex = tableColumn.getModelIndex();
		identifier = tableColumn.getIdentifier();
		width = tableColumn.getWidth();
		minWidth = tableColumn.getMinWidth();
		// setPreferredWidth clamps between the minWidth copied above and the maxWidth held at this
		// moment, so moving the maxWidth line changes the result.
		setPreferredWidth(tableColumn.getPreferredWidth());
		maxWidth = tableColumn.getMaxWidth();
		headerRenderer = tableColumn.getHeaderRenderer();
		headerValue = tableColumn.getHeaderValue();
		cellRenderer = tableColumn.getCellRenderer();
		cellEditor = tableColumn.getCellEditor();
		isResizable = tableColumn.getResizable();
	}

	// Helper Methods

	/**
	 * Creates a default header editor for the
	 * <i>EditableHeaderTableColumn</i>
	 *
	 * @return <i>TableCellEditor</i> object.
	 */
	protected TableCellEditor createDefaultHeaderEditor()
	{
		// Each column built by the no-argument constructor gets its own editor and text field.
		// DefaultCellEditor on a JTextField needs two clicks to start.
		return new DefaultCellEditor(new JTextField());
	}

}
