/*
 * Renderer for the replacement column. It shows the spot colour's name with a swatch of its
 * colour, or the "not set" text with the swatch hidden and white when no colour has been chosen.
 * The background and text colour follow the table's selection colours.
 */
package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JTable;

import onyx.framework.color.spotcolor.SpotColor;

class SpotSelectionRenderer extends ColorReplacementToolCellRenderer {

	private static final long serialVersionUID = -7624028575272444248L;

	SpotSelectionRenderer(ColorReplacementPanel panel) {
		super(panel);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		// calculate the size of the component here,
		Rectangle r = table.getCellRect(row, col, true);
		Dimension dim = new Dimension(r.width, r.height);
		this.setSize(dim);
		this.setMaximumSize(dim);
		this.setMinimumSize(dim);

		ColorReplacement replacement =
			panel.replacements.get(row);
	

		SpotColor spotColor = replacement.getReplacementColor();
		// White is the default swatch colour, used while no spot colour is set; the swatch is
		// hidden in that case.
		Color spotColorVal = Color.WHITE;
		if (spotColor == null) {
			// if null spot color, then set the label to empty
			this.colorPanel.setVisible(false);
			this.label.setText(this.panel.notSetString);
		} else {
			this.colorPanel.setVisible(true);
			this.label.setText(spotColor.getName());
			spotColorVal = spotColor.getColor();
		}

		this.colorPanel.setBackground(spotColorVal);

		// Selection colours come from the table, so a selected row matches the look of other
		// tables.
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
