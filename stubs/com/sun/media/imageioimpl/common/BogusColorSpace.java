// Stand-in for JAI Image I/O (com.sun.media.imageioimpl.common.BogusColorSpace): a colour space of n unnamed components, jai-imageio-core's.
package com.sun.media.imageioimpl.common;

public class BogusColorSpace extends com.github.jaiimageio.impl.common.BogusColorSpace {

    private static final long serialVersionUID = 1L;

    public BogusColorSpace(int numComponents) {
        super(numComponents);
    }
}
