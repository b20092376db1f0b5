package onyx.framework.controls.comboboxes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import onyx.framework.utils.Customizer;

/**
 * A simple, non-editable class that lets the user
 * pick a color out of a drop down list.
 */
public class ColorSelectionComboBox extends JComboBox<Color> {
	private static final long serialVersionUID = -2868375550706116228L;

	public ColorSelectionComboBox() {
		super();
		setup();
	}

	public ColorSelectionComboBox(Vector<Color> v) {
		super(v);
		setup();
	}

	private void setup() {
		setEditable(false);
		setRenderer(new ColorComboBoxRenderer(this));
	}

	/**
	 * An inner class which (is used as a Renderer in this ColorSelectionComboBox)
	 */
	class ColorComboBoxRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 9030056025522507892L;
		private JPanel colorPanel;
		private static final int BORDER = 2;
		private Color highlight;
		private Color nonhighlight;
		Color bgColor;

		ColorComboBoxRenderer(ColorSelectionComboBox cbColorBox) {
			super();
			// create the JPanel that we want to render in the list
			colorPanel = new JPanel() {
				private static final long serialVersionUID = -2685994513664599259L;

				@Override
				public boolean isOpaque() { return true; }

				@Override
				public void setBackground(Color c) {
					// Only the renderer's own bgColor is let through; every other background, such
					// as the list's selection colour that DefaultListCellRenderer would set, is
					// ignored so the swatch shows the item's colour.
					if (c != null && c.equals(bgColor))
						super.setBackground(c);
				}

				@Override
				protected void paintComponent(Graphics g) {
					// fill the whole panel with the item's color first
					g.setColor(bgColor);
					g.fillRect( 0,  0,  this.getWidth(),  this.getHeight());
					super.paintComponent(g);
				}
			};
			// this will make the panel just big enough so it shows up, otherwise it's kinda hard to choose some colors
			JLabel tmp = new JLabel("X");
			Dimension d = tmp.getPreferredSize();
			// Height follows the font's line height for one character and width is fixed at 75
			// pixels, which gives a swatch wide enough to pick by eye.
			d.width = 75;
			colorPanel.setMinimumSize(d);
			colorPanel.setPreferredSize(d);
			highlight = Customizer.getInstance().getColor("highlight_color");
			nonhighlight = Customizer.getInstance().getColor("standard_color");

			// we'll just use the color currently selected by the combobox to
			// be the one we select
			Color c = (Color)cbColorBox.getSelectedItem();
			if (c != null)
				colorPanel.setBackground(c);
		}

		// instead of creating a new renderer for each item, let's reuse one, shall we?
		@Override
		public Component getListCellRendererComponent(
				JList<?> list,
				Object value,            // value to display
				int index,               // cell index
				boolean isSelected,      // is the cell selected
				boolean cellHasFocus)    // the list and the cell have the focus
		{
			// A non-Color item throws ClassCastException here.
			bgColor = (Color)value;
			// Setting bgColor first is what lets the overridden setBackground accept this colour.
			colorPanel.setBackground(bgColor);
			// if this is the selected item..paint it with the selected color
			// else make sure we reset to the border to a non-selected color
			if (isSelected)
				colorPanel.setBorder(BorderFactory.createLineBorder(highlight, BORDER));
			else
				colorPanel.setBorder(BorderFactory.createLineBorder(nonhighlight, BORDER));
			return colorPanel;
		}
	}
}
