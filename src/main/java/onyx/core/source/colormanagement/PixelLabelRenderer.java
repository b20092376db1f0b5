package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.color.ColorSpace;

import javax.swing.JTable;

/**
 * Column 0 renderer: draws the picked source pixel as a swatch converted to RGB, with its percent
 * description.
 */
class PixelLabelRenderer extends ColorReplacementToolCellRenderer {

	private static final long serialVersionUID = -650665962668130389L;

	PixelLabelRenderer(ColorReplacementPanel panel) {
		super(panel);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		// Reads the panel's list by row index and ignores value, so rows must stay in step with
		// replacements.
		ColorReplacement replacement =
			panel.replacements.get(row);
	
		// set pixel for this render component.
		float[] colorVals = replacement.getPixel();
		if (colorVals == null) {
			// if null pixel, then set the label to empty
			this.colorPanel.setVisible(false);
			this.label.setText(this.panel.notSetString);
		} else {
			float[] scaledColorVals = new float[colorVals.length];

			ColorSpace cs = replacement.getColorSpace();
			
			for (int i=0; i<colorVals.length; i++) {
				// Fractions are scaled to the colour space's range before toRGB, the same scaling
				// used by the tool tip.
				scaledColorVals[i] = colorVals[i]*cs.getMaxValue(i);
			}
			float[] rgb = cs.toRGB(scaledColorVals);
			
			this.colorPanel.setVisible(true);
			this.colorPanel.setBackground(new Color(rgb[0], rgb[1], rgb[2]));
			this.label.setText(replacement.getPixelDescriptionPercent());
		}


		// The renderer instance is shared across cells, so both background and foreground must be
		// reset every call.
		if (isSelected) {
			this.setBackground(table.getSelectionBackground());
			this.label.setForeground(table.getSelectionForeground());
		} else {
			this.setBackground(table.getBackground());
			this.label.setForeground(table.getForeground());
		}

		return this;
	}
}
