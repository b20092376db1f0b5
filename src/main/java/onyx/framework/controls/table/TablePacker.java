package onyx.framework.controls.table;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets each column of a table to the width its content needs: the widest of the rendered cells
 * (of all rows, the visible rows or none) and of the column's header, unless the header is left
 * out.
 */
public class TablePacker {

	/** Measure the cells of every row. */
	public static final int ALL_ROWS = 0;
	/** Measure the cells of the rows that can be seen. */
	public static final int VISIBLE_ROWS = 1;
	/** Measure no cells (the headers only). */
	public static final int NO_ROWS = 2;

	/** Room added to each column beside its widest content. */
	private static final int MARGIN = 6;

	private final int resizingMode;
	private final boolean excludeHeader;

	/**
	 * @param resizingMode ALL_ROWS, VISIBLE_ROWS or NO_ROWS
	 * @param excludeHeader true to leave the headers out of the measure
	 */
	public TablePacker(int resizingMode, boolean excludeHeader) {
		this.resizingMode = resizingMode;
		this.excludeHeader = excludeHeader;
	}

	public void pack(JTable table) {
		if (table.getColumnCount() == 0) return;
		int firstRow = 0;
		int lastRow = table.getRowCount() - 1;
		if (resizingMode == NO_ROWS) {
			lastRow = -1;
		} else if (resizingMode == VISIBLE_ROWS) {
			Rectangle visible = table.getVisibleRect();
			firstRow = Math.max(0, table.rowAtPoint(visible.getLocation()));
			int last = table.rowAtPoint(new java.awt.Point(visible.x, visible.y + visible.height - 1));
			if (last >= 0) lastRow = last;
		}

		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			int width = 0;
			if (!excludeHeader) width = headerWidth(table, column, col);
			for (int row = firstRow; row <= lastRow; row++) {
				TableCellRenderer renderer = table.getCellRenderer(row, col);
				Component c = table.prepareRenderer(renderer, row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			width += MARGIN + table.getIntercellSpacing().width;
			width = Math.max(width, column.getMinWidth());
			column.setPreferredWidth(width);
			column.setWidth(width);
		}
		table.revalidate();
		table.repaint();
	}

	private static int headerWidth(JTable table, TableColumn column, int col) {
		JTableHeader header = table.getTableHeader();
		TableCellRenderer renderer = column.getHeaderRenderer();
		if (renderer == null && header != null) renderer = header.getDefaultRenderer();
		if (renderer == null) return 0;
		Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
		return c.getPreferredSize().width;
	}
}
