package onyx.core.placement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class Grid implements ISubscriber
{
	/**
	 * The grid lines a point can be snapped to
	 */
	public static enum SnapLocation {
		NONE,
		MAJOR_LINES,
		MINOR_LINES
	}

	/**
	 * This class represents different sets of colors for major and minor grid lines
	 */
	public static enum GridColor {
		GRAY(Color.GRAY, Color.LIGHT_GRAY), 
		RED(Color.RED, Color.PINK),
		GREEN(Color.GREEN.darker(), Color.GREEN), 
		BLUE(Color.BLUE, Color.CYAN);
		
		public Color major;
		public Color minor;
		public Color display;
		
		private GridColor(Color major, Color minor) {
			this.major = major;
			this.minor = minor;
			this.display = major;
		}
	}
	
    /**
     * The grid settings are static, so every Grid instance shares them, and setGridSpacing or
     * reloadOptions on one instance changes them for all.
     */
    private static int majorGridSpacing;                                  // mm
    private static int minorSubdivisions;                                 // sub-divisions of the major grid spacing
	
	private static boolean showGrid = false;
	private static Color gridMajorColor = GridColor.GRAY.major;
	private static Color gridMinorColor = GridColor.GRAY.minor;
	private static boolean snapToGrid = false;

	private int xOffset = 0;
	private int yOffset = 0;
	
    /**
     * Constructor
     */
    public Grid() {
    	// Reloads whenever the admin settings change, so the values set by setGridSpacing last
    	// only until the next such message.
    	Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    	
    	reloadOptions();
    }
    
	/**
	 * Message notification call-back. Receives all of the messages (from the {@link Messenger}) that this
	 * ISubscriber implementing class is subscribed to.
	 * @param sender source of the message
     * @param message Message object containing the details of the message
	 */
	@Override
	public void receiveMessage(Object sender, Message message) {
		if (message.type.equals(AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED)) {
			reloadOptions();
		}
	}
    
    /**
     * Return the major grid spacing in millimeters
     * @return the major grid spacing
     */
    public int getMajorSpacing()
    {
        return majorGridSpacing;
    }

    /**
     * Return the minor grid sub-divisions
     * @return the minor grid sub-divisions
     */
    public int getMinorSubdivisions()
    {
        return minorSubdivisions;
    }

    public boolean snapToGrid() {
    	return snapToGrid;
    }
    
    public boolean showGrid() {
    	return showGrid;
    }
    
    /**
     * Return the actual minor grid spacing in millimeters
     * @return the minor grid spacing
     */
    public double getMinorSpacing()
    {
        // Kept fractional, so the minor steps add up to the major spacing exactly. Zero
        // subdivisions gives infinity.
        return (double)majorGridSpacing / minorSubdivisions;
    }

    /**
     * Set the grid spacing (major and minor) for this object
     * @param majorSpacing the desired spacing for major lines
     * @param minorSubdivs the number of minor sub-divisions
     */
    public void setGridSpacing(int majorSpacing, int minorSubdivs)
    {
        Grid.majorGridSpacing = majorSpacing;
        Grid.minorSubdivisions = minorSubdivs;
    }
    
    /**
     * Apply offsets to the grid
     * @param x the desired x offset in millimeters
     * @param y the desired y offset in millimeters
     */
    public void setGridOffsets(int x, int y)
    {
        this.xOffset = x;
        this.yOffset = y;
    }
    
    /**
     * Modify a point so that it lies in a grid location
     * @param pt original point specified
     * @param loc desired grid location for snap
     * @return the resulting point (in grid units)
     */
    public Point snapToGrid(Point pt, SnapLocation loc) {
    	// Stays zero only if a SnapLocation beyond the three handled ones reaches the division
    	// below.
    	double gridSpacing = 0;
    	switch (loc) {
    		case NONE:
    			return new Point(pt);
    		case MAJOR_LINES:
    			gridSpacing = this.getMajorSpacing();
    			break;
    		case MINOR_LINES:
    			gridSpacing = this.getMinorSpacing();
    			break;
    		default:
    			break;
    	}
    	
        // Adding and then removing the offset leaves origX equal to pt.x, so snapping starts from
        // the point's own coordinates.
        int	origX = this.xOffset + (pt.x - this.xOffset);   // work in absolute coordinates for calculations
        int	origY = this.yOffset + (pt.y - this.yOffset);
    	
        // the remainder is taken relative to the grid offset
        double sx = (origX - ((pt.x - this.xOffset) % gridSpacing));
        // Java's % keeps the sign of the dividend, so a point left of or above the offset gets
        // rounded toward the offset rather than down; gridSpacing of zero here gives NaN, which
        // rounds to 0.
        double sy = (origY - ((pt.y - this.yOffset) % gridSpacing));
		// Rounds to the nearer line, with ties staying on the lower one. Example: spacing 10, x 17
		// gives sx 10, and since 7 > 3 it moves to 20.
		if( Math.abs(pt.x - sx) > Math.abs(sx+gridSpacing - pt.x) ) {
			sx+=gridSpacing;
		}
		if( Math.abs(pt.y - sy) > Math.abs(sy+gridSpacing - pt.y) ) {
			sy+=gridSpacing;
		}
        return new Point((int) Math.round(sx), (int) Math.round(sy));
    }

    /**
     * Modify a point so that it lies in a grid location, snapping to minor grid lines
     * @param pt original point specified
     * @return the resulting point (in grid units)
     */
    public Point snapToGrid(Point pt) {
    	return snapToGrid(pt, SnapLocation.MINOR_LINES);
    }
    
    /**
     * Paints the grid into the provided graphics context, taking the zoom factor into consideration.
     * @param g the graphics context into which to render the grid
     * @param resolution the current resolution
     * @param bounds strict clipping bounds
     */
    public void paintGrid(Graphics g, Resolution resolution, Rectangle bounds)
    {
        Rectangle clip;
        // A null clip means the graphics context reports no clip bounds, so there is no region to
        // limit drawing to and nothing is painted.
        if ((clip = g.getClipBounds()) == null) {
            return;
        }
        Rectangle area = clip.intersection(bounds);
        if (area.isEmpty()) {
        	return;
        }
        // The clip is narrowed to the part of bounds that is visible, and the original clip is put
        // back at the end.
        g.setClip(area);
        
        int xOffset = resolution.mm2PixelsX(this.xOffset);
        int yOffset = resolution.mm2PixelsY(this.yOffset);
        
        // The offset is applied by translating the context, so every line below is computed from a
        // grid origin of 0 and must be translated back before returning.
        if (xOffset != 0) {
        	g.translate(xOffset, 0);
        }
        if (yOffset != 0) {
        	g.translate(0, yOffset);
        }
        
        // draw minor grid lines (if the scaling results in lines at least ten pixels apart)
        double minorSpacing = getMinorSpacing();
        // Each axis is checked on its own, so at a given zoom the vertical minor lines can be
        // drawn while the horizontal ones are not.
        boolean drawMinorX = (resolution.mm2PixelsX((int) minorSpacing) >= 10);
        boolean drawMinorY = (resolution.mm2PixelsY((int) minorSpacing) >= 10);
		if( drawMinorX || drawMinorY) {
           int endX = resolution.pixels2mmX(area.x + area.width);
           // Rounds the end up to the next multiple so the last line past the visible area is
           // still reached. An exact multiple gets a whole extra spacing added.
           endX += minorSpacing - (endX % minorSpacing);
           int endY = resolution.pixels2mmY(area.y + area.height);
           endY += minorSpacing - (endY % minorSpacing);
		   g.setColor(gridMinorColor);
		   if (drawMinorX ) {
			   int pixelEndY = resolution.mm2PixelsY(endY);
			   // Lines always start at 0 rather than at the clip origin, so every line from the
			   // grid origin is issued and the clip discards the ones outside it.
			   for( double loop = 0; loop < endX; loop += minorSpacing ) {
				   int currPixelX = resolution.mm2PixelsX((int) Math.round(loop));
				   g.drawLine(currPixelX, 0, currPixelX, pixelEndY);
			   }
		   }
		   if (drawMinorY ) {
			   int pixelEndX = resolution.mm2PixelsX(endX);
			   for( double loop = 0; loop < endY; loop += minorSpacing) {
				   int currPixelY = resolution.mm2PixelsY((int) Math.round(loop));
				   g.drawLine(0, currPixelY, pixelEndX, currPixelY);
			   }
		   }
		}
        
        // draw major grid lines (if the scaling results in lines at least ten pixels apart)
        boolean drawMajorX = (resolution.mm2PixelsX(majorGridSpacing) >= 10);
        boolean drawMajorY = (resolution.mm2PixelsY(majorGridSpacing) >= 10);
		if( drawMajorX || drawMajorY) {
           int endX = resolution.pixels2mmX(area.x + area.width);
           endX += majorGridSpacing - (endX % majorGridSpacing);
           int endY = resolution.pixels2mmY(area.y + area.height);
           endY += majorGridSpacing - (endY % majorGridSpacing);
		   g.setColor(gridMajorColor);
		   if (drawMajorX ) {
			   int pixelEndY = resolution.mm2PixelsY(endY);
			   for( int loop = 0; loop < endX; loop += majorGridSpacing ) {
				   int currPixelX = resolution.mm2PixelsX(loop);
				   g.drawLine(currPixelX, 0, currPixelX, pixelEndY);
			   }
		   }
		   if (drawMajorY ) {
			   int pixelEndX = resolution.mm2PixelsX(endX);
			   for( int loop = 0; loop < endY; loop += majorGridSpacing) {
				   int currPixelY = resolution.mm2PixelsY(loop);
				   g.drawLine(0, currPixelY, pixelEndX, currPixelY);
			   }
		   }
		}
		
	    if (xOffset != 0) {
	    	g.translate(-xOffset, 0);
	    }
	    if (yOffset != 0) {
	    	g.translate(0, -yOffset);
	    }
		// Restores the caller's clip. The translations have already been undone above, so the
		// caller's graphics state is back to how it was.
		g.setClip(clip);
    }

    /**
     * Reload the grid options from the application properties
     */
    public static void reloadOptions() {
    	// read options
    	majorGridSpacing = Integer.valueOf(Integer.parseInt(OnyxApp.getProperty("layout_major_grid_spacing", 
    																	Integer.valueOf(UnitConvert.inches2mm(6.0)).toString())));
    	minorSubdivisions = Integer.valueOf(Integer.parseInt(OnyxApp.getProperty("layout_minor_subdivisions", 
    																	Integer.valueOf(3).toString())));
    	showGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_show_grid", Boolean.FALSE.toString()));
    	
    	// The stored colour is matched against each set's display colour, which is its major
    	// colour, and anything that does not match falls back to GRAY.
    	Color tmpColor = decodeColor(OnyxApp.getProperty("layout_grid_color", encodeColor(GridColor.GRAY.display)));
    	GridColor selectedColor = null;
    	for (GridColor gc : GridColor.values()) {
    		if (tmpColor.equals(gc.display)) {
    			selectedColor = gc;
    			break;
    		}
    	}
    	
    	if (selectedColor == null) {
    		selectedColor = GridColor.GRAY;
    	}
    	
    	gridMajorColor = selectedColor.major;
    	gridMinorColor = selectedColor.minor;
    	snapToGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_snap_to_grid", Boolean.FALSE.toString()));
    }
    

    /**
     * Parse a color from a string
     * @param colorString semi-colon separated values for a color's red, green, blue (and optionally alpha)
     * @return the corresponding color (alpha is ignored), or the default gray if fewer than three values are given
     */
    private static Color decodeColor(String colorString) {
    	StringTokenizer tk;
    	// The alpha value that encodeColor writes as a fourth token is never read here, and a
    	// value that is not a number makes parseInt throw NumberFormatException.
    	if ((tk = new StringTokenizer(colorString, ";")).countTokens() < 3) {
    		return GridColor.GRAY.major;
    	}
		int red = Integer.parseInt(tk.nextToken());
		int green = Integer.parseInt(tk.nextToken());
		int blue = Integer.parseInt(tk.nextToken());
		return new Color(red, green, blue);
    }
    
    /**
     * Writes "r;g;b;a", for example gray becomes "128;128;128;255".
     */
    private static String encodeColor(Color color) {
    	final String sep = ";";
    	StringBuilder sb = new StringBuilder();
    	sb.append(color.getRed()).append(sep);
    	sb.append(color.getGreen()).append(sep);
    	sb.append(color.getBlue()).append(sep);
    	sb.append(color.getAlpha());
    	
    	return sb.toString();
    }
    
    public static void main(String[] args) {
    	Grid grid = new Grid();
    	grid.setGridSpacing(UnitConvert.inches2mm(2.0), 5);
    	JFrame f = new JFrame();
    	PaintPanel pp = new PaintPanel(grid);
    	f.add(pp);
    	f.setSize(500, 500);
    	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	f.setVisible(true);
    }
}
