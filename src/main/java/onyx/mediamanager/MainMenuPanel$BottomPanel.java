package onyx.mediamanager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.mediamanager.wizard.WizardUtils;
import onyx.mediamanager.wizard.WizardUtils;

/**
 * Shadow panel under menu button to give it look of a raised button.
 */
class MainMenuPanel$BottomPanel extends JPanel
{
	MainMenuPanel$BottomPanel(MainMenuPanel panel)
	{
		super();
		outer = panel;
	}

	private static final long serialVersionUID = 3507101860661530305L;

	final MainMenuPanel outer;

	/**
	 * Overridden to create bottom border.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		// Zero insets are used when no border is set, so the shape then fills the full width.
		Insets insets = new Insets(0, 0, 0, 0);
		Border b = this.getBorder();

		if (b != null)
			insets = b.getBorderInsets(this);

		// Turn on antialiasing for border.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Get gray color from panel.
		Color bgColor = getBackground();
		Color gray = bgColor;

		int red = gray.getRed();
		int green = gray.getGreen();
		int blue = gray.getBlue();

		// Lightens each channel by 10, capped at 255; for example a background of 250,100,0 gives
		// 255,110,10.
		gray = new Color(Math.min(red + 10, 255), Math.min(green + 10, 255), Math.min(blue + 10, 255));
		if (!isEnabled())
			gray = WizardUtils.getDisabledColor(gray, bgColor);

		Color borderColor = new Color(160, 160, 160);
		if (!isEnabled())
			borderColor = WizardUtils.getDisabledColor(borderColor, bgColor);

		// Save old hints and stroke to restore later.
		RenderingHints origHints = g2.getRenderingHints();
		Stroke origStroke = g2.getStroke();

		// Enable antialiasing.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(gray);
		// The rectangle starts at y -10 and is 10 pixels taller, so its top rounded corners are
		// clipped and only the bottom corners show. It is inset 14 pixels on the left to leave
		// room for the step number.
		g2.fillRoundRect(14 + insets.left, -10, getWidth() - 14
				- 1 - insets.left - insets.right, getHeight() - 1 + 10, 8, 8);

		g2.setColor(borderColor);
		g2.setStroke(new BasicStroke(1f));
		g2.drawRoundRect(14 + insets.left, -10, getWidth() - 14
				- 1 - insets.left - insets.right, getHeight() - 1 + 10, 8, 8);

		// Centres the 28 pixel step badge vertically but never lower than 10; for a 40 pixel
		// height the row is 6.
		int row = Math.min(10, getHeight() / 2 - 14);

		WizardUtils.paintStepNumber(g, insets.left, row, 28, 28, WizardUtils.OptionalSymbol.NONE, isEnabled(), bgColor);

		// Reset hints and stroke.
		g2.setStroke(origStroke);
		g2.setRenderingHints(origHints);
	}
}
