// Stand-in for the JAI codec API (com.sun.media.jai.codec.ImageDecodeParam): marker for decoder settings.
package com.sun.media.jai.codec;

public interface ImageDecodeParam extends Cloneable, java.io.Serializable {
}
