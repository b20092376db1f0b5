/*
 * Renders the process table's name column by reconfiguring one reused ColorCellPanel for each cell
 * and returning that panel rather than this JPanel.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class FlexInkConfigOutputStep$ColorCellRenderer extends JPanel implements TableCellRenderer {
	private static final long serialVersionUID = -5757410858806129797L;
	private FlexInkConfigOutputStep$ColorCellPanel panel;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$ColorCellRenderer(FlexInkConfigOutputStep step) {
		super();
		outer = step;
		
		panel = new FlexInkConfigOutputStep$ColorCellPanel(step);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	        boolean hasFocus, int row, int col) 
	{
		// Passing null marks the panel as render-only.
		panel.configure(table, value, isSelected, row, col, null);
		return panel;
	}
}
