// Stand-in for the JAI codec API (com.sun.media.jai.codec.ImageDecoderImpl): a decoder holding its stream and settings.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public abstract class ImageDecoderImpl implements ImageDecoder {

    protected SeekableStream input;
    protected ImageDecodeParam param;

    public ImageDecoderImpl(SeekableStream input, ImageDecodeParam param) {
        this.input = input;
        this.param = param;
    }

    public abstract RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
