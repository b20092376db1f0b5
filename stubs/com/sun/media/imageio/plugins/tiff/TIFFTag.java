// Stand-in for JAI Image I/O (com.sun.media.imageio.plugins.tiff.TIFFTag): a TIFF tag's number, name and value names, from jai-imageio-core's tag.
package com.sun.media.imageio.plugins.tiff;

public class TIFFTag {

    private final com.github.jaiimageio.plugins.tiff.TIFFTag tag;

    TIFFTag(com.github.jaiimageio.plugins.tiff.TIFFTag tag) {
        this.tag = tag;
    }

    public int getNumber() {
        return tag.getNumber();
    }

    public String getName() {
        return tag.getName();
    }

    public String getValueName(int value) {
        return tag.getValueName(value);
    }
}
