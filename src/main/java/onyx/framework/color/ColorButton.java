package onyx.framework.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import onyx.framework.ui.LookAndFeelManager;

/**
 * This class creates a JButton with an appeareance identical to a button but it
 * has an inset color indicator box on either end of the button.
 */
public class ColorButton extends JButton {

    private static final long serialVersionUID = 1268035550252590520L;
    
    /** Default color placement. */
    public static final int COLOR_FIRST = 0;
    
    /** Color placement on the far right. */
    public static final int COLOR_LAST = 1;

    /** Indicator color. */
    protected Color color;

    /** Width of our color indicator box in pixels. */
    protected int colorWidth;

    /** Placement of the indicator box. */
    protected int colorPlacement;

    /**
     * Constructor that defaults to a specific color, width, and color indicator
     * placement at the beginning of the button.
     * 
     * @param color Indicator color.
     */
    public ColorButton(Color color) {
        // Defaults to a 30 pixel indicator placed at the start of the button.
        this(color, 30, COLOR_FIRST);
    }

    /**
     * Constructor with a specific color, indicator width and indicator
     * placement.
     * 
     * @param color Indicator color.
     * @param width Width of the indicator in pixels.
     * @param placement Placement of the indicator.
     */
    public ColorButton(Color color, int width, int placement) {
        super();

        this.color = color;
        this.colorWidth = width;
        this.colorPlacement = placement;

        // The text is aligned away from the indicator so it does not sit on top of the box.
        if (this.colorPlacement == COLOR_FIRST) {
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            this.setHorizontalAlignment(SwingConstants.LEFT);
        }
    }

    /**
     * Sets the indicator color to a specific value.
     * 
     * @param color Indicator color to be displayed.
     */
    public void setColor(Color color) {
        // Only red, green and blue are copied, so the indicator drawn after this call is always
        // opaque. A null color throws here.
        this.color = new Color(color.getRed(), color.getGreen(), color.getBlue());
        this.repaint();
    }

    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        // The width grows by the indicator width so the button text keeps its usual room beside
        // the box.
        size.width += colorWidth;
        return size;
    }

    public Dimension getMaximumSize() {
        Dimension size = super.getMaximumSize();
        size.width += colorWidth;
        return size;
    }

    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.width += colorWidth;
        return size;
    }

    public void paintComponent(Graphics g) {
        // The button is painted first so the indicator box is drawn on top of it.
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        int width = this.getWidth();
        int height = this.getHeight();
        int start = 0;

        // Any placement other than COLOR_LAST draws the box at the left edge.
        switch (colorPlacement) {
            case COLOR_LAST:
                start = width - colorWidth;
                break;
            default:
                start = 0;
        }

        g2.setColor(color);

        // The box is inset by 2 pixels on every side. For example, with width 200 and colorWidth
        // 40 at COLOR_LAST, it fills x 162 to 198. If colorWidth or height is under 4, the size is
        // negative and nothing is drawn.
        g2.fillRect(start + 2, 2, colorWidth - 4, height - 4);
    }

    /* ---------------------------------------------------- */
    /* Testing methods */
    /* ---------------------------------------------------- */

    /**
     * Test main function. Looks the same as a JButton but with a color
     * indicator placed on either the front or back (howe cute)
     * 
     * @param args Unused.
     */
    public static void main(String[] args) {
        LookAndFeelManager.setCrossPlatformLookAndFeel();
        String test = "Sample Text";

        JButton jb = new JButton(test);

        ColorButton cb = new ColorButton(Color.BLUE, 40, COLOR_LAST);
        cb.setText(test);

        ColorButton cb2 = new ColorButton(Color.BLUE, 30, COLOR_FIRST);
        cb2.setText(test);

        JPanel cp = new JPanel();
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
        cp.add(jb);
        cp.add(cb);
        cp.add(cb2);

        JFrame jf = new JFrame();
        jf.setTitle("Color Button Test");
        jf.setSize(new Dimension(200, 200));
        jf.setLocation(400, 400);
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        jf.getContentPane().add(cp);
        jf.setVisible(true);
    }
}
