/*
 * Tooltip that shows a colour swatch next to a text label, sized like the table cell it covers.
 * The panel sets the swatch colour before returning the tip text. Swing then passes that text to
 * setTipText, which writes it into the label instead of the default tooltip text.
 */
package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;

class LabelToolTip extends JToolTip {
	
	private static final long serialVersionUID = -7517691138465887232L;
	
		private JLabel label;
		private JPanel colorPanel;
		final ColorReplacementPanel panel;
		
		public LabelToolTip(ColorReplacementPanel panel) {
			super();
			this.panel = panel;
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			this.setBorder(null);
			this.colorPanel = new JPanel();
			// The swatch is sized like the renderer's swatch (row height minus 4), so the tooltip
			// looks like the truncated cell it covers.
			int panelDim = panel.table.getRowHeight() - 4;
			Dimension dim = new Dimension(panelDim, panelDim);
			colorPanel.setPreferredSize(dim);
			colorPanel.setMinimumSize(dim);
			colorPanel.setMaximumSize(dim);
			colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			this.add(colorPanel);
			this.add(Box.createHorizontalStrut(2));
			this.label = new JLabel("");
			this.add(label);
		}
		
		@Override
		public void setTipText(String text) {
			this.label.setText(text);
		}
		
		public void setColor(Color col) {
			this.colorPanel.setBackground(col);
		}
		
		@Override
		public void paint(Graphics g) {
			String text = this.label.getText();
			// paint nothing when there is no text
			if (text == null || text.length() == 0) {
				return;
			} 
			super.paint(g);
		}
	}
