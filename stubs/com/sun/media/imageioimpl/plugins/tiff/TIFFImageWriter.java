// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter): the TIFF writer of jai-imageio-core.
package com.sun.media.imageioimpl.plugins.tiff;

import javax.imageio.spi.ImageWriterSpi;

public class TIFFImageWriter extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter {

    public TIFFImageWriter(ImageWriterSpi originatingProvider) {
        super(originatingProvider);
    }
}
