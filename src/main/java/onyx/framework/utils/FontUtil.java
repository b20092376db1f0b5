package onyx.framework.utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class FontUtil {

    /**
     * The font is taken once, when the class loads, from a fresh JLabel, so later look-and-feel
     * changes are not seen.
     */
    private static final Font systemFont = new JLabel().getFont();

    /**
     * This static method builds a Font object to the proper size as defined by
     * the supplied variables.
     * 
     * @param inputFont
     *            The font on which this instance's scaling should be based.
     * 
     * @param fontSize
     *            This value indicates how large the font must be in points.
     * 
     * @param resolution
     *            A reference to the resolution at which the component is being
     *            displayed.
     * 
     * @return A new Font based on the specified font, size and scale.
     */
    public static Font getFont(Font inputFont, int fontSize, Resolution resolution) {

        // A scale of 1.0 is 72 units per inch; a resolution of 96 gives a factor of 96/72 ≈ 1.33
        // on that axis.
        double offsetScale = resolution.getResX() / 72.0;
        double widthScale = resolution.getResY() / 72.0;
        Font derivedFont = inputFont.deriveFont(inputFont.getStyle(), fontSize);
        Font finalFont = derivedFont.deriveFont(AffineTransform.getScaleInstance(offsetScale, widthScale));

        return finalFont;
    }

    /**
     * This method will determine the lowest possible font size to supply to all of the
     * text which represented within the supplied text field dimension.
     * 
     * @param dimension
     *            The dimension of the text field.
     * @param resolution
     *            A reference to the resolution at which the component is being
     *            displayed.
     * @param font
     *            The Font without any scaling applied.
     * @param items
     *            The items to place into the container.
     * @return The font scaled to the correct size.
     */
    public static Font getFont(Dimension dimension, Resolution resolution, Font font, String[] items) {
        // Every item is measured with the resolution-scaled font, so targetFontSize is a
        // multiplier on that font.
        Font basicFont = getFont(font, font.getSize(), resolution);

        // Starting from items[0] means an empty array throws; the loop then includes items[0] a
        // second time, which is harmless.
        double targetFontSize = determineFontSize(dimension, basicFont, items[0]);

        for (String s : items) {
            targetFontSize = Math.min(targetFontSize, determineFontSize(dimension, basicFont, s));
        }

        // The multiplier is applied again on top of the already scaled basicFont, so the
        // resolution factor is counted twice.
        Font scaledFont = basicFont.deriveFont(AffineTransform.getScaleInstance(resolution.getResX() / 72.0
                * targetFontSize, resolution.getResY() / 72.0 * targetFontSize));

        return scaledFont;
    }

    /**
     * Returns the factor that makes the item fill 95% of the container on its tighter axis; for
     * example, a 200x20 container and 100x10 text gives min(1.9, 1.9) = 1.9. Zero-width text, such
     * as "", gives infinity for the width.
     */
    private static double determineFontSize(Dimension containerDim, Font desiredFont, String item) {
        Dimension textSize = getTextSize(desiredFont, item);
        double widthSize = (containerDim.getWidth() * 0.95) / textSize.getWidth();
        double heightSize = (containerDim.getHeight() * 0.95) / textSize.getHeight();
        return Math.min(heightSize, widthSize);
    }
    
    /**
     * This method will size the label text.
     * @param font A font representing the desired label.
     * @param labelText The text that will appear in the label.
     * @return The desired dimension.
     */
    public static Dimension getTextSize(Font font, String labelText) {
        return getTextSize(font, new String[]{ labelText });
    }
    
    /**
     * This method will size the text label to be able to fill the specified container.
     * @param font A font representing the desired label.
     * @param labelText The text that will appear in the label.
     * @return The desired dimension.
     */
    public static Dimension getTextSize(Font font, String[] labelText) {
        Dimension textSize = new Dimension();

        // A 1x1 image only supplies a Graphics object to get font metrics; nothing is drawn on it.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();

        FontMetrics fm = g.getFontMetrics(font);

        for (String i : labelText) {
            textSize.width = Math.max(textSize.width, fm.stringWidth(i));
            // The height is the font's line height whatever the string, so it is the same for
            // every entry.
            textSize.height = Math.max(textSize.height, fm.getHeight());
        }

        g.dispose();

        return textSize;
    }
    
    /**
     * Returns the default UI font within the system. 
     */
    public static Font getSystemFont() {
        return systemFont;
    }
    
    /**
     * This method will determine the lowest possible font size to supply to all of the
     * text which represented within the supplied text field dimension.
     * 
     * @param size The maximum size available.
     * @param desiredFont The font in which the text will appear.
     * @param labels The text to be displayed.
     * @return The font scaling necessary to make the labels fit within the container size specified. 
     */
    public static double getFontSize(Dimension size, Font desiredFont, String[] labels) {
        // The height is split evenly per label, so labels are assumed to be stacked one per row;
        // an empty array divides by zero.
        Dimension containerDim = new Dimension(size.width, size.height / labels.length);

        double scaling = determineFontSize(containerDim, desiredFont, labels[0]);
        
        for (int i = 1; i < labels.length; i++) {
            scaling = Math.min(scaling, determineFontSize(containerDim, desiredFont, labels[i]) );
        }
        
        return scaling;
    }

}
