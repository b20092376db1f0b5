package onyx.mediamanager;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

/**
 * Panel drawn as the face of the menu button.
 */
class MainMenuPanel$TopPanel extends JPanel
{
	public MainMenuPanel$TopPanel(MainMenuPanel panel, final MainMenuButtonInfo info, final ActionListener listener)
	{
		super();
		outer = panel;

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
            {
				mouseOver = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e)
            {
				if (mouseOver)
				{
					mouseOver = false;
					repaint();
				}
			}

			@Override
			public void mousePressed(MouseEvent e)
            {
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e)
            {
				// A release fires the action only if the pointer is still over the button, so
				// dragging off before releasing cancels it.
				if (mouseOver)
				{
					mouseOver = false;
					if (listener != null)
					{
						// The action command is the button ID; the event source is this mouse
						// adapter, not the panel.
						ActionEvent event = new ActionEvent(this, 0, info.getButtonID());

						listener.actionPerformed(event);
					}
				}
				else
					repaint();
			}

			@Override
			public void mouseClicked(MouseEvent e)
            {
				mouseOver = false;
			}
		});
	}

	final MainMenuPanel outer;

	private static final long serialVersionUID = -2446155543885392568L;
	boolean mouseOver = false;

	/**
	 * Overridden to draw the button.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		Shape oldClip = g2.getClip();

		int w = getWidth();
		int h = getHeight();

		// Turn on antialiasing.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Draw black border.
		g2.setColor(Color.BLACK);
		g2.fillRoundRect(0, 0, w, h, 20, 20);

		// Draw gray border.
		g2.setColor(new Color(64, 64, 64));
		// Clipping to the top half limits the dark gray rim to the upper part, leaving the black
		// rim below.
		g2.setClip(new Rectangle(0, 0, w, h / 2));
		g2.fillRoundRect(1, 1, w - 2, h - 2, 14, 14);
		g2.setClip(oldClip);

		// Fill panel with desktop color.
		g2.setColor(outer.desktopColor);
		g2.fillRoundRect(7, 2, w - 14, h - 4, 12, 12);

		// Create lighter color for top.
		Color gradientColor = new Color(Math.min(outer.desktopColor.getRed() + 30, 255), Math.min(
				outer.desktopColor.getGreen() + 30, 255), Math.min(outer.desktopColor.getBlue() + 30, 255));

		// Draw lighter color over top of panel.
		g2.setColor(gradientColor);
		// Clipping to the top half limits the lighter colour to the upper half of the face.
		g2.setClip(new Rectangle(0, 0, w, h / 2));
		g2.fillRoundRect(7, 2, w - 14, h - 4, 12, 12);

		// Create gradient for outer area of top.
		int edgeSize = w / 3;
		g2.setClip(oldClip);
		g2.setPaint(new GradientPaint(0f, 0f, new Color(0, 0, 0, 0), edgeSize, 0f, gradientColor, false));
		// The clip keeps both gradients inside the rounded face.
		g2.setClip(new RoundRectangle2D.Double(7, 2, w - 14, h - 4, 12, 12));
		g2.fillRect(7, 2, w / 2 - 7, h);

		// Gradient for right half.
		g2.setPaint(new GradientPaint(w - edgeSize, 0f, gradientColor, w, 0f, new Color(0, 0, 0, 0)));
		g2.fillRect(w / 2, 2, w / 2 - 7, h);

		// The clip is restored before the hover highlight, which covers the whole button including
		// the rim.
		g2.setClip(oldClip);

		// Draw transparent highlight area if mouse is over it.
		if (mouseOver)
		{
			g2.setColor(new Color(255, 255, 255, 64));
			g2.fillRoundRect(0, 0, w, h, 20, 20);
		}
	}
}
