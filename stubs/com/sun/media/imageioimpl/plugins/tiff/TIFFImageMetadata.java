// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata): the TIFF image metadata of jai-imageio-core (baseline tags).
package com.sun.media.imageioimpl.plugins.tiff;

import java.util.Collections;

import com.github.jaiimageio.plugins.tiff.BaselineTIFFTagSet;

public class TIFFImageMetadata extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata {

    public TIFFImageMetadata() {
        super(Collections.singletonList(BaselineTIFFTagSet.getInstance()));
    }
}
