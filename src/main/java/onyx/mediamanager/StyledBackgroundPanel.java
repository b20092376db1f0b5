/*
 * Centers a supplied panel inside a filled background panel and paints rounded placard shapes over
 * transparent 60-pixel strips above and below it. The constructor builds the layout and keeps the
 * color list. paint first lets Swing draw the children, then reads the laid-out bounds of the
 * center, top and bottom panels to build the shapes. The split point between left and right pieces
 * is recomputed on every paint from the current center width, so the shapes follow resizing. Only
 * the first two entries of the color list are read.
 */
package onyx.mediamanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import onyx.framework.utils.Customizer;

/**
 * Container that centers a panel and draws rounded placards above and below it.
 * 
 */
public class StyledBackgroundPanel extends JPanel {
	private static final long serialVersionUID = -9202840251798469501L;

	/**
	 * Set in paint to 350 pixels left of the center panel's right edge; a width of 1000 gives 650,
	 * and a width under 350 makes it negative.
	 */
	private int helpX; // x position where the placards divide
	private JPanel centerPanel;
	private JPanel topPanel;
	private JPanel bottomPanel;

	/** Placard colors; index 0 is the background, index 1 the top highlight. */
	private ArrayList<Color> colorArray;
	
	/**
	 * Builds a four-color list. Index 0 (contrast_color) fills the background and the lower and
	 * top-left placards, and index 1 (desktop_color) fills the top-right placard.
	 */
	public StyledBackgroundPanel(JPanel panel) {
		this(panel, new ArrayList<Color>(Arrays.asList(
				Customizer.getInstance().getColor("contrast_color"),
				Customizer.getInstance().getColor("desktop_color"),
				Color.WHITE,
				Customizer.getInstance().getColor("contrast_color"))));
	}
	
	/**
	 * The list needs at least two entries, because index 0 is read here and index 1 in paint. The
	 * reference is stored as given, so later edits to the list show on the next paint.
	 */
	public StyledBackgroundPanel(JPanel panel, ArrayList<Color> colorArray) {
		
		this.colorArray = colorArray;
		
		this.setOpaque(false);
		this.setLayout(new BorderLayout());
		
		// center panel acts as background panel
		this.centerPanel =  new JPanel();
		// Color 0 also fills the lower placards, so they continue this background into the bottom
		// strip.
		this.centerPanel.setBackground(this.colorArray.get(0));
		
		// Set up horizontal BoxLayout for centerPanel
		this.centerPanel.setLayout(new BoxLayout(this.centerPanel, BoxLayout.X_AXIS));
		// Glue on both sides splits the spare width evenly, which keeps the wrapped panel
		// horizontally centered.
		this.centerPanel.add(Box.createHorizontalGlue());
		this.centerPanel.add(panel);
		this.centerPanel.add(Box.createHorizontalGlue());
		
		this.add(this.centerPanel, BorderLayout.CENTER);
		
		// Add in padding panels
		this.topPanel = new JPanel();
		// Transparent, so only the placard shapes painted later are visible in this strip.
		this.topPanel.setOpaque(false);
		this.topPanel.setLayout(new BoxLayout(this.topPanel, BoxLayout.Y_AXIS));
		// The strut fixes the strip height at 60, and paint uses that height as the corner radius.
		this.topPanel.add(Box.createVerticalStrut(60));
		this.add(this.topPanel, BorderLayout.NORTH);
		
		this.bottomPanel = new JPanel();
		this.bottomPanel.setOpaque(false);
		this.bottomPanel.setLayout(new BoxLayout(this.bottomPanel, BoxLayout.Y_AXIS));
		this.bottomPanel.add(Box.createVerticalStrut(60));
		this.add(this.bottomPanel, BorderLayout.SOUTH);
		
	}
	
	@Override
	public void paint(Graphics g) {
		
		// Children are painted first, so the placards drawn afterwards sit on top of the strips.
		super.paint(g);
		
		this.helpX = this.centerPanel.getWidth() - 350;
		
		// Turn on anti-aliasing
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Draw bottom-left placard chunk
		GeneralPath bottomLeftPlacard = new GeneralPath();
		
		bottomLeftPlacard.moveTo(this.bottomPanel.getX(), this.bottomPanel.getAlignmentY() + 1);
		// The bounding box is about twice the strip height, and the 180-to-270 degree sweep keeps
		// only its lower-left quarter. With a height of 60, the box is 118 square, its top is 59
		// above the strip, and the arc curves from the strip's top-left corner down by 59.
		bottomLeftPlacard.append(new Arc2D.Double(this.bottomPanel.getX(), 
				this.bottomPanel.getY() - this.bottomPanel.getHeight() + 1, 
				(this.bottomPanel.getHeight() << 1) - 2, 
				(this.bottomPanel.getHeight() << 1) - 2, 180.0, 90.0, Arc2D.OPEN), false);
		// Runs along the strip's bottom to the split point, then back up to close the shape with a
		// vertical edge.
		bottomLeftPlacard.lineTo(this.helpX, this.bottomPanel.getY() + this.bottomPanel.getHeight() - 1);
		bottomLeftPlacard.lineTo(this.helpX, this.bottomPanel.getY());
		bottomLeftPlacard.closePath();
		g2d.setPaint(this.colorArray.get(0));
		g2d.fill(bottomLeftPlacard);
		g2d.draw(bottomLeftPlacard);
		
		// Draw bottom-right placard
		GeneralPath bottomRightPlacard = new GeneralPath();
		// Mirrors the left piece: the 270-to-360 sweep gives the lower-right quarter of a box that
		// starts twice the height in from the right edge.
		bottomRightPlacard.moveTo(this.centerPanel.getWidth() - this.bottomPanel.getHeight(), this.bottomPanel.getY() + this.bottomPanel.getHeight());
		bottomRightPlacard.append(new Arc2D.Double(this.centerPanel.getWidth() - (this.bottomPanel.getHeight() << 1), 
				this.bottomPanel.getY() - this.bottomPanel.getHeight() + 1, 
				(this.bottomPanel.getHeight() << 1) - 1, 
				(this.bottomPanel.getHeight() << 1) - 1, 270.0, 90.0, Arc2D.OPEN), false);
		bottomRightPlacard.lineTo(this.helpX, this.bottomPanel.getY());
		bottomRightPlacard.lineTo(this.helpX, this.bottomPanel.getY() + this.bottomPanel.getHeight() - 1);
		bottomRightPlacard.closePath();
		g2d.fill(bottomRightPlacard); // fill with same background still set in paint
		g2d.draw(bottomRightPlacard);
		
		// Draw top-left placard chunk
		GeneralPath topLeftPlacard = new GeneralPath();
		
		topLeftPlacard.moveTo(this.topPanel.getX(), this.topPanel.getY() - this.topPanel.getHeight());
		// The 90-to-180 sweep keeps the upper-left quarter of a 2h box, so with h = 60 the corner
		// is rounded over the whole strip height.
		topLeftPlacard.append(new Arc2D.Double(this.topPanel.getX(), this.topPanel.getY(), 
				this.topPanel.getHeight() << 1, this.topPanel.getHeight() << 1, 90.0, 90.0, Arc2D.OPEN), false);
		topLeftPlacard.lineTo(this.helpX - 1, this.topPanel.getY() + this.topPanel.getHeight());
		topLeftPlacard.lineTo(this.helpX - 1, this.topPanel.getY());
		topLeftPlacard.closePath();
		g2d.setPaint(this.colorArray.get(0));
		g2d.fill(topLeftPlacard);
		g2d.draw(topLeftPlacard);
		
		// Draw top-right placard
		GeneralPath topRightPlacard = new GeneralPath();
		topRightPlacard.moveTo(this.centerPanel.getWidth(), this.topPanel.getY() + this.topPanel.getHeight());
		// The 0-to-90 sweep rounds the upper-right corner. The path then runs left along the
		// strip's top to helpX - 2h.
		topRightPlacard.append(new Arc2D.Double(this.centerPanel.getWidth() - (this.topPanel.getHeight() << 1), this.topPanel.getY(), 
				this.topPanel.getHeight() << 1, this.topPanel.getHeight() << 1, 0.0, 90.0, Arc2D.OPEN), false);
		topRightPlacard.lineTo(this.helpX - (this.topPanel.getHeight() << 1), this.topPanel.getY());
		// With connect set to true, the curve's start at helpX - 2.5h is joined to the previous
		// point. The curve then sweeps down to the strip's bottom at helpX - 1, giving a sloped
		// edge. With h = 60 it starts at helpX - 150.
		topRightPlacard.append(new CubicCurve2D.Double(
				this.helpX - (this.topPanel.getHeight() * 2.5), this.topPanel.getY(), 
				this.helpX - (this.topPanel.getHeight() * 1.2), this.topPanel.getY() + (this.topPanel.getHeight() * 0.3), 
				this.helpX - (this.topPanel.getHeight() * 1.5), this.topPanel.getY() + this.topPanel.getHeight(),
				this.helpX - 1, this.topPanel.getY() + this.topPanel.getHeight()), true);
		topRightPlacard.closePath();
		
		// Clip region: rounded top-left corner plus the rest of the top strip
		GeneralPath path = new GeneralPath();
		// The clip is the strip with its top-left corner rounded: a quarter pie plus a rectangle
		// from x = h - 1 to the right edge.
		path.append(new Arc2D.Double(this.topPanel.getX(), this.topPanel.getY(), 
				(this.topPanel.getHeight() << 1) - 1, this.topPanel.getHeight() << 1, 90.0, 90.0, Arc2D.PIE), false);
		// The rectangle is added only when the center is wider than twice the strip height. At 120
		// or less, the clip is the corner pie alone.
		if((this.centerPanel.getWidth() - (2 * this.topPanel.getHeight())) > 0) {
			path.append(new Rectangle2D.Double(this.topPanel.getHeight() - 1, this.topPanel.getY(), this.centerPanel.getWidth() - this.topPanel.getHeight() + 1, this.topPanel.getHeight()), false);
		}
		
		// Fill and draw in same fashion as bottom placard
		g2d.setPaint(this.colorArray.get(1));
		// setClip replaces the current clip rather than intersecting it, so the top-right fill and
		// outline are cut to this path.
		g2d.setClip(path);
		g2d.fill(topRightPlacard);
		g2d.draw(topRightPlacard);
	
		// Antialiasing is switched back off on the shared Graphics before it returns to the
		// caller.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
