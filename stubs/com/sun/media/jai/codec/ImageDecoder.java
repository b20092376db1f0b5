// Stand-in for the JAI codec API (com.sun.media.jai.codec.ImageDecoder): decodes pages of an image stream.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageDecoder {

    RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
