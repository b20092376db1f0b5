/*
 * Base table cell renderer that lays out a small bordered colour swatch and a text label in a row.
 * Subclasses fill both for each cell and return this same component, so one instance is reused for
 * every cell in its column.
 */
package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableCellRenderer;

abstract class ColorReplacementToolCellRenderer extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 6818683733403382912L;

	// pointer to parent panel
	final ColorReplacementPanel panel;

	protected JPanel colorPanel;
	public JLabel label;

	protected static final int SEPARATION = 2;
	
	/**
	 * Simplest constructor: starts out displaying nothing.
	 */
	ColorReplacementToolCellRenderer(ColorReplacementPanel panel) {
		super();
		this.panel = panel;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(Box.createHorizontalStrut(1));
		colorPanel = new JPanel();
		// The swatch is a square with sides equal to the row height minus 4, so a 16 px row gives
		// 12 px. The height is read once at construction, so later changes to the row height do
		// not resize it.
		int panelDim = panel.table.getRowHeight() - 4;
		Dimension dim = new Dimension(panelDim, panelDim);
		colorPanel.setPreferredSize(dim);
		colorPanel.setMinimumSize(dim);
		colorPanel.setMaximumSize(dim);
		colorPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		this.add(colorPanel);
		this.add(Box.createHorizontalStrut(SEPARATION));			
		this.label = new JLabel("");
		this.add(this.label);

	}

}
