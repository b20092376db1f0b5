package onyx.core.source;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.ArrayList;

import javax.media.jai.BorderExtender;
import javax.media.jai.BorderExtenderConstant;
import javax.media.jai.PlanarImage;

import onyx.core.padding.Padding;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;

/**
 * SourceBorder provides information about Source borders after cropping to size.
 */
public class SourceBorder {
	
    /** Enumerated list of possible border types. */
    public enum BorderType {
        BORDER_NONE     (Source.getString("type_border_none")),
        BORDER_COLORED  (Source.getString("type_border_colored")),
        BORDER_COPY     (Source.getString("type_border_duplicate")),
        BORDER_REFLECT  (Source.getString("type_border_mirrored"));

        String text;
        
        BorderType (String text) {
            this.text = text;
        }
        /** Returns the display name of the border type. */
        @Override
        public final String toString() {
            return text;
        }
    }
    
    private BorderType type = BorderType.BORDER_NONE;
    private OnxColor   color;
    private Padding    padding;
    private boolean    uniformPadding;
    private boolean    overlapMarks;
    
    /**
     * Creates a new SourceBorder.
     * There is no check of the validity of the border. 
     * @param type      the type of the border, one of NONE, COLORED, COPY, REFLECT
     * @param padding      the padding of the border
     * @param color     the color of the border, ignored if type is not COLORED
     */
    public SourceBorder(BorderType type, Padding padding, OnxColor color) {
        // The type is set first so that setPadding sees it; with NONE any given padding is
        // replaced by zeros.
        setType(type);
        setPadding(padding);
        setColor(color);
        // Uniform is switched on last, so a non-uniform padding passed in is collapsed to its top
        // value, e.g. 5,3,3,3 becomes 5,5,5,5.
        setUniformPadding(true);
        setOverlapMarks(false);
    }
    
    /** 
     * Creates a copy of another SourceBorder.
     * @param original  the SourceBorder to be copied
     */
    public SourceBorder(SourceBorder original) {
        setType(original.type);
        // The padding is copied so edits to the copy do not reach the original; the color object
        // is shared.
        setPadding(new Padding(original.padding));
        setColor(original.color);
        setUniformPadding(original.uniformPadding);
        setOverlapMarks(original.overlapMarks);
    }
    
    /**
     * @return A list of all border types supported by Onyx.
     */
    public static ArrayList<BorderType> getAllBorders() {
        ArrayList<BorderType> borders = new ArrayList<BorderType>();
        for (BorderType t : BorderType.values()) {
            borders.add(t);
        }
        return borders;
    }
    
    /**
     * Setter for the type attribute.
     * If the border type is set to NONE, the padding is automatically set
     * to 0 in all sides.
     * @param type  new type of the border
     */
    public void setType(BorderType type) {
        this.type = type;
        if (type == BorderType.BORDER_NONE) {
            // NONE always carries zero padding; a later setPadding keeps it zero while the type
            // stays NONE.
            padding = new Padding(0, 0, 0, 0);
        }
    }
    
    /**
     * Setter for the padding attribute.
     * A null padding or a border type of NONE sets the padding to 0 on all sides.
     * @param padding  new padding of the border
     */
    public void setPadding(Padding padding) {
        // The uniform branches store a new Padding, but the non-uniform branch keeps the caller's
        // object, so later changes to it show through.
        if (padding != null && type != BorderType.BORDER_NONE) {
            if (uniformPadding) {
                // When the sides differ only the top value is kept, e.g. 4,2,2,2 becomes 4,4,4,4.
                if (padding.getTopPad() != padding.getBottomPad() ||
                    padding.getTopPad() != padding.getLeftPad()   ||
                    padding.getTopPad() != padding.getRightPad()) {
                    // just use the top value for the padding
                    this.padding = new Padding(padding.getTopPad(),
                                               padding.getTopPad(),
                                               padding.getTopPad(),
                                               padding.getTopPad()); 
                } else {
                    // use the given padding object
                    this.padding = new Padding(padding);
                }
            } else {
                this.padding = padding;
            }
        } else {
            // reject the specified padding for unactual border types
            this.padding = new Padding(0, 0, 0, 0);
        }
    }
    
    /**
     * Setter for the color attribute; a null color is replaced by white.
     * @param color new color of the border
     */
    public void setColor(OnxColor color) {
        if (color != null) {
            this.color = color;
        } else {
            // A null color becomes white so getBorderExtender never reads a null color.
            this.color = new OnxColor(Color.WHITE.getRGB());
        }

    } 
    
    /**
     * Setter for the uniformPadding attribute specifying whether the four
     * paddings are uniform (same values).
     * The padding will be updated if necessary as this changes.
     * @param uniform   true if all paddings are set to the same value
     */
    public void setUniformPadding(boolean uniform) {
        uniformPadding = uniform;
        if (uniform) {
            // Turning uniform on collapses the current padding to its top value; turning it off
            // leaves the padding as it is.
            padding = new Padding(padding.getTopPad(), padding.getTopPad(),
                                  padding.getTopPad(), padding.getTopPad());
        }
    }
    
    /**
     * Setter for the overlapMarks attribute specifying whether registration
     * marks overlap the border.
     * @param overlap   true if the registration marks should be set over the border
     */
    public void setOverlapMarks(boolean overlap) {
        overlapMarks = overlap;
    }
    
    /** @return the type of the border */
    public BorderType getType() {
        return type;
    }
    
    /** @return the padding of the border */
    public Padding getPadding() {
        return padding;
    }
    
    /** @return the color of the border */
    public OnxColor getColor() {
        return color;
    }    
    
    /** @return true if all padding values are the same, false otherwise */
    public boolean getUniformPadding() {
        return uniformPadding;
    }
    
    /** @return true if registration marks should overlap the border */
    public boolean getOverlapMarks() {
        return overlapMarks;
    }
    
    /**
     * @return a border extender corresponding to the border type.
     * Returns null if the type is NONE, or if the type is COLORED and no layout is given.
     * @param layout    source layout that the border is being added to
     */
    public BorderExtender getBorderExtender(PlanarImage layout) {
        switch (type) {
            case BORDER_COLORED:
                if (layout == null) return null;
                
                // The constant fill must be given in the layout's own color space, so the border
                // color is converted to it first.
                ColorSpace lSpace = layout.getColorModel().getColorSpace();
                ColorSpace cSpace = color.getColorSpace();
                
                boolean lSpaceIsOnx = (lSpace instanceof OnxColorSpace);
                boolean cSpaceIsOnx = (cSpace instanceof OnxColorSpace);
                
                double components[] = null;
                
                if (lSpace.equals(cSpace)) {
                    // we are in the same space we can set the components directly
                    components = new double[(color.getComponents(null).length)];
                    for (int i = 0; i < components.length; i++) {
                        // Components are scaled from 0..1 to 0..255, e.g. 0.5 gives 127.5.
                        components[i] = color.getComponents(null)[i] * 255.0;
                    }
                } else if ((lSpaceIsOnx && cSpaceIsOnx) || (!lSpaceIsOnx && !cSpaceIsOnx)) {
                    // we are in different spaces but both can handle getComponents 
                    // with a colorspace argument, i.e. both Java or both Onx
                    components = new double[color.getComponents(lSpace, null).length];
                    for (int i = 0; i < components.length; i++) {
                        components[i] = color.getComponents(lSpace, null)[i] * 255.0;
                    }
                } else if (lSpaceIsOnx){
                    // we have to transfer from the RGB colorspace to the
                    // layout colorspace
                    float hsv[] = new float[3];
                    // The red, green and blue values go through the HSV conversion of color space
                    // CS_RGB into the layout space; these values are not scaled by 255.
                    hsv[0] = color.getRed();
                    hsv[1] = color.getGreen();
                    hsv[2] = color.getBlue();
                    OnxColorSpace rgb = (OnxColorSpace)OnxColorSpace.getInstance(OnxColorSpace.CS_RGB);
                    float colors[] = ((OnxColorSpace)lSpace).fromHSV(rgb.toHSV(hsv));
                    components = new double[colors.length];
                    for (int i = 0; i < colors.length; i++) {
                        components[i] = colors[i];
                    }
                } else {
                    // we have to transfer from the layout colorspace to the RGB
                    // colorspace
                    float rgb[] = lSpace.fromRGB(color.getRGBComponents(null));
                    components = new double[rgb.length];
                    for (int i = 0; i < rgb.length; i++) {
                        components[i] = rgb[i] * 255.0;
                    }
                }
                return new BorderExtenderConstant(components);
            case BORDER_COPY:
                // COPY and REFLECT need no layout or color, so they return a JAI extender even
                // when the layout is null.
                return BorderExtender.createInstance(1);             
            case BORDER_REFLECT:
                return BorderExtender.createInstance(2);
        }        
        return null;
    }
    
    /** @return the string representation of the source border. */
    @Override
    public String toString() {
        return type.toString();
    }
    
    
}
