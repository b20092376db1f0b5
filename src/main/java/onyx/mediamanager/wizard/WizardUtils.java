package onyx.mediamanager.wizard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JLabel;

import onyx.framework.utils.Customizer;

/**
 * Helper to the wizard messaging system that handles the drawing of UI items.
 */
public class WizardUtils {
    /** The current color of the desktop. */
    private static Color desktopColor = Customizer.getInstance().getColor( "desktop_color" );
    
    /**
     * Paints the numbered circle that represents the step of the wizard.
     * 
     * @param g graphics object to paint to
     * @param x leftmost position to paint to
     * @param y topmost position to paint to
     * @param w width to paint
     * @param h height to paint
     * @param text text to paint in the circle
     * @param enabled <code>true</code> if paint in a enabled fashion,
     *        <code>false</code> for disabled
     * @param parentColor the color of the puck face where this is being drawn
     * @param bgColor fill color of the circle, or <code>null</code> for the desktop color
     */
    public static void paintStepNumber( Graphics g, int x, int y, int w, int h,
                                        String text, boolean enabled, Color parentColor, Color bgColor) {
        Graphics2D g2 = ( Graphics2D ) g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        
        // Insets the box by one pixel on each side so the 2-pixel gray stroke is not clipped at
        // the edges; a 30x30 area becomes a 28x28 ring at (x+1, y+1).
        x++;
        y++;
        w -= 2;
        h -= 2;
        
        g2.setColor( enabled ? Color.gray : getDisabledColor( Color.gray, parentColor ) );
        g2.setStroke( new BasicStroke( 2 ) );
        g2.drawOval( x, y, w-1, h-1 );
        
        // Moves in by 2 so the white ring sits just inside the gray one, then by 1 more so the
        // fill does not cover the white stroke. A 30x30 area ends as a 22x22 fill.
        x += 2;
        y += 2;
        w -= 4;
        h -= 4;
        g2.setColor( enabled ? Color.white : getDisabledColor( Color.white, parentColor ) );
        g2.setStroke( new BasicStroke( 2 ) );
        g2.drawOval( x, y, w-1, h-1 );
        x += 1;
        y += 1;
        w -= 2;
        h -= 2;
        // A null fill color falls back to the desktop color read once when the class loads.
        if (bgColor == null)
            bgColor=desktopColor;
        g2.setColor( enabled ? bgColor : getDisabledColor( bgColor, parentColor ) );
        g2.fillOval( x, y, w, h );
        // The text is fitted to the innermost fill area, not to the full w by h.
        drawString( g2, text, x, y, w, h, enabled );
    }
    
    /**
     * Paints the numbered circle that represents the step of the wizard.
     * @param g graphics object to paint to
     * @param x leftmost position to paint to
     * @param y topmost position to paint to
     * @param w width to paint
     * @param h height to paint
     * @param symbol optional symbol to differentiate the step number from
     *        other wizard pages
     * @param enabled <code>true</code> if paint in a enabled fashion,
     *        <code>false</code> for disabled
     * @param parentColor the color of the puck face where this is being drawn
     */
    public static void paintStepNumber( Graphics g, int x, int y, int w, int h,
                                        OptionalSymbol symbol, boolean enabled, Color parentColor ) {
        Graphics2D g2 = ( Graphics2D ) g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        
        // Keeps the original bounds so the diamond can be centered on the whole puck and not on
        // the inset area.
        int lw = w;
        int lh = h;
        int lx = x;
        int ly = y;
        
        x++;
        y++;
        w -= 2;
        h -= 2;
        
        g2.setColor( enabled ? Color.gray : getDisabledColor( Color.gray, parentColor ) );
        g2.setStroke( new BasicStroke( 2 ) );
        // Unlike the text version, these are filled discs and not rings, so the white disc covers
        // the gray one except for a 2-pixel border.
        g2.fillOval( x, y, w, h );
        
        x += 2;
        y += 2;
        w -= 4;
        h -= 4;
        
        g2.setColor( enabled ? Color.white : getDisabledColor( Color.white, parentColor ) );
        g2.setStroke( new BasicStroke( 1 ) );
        g2.fillOval( x, y, w, h );
        x += 1;
        y += 1;
        w -= 2;
        h -= 2;
        
        // NONE and null both draw nothing inside the white disc.
        if ( symbol == null ) {
            return;
        } else if ( symbol.equals( OptionalSymbol.BLACK_DIAMOND ) ) {
            AffineTransform origTransform = g2.getTransform();
            // Shrinks the diamond by a further 6 pixels so it stays clear of the gray rim.
            w -= 6;
            h -= 6;
            Polygon s = new Polygon();
            s.addPoint( 0, h / 2 );
            s.addPoint( w / 2, 0 );
            s.addPoint( w, h / 2 );
            s.addPoint( w / 2, h );
            Rectangle r = s.getBounds();
            // The polygon is built at the origin and moved with a translation. The transform is
            // restored afterwards so later painting on g2 is not shifted.
            g2.translate( lx + ( lw / 2 ) - ( r.width / 2 ), ly + ( lh / 2 ) - ( r.height / 2 ) );
            if ( enabled ) {
                g2.setColor( Color.black );
            } else {
                g2.setColor( new Color( 212, 212, 212 ) );
            }
            g2.fill( s );
            g2.setTransform( origTransform );
        } else if ( symbol.equals( OptionalSymbol.COLLAPSE ) ) {
            if ( enabled ) {
                g2.setColor( Color.black );
            } else {
                g2.setColor( new Color( 212, 212, 212 ) );
            }
            // Two 4-pixel strokes meet at a point 2 pixels below the center, forming a downward
            // chevron.
            g2.drawLine( x + ( w / 2 ), y + ( h / 2 ) + 2, x + ( w / 2 ) - 4, y + ( h / 2 ) - 2 );
            g2.drawLine( x + ( w / 2 ), y + ( h / 2 ) + 2, x + ( w / 2 ) + 4, y + ( h / 2 ) - 2 );
        } else if ( symbol.equals( OptionalSymbol.EXPAND ) ) {
            if ( enabled ) {
                g2.setColor( Color.black );
            } else {
                g2.setColor( new Color( 212, 212, 212 ) );
            }
            // Two strokes meet at a point 2 pixels left of the center, forming a chevron that
            // opens to the right.
            g2.drawLine( x + ( w / 2 ) - 2, y + ( h / 2 ), x + ( w / 2 ) + 2, y + ( h / 2 ) - 4 );
            g2.drawLine( x + ( w / 2 ) - 2, y + ( h / 2 ), x + ( w / 2 ) + 2, y + ( h / 2 ) + 4 );
        }
    }
    
    /**
     * Paints the round button that wraps a JButton.
     * @param g graphics object to paint to
     * @param x leftmost position to paint to
     * @param y topmost position to paint to
     * @param w width to paint
     * @param h height to paint
     * @param text text to paint in the button
     * @param b the JButton to wrap
     * @param parentColor the color of the puck face where this is being drawn
     */
    public static void paintRoundButton( Graphics g, int x, int y, int w, int h,
                                         String text, JButton b, Color parentColor ) {
        Graphics2D g2 = ( Graphics2D ) g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        
        drawButton( g2, x, y, w, h, b, parentColor );
        drawString( g2, text, x, y, w, h, b.isEnabled() );
    }
    
    /**
     * Paints the round button that wraps a JButton.
     * @param g graphics object to paint to
     * @param x leftmost position to paint to
     * @param y topmost position to paint to
     * @param w width to paint
     * @param h height to paint
     * @param shape the shape to paint to identify the button functionality
     * @param b the JButton to wrap
     * @param parentColor the color of the puck face where this is being drawn
     * @param shapeColor the color of the shape
     */
    public static void paintRoundButton( Graphics g, int x, int y, int w, int h,
                                         Shape shape, JButton b, Color parentColor, Color shapeColor ) {
        Graphics2D g2 = ( Graphics2D ) g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        
        drawButton( g2, x, y, w, h, b, parentColor );
        // Shifts the shape one pixel down and right while the button is held, so it looks pushed
        // in.
        if ( b.getModel().isPressed() || b.getModel().isArmed() ) {
            x += 1;
            y += 1;
        }
        drawShape( g2, shape, x, y, w, h, b.isEnabled(), shapeColor );
    }
    
    /**
     * Helper function to setup and draw the backgraound of the button.
     */
    private static void drawButton( Graphics2D g2, int x, int y, int w, int h,
                                    JButton b, Color parentColor ) {
        boolean enabled = b.isEnabled();
        boolean pressed = b.getModel().isPressed();
        boolean armed = b.getModel().isArmed();
        
        x += 1;
        y += 1;
        w -= 2;
        h -= 2;
        
        // The center and focus are relative to the origin, not to x and y. This matches the actual
        // position only while x and y are 0, which is how RoundButton calls it.
        Point2D.Float center = new Point2D.Float( ( w / 2 ), ( h / 2 ) );
        // Integer division: an odd height loses half a pixel of radius.
        float radius = h / 2;
        Point2D.Float focus = new Point2D.Float( ( w / 2 ), 0 );
        float[] dist = { 0.1f, 1.0f };
        Color[] colors = { Color.white, desktopColor };
        
        // Disabled fades both gradient stops toward the parent color. Pressed or armed only
        // darkens the outer stop, so the white highlight stays.
        if ( !enabled ) {
            colors[0] = getDisabledColor( colors[0], parentColor );
            colors[1] = getDisabledColor( colors[1], parentColor );
        } else if ( pressed || armed ) {
            colors[1] = getDarkerColor( colors[1] );
        }
        
        g2.setPaint( new RadialGradientPaint( center, radius, focus, dist, colors,
                                              MultipleGradientPaint.CycleMethod.REFLECT ) );
        g2.fillOval( x, y, w, h );
        
        g2.setColor( enabled ? desktopColor : getDisabledColor( desktopColor, parentColor ) );
        g2.setStroke( new BasicStroke( 2 ) );
        g2.drawOval( x, y, w-1, h-1 );
    }
    
    /**
     * Helper method to paint a string centered in the given area, shrinking
     * the font until it fits.
     */
    private static void drawString( Graphics2D g2, String text, int x, int y, int w, int h, boolean enabled ) {
        AffineTransform origTransform = g2.getTransform();
        // Starts at 50 points and steps down 1 point at a time until the string bounds fit within
        // w by h. The loop stops at size 0 even if the text never fits.
        Font font = g2.getFont().deriveFont( 50f );
        g2.setFont( font );
        @SuppressWarnings("unused")
        Rectangle2D bounds = g2.getFontMetrics().getStringBounds( text, g2 );
        while ( true ) {
            font = font.deriveFont( font.getSize() - 1f );
            g2.setFont( font );
            bounds = g2.getFontMetrics().getStringBounds( text, g2 );
            if ( font.getSize() <= 0 ) {
                break;
            }
            if ( bounds.getWidth() <= w && bounds.getHeight() <= h ) {
                break;
            }
        }
        
        GlyphVector gv = font.createGlyphVector( g2.getFontRenderContext(), text );
        Rectangle2D b = gv.getLogicalBounds();
        Shape outline = gv.getOutline();
        // Moves the text's logical origin to the top-left of the area, then centers it
        // horizontally only; vertical placement stays top-aligned.
        g2.translate( x - b.getX(), y - b.getY() );
        g2.translate( ( w - b.getWidth() ) / 2, 0.0 );
        // A 1-pixel stroked outline is merged with the glyphs to form a wider shadow area, which
        // is painted at 32/255 alpha offset by (1, 1).
        Shape outline2 = new BasicStroke( 1, BasicStroke.CAP_ROUND,
                                          BasicStroke.JOIN_MITER ).createStrokedShape( outline );
        Area outlineArea = new Area( outline );
        outlineArea.add( new Area( outline2 ) );
        g2.setColor( new Color( 0, 0, 0, 32 ) );
        g2.translate( 1, 1 );
        g2.fill( outlineArea );
        g2.translate( -1, -1 );
        
        g2.setColor( enabled ? Color.white : Color.white );
        g2.fill( outline );
        g2.setTransform( origTransform );
    }
    
    /**
     * Helper method to normalize and paint a shape to a specified size.
     * @param g2 graphics to paint to
     * @param shape shape to display
     * @param x leftmost position to paint to
     * @param y topmost position to paint to
     * @param w width to paint
     * @param h height to paint
     * @param enabled <code>true</code> if paint in a enabled fashion,
     *        <code>false</code> for disabled
     * @param color the color of the shape to draw
     */
    private static void drawShape( Graphics2D g2, Shape shape, int x, int y, int w, int h,
                                   boolean enabled, Color color ) {
        Rectangle b = shape.getBounds();
        AffineTransform origTransform = g2.getTransform();
        
        // Centers the shape's bounding box in the area. Only its width and height are used, so
        // shapes are expected to start near (0, 0), as the RoundButton shapes do.
        g2.translate( x + ( w - b.width ) / 2.0, y + ( h - b.height ) / 2.0 );
        Shape outline = new BasicStroke( 1, BasicStroke.CAP_ROUND,
                                         BasicStroke.JOIN_MITER ).createStrokedShape( shape );
        Area outlineArea = new Area( shape );
        outlineArea.add( new Area( outline ) );
        
        g2.setColor( new Color( 0, 0, 0, 32 ) );
        g2.translate( 1, 1 );
        g2.fill( outlineArea );
        g2.translate( -1, -1 );
        
        g2.setColor( color );
        g2.fill( shape );
        
        g2.setTransform( origTransform );
    }
    
    /**
     * Helper to darken some color.
     * @param color color to make darker
     * @return Color darker version of the specified color
     */
    public static Color getDarkerColor( Color color ) {
        // Each channel drops by 30 and is clamped at 0, so black stays black. For example, (100,
        // 20, 200) becomes (70, 0, 170).
        int r = Math.max( color.getRed() - 30, 0 );
        int g = Math.max( color.getGreen() - 30, 0 );
        int b = Math.max( color.getBlue() - 30, 0 );
        return new Color( r, g, b );
    }
    
    /**
     * Helper to create the current color when disabled.
     * @param currentColor current color that is to be disabled
     * @param parentColor color of the surrounding colors
     * @return Color for the surrounding colors
     */
    public static Color getDisabledColor( Color currentColor, Color parentColor ) {
        // Moves each channel 75% of the way toward the parent color, truncating toward the current
        // color. For example, with white (255) on a parent of 55, 255 + (int)(0.75 * -200) gives
        // 105.
        int r = currentColor.getRed() + ( int ) ( .75 * ( parentColor.getRed() - currentColor.getRed() ) );
        int g = currentColor.getGreen() + ( int ) ( .75 * ( parentColor.getGreen() - currentColor.getGreen() ) );
        int b = currentColor.getBlue() + ( int ) ( .75 * ( parentColor.getBlue() - currentColor.getBlue() ) );
        return new Color( r, g, b );
    }
    
    /**
     * Enumeration for symbols that can be displayed in a wizard step puck.
     */
    public enum OptionalSymbol {
        /** no symbol. */
        NONE,
        /** black diamond to represent notable step. */
        BLACK_DIAMOND,
        /** collapse symbol. */
        COLLAPSE,
        /** expand symbol. */
        EXPAND
    }
    
    /**
     * Enumeration for the wizard navigation buttons.
     */
    public enum WizardButton {
        /** back. */
        BACK,
        /** cancel. */
        CANCEL,
        /** next. */
        NEXT,
        /** finish. */
        FINISH
    }
    
    /**
     * JButton used by the wizard engine that is round.
     */
    public static class RoundButton extends JButton {
        /** serialVersionUID. */
        private static final long serialVersionUID = 7409984396435424811L;
        
        /** text to paint on the circle. */
        private String text;
        
        /** shape of JButton. */
        private Shape shape;
        
        /**
         * Constructor for a button with text on it.
         * 
         * @param text text to paint on the button
         * @param preferredSize intial size of button
         */
        public RoundButton( final String text, final Dimension preferredSize ) {
            this.text = text;
            setPreferredSize( preferredSize );
            init();
        }
        
        /**
         * Constructor for the button, size is set to preferred size and shape is
         * set according to funtion field.
         * 
         * @param function type of button to create
         * @param preferredSize preferred size of the JButton
         */
        public RoundButton( final WizardButton function, final Dimension preferredSize ) {
            setPreferredSize( preferredSize );
            if ( function.equals( WizardButton.BACK ) ) {
                // The arrow is 70% of half the button width and half its height. A 40x40 button
                // gives a 14x20 arrow, with a 4-pixel-thick hollow chevron outline.
                int arrowLen = ( int ) ( ( preferredSize.width / 2.0 ) * .7 );
                int arrowHeight = ( int ) ( preferredSize.height * .5 );
                Polygon backCircleShape = new Polygon();
                backCircleShape.addPoint( arrowLen, 0 );
                backCircleShape.addPoint( 0, arrowHeight / 2 );
                backCircleShape.addPoint( arrowLen, arrowHeight );
                backCircleShape.addPoint( arrowLen, arrowHeight - 4 );
                backCircleShape.addPoint( 5, arrowHeight / 2 );
                backCircleShape.addPoint( arrowLen, 4 );
                shape = new Area( backCircleShape );
            } else if ( function.equals( WizardButton.NEXT ) ) {
                int arrowLen = ( int ) ( ( preferredSize.width / 2.0 ) * .7 );
                int arrowHeight = ( int ) ( preferredSize.height * .5 );
                Polygon nextCircleShape = new Polygon();
                nextCircleShape.addPoint( 0, 0 );
                nextCircleShape.addPoint( arrowLen, arrowHeight / 2 );
                nextCircleShape.addPoint( 0, arrowHeight );
                nextCircleShape.addPoint( 0, arrowHeight - 4 );
                nextCircleShape.addPoint( arrowLen - 5, arrowHeight / 2 );
                nextCircleShape.addPoint( 0, 4 );
                shape = new Area( nextCircleShape );
            } else if ( function.equals( WizardButton.CANCEL ) ) {
                // A square of side 70% of half the width, for example 14x14 on a 40-wide button.
                int len = ( int ) ( ( preferredSize.width / 2.0 ) * .7 );
                shape = new Rectangle( 0, 0, len, len );
            } else if ( function.equals( WizardButton.FINISH ) ) {
                int arrowLen = ( int ) ( ( preferredSize.width / 2.0 ) * .7 );
                int arrowHeight = ( int ) ( preferredSize.height * .5 );
                Polygon finishCircleShape = new Polygon();
                finishCircleShape.addPoint( 0, 0 );
                finishCircleShape.addPoint( arrowLen, arrowHeight / 2 );
                finishCircleShape.addPoint( 0, arrowHeight );
                finishCircleShape.addPoint( 0, arrowHeight - 4 );
                finishCircleShape.addPoint( arrowLen - 5, arrowHeight / 2 );
                finishCircleShape.addPoint( 0, 4 );
                // The finish shape is the next-arrow plus a 4-pixel bar 1 pixel past its tip.
                Rectangle finishRect = new Rectangle( arrowLen + 1, 0, 4, arrowHeight );
                Area area = new Area( finishCircleShape );
                area.add( new Area( finishRect ) );
                shape = area;
            }
            // A WizardButton value that matches none of the cases leaves shape null, so the button
            // paints only Swing's own content.
            init();
        }
        
        /**
         * Initialize the JButton.
         */
        private void init() {
            JLabel label = new JLabel();
            Font font = label.getFont();
            setFont( font.deriveFont( font.getStyle() ) );
            // Turns off every standard Swing decoration so that only the custom round painting
            // shows.
            setOpaque( false );
            setBorderPainted( false );
            setFocusPainted( false );
            setContentAreaFilled( false );
        }
        
        /** {@inheritDoc} */
        public void paintComponent( Graphics g ) {
            // Text takes precedence over shape. Only the text constructor sets text, and only the
            // function constructor sets shape.
            if ( text != null ) {
                WizardUtils.paintRoundButton( g, 0, 0, getWidth(), getHeight(), text, this,
                                              getBackground() );
            } else if ( shape != null ) {
                WizardUtils.paintRoundButton( g, 0, 0, getWidth(), getHeight(), shape, this,
                                              getBackground(), Color.white );
            }
            super.paintComponent( g );
        }
    }
}
