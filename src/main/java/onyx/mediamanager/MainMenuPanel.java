/*
 * Builds a full-panel menu screen with a large bold title and an optional wrapped description, a
 * thin status strip along the bottom, and an optional swoosh image painted at the top-left corner.
 * Below the title it shows either an embedded wizard component or a column of large custom-painted
 * menu buttons. Both constructors call createUI first, because it creates mainPanel and loads
 * desktopColor, which the constructors and the nested panels then use. Each menu button's face
 * panel paints itself from desktopColor. When the mouse is released over a hovered face, it sends
 * an ActionEvent whose command is the button's ID to the shared listener.
 */
package onyx.mediamanager;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.wizard.WizardUtils;

/**
 * Panel usually shown in the main panel area when a wizard is first initialized.
 * It contains a large button on the left that the user can click to go to the next step.
 */
public class MainMenuPanel extends JPanel
{
	private static final long serialVersionUID = -4114697130897484216L;

	/**
	 * Read once from the Customizer in createUI. StatusPanel reads it in its constructor and
	 * TopPanel reads it on every paint, so it must be set before either of them exists.
	 */
	Color desktopColor;
	/**
	 * Stays null when the image resource cannot be loaded, and then paintComponent draws nothing
	 * extra.
	 */
	private Image swoosh;
	/**
	 * Content area created by createUI. Both constructors add to it, so they may only do so after
	 * createUI has run.
	 */
	private JPanel mainPanel;

	public MainMenuPanel(JComponent wizard, String title, String description, Icon titleIcon)
	{
		createUI(title, description, titleIcon);

		// Leaves a 20-pixel gap between the title and description block and the wizard below it.
		mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);

		mainPanel.add(wizard);
	}

	public MainMenuPanel(ArrayList<MainMenuButtonInfo> buttons, String title, String description, Icon titleIcon,
			ActionListener listener)
	{
		createUI(title, description, titleIcon);

		ArrayList<MainMenuButton> mmButtons = new ArrayList<MainMenuButton>();

		for (MainMenuButtonInfo info : buttons)
		{
		    // indexOf returns the first matching position, so if the same info object appears
		    // twice, both buttons get the first index.
		    MainMenuButton button = new MainMenuButton(this, info, buttons.indexOf(info), listener);
		    
		    Dimension d = button.getPreferredSize();
		    
		    // Widens every button to at least 500 pixels and keeps its preferred height. For
		    // example, a preferred width of 320 becomes 500, while 640 is kept.
		    if (d.width < 500)
		        d.width = 500;
		    
		    button.setPreferredSize(d);
		    
			mmButtons.add(button);
		}

        JPanel buttonPanel = new JPanel();
        // Passes gaps of 10 and 15 pixels to the stacked layout. The 60-pixel left border indents
        // the button column from the title.
        buttonPanel.setLayout(new StackedBorderLayout(10, 15));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 60, 0, 0));
        buttonPanel.setOpaque(false);
        
		// Buttons are added in the order of the info list.
		for (MainMenuButton button : mmButtons)
		    buttonPanel.add(button, BorderLayout.NORTH);
	    
		mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		// Added after the strut, so the buttons sit 20 pixels below the title block.
		mainPanel.add(buttonPanel, "NorthLeft");
	}

	/**
	 * Create the UI.
	 */
	private void createUI(String title, String description, Icon titleIcon)
	{
		// Loaded first so the StatusPanel created at the end of this method can derive its colors
		// from it.
		desktopColor = Customizer.getInstance().getColor("desktop_color");

		ImageIcon swooshImage = ImageUtil.createImageIcon(getClass(), "/onyx/mediamanager/controls/images/mm_swoosh.png");
		if (swooshImage != null)
			swoosh = swooshImage.getImage();

		setLayout(new StackedBorderLayout(0, 0));
		setOpaque(false);
		JLabel titleLabel = new JLabel(title, titleIcon, SwingConstants.LEFT);
		
		Font baseFont = titleLabel.getFont();

		// Keeps the label's existing style, adds bold and grows the size by 12 points. For
		// example, a 12-point default font becomes a 24-point bold title.
		Font boldFont = baseFont.deriveFont(Font.BOLD | baseFont.getStyle(), baseFont.getSize() + 12);
		titleLabel.setFont(boldFont);

		// Created even when description is null, but only added below when a description is
		// present.
		JTextArea textArea = new JTextArea(description);

		// Set the description font larger than the default label text.
		textArea.setFont(baseFont.deriveFont(baseFont.getStyle(), baseFont.getSize() + 8));
		// Uses the title's text color. The area is made transparent, read-only and word-wrapped so
		// it reads as plain text over the panel.
		textArea.setForeground(titleLabel.getForeground());
		textArea.setOpaque(false);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.setLineWrap(true);

		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());
		mainPanel.setOpaque(false);
		// Pads the content by 30 pixels on the top, left and right, and by 10 at the bottom.
		mainPanel.setBorder(BorderFactory.createEmptyBorder(30, 30, 10, 30));

		mainPanel.add(titleLabel, "NorthLeft");

		if (description != null)
		{
			mainPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);

			mainPanel.add(textArea, BorderLayout.NORTH);
		}

		add(mainPanel);

		// The status strip is added last because its constructor reads desktopColor, which is set
		// at the top of this method.
		add(new StatusPanel(this), BorderLayout.SOUTH);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Drawn at its natural size at the top-left corner, behind the child components, which are
		// painted after this method returns.
		if (swoosh != null)
			g.drawImage(swoosh, 0, 0, null);
	}

	/**
	 * Shadow panel under menu button to give it look of a raised button.
	 */
	static class BottomPanel extends JPanel
	{
		BottomPanel(MainMenuPanel panel)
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

			// Lightens the background by 10 per channel, capped at 255. For example, (240, 240,
			// 240) becomes (250, 250, 250), and (250, 250, 250) becomes (255, 255, 255).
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
			// The box starts 10 pixels above the panel and is 10 pixels taller, so its top corners
			// fall outside and only the bottom corners look rounded. Its left edge is pushed 14
			// pixels past the inset to make room for the step number.
			g2.fillRoundRect(14 + insets.left, -10, getWidth() - 14
					- 1 - insets.left - insets.right, getHeight() - 1 + 10, 8, 8);

			g2.setColor(borderColor);
			g2.setStroke(new BasicStroke(1f));
			g2.drawRoundRect(14 + insets.left, -10, getWidth() - 14
					- 1 - insets.left - insets.right, getHeight() - 1 + 10, 8, 8);

			// Centers the 28-pixel step number vertically in short panels and caps its top at 10.
			// For example, a height of 40 gives row 6, and a height of 60 gives min(10, 16) = 10.
			int row = Math.min(10, getHeight() / 2 - 14);

			// The circle spans 28 pixels from insets.left while the box starts 14 pixels in, so
			// the number straddles the box's left edge.
			WizardUtils.paintStepNumber(g, insets.left, row, 28, 28, WizardUtils.OptionalSymbol.NONE, isEnabled(), bgColor);

			// Reset hints and stroke.
			g2.setStroke(origStroke);
			g2.setRenderingHints(origHints);
		}
	}

	/**
	 * Large menu button showing the label of a {@link MainMenuButtonInfo}.
	 */
	static class MainMenuButton extends JPanel
	{
		public MainMenuButton(MainMenuPanel panel, MainMenuButtonInfo info, int buttonIndex, ActionListener listener)
		{
			super();
			outer = panel;

			setOpaque(false);

			setLayout(new StackedBorderLayout());
			setBorder(BorderFactory.createEmptyBorder());

			// The face panel holds all the mouse handling and painting; this wrapper only contains
			// it.
			TopPanel menuPanel = new TopPanel(panel, info, listener);

			menuPanel.setOpaque(false);

			menuPanel.setLayout(new StackedBorderLayout());

			// Side padding of 40 pixels widens the painted face beyond the label, and 10 pixels
			// above and below set its vertical margin.
			menuPanel.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));

			JLabel textLabel = new JLabel(info.getLabel());
			textLabel.setHorizontalAlignment(SwingConstants.CENTER);

			Font boldFont = textLabel.getFont();
			// Adds bold to the existing style and 10 points to the size. The text is white so it
			// shows against the desktop-colored face.
			boldFont = boldFont.deriveFont(boldFont.getStyle() | Font.BOLD, boldFont.getSize() + 10);
			textLabel.setFont(boldFont);
			textLabel.setForeground(Color.white);

			menuPanel.add(textLabel);

			BottomPanel bottomGrayBox = new BottomPanel(panel);
			bottomGrayBox.setOpaque(false);
			bottomGrayBox.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

			add(menuPanel, BorderLayout.NORTH);
		}

		final MainMenuPanel outer;

		private static final long serialVersionUID = 6196898279584567646L;
	}

	/**
	 * Strip with a light top edge and a dark bottom edge.
	 */
	static class StatusPanel extends JPanel
	{
		public StatusPanel(MainMenuPanel panel)
		{
			super();
			outer = panel;
			setBackground(outer.desktopColor);

			// Sets a preferred height of 15 pixels; the width of 0 leaves the width to the parent
			// layout.
			setPreferredSize(new Dimension(0, 15));

			// The edge colors are desktopColor shifted by 30 per channel and clamped to 0..255.
			// For example, (20, 100, 240) gives light (50, 130, 255) and dark (0, 70, 210).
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
			// Draws a two-pixel light line across the top and a two-pixel dark line across the
			// bottom, over whatever super painted.
			g.fillRect(0, 0, getWidth(), 2);

			g.setColor(dark);
			g.fillRect(0, getHeight() - 2, getWidth(), 2);
		}
	}

	/**
	 * Panel drawn as the face of the menu button.
	 */
	static class TopPanel extends JPanel
	{
		public TopPanel(MainMenuPanel panel, final MainMenuButtonInfo info, final ActionListener listener)
		{
			super();
			outer = panel;

			// All mouse handling goes through mouseOver, which drives the hover highlight and
			// decides whether a release counts as a press.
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
					// Repaints only when the highlight was showing.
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
					// A release fires the action only while the pointer is still marked as over
					// the face. A release after leaving the face just repaints.
					if (mouseOver)
					{
						mouseOver = false;
						if (listener != null)
						{
							// Inside the anonymous adapter, this refers to the adapter, so the
							// event source is the adapter rather than the panel. The action
							// command carries the info's button ID.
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
					// Clears the hover state after a click, so the highlight is not drawn again
					// until the pointer re-enters.
					mouseOver = false;
				}
			});
		}

		final MainMenuPanel outer;

		private static final long serialVersionUID = -2446155543885392568L;
		/**
		 * Set while the pointer is over the face. paintComponent reads it to draw the highlight,
		 * and mouseReleased reads it to decide whether to fire the action.
		 */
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
			// Clipped to the top half, so the dark gray layer shows only along the top and the
			// black layer stays visible at the bottom.
			g2.setClip(new Rectangle(0, 0, w, h / 2));
			g2.fillRoundRect(1, 1, w - 2, h - 2, 14, 14);
			g2.setClip(oldClip);

			// Fill panel with desktop color.
			g2.setColor(outer.desktopColor);
			// Inset 7 pixels on the left and right and 2 on the top and bottom, so a band of the
			// black and gray layers remains as the button's edge.
			g2.fillRoundRect(7, 2, w - 14, h - 4, 12, 12);

			// Create lighter color for top.
			Color gradientColor = new Color(Math.min(outer.desktopColor.getRed() + 30, 255), Math.min(
					outer.desktopColor.getGreen() + 30, 255), Math.min(outer.desktopColor.getBlue() + 30, 255));

			// Draw lighter color over top of panel.
			g2.setColor(gradientColor);
			// Clipped again to the top half, so only the upper half of the face gets the lighter
			// color.
			g2.setClip(new Rectangle(0, 0, w, h / 2));
			g2.fillRoundRect(7, 2, w - 14, h - 4, 12, 12);

			// Create gradient for outer area of top.
			int edgeSize = w / 3;
			g2.setClip(oldClip);
			g2.setPaint(new GradientPaint(0f, 0f, new Color(0, 0, 0, 0), edgeSize, 0f, gradientColor, false));
			g2.setClip(new RoundRectangle2D.Double(7, 2, w - 14, h - 4, 12, 12));
			// Fills from x = 7 to w/2 over the full height, clipped to the inner rounded face. The
			// paint is transparent at x = 0 and reaches gradientColor at edgeSize, then stays flat
			// because the gradient is not cyclic. With w = 600, it fades in over 0..200 and is
			// solid from 200 to 300.
			g2.fillRect(7, 2, w / 2 - 7, h);

			// Gradient for right half.
			g2.setPaint(new GradientPaint(w - edgeSize, 0f, gradientColor, w, 0f, new Color(0, 0, 0, 0)));
			// Mirrors the left half: solid gradientColor from w/2 up to w - edgeSize, then fading
			// to transparent at w. With w = 600, it is solid from 300 to 400 and fades out over
			// 400..600.
			g2.fillRect(w / 2, 2, w / 2 - 7, h);

			// The clip is restored before the highlight so the highlight covers the whole button,
			// including its outer edge.
			g2.setClip(oldClip);

			// Draw transparent highlight area if mouse is over it.
			if (mouseOver)
			{
				// White at alpha 64 of 255 pulls the whole button about a quarter of the way
				// toward white.
				g2.setColor(new Color(255, 255, 255, 64));
				g2.fillRoundRect(0, 0, w, h, 20, 20);
			}
		}
	}
}
