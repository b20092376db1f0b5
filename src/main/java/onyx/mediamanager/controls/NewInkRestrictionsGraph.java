package onyx.mediamanager.controls;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.DensityPoint;

@LanguageResourceKey("mediamanager/controls")
public class NewInkRestrictionsGraph extends JPanel implements MouseMotionListener
{
	private static final long serialVersionUID = 2391888828534730181L;
	private ArrayList<ArrayList<DensityPoint>> points = new ArrayList<ArrayList<DensityPoint>>();
	private BufferedImage image;
	private Vector<GeneralPath> paths;
	private ArrayList<ControlPointWrapper> controlPointList;
	private ChannelItem colorChannel;
	private ControlPointWrapper mousePoint;
	private NumberFormat volumeFormatter;
	private NumberFormat densityFormatter;
	private Font font;
	private boolean simpleGraph;
	private String xAxisLabel;
	private String yAxisLabel;
	/**
	 * Set whenever size or points change; paint rebuilds the cached curve image only while this is
	 * true.
	 */
	boolean dirty = true;
	private boolean showControlPoints = false;

	/**
	 * Constructs a new Ink volume display graph
	 * 
	 * @param colorChannel
	 * @param simpleGraph
	 *            if true, the graph does not have axies labels
	 */
	public NewInkRestrictionsGraph(ChannelItem colorChannel, boolean simpleGraph)
	{
		this.colorChannel = colorChannel;
		this.simpleGraph = simpleGraph;
		
		String value = OnyxApp.getProperty("show_ir_control_points");
		if(value != null)
		{
			// Control points are only collected, and so only hoverable, when this property is
			// true.
			showControlPoints = Boolean.valueOf(value);
		}
		
		volumeFormatter = NumberFormat.getPercentInstance();
		volumeFormatter.setMaximumFractionDigits(1);
		volumeFormatter.setMinimumFractionDigits(1);
		
		densityFormatter = NumberFormat.getNumberInstance();
		densityFormatter.setMaximumFractionDigits(2);
		densityFormatter.setMinimumFractionDigits(1);

		paths = new Vector<GeneralPath>();
		controlPointList = new ArrayList<ControlPointWrapper>();

		xAxisLabel = ResourceProvider.Factory.getInstance().getString(getClass(), "ink_coverage");
		yAxisLabel = ResourceProvider.Factory.getInstance().getString(getClass(), "ink_volume");

		// Use the font from a temp label to make it similar to the other controls
		Font labelFont = new JLabel().getFont();
		font = new Font(labelFont.getName(), labelFont.getStyle(), labelFont.getSize() - 1);

		addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent ce)
				{
					dirty = true;
					repaint();
				}
			});
		addMouseMotionListener(this);
	}

	/** Update the graph with new points
	 * @param _points*/
	public void updateGraph(ArrayList<ArrayList<DensityPoint>> _points)
	{
		points = _points;
		dirty = true;
		repaint();
	}

	@Override
	public void paint(Graphics graphics)
	{
		super.paint(graphics);
		
		Graphics2D graphics2d;
		Border border;
		Insets borderInsets;
		
		graphics2d = (Graphics2D)graphics;
		graphics2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics2d.setFont(font);
		FontRenderContext frc = graphics2d.getFontRenderContext();
		
		// Figure out the drawable size of the widget
		int width = getWidth(), height = getHeight();
		int left = 0, top = 0, right = width - 1, bottom = height - 1;

		if ((border = getBorder()) != null && (borderInsets = border.getBorderInsets(this)) != null)
		{
			left = borderInsets.left;
			top = borderInsets.top;
			right = width - borderInsets.right;
			bottom = height - borderInsets.bottom;
		}

		int drawableWidth = right - left, drawableHeight = bottom - top;
		
		// Draw the axis if this is a big graph
		if(!simpleGraph)
		{
			double maxHeight = 0;
			ArrayList<GlyphWrapper> X_LABELS = new ArrayList<GlyphWrapper>();
	
			// Get an array of the percentage labels
			for(int i = 0; i <= 100; i += 10)
			{
				String l = i + "%";

				GlyphWrapper g = new GlyphWrapper(l, font, frc);
				X_LABELS.add(g);

				maxHeight = Math.max(maxHeight, g.bounds.getHeight());
			}
	
			int labelHeight = (int)Math.ceil(maxHeight);
	
			double maxWidth = 0;
			ArrayList<GlyphWrapper> Y_LABELS = new ArrayList<GlyphWrapper>();
	
			// Get an array of the percentage labels
			for(int i = 0; i <= 100; i += 20)
			{
				String l = i + "%";

				GlyphWrapper g = new GlyphWrapper(l, font, frc);
				Y_LABELS.add(g);

				maxWidth = Math.max(maxWidth, g.bounds.getWidth());
			}
	
			int labelWidth = (int)Math.ceil(maxWidth);
	
			// Variables that hold the sizes of the axis labels
			Rectangle2D xLabelSize = font.createGlyphVector(frc, xAxisLabel).getVisualBounds();
			Rectangle2D yLabelSize = font.createGlyphVector(frc, yAxisLabel).getVisualBounds();

			// Adjust the drawable area from above calculations
			right -= Math.ceil(X_LABELS.get(X_LABELS.size() - 1).bounds.getWidth() / 2.0);
			// Reserves room below the plot for the axis line gap, tick, label row and axis title.
			bottom -= (SPACER + MARKER + 2 + labelHeight + SPACER + xLabelSize.getHeight());
			// Half the top y label height is kept free so the centred "100%" label fits above the
			// plot.
			top += Math.ceil(Y_LABELS.get(Y_LABELS.size() - 1).bounds.getHeight() / 2.0);
			// Reserves room to the left for the tick labels and the rotated y axis title, whose
			// height becomes its horizontal extent.
			left += (SPACER + MARKER + 2 + Math.ceil(labelWidth) + SPACER + yLabelSize.getHeight());

			drawableWidth = right - left;
			drawableHeight = bottom - top;
	
			// Draw the axis labels
			if(isEnabled())
			{
				graphics2d.setColor(Color.black);
			}
			else
			{
				graphics2d.setColor(Color.lightGray);
			}

			// Draw the horizontal axis
			int counter = 0;
			graphics2d.drawLine(left, bottom + SPACER, right, bottom + SPACER);
	
			for(GlyphWrapper l : X_LABELS)
			{
				int px = (int)(left + drawableWidth * counter / 10.0);
				graphics2d.drawLine(px, bottom + SPACER, px, bottom + SPACER + MARKER);
				graphics2d.drawString(l.str, px - (int)(l.bounds.getWidth() / 2.0), (int)(bottom + SPACER + MARKER + 2 + labelHeight));
				counter++;
			}

			// Draw the x label
			Rectangle2D size = graphics2d.getFontMetrics().getStringBounds(xAxisLabel, graphics2d);
			graphics2d.drawString(xAxisLabel, left + (right - left) / 2 - (int)(size.getWidth() / 2.0), (int)(bottom + SPACER + MARKER + 2 + labelHeight + 4 + xLabelSize.getHeight()));

			// Draw the vertical axis
			counter = 0;
			graphics2d.drawLine(left - SPACER, top, left - SPACER, bottom);

			for(GlyphWrapper l : Y_LABELS)
			{
				int py = (int)(bottom - drawableHeight * counter / 5.0);
				graphics2d.drawLine(left - SPACER, py, left - SPACER - MARKER, py);
				graphics2d.drawString(l.str, (int)(left - SPACER - MARKER - 2 - l.bounds.getWidth()), (int)(py + l.bounds.getHeight() / 2.0));
				counter++;
			}

			// Draw the y label
			AffineTransform t = graphics2d.getTransform();
			graphics2d.rotate(-Math.toRadians(90));
			// After rotating by -90 degrees, drawing x runs upward as negative panel y; this
			// centres the title along the plot height.
			int virtualX = (int)-((bottom - (drawableHeight - yLabelSize.getWidth()) / 2.0));
			graphics2d.drawString(yAxisLabel, virtualX, left - SPACER - MARKER - 2 - labelWidth - SPACER);
			graphics2d.setTransform(t);
		}
		
		// Update our variables with our new available space
		Rectangle rect = new Rectangle(left, top, right - left, bottom - top);
		
		// Fill in our background
		graphics2d.setColor(Color.white);
		graphics2d.fill(rect);

		// Draw a grid for the graph
		graphics2d.setColor(new Color(224, 224, 224));
		graphics2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 2, 2 }, 0));

		// Draw the horizontal grid lines
		for(double f = 0; f < 1; f += 0.2)
		{
			graphics2d.drawLine(left, top + (int)(f * (bottom - top + 1)), right, top + (int)(f * (bottom - top + 1)));
		}

		// Draw the vertical grid lines
		for(double f = 0; f < 1; f += 0.1)
		{
			graphics2d.drawLine(left + (int)(f * (right - left + 1)), top, left + (int)(f * (right - left + 1)), bottom);
		}
		
		// Draw the border
		if(isEnabled())
		{
			graphics2d.setColor(Color.black);
		}
		else
		{
			graphics2d.setColor(Color.lightGray);
		}

		graphics2d.setStroke(new BasicStroke(1));
		graphics2d.drawRect(left, top, right - left, bottom - top);
		
		// If the size was changed re-draw the curves
		if(dirty)
		{
			calculateCurves(right - left, bottom - top, left, top);
		}
		
		// Draw in our curves
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		graphics2d.drawImage(image, left, top, null);

		// If the mouse is hovering over a control point show it's status
		if(mousePoint != null)
		{
			// The hover box and its text are clipped to the plot so markers near the edge do not
			// spill onto the axes.
			graphics2d.setClip(left, top, drawableWidth, drawableHeight);
			graphics2d.setColor(Color.darkGray);
			graphics2d.draw(mousePoint.controlShape);
			graphics2d.fill(mousePoint.controlShape);
			graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			// Volume is stored as 0 to 100, so it is divided by 100 before percent formatting;
			// 45.5 shows as 45.5%.
			graphics2d.drawString("Volume: " + volumeFormatter.format(mousePoint.densityPoint.getY() / 100.0), left + 10, top + 15);
			graphics2d.drawString("Density: " + densityFormatter.format(mousePoint.densityPoint.getDensity()), left + 10, top + 15 + font.getSize() + 5);
		}
	}

	/**
	 * Calculates the new drawable curves for the differrent sets of points Also sets the image on which the curves are drawn
	 */
	private void calculateCurves(int drawableWidth, int drawableHeight, int xOffset, int yOffset)
	{
		// Old paths and hover targets are dropped first so a failed or empty recalculation leaves
		// nothing stale to hit-test.
		paths.clear();
		controlPointList.clear();

		// Don't bother drawing if the window is too small
		if(drawableWidth <= 0 || drawableHeight <= 0)
		{
			return;
		}

		// Make our new image big enough to fill the desired area
		image = new BufferedImage(drawableWidth, drawableHeight, BufferedImage.TYPE_INT_ARGB);

		// An empty point list leaves a blank transparent image but dirty stays set, so the next
		// paint tries again.
		if(points.size() == 0)
		{
			return;
		}

		// Draw curves
		Graphics2D graphics2d = (Graphics2D)image.getGraphics();

		int red = colorChannel.getColor().getRed();
		int green = colorChannel.getColor().getGreen();
		int blue = colorChannel.getColor().getBlue();

		for(ArrayList<DensityPoint> p : points)
		{
			GeneralPath path = new GeneralPath();
			ArrayList<Shape> controlShapes = new ArrayList<Shape>();

			// Every curve starts at the bottom-left corner so closePath encloses the area under
			// the points.
			path.moveTo(0, drawableHeight);

			for(DensityPoint point : p)
			{
				// Point x is a percentage of the image width; 50 on a 200 pixel image gives 100.
				double x = drawableWidth * point.getX() / 100.0;
				// Image y grows downward, so volume is flipped; 0% lands on the bottom edge and
				// 100% on the top.
				double y = drawableHeight - (drawableHeight * point.getY() / 100.0);

				path.lineTo(x, y);
				
				// A point at full coverage with nonzero volume drops the outline to the
				// bottom-right corner, so the closed shape fills down to the x axis instead of
				// cutting back diagonally to the start.
				if(point.getX() >= 100 && point.getY() > 0)
				{
					path.lineTo(drawableWidth, drawableHeight);
				}

				if(showControlPoints)
				{
					controlShapes.add(new Rectangle2D.Double(x - 2, y - 2, 4, 4));
					// Hover hit-testing runs in panel coordinates, so the offset of the image is
					// added here while the drawn shape above stays image-relative.
					Shape controlShape = new Rectangle2D.Double(x - 2 + xOffset, y - 2 + yOffset, 4, 4);
					controlPointList.add(new ControlPointWrapper(controlShape, point));
				}
			}

			path.closePath();

			// Adjust our filled in colors to be nice
			if(points.size() == 1)
			{
				graphics2d.setColor(new Color(red, green, blue, 192));
			}
			else
			{
				// With several curves, each channel starts 70% of the way from its color to white
				// and steps darker by an integer share of that lift per curve index; with red 0
				// and three curves, red goes 178, 89, 0. The division is integer, so the last
				// curve may stay a few units above the base color.
				int pathRed = (int)(red + (255 - red) * 0.7) - (int)((255 - red) * 0.7) / (points.size() - 1) * points.indexOf(p);
				int pathGreen = (int)(green + (255 - green) * 0.7) - (int)((255 - green) * 0.7) / (points.size() - 1) * points.indexOf(p);
				int pathBlue = (int)(blue + (255 - blue) * 0.7) - (int)((255 - blue) * 0.7) / (points.size() - 1) * points.indexOf(p);

				graphics2d.setColor(new Color(pathRed, pathGreen, pathBlue, 164));
			}

			graphics2d.fill(path);

			// Draw the path of the area
			graphics2d.setColor(new Color(0, 0, 0, 96));
			graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			graphics2d.setStroke(new BasicStroke(1.5F));
			graphics2d.draw(path);

			// Draw the control point shapes; hollow
			graphics2d.setColor(new Color(0, 0, 0, 96));
			for(Shape s : controlShapes)
			{
				graphics2d.draw(s);
			}

			paths.add(path);
		}

		// Don't generate a new image until the size changes again
		dirty = false;
	}

	public void mouseDragged(MouseEvent me)
	{
	}

	public void mouseMoved(MouseEvent me)
	{
		ControlPointWrapper old = mousePoint;
		mousePoint = null;

		// An 8x8 box around the cursor makes the 4x4 markers easier to hit; the first match in
		// list order wins.
		Rectangle mouseRect = new Rectangle(me.getX() - 4, me.getY() - 4, 8, 8);

		for(ControlPointWrapper r : controlPointList)
		{
			if(r.controlShape.intersects(mouseRect))
			{
				mousePoint = r;
				break;
			}
		}

		// Repaints only when the hovered point changes, to avoid redrawing on every mouse move.
		if(mousePoint != old)
		{
			repaint();
		}
	}

	/** A control point shape together with the density point it marks */
	class ControlPointWrapper
	{
		public Shape controlShape;
		public DensityPoint densityPoint;
		
		public ControlPointWrapper(Shape c, DensityPoint d)
		{
			controlShape = c;
			densityPoint = d;
		}
	}

	/** A label string together with its pixel bounds */
	class GlyphWrapper
	{
		public Rectangle bounds;
		public String str;
		
		public GlyphWrapper(String s, Font font, FontRenderContext frc)
		{
			str = s;
			bounds = font.createGlyphVector(frc, s).getPixelBounds(frc, 0, 0);
		}
	}

	/**
	 * Axis geometry constants used by paint when reserving label space.
	 */
	static int MARKER = 3; // Length of the markers on the axis
	static int SPACER = 4; // Length of the space between the axes and labels
}
