/*
 * Draws one output-table cell as a swatch, the OutputChannel's text and a "..." button. Unlike
 * ColorCellPanel, it follows the table's selection colors and has no listener on its button. The
 * swatch takes the color of the process channel that the slot points to.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import onyx.framework.controls.layout.StackedBorderLayout;

class FlexInkConfigOutputStep$ProcessCellPanel extends JPanel {
	private static final long serialVersionUID = -6585379393533628426L;
	private JPanel colorPanel;
	private JLabel nameLabel;
	private JButton configureButton;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$ProcessCellPanel(FlexInkConfigOutputStep step)
	{
		super();
		outer = step;
	
		setOpaque(true);
		setLayout(new StackedBorderLayout());

		nameLabel = new JLabel();
		
		configureButton = new JButton("...");
		configureButton.setOpaque(false);
		
		// shrink button so right and left margin is only two pixels
		Insets insets = configureButton.getMargin();
		insets.right = 2;
		insets.left = 2;
		configureButton.setMargin(new Insets(insets.top, insets.left, insets.bottom, insets.right));

		colorPanel = new JPanel();
		colorPanel.setPreferredSize(new Dimension(12, 12));
		colorPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		this.add(colorPanel, "WestCenter");
		this.add(Box.createHorizontalStrut(3), "West");
		this.add(nameLabel);
		this.add(configureButton, "East");
	}
		
	@SuppressWarnings("unused")
	public void configure(JTable table, Object value, boolean isSelected, int row,
	        int col)
	{
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			nameLabel.setForeground(table.getSelectionForeground());
		}
		else {
			setBackground(table.getBackground());
			nameLabel.setForeground(table.getForeground());
		}
		
		// toString gives the channel and level name, or a bracketed label for empty or solid fill.
		FlexInkConfigOutputStep$OutputChannel oc = (FlexInkConfigOutputStep$OutputChannel)value;
		nameLabel.setText(oc.toString());

		// empty and solid fill channels have no process channel color
		int pid = oc.processChannelId;
		// Ids of 0 and up index processChannelList directly, so they must lie inside the list.
		if (pid >= 0)
			colorPanel.setBackground(outer.processChannelList.get(pid).getColor());
		else
			colorPanel.setBackground(Color.white);
	}
}
