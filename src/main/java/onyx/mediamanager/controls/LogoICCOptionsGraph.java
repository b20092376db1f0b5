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
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.localization.LanguageResourceKey;
import onyx.mediamanager.utils.SortablePoint;

/**
 * 
 * This class is responsible for drawing a graph to show the current
 * ICC options curves
 *
 */
@LanguageResourceKey("mediamanager/controls")
public class LogoICCOptionsGraph extends JPanel 
                                  implements MouseListener, MouseMotionListener {
   
   private static final long serialVersionUID = 2257872405343202785L;
   
   private LogoICCOptionsDlg dlg;
   
   /*
    * The font to be used by the graph
    */
   private Font font;

   /*
    * All of the points to be draw for the curves
    */
   private ArrayList<ArrayList<SortablePoint>> points = new ArrayList<ArrayList<SortablePoint>>();

   /*
    * The image drawn for the curves
    */
   private BufferedImage image;
   
   /*
    * The bounds for the area to draw the ICC options curves
    */
   private Rectangle graphBounds = new Rectangle();

   /**
    * Set whenever the points or the component size change; paint() rebuilds the curve image only
    * while this is true, and calculateCurves() clears it again.
    */
   boolean dirty = true;
   
   static int MARKER = 3;      // The size of the axis marker lines to be drawn
   static int SPACER = 4;     // The size of the spacer between the axis and the label area
   
   public LogoICCOptionsGraph(LogoICCOptionsDlg dlg)
   {
      super();
      this.dlg = dlg;
      setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
      
      // Create a 1 point smaller version of the label font
      Font f = (new JLabel()).getFont();
      font = new Font(f.getName(), f.getStyle(), f.getSize() - 1);      
      
      addComponentListener(new ComponentAdapter() {
         @Override
         public void componentResized(ComponentEvent e) {
            dirty = true;
            repaint();
         }
      });
      
      addMouseMotionListener(this);
      addMouseListener(this);
   }

   /*
    * Take the new set of points and redraw the chart
    */
   public void updateGraph(ArrayList<ArrayList<SortablePoint>> points)
   {
      this.points = points;
      dirty = true;
      
      repaint();
   }

   /*
    * Repaint the graph to show the chart
    * (non-Javadoc)
    * @see javax.swing.JComponent#paint(java.awt.Graphics)
    */   
   @Override
   public void paint(Graphics g1) 
   {
      super.paint(g1);
      
      Graphics2D g = (Graphics2D) g1;      
      g.setFont(font);      
      FontRenderContext frc = g.getFontRenderContext(); 
      
      int w = this.getWidth();
      int h = this.getHeight();

      int left = 0;
      int top = 0;
      int right = w-1;
      int bottom = h-1;
      
      // Figure out graph bounds taking border into account
      Border border =  getBorder();
      
      if (border != null) 
      {
         Insets insets = border.getBorderInsets(this);
         if (insets != null) {
            left = insets.left;
            top = insets.top;
            right = w - insets.right;
            bottom = h - insets.bottom;
         }
      }
      
      // Get the axis labels
      double maxh = 0;
      ArrayList<GlyphWrapper> labels2 = new ArrayList<GlyphWrapper>();

      for (int i = 0; i <= 100; i+= 10)
      {
         String label = Integer.toString(i);

         GlyphWrapper gw = new GlyphWrapper(LogoICCOptionsGraph.this, label, font, frc);
         labels2.add(gw);
         maxh = Math.max(maxh, gw.bounds.getHeight());
      }

      maxh = Math.ceil(maxh);

      double maxw = 0;
      ArrayList<GlyphWrapper> labels = new ArrayList<GlyphWrapper>();

      for (int i = 0; i <= 100; i+= 10)
      {
         String label = Integer.toString(i);

         GlyphWrapper gw = new GlyphWrapper(LogoICCOptionsGraph.this, label, font, frc);
         labels.add(gw);
         maxw = Math.max(maxw, gw.bounds.getWidth());
      }

      maxw = Math.ceil(maxw);

      // The graph's right edge is pulled in by half the width of the last x label ("100"), so that
      // label, centred on its mark, stays inside the panel.
      int rightCorner = (int)(right - Math.ceil(labels.get(labels.size() - 1).bounds.getWidth() / 2d));
      // Reserves room below the plot for the spacer, the tick mark, a 2 pixel gap and the tallest
      // label.
      int bottomCorner = (int)(bottom - (SPACER + MARKER + 2 + maxh));
      // The top is lowered by half the height of the "100" label, since y labels are vertically
      // centred on their marks.
      int topCorner = (int)(top + Math.ceil(labels2.get(labels2.size() - 1).bounds.getHeight() / 2d));
      // Reserves room on the left for the widest y label plus the spacer, the tick and the 2 pixel
      // gap.
      int leftCorner = (int)(left + (SPACER + MARKER + 2) + Math.ceil(maxw));

      int graphWidth = rightCorner - leftCorner;
      int graphHeight = bottomCorner - topCorner;

      graphBounds.setBounds(leftCorner, topCorner, graphWidth, graphHeight);

      int xInt = 0;
      
      if (this.isEnabled()) 
         g.setColor(Color.black);
      else 
         g.setColor(Color.lightGray);
      
      // Draw the x-axis
      g.drawLine(leftCorner, 
            bottomCorner + SPACER, 
            rightCorner, 
            bottomCorner + SPACER);

      for (GlyphWrapper gw : labels)
      {
         // Eleven labels (0 to 100 in steps of 10) give ten intervals, so tick n sits at n/10 of
         // the width; with graphWidth 200 the "30" tick is 60 pixels from the left edge.
         int xval = (int)(leftCorner + graphWidth * xInt / 10d);

         // Draw the axis label mark
         g.drawLine(xval,
               bottomCorner + SPACER,
               xval,
               bottomCorner + SPACER + MARKER);

         // Adjust location to center the value
         xval -= (int)(gw.bounds.getWidth() / 2d);

         // Draw the axis label
         g.drawString(gw.str, 
               xval,
               (int)(bottomCorner + SPACER + MARKER + 2 + maxh));         
         
         xInt++;
      }

      int yInt = 0;
      
      // Draw the y-axis
      g.drawLine(leftCorner - SPACER, 
            topCorner, 
            leftCorner - SPACER, 
            bottomCorner);

      for (GlyphWrapper gw : labels2)
      {
         // Y ticks count upward from the bottom, so "0" sits on bottomCorner and "100" on
         // topCorner.
         int yval = (int)(bottomCorner - graphHeight * yInt / 10d);

         // Draw the axis label mark
         g.drawLine(leftCorner - SPACER,
               yval,
               leftCorner - SPACER - MARKER,
               yval);

         // Draw the axis label, vertically centered on the mark
         g.drawString(gw.str, 
               (int)(leftCorner - SPACER - MARKER - 2 - gw.bounds.getWidth()), 
               (int)(yval + gw.bounds.getHeight() / 2d));
         
         yInt++;
      }  

      // Get the graph area
      Rectangle graphArea = new Rectangle(leftCorner, 
                                          topCorner, 
                                          rightCorner - leftCorner, 
                                          bottomCorner - topCorner);

      // Paint background white
      g.setColor(Color.white);
      g.fill(graphArea);

      // Draw grid lines with faintest gray
      g.setColor(new Color(0xe0, 0xe0, 0xe0));
      g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, new float[]{2f, 2f}, 0f));

      // Draw the horizontal grid lines
      double a = 0;
      int yval = 0;
      // The extra pixel makes the last step land near the far edge; a value of 0.1 added
      // repeatedly is not exact, so how many lines this loop draws depends on floating point
      // rounding.
      double b = bottomCorner - topCorner + 1;

      while (a < 1)
      {
         yval = (int)(a * b);
         g.drawLine(leftCorner, topCorner + yval, rightCorner, topCorner + yval);
         a += 0.1;
      }

      // Draw the vertical grid lines
      a = 0;
      yval = 0;
      b = rightCorner - leftCorner + 1;

      while (a < 1)
      {
         yval = (int)(a * b);

         g.drawLine(leftCorner + yval, topCorner, leftCorner + yval, bottomCorner);
         a += 0.1;
      }

      if (this.isEnabled()) g.setColor(Color.black);
      else g.setColor(Color.lightGray);

      // Draw new image
      if (dirty)
         calculateCurves(graphWidth, graphHeight);

      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);      
      // Draws the curves at 80% opacity over the white background and the grid.
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
      g.drawImage(image, leftCorner, topCorner, null);
      g.setStroke(new BasicStroke(1f));
      // The frame is drawn last so that it sits over the edges of the curve image.
      g.drawRect(leftCorner, topCorner, rightCorner - leftCorner, bottomCorner - topCorner);
   }
   
   /*
    * Draw the curves into the image, one color per point set
    */
   private void calculateCurves(int w, int h)
   {
      // A fresh transparent image is made on every call, so with no point sets the graph shows an
      // empty plot.
      image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      
      // Returning here leaves dirty set, so the empty image is rebuilt on every paint until points
      // arrive.
      if (points.size() == 0)
         return;

      Graphics2D g = (Graphics2D)image.getGraphics();
      
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);         
      
      g.setStroke(new BasicStroke(1.5f));
      int i = 0;

      Color tColor = new Color(220,220,0);
      for (i = 0; i < points.size(); i++)
      {
         ArrayList<SortablePoint> points2 = points.get(i);
         GeneralPath path = new GeneralPath();
         // Each curve starts from the bottom-left corner, the 0,0 point of the graph.
         path.moveTo(0, h);

         for (Iterator<SortablePoint> iter = points2.iterator(); iter.hasNext();)
         {
            // Each point is cast to Point2D.Double, so SortablePoint must be that type or a
            // subclass of it, or a ClassCastException is thrown.
            Point2D.Double p = (Point2D.Double)iter.next();
            // Points are percentages from 0 to 100; y is flipped because image rows grow downward.
            // With w of 200, a point at 50,25 and h of 200 maps to 100,150.
            path.lineTo(w * p.getX() / 100, h - h * p.getY() / 100);
         }
         
         // Only four colours are set; a fifth or later set is drawn in whatever colour was used
         // last.
         if (i==0) g.setColor(Color.black);
         else if (i==1) g.setColor(Color.cyan);
         else if (i==2) g.setColor(Color.magenta);
         else if (i==3) g.setColor(tColor);

            g.draw(path);
      }

      dirty = false;
   }

   /* (non-Javadoc)
    * @see javax.swing.JComponent#getPreferredSize()
    */
   @Override
   public Dimension getPreferredSize() {
      return new Dimension(275, 275);
   }
   
   /*
    * Based on graph right edge and left edge set the mouse position
    */
   private void setMousePos(MouseEvent e)
   {
      if (graphBounds.contains(e.getPoint()))
      {
         // Converts the pointer position to a 0 to 100 percentage of the graph area; y is inverted
         // so that the bottom reads 0.
         long x = Math.round((double)(100 * (e.getX() - graphBounds.x)) / graphBounds.width);
         long y = Math.round((double)(100 * (1d - (double) (e.getY() - graphBounds.y) / graphBounds.height)));

         dlg.setMousePos(x, y);
      }
      else
         dlg.clearMousePos();
   }
   
   public void mouseDragged(MouseEvent e) {}

   public void mouseMoved(MouseEvent e) {
      setMousePos(e);
   }

   public void mouseClicked(MouseEvent e) {}

   public void mouseEntered(MouseEvent e) {
      setMousePos(e);
   }

   /**
    * On exit the point is outside graphBounds, so the dialog's mouse position is cleared.
    */
   public void mouseExited(MouseEvent e) {
      setMousePos(e);
   }

   public void mousePressed(MouseEvent e) {}

   public void mouseReleased(MouseEvent e) {}
}
