// Stand-in for JAI Image I/O (com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet): the baseline TIFF tags, from jai-imageio-core.
package com.sun.media.imageio.plugins.tiff;

public class BaselineTIFFTagSet {

    private static BaselineTIFFTagSet instance;

    private BaselineTIFFTagSet() {
    }

    public static synchronized BaselineTIFFTagSet getInstance() {
        if (instance == null) {
            instance = new BaselineTIFFTagSet();
        }
        return instance;
    }

    /** The tag with that number, or null when the baseline set has none. */
    public TIFFTag getTag(int tagNumber) {
        com.github.jaiimageio.plugins.tiff.TIFFTag t =
                com.github.jaiimageio.plugins.tiff.BaselineTIFFTagSet.getInstance().getTag(tagNumber);
        return t == null ? null : new TIFFTag(t);
    }
}
