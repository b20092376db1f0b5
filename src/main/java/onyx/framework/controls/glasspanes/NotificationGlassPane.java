package onyx.framework.controls.glasspanes;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The notification glasspane is a glasspane that can be set up to display a nice 
 * graphic to the user to indicate that a process is going on.  This graphic has a 
 * beveled edge and a smoked look.
 */
public class NotificationGlassPane extends JPanel {
	private static final long serialVersionUID = -1080352046543079091L;
	
	// This is the kernel that is used to do the blur on the icon.
	public static float[] BLUR = { 0.1f, 0.1f, 0.1f, 0.1f, 0.3f, 0.1f, 0.1f,
			0.1f, 0.1f, };
	public static final ConvolveOp blurOp = new ConvolveOp(new Kernel(3, 3,
			BLUR));

	private String notificationString = "Printing...";
	private boolean paintNotification = false;

	/**
	 * Constructor
	 */
	public NotificationGlassPane(final JFrame frame) {
		// Not opaque, so the frame content stays visible around the notification. Glass panes
		// start hidden in Swing, hence setVisible.
		setOpaque(false);
		setVisible(true);
		frame.setGlassPane(this);

		// If the pane resizes (maximize/unmaximize), reinstall the
		// glass pane.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				frame.setGlassPane(NotificationGlassPane.this);
				NotificationGlassPane.this.setVisible(true);
			}
		});
	}

	/**
	 * Set whether to paint the notification or not.
	 * 
	 * @param paintNotification
	 *            If true, paint the notification.
	 */
	public void setNotificationPainted(boolean paintNotification) {
		this.paintNotification = paintNotification;
		repaint();
	}

	/**
	 * Get whether the notification is being painted.
	 * 
	 * @return True if it is/ False otherwise.
	 */
	public boolean isNotificationPainted() {
		return paintNotification;
	}

	/**
	 * Get the preferred size of this component.
	 * 
	 * @return the preferred size.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		size.width = Math.max(size.width, 40);
		size.height = Math.max(size.height, 10);

		return size;
	}

	/**
	 * Set the notification text to be displayed.
	 * 
	 * @param notificationString
	 *            the notification text to display.
	 */
	public void setNotificationString(String notificationString) {
		this.notificationString = notificationString;
		repaint();
	}

	/**
	 * Get the notification text that is displayed.
	 * 
	 * @return the text.
	 */
	public String getNotificationString() {
		return notificationString;
	}

	/**
	 * Paint the notification centered in the pane.
	 * 
	 * @param g
	 *            the graphics context to paint in.
	 */
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);

		// Nothing is drawn while disabled or for a null or empty string.
		if (!paintNotification || notificationString == null
				|| notificationString.equals("")) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Calculate the font based on the components size
		int h = 0;
		int w = 0;

		final Font font = g.getFont();
		Font font2 = null;
		int radius = 0;

		Dimension panelSize = getSize();
		h = panelSize.height;
		w = panelSize.width;

		// Font size and corner radius step with pane width: over 300 gives 24pt and radius 20,
		// over 150 gives 18pt and 10, otherwise 12pt and 3.
		if (panelSize.width > 300) {
			font2 = font.deriveFont(Font.PLAIN, 24f);
			radius = 20;
		}
		else if (panelSize.width > 150) {
			font2 = font.deriveFont(Font.PLAIN, 18f);
			radius = 10;
		}
		else {
			font2 = font.deriveFont(Font.PLAIN, 12f);
			radius = 3;
		}
		g.setFont(font2);

		// Calculate bounds
		Rectangle2D textBounds = g.getFontMetrics().getStringBounds(
				notificationString, g);
		final FontMetrics metrics = g.getFontMetrics();
		// Pad the text by one line height in each direction, e.g. text 100x20 with line height 20
		// gives 120x40. The drawn box is clamped to the pane, but the image below keeps the
		// unclamped size.
		w = (int) textBounds.getWidth() + metrics.getHeight();
		h = (int) textBounds.getHeight() + metrics.getHeight();
		final int width = Math.min(w, panelSize.width);
		final int height = Math.min(h, panelSize.height);

		// Both values come from height with integer division, e.g. height 41 gives 20 and 10.
		final float widthOver2 = height / 2;
		final float widthOver4 = height / 4;

		// The tab starts at the bottom-left corner, curves up to half height, runs across, curves
		// up to the top-right corner and drops down the right edge; filled, it covers the lower
		// band plus the top-right corner.
		final GeneralPath tabPath = new GeneralPath();
		tabPath.moveTo(0, height);
		tabPath.curveTo(0, height - widthOver4, widthOver4, widthOver2,
				widthOver2, widthOver2);
		tabPath.lineTo(width - widthOver2, widthOver2);
		tabPath.curveTo(width - widthOver4, widthOver2, width, widthOver4,
				width, 0);
		tabPath.lineTo(width, height);

		/*
		 * Now, to the fun stuff. I create an image buffer that contains the
		 * pixels for the notification pane. I blur the image to make it look
		 * "airbrushed". I then paint the final image with some opacity and
		 * a certain clip.
		 */
		// Create the image
		BufferedImage img = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		
		// Get a graphics context
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Fill the image with nice rounded edges.
		final RoundRectangle2D.Double clip = new RoundRectangle2D.Double(0, 0,
				width, height, radius, radius);

		// The image has no alpha, so anything outside this clip stays black; the same clip is
		// applied again when the image is drawn, so those corners never show.
		g2.setClip(clip);

		// The rest of the rounded box, above the tab, gets the darker gradient; the tab is filled
		// separately with its own colors.
		Area subArea = new Area(clip);
		subArea.subtract(new Area(tabPath));
		
		// Create a gradient paint from dark to light from the to of the image to the bottom.
		 Color color1 = new Color(10, 0, 40);    
	     Color color2 = new Color(175, 165, 225);    
	     g2.setPaint(new GradientPaint(0, 0, color1, 0, height, color2));    
	      
	     // Actually perform the paint		
		 g2.fill(subArea);
		 
		 // Create a gradient paint, similar to the above.  Just a lighter color.
		 color1 = new Color(5, 0, 50);    
	     color2 = new Color(105, 100, 155);   
	     g2.setPaint(new GradientPaint(0, 0, color1, 0, height, color2));
	      
	     // Perform the paint on the image in the tab area.
		 g2.fill(tabPath);
		 
		 // Ok now apply the blur to the image, making a new image.
		img = blurOp.filter(img, null);
		img.createGraphics();
		
		// Center the notification in the pane.
		panelSize = getSize();
		// Centering uses the clamped box size; the translation is undone at the end of this
		// method.
		int dw = (panelSize.width - width) / 2;
		int dh = (panelSize.height - height) / 2;

		g2d.translate(dw, dh);

		// Now actually draw the image to the graphics context.
		final Composite oldComp = g2d.getComposite();
		// Draw at 90% opacity so the content underneath shows faintly through.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				.9f));

		// Save the clipping shape.
		final Shape saveClip = g2d.getClip();

		// Set the clipping shape to what we painted the notification image into
		// and actually draw the image.
		g2d.setClip(clip);
		g2d.drawImage(img, 0, 0, null);
		
		// Restore the clipping area and composite.
		g2d.setClip(saveClip);
		g2d.setComposite(oldComp);

		// draw the outline.
		color1 = new Color(175, 165, 225);       
		// The outline is drawn after the clip is restored because drawRoundRect reaches one pixel
		// past width and height, which the clip would cut off.
		g2d.setColor(color1);   
		
		// This draws around the clip shape.  Doing it this way avoids having to track 
		// pixel widths, clip offsets, etc.
		g2d.drawRoundRect(0, 0, width, height, radius, radius);

		// Center the text horizontally and vertically.  Could do other alignment as well.
		final int lw = (width - (int) textBounds.getWidth()) / 2;
		// This baseline centers the glyphs vertically: height 40, ascent 18 and descent 4 give 20
		// + 7 = 27.
		final int lh = height / 2 + (metrics.getAscent() - metrics.getDescent()) / 2;

		// Draw the text shadow
		g2d.setColor(new Color(0, 0, 0, 70));
		// The shadow sits 2 pixels down and right in translucent black.
		g2d.drawString(notificationString, lw + 2, lh + 2);

		// Draw the text 
		g2d.setColor(Color.WHITE);
		g2d.drawString(notificationString, lw, lh);
		
		// restore the translation.
		g2d.translate(-dw, -dh);
	}
	
	/**
	 * Install a notification glasspane on your frame.
	 * 
	 * @param frame
	 *            the frame to set up notifications on.
	 */
	public static NotificationGlassPane RegisterFrame(final JFrame frame) {
		// The constructor installs the pane on the frame; the return value is only needed to
		// control it.
		return new NotificationGlassPane(frame);
	}

	/**
	 * Test the notification glasspane.
	 * 
	 * @param args
	 *            control arguments.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {
			// Use default Look
		}

		JFrame appFrame = new JFrame();

		JMenuBar menuBar = new JMenuBar();
		appFrame.setJMenuBar(menuBar);
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		addMenuItem(fileMenu, "Exit");
		JMenu editMenu = new JMenu("Edit");
		menuBar.add(editMenu);
		addMenuItem(editMenu, "Undo");
		editMenu.addSeparator();
		addMenuItem(editMenu, "Cut");
		addMenuItem(editMenu, "Copy");
		addMenuItem(editMenu, "Paste");
		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		addMenuItem(helpMenu, "Help...");
		helpMenu.addSeparator();
		addMenuItem(helpMenu, "About...");

		// Create some funky content on the main pane and display it.
		final JEditorPane p = new JEditorPane(
				"text/html",
				"<html><head></head><body>"
						+ "<h2>Resize Glasspane Example</h2>"
						+ "<p>Copyright &copy; 2005 by Sam Example</p>"
						+ "<p>Licensed under the Apache License, Version 2.0 (the \"License\"); "
						+ "you may not use this file except in compliance with the License. You may obtain "
						+ "a copy of the License at</p>"
						+ "<p> http://www.apache.org/licenses/LICENSE-2.0.</p>"
						+ "<p>Unless required by applicable law or agreed to in writing, software "
						+ "distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT "
						+ "WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.  See the "
						+ "License for the specific language governing permissions and limitations "
						+ "under the License.</p></body></html>");
		appFrame.getContentPane().add(p, BorderLayout.CENTER);

		// Now, lets get some glass painted on that thing....
		final NotificationGlassPane glassPane = NotificationGlassPane
				.RegisterFrame(appFrame);
		glassPane.setNotificationPainted(false);
		glassPane.setNotificationString("Printing...");
		// Double-click toggles the notification; right-click prompts for new text, and a cancelled
		// prompt returns null and leaves the text unchanged.
		p.addMouseListener(new MouseAdapter() {
			public final void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					glassPane
							.setNotificationPainted(!glassPane
									.isNotificationPainted());
				}
				else if (e.getButton() == MouseEvent.BUTTON3) {
					String s = JOptionPane.showInputDialog(p,
							"Notification String:", glassPane
									.getNotificationString());
					if (s != null) {
						glassPane.setNotificationString(s);
					}
				}
			}
		});

		appFrame.getContentPane().add(p, BorderLayout.CENTER);
		appFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		appFrame.setSize(400, 400);
		appFrame.setVisible(true);
	}

	private static void addMenuItem(JMenu toMenu, String item) {
		addMenuItem(toMenu, item, null);
	}

	private static void addMenuItem(JMenu toMenu, String item,
			ActionListener listener) {
		final JMenuItem menuItem = new JMenuItem(item);
		toMenu.add(menuItem);

		if (listener != null) {
			menuItem.addActionListener(listener);
		}
	}
}
