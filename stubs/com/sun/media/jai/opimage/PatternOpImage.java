// Stand-in for the JAI operation helpers (com.sun.media.jai.opimage.PatternOpImage): an image made by repeating one raster as every tile.
package com.sun.media.jai.opimage;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;

import javax.media.jai.ImageLayout;
import javax.media.jai.SourcelessOpImage;

public class PatternOpImage extends SourcelessOpImage {

    protected Raster pattern;

    private static ImageLayout layoutHelper(Raster pattern, ColorModel colorModel) {
        return new ImageLayout(pattern.getMinX(), pattern.getMinY(), pattern.getWidth(), pattern.getHeight(),
                pattern.getSampleModel(), colorModel);
    }

    public PatternOpImage(Raster pattern, ColorModel colorModel, int minX, int minY, int width, int height) {
        super(layoutHelper(pattern, colorModel), null, pattern.getSampleModel(), minX, minY, width, height);
        this.pattern = pattern;
    }

    /** Every tile is the pattern, moved to the tile's place. */
    public Raster getTile(int tileX, int tileY) {
        return pattern.createChild(pattern.getMinX(), pattern.getMinY(), pattern.getWidth(), pattern.getHeight(),
                tileXToX(tileX), tileYToY(tileY), null);
    }

    public Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex) {
        throw new IllegalArgumentException("PatternOpImage has no sources");
    }

    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        throw new IllegalArgumentException("PatternOpImage has no sources");
    }
}
