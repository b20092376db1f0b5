// Stand-in for the JAI codec API (com.sun.media.jai.codec.ImageCodec): a codec for one image format, made of an encoder and a decoder.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ImageCodec {

    protected ImageCodec() {
    }

    public abstract String getFormatName();

    public abstract int getNumHeaderBytes();

    public abstract boolean isFormatRecognized(byte[] header);

    protected abstract Class<?> getEncodeParamClass();

    protected abstract Class<?> getDecodeParamClass();

    protected abstract ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param);

    public abstract boolean canEncodeImage(RenderedImage im, ImageEncodeParam param);

    protected abstract ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param);

    protected abstract ImageDecoder createImageDecoder(InputStream src, ImageDecodeParam param) throws IOException;
}
