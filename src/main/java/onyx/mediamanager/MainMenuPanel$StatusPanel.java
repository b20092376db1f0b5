package onyx.mediamanager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Strip with a light top edge and a dark bottom edge.
 */
class MainMenuPanel$StatusPanel extends JPanel
{
	public MainMenuPanel$StatusPanel(MainMenuPanel panel)
	{
		super();
		outer = panel;
		setBackground(outer.desktopColor);

		// Only the 15 pixel height matters; the width comes from the parent layout.
		setPreferredSize(new Dimension(0, 15));

		// Edge colours are 30 lighter and 30 darker than the desktop colour per channel, capped at
		// 255 and floored at 0.
		light = new Color(Math.min(outer.desktopColor.getRed() + 30, 255),
				Math.min(outer.desktopColor.getGreen() + 30, 255), Math.min(outer.desktopColor.getBlue() + 30, 255));
		dark = new Color(Math.max(outer.desktopColor.getRed() - 30, 0), Math.max(outer.desktopColor.getGreen() - 30, 0),
				Math.max(outer.desktopColor.getBlue() - 30, 0));
	}

	final MainMenuPanel outer;

	private static final long serialVersionUID = 1797513002133669663L;
	private Color light, dark;

	/**
	 * Overridden to draw the light and dark edges.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(light);
		// Draws a 2 pixel light line at the top and a 2 pixel dark line at the bottom.
		g.fillRect(0, 0, getWidth(), 2);

		g.setColor(dark);
		g.fillRect(0, getHeight() - 2, getWidth(), 2);
	}
}
