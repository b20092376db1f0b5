// Stand-in for the JAI codec API (com.sun.media.jai.codec.ImageEncodeParam): marker for encoder settings.
package com.sun.media.jai.codec;

public interface ImageEncodeParam extends ImageDecodeParam {
}
