// Stand-in for JAI Image I/O (com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam): the TIFF write settings of jai-imageio-core.
package com.sun.media.imageio.plugins.tiff;

import java.util.Locale;

public class TIFFImageWriteParam extends com.github.jaiimageio.plugins.tiff.TIFFImageWriteParam {

    public TIFFImageWriteParam(Locale locale) {
        super(locale);
    }
}
