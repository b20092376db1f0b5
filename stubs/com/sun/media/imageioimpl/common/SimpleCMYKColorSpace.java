// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.common.SimpleCMYKColorSpace): the plain CMYK colour space, converting as jai-imageio-core's does.
package com.sun.media.imageioimpl.common;

import java.awt.color.ColorSpace;

public final class SimpleCMYKColorSpace extends ColorSpace {

    private static final long serialVersionUID = 1L;

    private static ColorSpace theInstance;

    private final ColorSpace cmyk = com.github.jaiimageio.impl.common.SimpleCMYKColorSpace.getInstance();

    private SimpleCMYKColorSpace() {
        super(TYPE_CMYK, 4);
    }

    public static final synchronized ColorSpace getInstance() {
        if (theInstance == null) {
            theInstance = new SimpleCMYKColorSpace();
        }
        return theInstance;
    }

    public float[] toRGB(float[] colorvalue) { return cmyk.toRGB(colorvalue); }
    public float[] fromRGB(float[] rgbvalue) { return cmyk.fromRGB(rgbvalue); }
    public float[] toCIEXYZ(float[] colorvalue) { return cmyk.toCIEXYZ(colorvalue); }
    public float[] fromCIEXYZ(float[] xyzvalue) { return cmyk.fromCIEXYZ(xyzvalue); }
}
