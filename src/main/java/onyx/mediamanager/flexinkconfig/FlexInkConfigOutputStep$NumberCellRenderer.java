/*
 * Renders the ink-level columns of the process table, whose values are the comma-separated output
 * numbers built by ProcessTableModel.getValueAt. One inner panel with a label and a "..." button
 * is reused for every cell, and a list with more than one number is shown in red.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import onyx.framework.controls.layout.StackedBorderLayout;

public class FlexInkConfigOutputStep$NumberCellRenderer extends JPanel implements TableCellRenderer {
	private static final long serialVersionUID = 8512573316490726674L;

	/**
	 * This inner panel, not the renderer itself, is what each call returns.
	 */
	private JPanel panel = new JPanel();
	private JLabel nameLabel;
	private JButton configureButton;
	private FlexInkConfigOutputStep$ProcessChannel processChannel;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$NumberCellRenderer(FlexInkConfigOutputStep step) {
		super();
		outer = step;
	
		panel.setOpaque(true);
		panel.setLayout(new StackedBorderLayout());

		nameLabel = new JLabel();
		
		configureButton = new JButton("...");
		configureButton.setOpaque(false);
		
		// shrink button so right and left margin is only two pixels
		Insets insets = configureButton.getMargin();
		insets.right = 2;
		insets.left = 2;
		configureButton.setMargin(new Insets(insets.top, insets.left, insets.bottom, insets.right));

		// add to panel
		panel.add(nameLabel, "West");
		panel.add(configureButton, "East");
	}
		
	public Object getCellEditorValue() {
		return processChannel;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int colIndex)
	{
		// Selection is ignored; every cell uses the table background.
		panel.setBackground(table.getBackground());
		
		String val = (String) value;
		
		// more than one output channel listed means a duplicate assignment
		if (val.split(", ").length > 1) {
			nameLabel.setForeground(Color.red);
		} else {
			nameLabel.setForeground(table.getForeground());
		}
		
		nameLabel.setText(val);
		
		return panel;
	}
}
