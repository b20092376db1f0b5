package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.printer.InkRestriction;
import onyx.printer.Transition;

@LanguageResourceKey("mediamanager/controls")
public class InkRestrictionGraph extends JPanel
{
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 5571285443445538444L;

    /**
     * Vector containing (channel,restriction) pairs.
     */
    private Vector<InkRestriction> inkRestrictionList;

    /**
     * Vector containing (channel,level) pairs for amount of feathering.
     */
    private Vector<Transition> transitionList;

    /**
     * Fill color based on ink system.
     */
    private Color fillColor;

    /**
     * Standard font size from default control font.
     */
    private int fontSize;

    /**
     * Height of halftone image, if it's being displayed.
     */
    private int halftoneHeight = 60;

    /**
     * Distance from grid edge to graph border.
     */
    private final int outerGridPad = 5;

    /**
     * Factor by which to apply bow to the curve. The larger it is, the greater
     * the effect.
     */
    private final int bowFactor = 7;

    /**
     * Paths for display, arranged from left to right.
     */
    private Vector<GeneralPath> paths;

    /**
     * Bounds of grid rectangle.
     */
    Rectangle gridRect;

    /**
     * Bounds of the halftone graph.
     */
    private Rectangle halftoneRect;

    /**
     * Halftone image if it's to be displayed.
     */
    private BufferedImage halftoneImage;

    /**
     * Flag indicating whether to display a halftone graphic along with the
     * restriction curves.
     */
    private boolean displayHaltoneImage = false;

    /**
     * Mouse x location inside the grid, or -1 when outside (used in test mode).
     */
    int mouseLoc = -1;

    /**
     * Hashmap mapping ink restrictions to the location of the peak point for
     * that restriction.
     */
    private HashMap<InkRestriction, Point> points = new HashMap<InkRestriction, Point>();

    /**
     * Y-axis label string, from the resource file.
     */
    private String yAxisLabel;

    /**
     * X-axis label string, from the resource file.
     */
    private String xAxisLabel;

    /**
     * Flag that the curves need to be recalculated.
     */
    boolean dirty = true;

    /**
     * Default constructor.
     *
     * @param inkRestrictionList
     *            Vector containing the ink restriction.
     * @param transitionList
     *            Vector containing the transition levels.
     * @param fillColor
     *            The fill color based on the system provided.
     */
    public InkRestrictionGraph(Vector<InkRestriction> inkRestrictionList,
                               Vector<Transition> transitionList,
                               Color fillColor)
    {
        this.inkRestrictionList = inkRestrictionList;
        this.transitionList = transitionList;
        this.fillColor = fillColor;

        fontSize = getFont().getSize();
        paths = new Vector<GeneralPath>();

        gridRect = new Rectangle();
        halftoneRect = new Rectangle();

        xAxisLabel =
            ResourceProvider.Factory.getInstance().getString(this.getClass(), "x_axis_label");
        yAxisLabel =
            ResourceProvider.Factory.getInstance().getString(this.getClass(), "y_axis_label");

        // Add component listener to handle resize.
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                dirty = true;
                repaint();
            }
        });

        // Add mouse motion listener (used in test mode).
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                Point p = e.getPoint();

                if (gridRect.contains(p))
                {
                    mouseLoc = p.x;
                }
                else
                {
                    mouseLoc = -1;
                }

                repaint();
            }

            public void mouseDragged(MouseEvent e)
            {
                Point p = e.getPoint();

                if (gridRect.contains(p))
                {
                    mouseLoc = p.x;
                }
                else
                {
                    mouseLoc = -1;
                }

                repaint();
            }
        });

        addMouseListener(new MouseAdapter()
        {
            public void mouseExited(MouseEvent e)
            {
                mouseLoc = -1;
                repaint();
            }
        });

        // Set background to white.
        setBackground(Color.WHITE);
    }

    /**
     * Sets new values for the ink restrictions and transition lists.
     *
     * @param inkRestrictionList
     *            The new ink restrictions.
     * @param transitionList
     *            The new transition levels.
     */
    public void setData(Vector<InkRestriction> inkRestrictionList,
                        Vector<Transition> transitionList)
    {
        this.inkRestrictionList = inkRestrictionList;
        this.transitionList = transitionList;
        dirty = true;
        repaint();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(Color.BLACK);

        Insets insets = null;
        Border border = null;

        int baseLine = g2.getFontMetrics().getDescent();

        // Get component dimensions, compensating for border (if any).
        int x = 0;
        int y = 0;
        int componentWidth = getWidth();
        int componentHeight = getHeight();
        int width = componentWidth;
        int height = componentHeight;

        if ((border = getBorder()) != null && (insets = border.getBorderInsets(this)) != null)
        {
            x = insets.left;
            y = insets.top;
            // width and height become right and bottom limits in component coordinates, not sizes,
            // which is why later code uses them as maxima.
            width = componentWidth - insets.right;
            height = componentHeight - insets.bottom;
        }

        // Get label strings and rectangle bounds for dimension calculations.
        String lowLabelY = "0%";
        String highLabelY = "100%";
        String lowLabelX = "0%";
        String highLabelX = "100%";

        Rectangle2D lowYRect = g2.getFontMetrics().getStringBounds(lowLabelY, g2);
        Rectangle2D highYRect = g2.getFontMetrics().getStringBounds(highLabelY, g2);
        Rectangle2D lowXRect = g2.getFontMetrics().getStringBounds(lowLabelX, g2);
        Rectangle2D highXRect = g2.getFontMetrics().getStringBounds(highLabelX, g2);
        Rectangle2D xAxisLabelRect = g2.getFontMetrics().getStringBounds(xAxisLabel, g2);
        Rectangle2D yAxisLabelRect = g2.getFontMetrics().getStringBounds(yAxisLabel, g2);

        // Space vertical labels.
        int tmpHeight = height;
        int tmpX = x + (int) (Math.max(lowYRect.getWidth(), highYRect.getWidth()) + outerGridPad);
        // tmpY is the bottom of the grid: the height less the x-label height and padding, and less
        // the halftone strip and another pad when it is shown.
        int tmpY = (int) (tmpHeight - (Math.max(lowXRect.getHeight(), highXRect.getHeight()) + outerGridPad));

        // If displaying the halftone graphic, make room for it with the inset.
        if (displayHaltoneImage)
        {
            tmpY -= halftoneHeight + outerGridPad;
        }

        // Set the initial bounds rectangle corresponding to the size available
        // for the grid, based on indentation and padding.
        gridRect = new Rectangle(tmpX + 0, y + 0, width - tmpX - 0, tmpY - 0 - y);

        // Set the halftone rectangle if we're displaying it.
        halftoneRect = new Rectangle(tmpX, tmpHeight - halftoneHeight - outerGridPad, (width
                - tmpX - 0), halftoneHeight);

        g2.setColor(Color.BLACK);
        g2.drawRect(gridRect.x, gridRect.y, gridRect.width - 1, gridRect.height - 1);

        // Draw y-axis labels.
        g2.drawString(lowLabelY, (int) (tmpX - lowYRect.getWidth()) - outerGridPad, tmpY
                - (int) lowYRect.getHeight() + fontSize + baseLine);
        g2.drawString(highLabelY, (int) (tmpX - highYRect.getWidth()) - outerGridPad, y
                + (int) highYRect.getHeight() - baseLine);

        // Draw X-axis labels.
        g2.drawString(lowLabelX, tmpX, tmpY + (int) lowXRect.getHeight() + baseLine
                - outerGridPad);
        g2.drawString(highLabelX, (int) (width - highXRect.getWidth()), tmpY
                + (int) lowXRect.getHeight() + baseLine - outerGridPad);

        // Draw x and y axis labels.
        double startX = tmpX + lowXRect.getWidth();
        double endX = width - highXRect.getWidth();
        g2.drawString(xAxisLabel, (int) (startX + ((endX - startX) - xAxisLabelRect.getWidth())
                / 2f), tmpY + (int) lowXRect.getHeight() + baseLine - outerGridPad);

        // Save current transform for later restore.
        AffineTransform at = g2.getTransform();

        // Rotate and draw y-axis label.
        g2.rotate(-Math.toRadians(90));

        double yLoc =
            -(tmpY - ((tmpY - y) - yAxisLabelRect.getWidth()) / 2f);
        g2.drawString(yAxisLabel, (int) yLoc, tmpX - outerGridPad);

        // Restore previous transform.
        g2.setTransform(at);

        // Inner grid area, inside the frame line.
        int grX = tmpX + 1;
        int grY = y + 1;
        int grMaxX = width - 2;
        int grMaxY = tmpY - 2;

        // Calculate curve points.
        if (dirty)
        {
            // The curves use coordinates from this paint. Because dirty is set only on resize or
            // new data, a border or font change alone leaves the old paths in place.
            calculateCurves(grX, grY, grMaxX, grMaxY);

            if (displayHaltoneImage)
            {
                // calculateHalftoneData returns at once once an image exists, so the strip keeps
                // its first size after a resize and drawImage stretches it to fit.
                calculateHalftoneData();
            }
        }

        // Save current clip so it can be restored later.
        Shape clip = g2.getClip();

        // Set clip to the grid rectangle.
        Rectangle2D.Double clipRect =
            new Rectangle2D.Double(grX, grY, grMaxX - grX + 1, grMaxY - grY + 1);
        // Intersecting with the current clip keeps painting inside any clip Swing has already set;
        // a non-rectangular clip is replaced outright.
        if (clip instanceof Rectangle2D)
        {
            g2.setClip(((Rectangle2D) clip).createIntersection(clipRect));
        }
        else
        {
            g2.setClip(grX, grY, grMaxX - grX + 1, grMaxY - grY + 1);
        }

        // Define fill start/end color (translucent, same as base color).
        Color startColor = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 5);
        Color endColor =
            new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 100);

        // Set fill paint.
        g2.setPaint(new GradientPaint(grX, 0, startColor, grMaxX, 0, endColor));

        GeneralPath displayPath = new GeneralPath();

        Iterator<GeneralPath> gpItr = paths.iterator();

        while (gpItr.hasNext())
        {
            // All curves are joined into one path so one fill and one outline cover them.
            // Overlapping parts are not painted twice, because the path is filled once.
            displayPath.append((GeneralPath) gpItr.next(), true);
        }

        // Display the filled, cumulative ink restriction path.
        g2.fill(displayPath);
        g2.setColor(Color.BLACK);
        g2.draw(displayPath);

        // Restore previous clip.
        g2.setClip(clip);

        // The image is drawn only when both exist. displayHaltoneImage is never set to true here,
        // so the strip is only reachable through a change to that field.
        if (halftoneImage != null && displayHaltoneImage)
        {
            g2.drawImage(halftoneImage, halftoneRect.x, halftoneRect.y, (int) halftoneRect.getWidth(),
                        (int) halftoneRect.getHeight(), Color.WHITE, null);

            g2.setColor(Color.BLACK);
            g2.drawRect(halftoneRect.x, halftoneRect.y, halftoneRect.width - 1, halftoneRect.height - 1);
        }

        // When in test mode, display the line showing which curves are on, and
        // what color they make up.
        if (OnyxApp.testMode() && mouseLoc != -1 && isEnabled())
        {
            // Adding the halftone strip to the clip shape lets the test-mode line show over the
            // strip as well as under the curves.
            if (halftoneImage != null)
            {
                displayPath.append(halftoneRect, false);
            }
            // Clip to the curves so the line only shows where they cover.
            g2.setClip(displayPath);

            // Draw vertical line at mouse location.
            g2.setColor(new Color(0, 0, 0, 100));

            // Three one-pixel lines give a three-pixel-wide marker; the clip set above limits it
            // to the area the curves or the strip cover.
            g2.drawLine(mouseLoc - 1, 0, mouseLoc - 1, componentHeight);
            g2.drawLine(mouseLoc, 0, mouseLoc, componentHeight);
            g2.drawLine(mouseLoc + 1, 0, mouseLoc + 1, componentHeight);

            g2.setClip(clip);

            String labelString = "";

            // Collect the channels of the curves under the mouse location.
            gpItr = paths.iterator();

            while (gpItr.hasNext())
            {
                GeneralPath path = gpItr.next();
                Rectangle bounds = path.getBounds();

                // Bounds include the bow control points and the last curve's extended peak, so a
                // curve is listed across its whole bounding box and not only where it is filled.
                if (mouseLoc >= bounds.x && mouseLoc < bounds.x + bounds.width)
                {
                    // Need to add separator?
                    if (labelString.length() > 0)
                    {
                        labelString += " + ";
                    }

                    // paths is filled in the same order as inkRestrictionList, one path per
                    // restriction, so a path's index names its channel.
                    labelString +=
                        inkRestrictionList.get(paths.indexOf(path)).getChannel();
                }
            }

            // Display curve(s) at mouse location.
            if (labelString.length() > 0)
            {
                g2.setColor(Color.BLACK);
                g2.drawString(labelString, grX + outerGridPad, grY + fontSize);
            }
        }

        // Restore previous clip.
        g2.setClip(clip);

        // If control is disabled, gray it out.
        if (!isEnabled())
        {
            // This translucent gray is painted last, so it lies over the curves, the labels and
            // any test-mode marker.
            g2.setColor(new Color(196, 196, 196, 128));
            g2.fillRect(0, 0, componentWidth, componentHeight);
        }
    }

    /**
     * Calculates one closed path per ink restriction, sized by its share of
     * the total restriction. The rising edge is bowed by the channel's own
     * transition level, the falling edge by the next channel's transition
     * level.
     *
     * @param x
     *            The x coordinate of the upper left corner of the display area.
     * @param y
     *            The y coordinate of the upper left corner of the display area.
     * @param maxX
     *            The x coordinate of the right edge of the display area.
     * @param maxY
     *            The y coordinate of the bottom edge of the display area.
     */
    private void calculateCurves(int x,
                                 int y,
                                 int maxX,
                                 int maxY)
    {
        // Clear path vector.
        paths.clear();
        points.clear();

        // Calculate total ink restriction.
        int inkRestrictionTotal = 0;

        if (inkRestrictionList != null && inkRestrictionList.size() > 0)
        {
            Iterator<InkRestriction> irItr = inkRestrictionList.iterator();
            while (irItr.hasNext())
            {
                InkRestriction ir = irItr.next();
                inkRestrictionTotal += ir.getRestriction();
            }
        }

        // Iterate the list of ink restrictions and set initial path points.
        double lastX = x;

        if (inkRestrictionList != null)
        {
            Iterator<InkRestriction> irItr = inkRestrictionList.iterator();
            while (irItr.hasNext())
            {
                InkRestriction ink = irItr.next();
                // indexOf finds the first element equal to ink, so two equal restrictions in the
                // list give the second one the first one's index; the last-curve and next-channel
                // checks then use that earlier position.
                int curIndex = inkRestrictionList.indexOf(ink);

                Point p1 = new Point(0, 0);

                // Calculate coordinates based on ink restriction as a
                // percentage of total ink restriction.
                Point p2 =
                    new Point((int) (((double) ink.getRestriction() / (double) inkRestrictionTotal) * (maxX - x)),
                              (int) ((ink.getRestriction() / 255d) * (maxY - y + 1)));

                // End point on the bottom edge, twice the peak's x offset.
                Point p3 = new Point((int) (2d * (double) p2.getX()), 0);

                // Offset x by the previous peak and flip y so zero is at the
                // bottom of the graph.
                p1.x += lastX;
                p2.x += lastX;
                p3.x += lastX;

                // The added 1 puts the baseline one pixel below maxY, on the frame line just under
                // the clip, so the bottom edge of each fill is hidden by the clip.
                p1.y = maxY - p1.y + 1;
                p2.y = maxY - p2.y + 1;
                p3.y = maxY - p3.y + 1;

                // Add point to points hash map.
                points.put(ink, p2);

                // Set last x value.
                lastX = p2.x;

                // If it's the last point, move it past the right edge.
                if (curIndex == inkRestrictionList.size() - 1)
                {
                    // Only the last curve's peak is pushed to maxX + 1, so its top runs to the
                    // right edge of the grid and the final falling edge is cut off by the clip.
                    // The points map keeps this moved point, since put stored the same object.
                    p2.x = maxX + 1;
                }

                // Start the path at p1.
                GeneralPath curvePath = new GeneralPath();
                curvePath.moveTo(p1.x, p1.y);

                // Try to find the feathering level for this ink restriction.
                int transitionLevel = 0;

                if (transitionList != null && transitionList.size() > 0)
                {
                    Iterator<Transition> tlItr = transitionList.iterator();
                    while (tlItr.hasNext())
                    {
                        Transition t = tlItr.next();

                        // A later matching transition overwrites an earlier one, so the last entry
                        // for a channel wins. This match is case-sensitive, while the next-channel
                        // lookup below ignores case.
                        if (t.getChannel().equals(ink.getChannel()))
                        {
                            transitionLevel = t.getTransition();
                        }
                    }
                }

                // If there's some transition (feathering) value, create a curve
                // with p2 as an endpoint, and p4 as control point.
                if (transitionLevel != 0)
                {
                    // Bow the curve in proportion to the transition level and
                    // the restriction.
                    int bowLevel = 10;
                    // The bow is 10 times the transition over 255 times bowFactor times the
                    // restriction over 255. For a transition of 5 and a restriction of 255 that is
                    // 10 times 0.0196 times 7 times 1.0, about 1.37, truncated to 1 pixel.
                    int bowing =
                        (int) (bowLevel * (transitionLevel / 255d) * bowFactor * (ink.getRestriction() / 255d));

                    // The control point stays on the baseline and moves right, so the rising edge
                    // leaves the baseline flat and bends toward the peak.
                    Point p4 = new Point(p1.x + bowing, p1.y);
                    // Appending with connect set to true joins the curve to the current point p1
                    // instead of starting a new subpath, so the outline stays one closed shape.
                    curvePath.append(new QuadCurve2D.Double(p1.x, p1.y, p4.x, p4.y, p2.x,
                                            p2.y), true);
                }
                else
                {
                    // No feathering, just draw a line to p2.
                    curvePath.lineTo(p2.x, p2.y);
                }

                // Calculate the bow for the second (right side) curve from the
                // next channel's transition level.

                int transitionLevel2 = 0;

                if (transitionList != null && transitionList.size() > 0)
                {
                    // The last channel has no next channel, so its falling edge is always a
                    // straight line.
                    if (curIndex + 1 < inkRestrictionList.size())
                    {
                        InkRestriction irNext = inkRestrictionList.get(curIndex + 1);

                        Iterator<Transition> tlItr = transitionList.iterator();
                        while (tlItr.hasNext())
                        {
                            Transition t = tlItr.next();

                            if (t.getChannel().equalsIgnoreCase(irNext.getChannel()))
                            {
                                transitionLevel2 = t.getTransition();
                            }
                        }
                    }
                }

                if (transitionLevel2 != 0)
                {
                    // Bow the curve in proportion to the transition level and
                    // the restriction.
                    int bowLevel = 10;
                    int bowing =
                        (int) (bowLevel * (transitionLevel2 / 255d) * bowFactor * (ink.getRestriction() / 255d));

                    Point p4 = new Point(p2.x + bowing, p2.y);
                    curvePath.append(new QuadCurve2D.Double(p2.x, p2.y, p4.x, p4.y, p3.x,
                                            p3.y), true);
                }

                // Line to the bottom end point, back along the bottom of the
                // graph to the start, and close the path.
                curvePath.lineTo(p3.x, p3.y);
                curvePath.lineTo(p1.x, p1.y);
                curvePath.closePath();

                // Add the cloned path to the paths vector and reset the
                // original path.
                paths.add(new GeneralPath(curvePath));
                curvePath.reset();
            }
        }

        // dirty is cleared only here, so a resize or setData makes the next paint rebuild every
        // path from the new grid size.
        dirty = false;
    }

    /**
     * Builds a dithered image using the given fill color. Uses random
     * assignment of color/white based on the amount of the width that has
     * elapsed so far.
     */
    private void calculateHalftoneData()
    {
        // If data already exists, no reason to recalculate it.
        if (halftoneImage != null)
        {
            return;
        }

        // Create a bitmap.
        halftoneImage =
            ImageUtil.createOnscreenImage((int) halftoneRect.getWidth(), (int) halftoneRect.getHeight(), 1);

        for (int i = 0; i < halftoneRect.getWidth(); i++)
        {
            for (int j = 0; j < halftoneRect.getHeight(); j++)
            {
                // Randomly show based on the percentage width, so more at the
                // right edge.
                double frandom = Math.random();
                // Coverage rises from 0 at the left column to nearly 1 at the right, so the chance
                // that a pixel takes the fill color grows in step with x.
                double fcoverage = ((double) i) / halftoneRect.getWidth();

                if (frandom < fcoverage)
                {
                    halftoneImage.setRGB(i, j, fillColor.getRGB());
                }
                else
                {
                    halftoneImage.setRGB(i, j, Color.WHITE.getRGB());
                }
            }
        }
    }

    /**
     * Returns a fixed preferred size, taller when the halftone image is
     * displayed.
     *
     * @return The preferred size of this control.
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // The 400 by 180 size does not depend on the font or the labels; only the halftone strip
        // height is added.
        Dimension dimension = new Dimension(400, 180);

        if (displayHaltoneImage)
        {
            dimension.height += halftoneHeight;
        }

        return dimension;
    }

    /**
     * Demo stub.
     *
     * @param args
     *            No args.
     */
    public static void main(String[] args)
    {
        LookAndFeelManager.setCrossPlatformLookAndFeel();

        final JFrame window = new JFrame();
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        window.setLocationRelativeTo(null);

        JPanel test = new JPanel(new StackedBorderLayout());
        test.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final Vector<InkRestriction> inkRestrictions = new Vector<InkRestriction>();
        inkRestrictions.add(new InkRestriction("lc", 200));
        inkRestrictions.add(new InkRestriction("C1", 255));
        inkRestrictions.add(new InkRestriction("C2", 120));

        final Vector<Transition> transitions = new Vector<Transition>();
        transitions.add(new Transition("C1", 5));
        transitions.add(new Transition("C2", 5));

        final InkRestrictionGraph graph =
            new InkRestrictionGraph(inkRestrictions, transitions, Color.CYAN);
        test.add(graph);

        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));

        JLabel label = new JLabel("Transition Control");
        label.setAlignmentX(.5f);
        right.add(label);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        final JSpinner spinner1 = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
        spinner1.addChangeListener(new ChangeListener()
        {
            public final void stateChanged(ChangeEvent e)
            {
                transitions.set(0, new Transition("C1", (Integer) spinner1.getValue()));
                graph.setData(inkRestrictions, transitions);
            }
        });

        final JSpinner spinner2 = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
        spinner2.addChangeListener(new ChangeListener()
        {
            public final void stateChanged(ChangeEvent e)
            {
                transitions.set(1, new Transition("C2", (Integer) spinner2.getValue()));
                graph.setData(inkRestrictions, transitions);
            }
        });

        JPanel internal = new JPanel(new SpringLayout());
        internal.add(new JLabel("C1:"));
        internal.add(spinner1);
        internal.add(new JLabel("C2:"));
        internal.add(spinner2);

        SpringUtilities.makeCompactGrid(internal, 2, 2, 0, 0, 10, 5);

        panel.add(Box.createHorizontalGlue());
        panel.add(internal);
        panel.add(Box.createHorizontalGlue());

        right.add(panel);

        test.add(right, BorderLayout.SOUTH);

        window.setContentPane(test);

        window.pack();
        window.setVisible(true);
    }
}
