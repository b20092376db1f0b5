// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.plugins.tiff.TIFFStreamMetadata): the TIFF stream metadata (byte order) of jai-imageio-core.
package com.sun.media.imageioimpl.plugins.tiff;

public class TIFFStreamMetadata extends com.github.jaiimageio.impl.plugins.tiff.TIFFStreamMetadata {
}
