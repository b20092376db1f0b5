package onyx.preflight.job;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Fixed 20 by 20 button that draws a triangle, pointing down when expanded and up when collapsed.
 */
public class ExpandButton extends JButton {
    private static final long serialVersionUID = -6407810229065353740L;

    private Color color;
    private boolean expanded;

    private final static int MARGIN = 4;

    /**
     * The ExpandButton is a button that draws a triangle showing whether
     * something is expanded or collapsed.
     *
     * It handles its drawing, but it cannot expand or contract itself, it
     * must be notified from outside to do so. This is done through the
     * setExpanded() method.
     *
     * @param color The color used for the triangle gradient.
     * @param expanded The initial expansion state.
     */
    public ExpandButton(Color color, boolean expanded) {
        // Save the color and state
        this.color = color;
        this.expanded = expanded;

        // Set the size of the button
        Dimension size = new Dimension(20, 20);

        // Set the size
        setPreferredSize(size);
        setSize(size);
        setMaximumSize(size);
        setMinimumSize(size);
    }

    /**
     * Set the expanded state of this component
     * @param expanded True if expanded
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        repaint();
    }

    /**
     * Get the expansion state of this button
     * @return True if in expanded state
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Paint the component
     * @param graphics The graphics context to paint on
     */
    @Override
    public void paint(Graphics graphics) {
        // Call the super to paint the base graphic
        super.paint(graphics);

        // Enable antialiasing
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint the icon based on the state
        int w = this.getWidth();
        int h = this.getHeight();
        // With a 20 pixel button the triangle spans x 4 to 14 and y 4 to 14, with its apex at x 9.
        int right = w - MARGIN - 2;
        int bottom = h - MARGIN - 2;

        if (expanded) {
            Polygon poly = new Polygon();
            poly.addPoint((w / 2) - 1, bottom);
            poly.addPoint(MARGIN, MARGIN);
            poly.addPoint(right, MARGIN);
            // Clipping to the triangle keeps the gradient fill inside it; the clip is cleared
            // again before the outline is drawn.
            g2d.setClip(poly);

            // The gradient runs from the colour at the wide edge to white at the point.
            g2d.setPaint(new GradientPaint((w / 2) - 1, MARGIN, color, (w / 2) - 1, bottom - 1, Color.WHITE));
            g2d.fill(poly);

            g2d.setClip(null);

            // Half-transparent black outline.
            g2d.setColor(new Color(0, 0, 0, 128));
            g2d.drawLine((w / 2) - 1, bottom, MARGIN, MARGIN);
            g2d.drawLine(MARGIN, MARGIN, right, MARGIN);
            g2d.drawLine(right, MARGIN, (w / 2) - 1, bottom);
        } else {
            Polygon poly = new Polygon();
            poly.addPoint((w / 2) - 1, MARGIN);
            poly.addPoint(MARGIN, bottom);
            poly.addPoint(right, bottom);
            g2d.setClip(poly);

            // Reversed gradient, white at the point and the colour at the base.
            g2d.setPaint(new GradientPaint((w / 2) - 1, MARGIN + 1, Color.WHITE, (w / 2) - 1, bottom, color));
            g2d.fill(poly);

            g2d.setClip(null);

            g2d.setColor(new Color(0, 0, 0, 128));
            g2d.drawLine((w / 2) - 1, MARGIN, MARGIN, bottom);
            g2d.drawLine(MARGIN, bottom, right, bottom);
            g2d.drawLine(right, bottom, (w / 2) - 1, MARGIN);
        }
    }
}
