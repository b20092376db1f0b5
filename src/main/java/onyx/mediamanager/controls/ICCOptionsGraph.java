/*
 * Draws one or more polylines on a 0 to 100 by 0 to 100 chart inside a Swing panel and reports the
 * pointer's position, in the same units, to the owning OnyxICCOptionsDlg. paint measures the tick
 * labels to lay out the axes, stores the plot area in graphBounds, fills the dashed grid and then
 * draws a cached image of the curves. calculateCurves rebuilds that image only while the dirty
 * flag is set; resizing and updateGraph raise the flag. Mouse entry, exit and movement go through
 * setMousePos, which reads the graphBounds left by the last paint.
 */
package onyx.mediamanager.controls;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.localization.LanguageResourceKey;
import onyx.mediamanager.utils.SortablePoint;

@LanguageResourceKey("mediamanager/controls")
public class ICCOptionsGraph extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 7982015752698948559L;
	private OnyxICCOptionsDlg dlg = null;
	private Font font = null;
	private ArrayList<ArrayList<SortablePoint>> points = new ArrayList<ArrayList<SortablePoint>>();
	private BufferedImage image = null;
	private Rectangle graphBounds = new Rectangle(); 
	/**
	 * Tells paint that the curve image no longer matches the data or the size. It stays true after
	 * a rebuild with no curves, so later paints keep trying.
	 */
	boolean dirty = true;
		
	/**
	 * Tick length in pixels; SPACER below is the gap between the plot area and each axis line.
	 */
	static int MARKER = 3;
	static int SPACER = 4;
	
	public ICCOptionsGraph(OnyxICCOptionsDlg dlg)
	{
		this.dlg = dlg;
		this.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		Font fnt = new JLabel().getFont();
		// One point smaller than the default label font, so the labels stay compact.
		font = new Font(fnt.getName(), fnt.getStyle(), fnt.getSize()-1);
		addComponentListener(new ComponentAdapter() 
		{ 
			public void componentResized(ComponentEvent evt) { 
				dirty = true;
				repaint();
			} 
		});
		addMouseMotionListener(this);
		addMouseListener(this);
	}
	
	/**
	 * Stores the caller's list itself, not a copy. Each inner list is one curve of points in 0 to
	 * 100 units, and the first curve is drawn black. Nothing is drawn until the next paint.
	 */
	public void updateGraph( ArrayList<ArrayList<SortablePoint>> points )
	{
		this.points = points;
		dirty = true;
		repaint();
	}
	public void paint(Graphics g)
	{		
		super.paint(g);
		Graphics2D g2d = (Graphics2D)g;	
		g2d.setFont(font);
		
		FontRenderContext frc = g2d.getFontRenderContext();
		
		int w = getWidth();
		int h = getHeight();
		int top = 0;
		int left = 0;
		int right = w-1;
		int bottom = h-1;
		Border border = getBorder();
		if(border != null)
		{
			Insets insets = border.getBorderInsets(this);
			if(insets != null)
			{
				left = insets.left;
				top = insets.top;
				right = w - insets.right;
				bottom = h - insets.bottom;
			}
		}
		double height = 0;
		ArrayList<GlyphWrapper> yVals = new ArrayList<GlyphWrapper>();
		// Eleven labels, 0 to 100 in steps of 10. The tallest one sets the height reserved below
		// the x axis.
		for(int i=0; i<=100; i+=10)
		{
			String str = Integer.toString(i);
			GlyphWrapper gw = new GlyphWrapper(str, font, frc);
			yVals.add(gw);
			height = Math.max(height, gw.bounds.getHeight());
		}
		height = Math.ceil(height);
		
		double width = 0;
		ArrayList<GlyphWrapper> xVals = new ArrayList<GlyphWrapper>();
		for(int i=0; i<=100; i+=10)
		{
			String str = Integer.toString(i);
			GlyphWrapper gw = new GlyphWrapper(str, font, frc);
			xVals.add(gw);
			width = Math.max(width, gw.bounds.getWidth());
		}
		width = Math.ceil(width);
		
		// The margins leave room for labels centred on the plot edges. Half of the "100" label's
		// width is kept at the right and half its height at the top. The bottom and left keep the
		// spacer, the tick, a 2-pixel gap and the label size; for example, a left inset of 5 and a
		// widest label of 19 give graphLeft = 5+4+3+2+19 = 33.
		int graphRight = right - (int)Math.ceil(xVals.get(xVals.size()-1).bounds.getWidth() / 2.0);
		int graphBottom = bottom - (int)(SPACER + MARKER + 2 + height);
		int graphTop = top + (int)Math.ceil(yVals.get(yVals.size()-1).bounds.getHeight() / 2.0);
		int graphLeft = left + (int)(SPACER + MARKER + 2 + Math.ceil(width));
		int graphWidth = graphRight - graphLeft;
		int graphHeight = graphBottom - graphTop;
		
		graphBounds.setBounds(graphLeft, graphTop, graphWidth, graphHeight);
		
		if(isEnabled())
			g2d.setColor(Color.black);
		else
			g2d.setColor(Color.lightGray);

		//draw x-axis
		{	
			int cnt = 0;
			g2d.drawLine(graphLeft, graphBottom+SPACER, graphRight, graphBottom+SPACER);
			for(GlyphWrapper gw : xVals)
			{
				// Ticks sit at tenths of the plot width; with graphWidth 200, the fourth tick (cnt
				// 3) lands 60 pixels right of graphLeft.
				int x = (int)(graphLeft+(cnt*graphWidth/10.0));
				g2d.drawLine(x, graphBottom+SPACER, x, graphBottom+SPACER+MARKER);
				g2d.drawString(gw.str, x-(int)(gw.bounds.getWidth()/2.0), 
						(int)(graphBottom + SPACER + MARKER + 2 + height));
				cnt++;
			}
		}
		
		//draw y-axis
		{
			int cnt = 0;
			g2d.drawLine(graphLeft-SPACER, graphTop, graphLeft-SPACER, graphBottom);
			for(GlyphWrapper gw : yVals)
			{
				// Counts upward from the bottom, so label 0 sits at graphBottom and 100 at
				// graphTop.
				int y = (int)(graphBottom-(cnt*graphHeight/10.0));
				g2d.drawLine(graphLeft-SPACER, y, 
						graphLeft-SPACER-MARKER, y);
				g2d.drawString(gw.str, (int)(graphLeft-SPACER-MARKER-2-gw.bounds.getWidth()), 
						(int)(y+gw.bounds.getHeight()/2.0));
				cnt++;
			}
		}
		
		Rectangle rect = new Rectangle(graphLeft, graphTop, graphRight-graphLeft, graphBottom-graphTop);
		
		g2d.setColor(Color.white);
		g2d.fill(rect);
		g2d.setColor(new Color(224,224,224));
		float dash[] = {2.0f, 2.0f};
		BasicStroke pen = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, dash, 0);
		g2d.setStroke(pen); 
		
		
		//horizontal
		for(double d=0; d<1.0f; d+=0.1)
		{
			g2d.drawLine(graphLeft, graphTop + (int)(d*(graphBottom-graphTop+1)), 
					graphRight, graphTop + (int)(d*(graphBottom - graphTop + 1)));
		}
		
		//vertical
		for(double d=0; d<1.0f; d+=0.1)
		{
			g2d.drawLine(graphLeft+(int)(d*(graphRight-graphLeft+1)), graphTop, 
					graphLeft+(int)(d*(graphRight-graphLeft+1)), graphBottom);
		}

		if(isEnabled())
			g2d.setColor(Color.black);
		else
			g2d.setColor(Color.lightGray);		
		
		// The image is the size of the plot area and is drawn at its top-left corner, so curve
		// coordinates need no offset.
		if(dirty)
			calculateCurves(graphRight-graphLeft, graphBottom-graphTop);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);		
		// The curves are blended at 80% opacity over the grid.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        g2d.drawImage(image, graphLeft, graphTop, null);   
        
        g2d.setStroke(new BasicStroke(1));
        // The frame is drawn last so it stays on top of the grid and the curves.
        g2d.drawRect(graphLeft, graphTop, graphRight-graphLeft, graphBottom-graphTop);
	}	
	
	/**
	 * Allocates a fresh transparent image each time; BufferedImage rejects a zero or negative
	 * size. Each path starts at the bottom-left corner and runs through the points in list order.
	 * x is scaled as width*x/100 and y is flipped: with height 200, a point at y=25 lands 150
	 * pixels from the top.
	 */
	private void calculateCurves(int maxWidth, int maxHeight)
	{
		this.image = new BufferedImage(maxWidth,maxHeight,BufferedImage.TYPE_INT_ARGB);
		
		double width = maxWidth;
		double height = maxHeight;
		
		if (this.points.size() == 0) return;
		
		Graphics2D g2d = (Graphics2D)this.image.getGraphics();
		for (ArrayList<SortablePoint> curve : this.points)
		{
			GeneralPath curvePath = new GeneralPath();
			
			curvePath.moveTo(0, height);
			
			for (Point2D p : curve)
			{
				curvePath.lineTo(width * p.getX() / 100.0, height - (height * p.getY() / 100.0) );
			}
			
			// indexOf compares lists by equals, so a later curve with the same points as the first
			// is also drawn black.
			if (this.points.indexOf(curve) == 0)
				g2d.setColor(Color.black);
			else
				g2d.setColor(Color.gray);
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			BasicStroke mS = new BasicStroke(1.5f);
			g2d.setStroke(mS);
			g2d.draw(curvePath);
		}
		
		this.dirty = false;
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(275,275);
	}
	
	@Override
	public void mouseClicked(MouseEvent ev) {
	}

	@Override
	public void mouseEntered(MouseEvent ev) {
		setMousePos(ev);		
	}

	@Override
	public void mouseExited(MouseEvent ev) {
		setMousePos(ev);
	}

	@Override
	public void mousePressed(MouseEvent ev) {
	}

	@Override
	public void mouseReleased(MouseEvent ev) {
	}

	@Override
	public void mouseDragged(MouseEvent ev) {	
	}

	@Override
	public void mouseMoved(MouseEvent ev) {
		setMousePos(ev);
	}
	
	/**
	 * Maps the pointer into 0 to 100 units with y inverted. For bounds x=33 and width 200, pointer
	 * x 133 gives 50; for bounds y=10 and height 200, pointer y 60 gives 75. Before the first
	 * paint graphBounds is empty, so it contains no point and the position is cleared.
	 */
	private void setMousePos(MouseEvent ev)
	{
		if(graphBounds.contains(ev.getPoint()))
		{
			long x = Math.round((ev.getX()-graphBounds.x)*100/(double)graphBounds.width);
			long y = Math.round((1-(ev.getY()-graphBounds.y)/(double)graphBounds.height)*100);
			dlg.setMousePos(x, y);
		}	
		else
			dlg.clearMousePos();
	}

	private class GlyphWrapper
	{
		public Rectangle bounds;
		public String str;	
		public GlyphWrapper(String str, Font f, FontRenderContext frc)
		{
			this.str = str;
			// Pixel bounds give the box the drawn glyphs actually cover, which paint uses to
			// centre and space the labels.
			bounds = f.createGlyphVector(frc, str).getPixelBounds(frc, 0, 0);
		}
	}
}
