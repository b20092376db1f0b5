// Stand-in for the JAI codec API (com.sun.media.jai.codec.ImageEncoderImpl): an encoder holding its stream and settings.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageEncoderImpl implements ImageEncoder {

    protected OutputStream output;
    protected ImageEncodeParam param;

    public ImageEncoderImpl(OutputStream output, ImageEncodeParam param) {
        this.output = output;
        this.param = param;
    }

    public abstract void encode(RenderedImage im) throws IOException;
}
