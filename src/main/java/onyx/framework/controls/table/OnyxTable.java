package onyx.framework.controls.table;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * An extended version of JTable that implements striped effects and flexible
 * default editor configuration.
 */
public class OnyxTable extends JTable {

	private static final long serialVersionUID = -4824869617838279871L;

	/**
	 * Enum with possible options for row shading.
	 */
	public enum ShadePolicy {
		EVEN_ROWS, ODD_ROWS, NONE
	}

	/* Instance Members */
	private Color rowColor = new Color(240, 240, 240);
	/**
	 * Shading is off until a policy is set.
	 */
	private ShadePolicy shadePolicy = ShadePolicy.NONE;
	private Color defaultEditorBackgroundColor = null;
	private Color defaultEditorForegroundColor = null;
	private TablePacker packer = null;

	/* Constructors */
	public OnyxTable() {
		super();
		init();
	}

	public OnyxTable(TableModel dm) {
		super(dm);
		init();
	}

	public OnyxTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		init();
	}

	public OnyxTable(TableModel dm, TableColumnModel cm, ListSelectionModel
			sm) {
		super(dm, cm, sm);
		init();
	}

	public OnyxTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		init();
	}

	public OnyxTable(Vector<? extends Vector<?>> rowData, Vector<?> columnNames) {
		super(rowData, columnNames);
		init();
	}

	@Override
	public void setModel(TableModel dataModel) {
		// setModel runs inside every super constructor, before init(). JTable.setModel registers
		// the table on the new model and removes it from the old one, so each change arrives once.
		super.setModel(dataModel);
	}

	public OnyxTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		init();
	}

	/**
	 * Initializes the component.
	 */
	protected void init() {
		/*
		 * Stop cell editing when the table loses focus.
		 */
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/**
	 * Sets the background color of the shaded row.
	 *
	 * @param color The color of the shaded row.
	 */
	public void setRowColor(Color color) {
		// A null color is stored as given; it is applied to shaded rows as the renderer's
		// background.
		rowColor = color;
		repaint();
	}

	/**
	 * Sets the row shade policy.
	 *
	 * @param policy The new row shading policy.
	 */
	public void setShadePolicy(ShadePolicy policy) {
		shadePolicy = policy;
		repaint();
	}

	/**
	 * Gets the row shade policy.
	 *
	 * @return The current row shading policy.
	 */
	public ShadePolicy getShadePolicy() {
		return shadePolicy;
	}

	/**
	 * Determines if row shading is turned on.
	 *
	 * @return true if showing row shading, otherwise false.
	 */
	public boolean isShowingRowShading() {
		if (shadePolicy != ShadePolicy.NONE)
			return true;
		else
			return false;
	}

	/**
	 * Sets the foreground color applied to the cell editors of this table when
	 * the editors get displayed. If null, the editors keep their own color.
	 *
	 * @param color The foreground color to set the editors to.
	 */
	public void setEditorDefaultForegroundColor(Color color) {
		defaultEditorForegroundColor = color;
		repaint();
	}

	/**
	 * Sets the background color applied to the cell editors of this table when
	 * the editors get displayed. If null, the editors keep their own color.
	 *
	 * @param color The background color to set the editors to.
	 */
	public void setEditorDefaultBackgroundColor(Color color) {
		defaultEditorBackgroundColor = color;
		repaint();
	}

	/**
	 * Gets the background color for the requested cell.
	 *
	 * @param row Row index of the cell.
	 * @param col Column index of the cell.
	 * @return The requested cell's color.
	 */
	protected Color getCellBackgroundColor(int row, int col) {
		// Both EVEN_ROWS and NONE leave this at 0; NONE never shades because isShowingRowShading()
		// is checked first. With ODD_ROWS, rows 1, 3, 5 get rowColor; with EVEN_ROWS, rows 0, 2,
		// 4.
		int shadePolicyInt = 0;
		switch (shadePolicy) {
		case EVEN_ROWS:
			shadePolicyInt = 0;
			break;
		case ODD_ROWS:
			shadePolicyInt = 1;
			break;
		case NONE:
		default:
			break;
		}
		// Selection wins over shading, so a selected shaded row shows the selection background
		// rather than rowColor.
		if (isCellSelected(row, col))
			return getSelectionBackground();
		else if (isShowingRowShading() && row % 2 == shadePolicyInt)
			return rowColor;
		else
			return getBackground();
	}

	/**
	 * Gets the foreground color for the requested cell.
	 *
	 * @param row Row index of the cell.
	 * @param column Column index of the cell.
	 * @return The requested cell's color.
	 */
	protected Color getCellForegroundColor(int row, int column) {
		if (isCellSelected(row, column))
			return getSelectionForeground();
		else
			return getForeground();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row,
			int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		// Overrides whatever colors the renderer set, so per-cell renderer backgrounds are always
		// replaced by the table's shading and selection colors.
		component.setBackground(getCellBackgroundColor(row, column));
		component.setForeground(getCellForegroundColor(row, column));
		return component;
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component component = super.prepareEditor(editor, row, column);
		// A null color leaves the editor's own color untouched.
		if (defaultEditorBackgroundColor != null) {
			component.setBackground(defaultEditorBackgroundColor);
		}
		if (defaultEditorForegroundColor != null) {
			component.setForeground(defaultEditorForegroundColor);
		}
		return component;
	}

	/**
	 * Packs the columns of the table. If the table is not showing yet, packing
	 * is deferred until it is added to a displayable container.
	 *
	 * @see TablePacker
	 */
	public void pack(int resizingMode, boolean excludeHeader) {
		// The packer is kept until the table is showing; a later call before that replaces the
		// earlier one, so only the last requested packing runs.
		packer = new TablePacker(resizingMode, excludeHeader);
		if (isShowing()) {
			packer.pack(this);
			// Cleared after use so addNotify does not pack again on a later re-add.
			packer = null;
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Runs after super.addNotify() so the table is displayable when the deferred packing
		// measures it; it runs once and is then dropped.
		if (packer != null) {
			packer.pack(this);
			packer = null;
		}
	}

}
