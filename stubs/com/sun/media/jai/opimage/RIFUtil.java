// Stand-in for the JAI operation helpers (com.sun.media.jai.opimage.RIFUtil): reads the image-layout hint.
package com.sun.media.jai.opimage;

import java.awt.RenderingHints;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;

public class RIFUtil {

    private RIFUtil() {
    }

    public static ImageLayout getImageLayoutHint(RenderingHints renderHints) {
        if (renderHints == null) {
            return null;
        }
        Object l = renderHints.get(JAI.KEY_IMAGE_LAYOUT);
        return l instanceof ImageLayout ? (ImageLayout) l : null;
    }
}
