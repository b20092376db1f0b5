/*
 * Holds the placement, fit, justification, font and colour settings for one text field of variable
 * data, and turns them into a paragraph annotation on request. getAnnotation converts the
 * millimetre placement to pixels at a given resolution, gets a font for that resolution from
 * FontUtil, and layers weight, posture, colour and transform onto it through a text attribute map.
 * The copy constructor and clone both go through setProperties, which copies the placement
 * rectangle but shares the justification and colour objects by reference. equals and hashCode
 * cover all ten instance fields.
 */
package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.JLabel;

import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation.Fit;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.Justification;
import onyx.framework.utils.Resolution;

public class TextAnnotationProperties implements Cloneable, IVariableDataFactory.IVariableDataProperty {
    /**
     * 72 by 72, used by getAnnotation whenever no placement resolution is given.
     */
    protected static final Resolution pointResolution = new Resolution(72.0, 72.0);

    /**
     * Take the default font from the UI and set the value.
     */
    private static String defaultFontName = new JLabel().getFont().getFontName();

    /**
     * setPlacement and setProperties store a copy, but getPlacement returns this same object, so
     * changing the returned rectangle changes the placement.
     */
    public Rectangle placement        = new Rectangle(); // this is in mm
    public Fit placeFit               = Fit.WrapX;
    public Justification justification= new Justification();

    public String fontName                   = defaultFontName;
    public float fontWeight                   = TextAttribute.WEIGHT_REGULAR;
    public float fontPosture                  = TextAttribute.POSTURE_REGULAR;
    public int fontSize                      = 12;     // in point size

    public Color foregroundColor            = Color.BLACK;
    public boolean extendedFont             = false;

    public Color backgroundColor          = null;

    public TextAnnotationProperties() {
        this.extendedFont = false;
    }

    /**
     * A null or zero argument keeps the field default: a null fit stays WrapX, and a zero weight,
     * posture or size stays regular and 12 points. The placement is copied, and extendedFont is
     * always taken as given.
     */
    public TextAnnotationProperties(Rectangle placement, Fit placeFit,
                                    Justification justification, String fontName, float fontWeight, float fontPosture,
                                    int fontSize, Color foregroundColor, Color backgroundColor, boolean extendedFont) {
        this();
        if (placement != null) this.placement = new Rectangle(placement);
        if (placeFit != null) this.placeFit = placeFit;

        if (justification != null) this.justification = justification;

        if (fontName != null) this.fontName = fontName;
        if (fontWeight != 0) this.fontWeight = fontWeight;
        if (fontPosture != 0) this.fontPosture = fontPosture;

        if (fontSize != 0) this.fontSize = fontSize;
        if (foregroundColor != null) this.foregroundColor = foregroundColor;
        if (backgroundColor != null) this.backgroundColor = backgroundColor;

        this.extendedFont = extendedFont;
    }

    /**
     * A null source leaves every field at its default.
     */
    public TextAnnotationProperties(TextAnnotationProperties props) {
        this();
        if (props != null) this.setProperties(props);
    }

    /**
     * Builds a new annotation for the given text each call; nothing is cached, so later field
     * changes only affect annotations built afterwards.
     */
    public Annotation getAnnotation(final String value, Resolution placementResolution) {

        // A null placement is replaced by an empty rectangle that is stored on this object, not
        // only used for this call.
        if (placementResolution == null) placementResolution = pointResolution;
        if (placement == null) placement = new Rectangle();

        // convert the placement from mm to screen pixels.
        Rectangle screenRectangle = placementResolution.mm2Pixels(placement);

    // build the appropriate Font.
        final Font baseFont = new Font(fontName, Font.PLAIN, 12);

        // The base font supplies only the face; fntToUse, sized for fontSize at the placement
        // resolution, provides the FONT, FAMILY, SIZE and TRANSFORM entries below.
        final Font fntToUse = FontUtil.getFont(baseFont, fontSize, placementResolution);
    
        HashMap fontAttributes;
    
        (fontAttributes = new HashMap()).put(TextAttribute.FONT, fntToUse);
        fontAttributes.put(TextAttribute.FAMILY, fntToUse.getFamily());
        fontAttributes.put(TextAttribute.FOREGROUND, foregroundColor);
        // Font(Map) merges the FONT entry with the remaining attributes, so these weight and
        // posture values apply on top of fntToUse.
        fontAttributes.put(TextAttribute.WEIGHT, fontWeight);
        fontAttributes.put(TextAttribute.POSTURE, fontPosture);
    
        fontAttributes.put(TextAttribute.SIZE, fntToUse.getSize());
        fontAttributes.put(TextAttribute.TRANSFORM, fntToUse.getTransform());
    
        // create the actual font using the above attributes.
        final Font pre_Font = new Font(fontAttributes);

        // The annotation receives the pixel rectangle plus the stored fit, justification and
        // background objects as they are, not copies.
        return new ParagraphAnnotation(value, pre_Font, screenRectangle, backgroundColor, placeFit, justification);
    }

    @Override
    public IVariableDataFactory.Type getType() {
        return IVariableDataFactory.Type.text;
    }
        
    @Override
    public Rectangle getPlacement() {
        // Unlike getAnnotation, a null placement yields a fresh empty rectangle that is not
        // stored.
        if (this.placement == null) return new Rectangle();
        return placement;
    }

    @Override
    public void setPlacement(Rectangle deviceRect) {
        // Stores a copy; a null argument makes the Rectangle constructor throw
        // NullPointerException.
        placement = new Rectangle(deviceRect);
    }

    @Override
    public void setProperties(final IVariableDataFactory.IVariableDataProperty varDataProperties) {
    if (varDataProperties == null) return;
        // Any other property type makes this cast throw ClassCastException.
        TextAnnotationProperties props = (TextAnnotationProperties) varDataProperties;
        
    placement         = new Rectangle(props.placement);
        placeFit          = props.placeFit;
    
        justification     = props.justification;
    
        fontName             = props.fontName;
        fontWeight         = props.fontWeight;
        fontPosture         = props.fontPosture;
        fontSize             = props.fontSize;
    
        foregroundColor     = props.foregroundColor;
    
        backgroundColor     = props.backgroundColor;
    
    extendedFont       = props.extendedFont;
    }

    @Override
    public TextAnnotationProperties clone() {
        try {
            // super.clone is shallow; setProperties then gives the clone its own placement
            // rectangle, while justification and colours stay shared with the original.
            final TextAnnotationProperties clone = (TextAnnotationProperties) super.clone();
            clone.setProperties(this);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new InternalError();
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextAnnotationProperties that = (TextAnnotationProperties) o;

        if (extendedFont != that.extendedFont) return false;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        if (Float.compare(that.fontPosture, fontPosture) != 0) return false;
        if (fontSize != that.fontSize) return false;
        if (Float.compare(that.fontWeight, fontWeight) != 0) return false;
        if (backgroundColor != null ? !backgroundColor.equals(that.backgroundColor) : that.backgroundColor != null)
            return false;
        if (fontName != null ? !fontName.equals(that.fontName) : that.fontName != null) return false;
        if (foregroundColor != null ? !foregroundColor.equals(that.foregroundColor) : that.foregroundColor != null)
            return false;
        if (justification != null ? !justification.equals(that.justification) : that.justification != null)
            return false;
        if (placeFit != that.placeFit) return false;
        if (placement != null ? !placement.equals(that.placement) : that.placement != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = placement != null ? placement.hashCode() : 0;
        result = 31 * result + (placeFit != null ? placeFit.hashCode() : 0);
        result = 31 * result + (justification != null ? justification.hashCode() : 0);
        result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
        // A zero weight, including -0.0, hashes as 0; any other value uses its raw bits.
        result = 31 * result + (fontWeight != 0 ? Float.floatToIntBits(fontWeight) : 0);
        result = 31 * result + (fontPosture != 0 ? Float.floatToIntBits(fontPosture) : 0);
        // For example, with all earlier terms summing to r and a 12 point size, this gives 31 * r
        // + 12.
        result = 31 * result + fontSize;
        result = 31 * result + (foregroundColor != null ? foregroundColor.hashCode() : 0);
        result = 31 * result + (extendedFont ? 1 : 0);
        result = 31 * result + (backgroundColor != null ? backgroundColor.hashCode() : 0);
        return result;
    }
}
