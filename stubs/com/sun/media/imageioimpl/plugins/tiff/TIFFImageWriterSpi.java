// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi): the TIFF writer provider of jai-imageio-core.
package com.sun.media.imageioimpl.plugins.tiff;

public class TIFFImageWriterSpi extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi {
}
