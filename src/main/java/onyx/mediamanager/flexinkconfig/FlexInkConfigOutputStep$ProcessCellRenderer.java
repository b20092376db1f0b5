/*
 * Renders the output table's channel column by reconfiguring one reused ProcessCellPanel per cell
 * and returning that panel instead of this JPanel.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class FlexInkConfigOutputStep$ProcessCellRenderer extends JPanel implements TableCellRenderer {
	private static final long serialVersionUID = -7655061477032011268L;
	private FlexInkConfigOutputStep$ProcessCellPanel panel;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$ProcessCellRenderer(FlexInkConfigOutputStep step)
	{
		super();
		outer = step;
		
		panel = new FlexInkConfigOutputStep$ProcessCellPanel(step);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	        boolean hasFocus, int row, int col)
	{
		// The same panel instance is returned for every cell, so configure must reset all of its
		// visible state each time.
		panel.configure(table, value, isSelected, row, col);
		return panel;
	}
}
