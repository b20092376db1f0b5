// Stand-in for Java Advanced Imaging (javax.media.jai.ImageLayout): the bounds, tile grid and models an image should get; unset values fall back to a given image.
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

public class ImageLayout implements Cloneable, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final int MIN_X_MASK = 0x1;
    public static final int MIN_Y_MASK = 0x2;
    public static final int WIDTH_MASK = 0x4;
    public static final int HEIGHT_MASK = 0x8;
    public static final int TILE_GRID_X_OFFSET_MASK = 0x10;
    public static final int TILE_GRID_Y_OFFSET_MASK = 0x20;
    public static final int TILE_WIDTH_MASK = 0x40;
    public static final int TILE_HEIGHT_MASK = 0x80;
    public static final int SAMPLE_MODEL_MASK = 0x100;
    public static final int COLOR_MODEL_MASK = 0x200;

    private int mask;
    private int minX, minY, width, height, tileGridXOffset, tileGridYOffset, tileWidth, tileHeight;
    private transient SampleModel sampleModel;
    private transient ColorModel colorModel;

    public ImageLayout() {
    }

    public ImageLayout(int minX, int minY, int width, int height) {
        setMinX(minX);
        setMinY(minY);
        setWidth(width);
        setHeight(height);
    }

    public ImageLayout(int tileGridXOffset, int tileGridYOffset, int tileWidth, int tileHeight,
            SampleModel sampleModel, ColorModel colorModel) {
        setTileGridXOffset(tileGridXOffset);
        setTileGridYOffset(tileGridYOffset);
        setTileWidth(tileWidth);
        setTileHeight(tileHeight);
        if (sampleModel != null) setSampleModel(sampleModel);
        if (colorModel != null) setColorModel(colorModel);
    }

    public ImageLayout(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
            int tileWidth, int tileHeight, SampleModel sampleModel, ColorModel colorModel) {
        this(minX, minY, width, height);
        setTileGridXOffset(tileGridXOffset);
        setTileGridYOffset(tileGridYOffset);
        setTileWidth(tileWidth);
        setTileHeight(tileHeight);
        if (sampleModel != null) setSampleModel(sampleModel);
        if (colorModel != null) setColorModel(colorModel);
    }

    public ImageLayout(RenderedImage im) {
        this(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight(), im.getTileGridXOffset(),
                im.getTileGridYOffset(), im.getTileWidth(), im.getTileHeight(), im.getSampleModel(),
                im.getColorModel());
    }

    public final boolean isValid(int m) { return (mask & m) == m; }
    public ImageLayout setValid(int m) { mask |= m; return this; }

    public int getMinX(RenderedImage f) { return isValid(MIN_X_MASK) ? minX : f == null ? 0 : f.getMinX(); }
    public int getMinY(RenderedImage f) { return isValid(MIN_Y_MASK) ? minY : f == null ? 0 : f.getMinY(); }
    public int getWidth(RenderedImage f) { return isValid(WIDTH_MASK) ? width : f == null ? 0 : f.getWidth(); }
    public int getHeight(RenderedImage f) { return isValid(HEIGHT_MASK) ? height : f == null ? 0 : f.getHeight(); }
    public int getTileGridXOffset(RenderedImage f) {
        return isValid(TILE_GRID_X_OFFSET_MASK) ? tileGridXOffset : f == null ? 0 : f.getTileGridXOffset();
    }
    public int getTileGridYOffset(RenderedImage f) {
        return isValid(TILE_GRID_Y_OFFSET_MASK) ? tileGridYOffset : f == null ? 0 : f.getTileGridYOffset();
    }
    public int getTileWidth(RenderedImage f) {
        return isValid(TILE_WIDTH_MASK) ? tileWidth : f == null ? 0 : f.getTileWidth();
    }
    public int getTileHeight(RenderedImage f) {
        return isValid(TILE_HEIGHT_MASK) ? tileHeight : f == null ? 0 : f.getTileHeight();
    }
    public SampleModel getSampleModel(RenderedImage f) {
        return isValid(SAMPLE_MODEL_MASK) ? sampleModel : f == null ? null : f.getSampleModel();
    }
    public ColorModel getColorModel(RenderedImage f) {
        return isValid(COLOR_MODEL_MASK) ? colorModel : f == null ? null : f.getColorModel();
    }

    public ImageLayout setMinX(int v) { minX = v; return setValid(MIN_X_MASK); }
    public ImageLayout setMinY(int v) { minY = v; return setValid(MIN_Y_MASK); }
    public ImageLayout setWidth(int v) { width = v; return setValid(WIDTH_MASK); }
    public ImageLayout setHeight(int v) { height = v; return setValid(HEIGHT_MASK); }
    public ImageLayout setTileGridXOffset(int v) { tileGridXOffset = v; return setValid(TILE_GRID_X_OFFSET_MASK); }
    public ImageLayout setTileGridYOffset(int v) { tileGridYOffset = v; return setValid(TILE_GRID_Y_OFFSET_MASK); }
    public ImageLayout setTileWidth(int v) { tileWidth = v; return setValid(TILE_WIDTH_MASK); }
    public ImageLayout setTileHeight(int v) { tileHeight = v; return setValid(TILE_HEIGHT_MASK); }
    public ImageLayout setSampleModel(SampleModel v) { sampleModel = v; return setValid(SAMPLE_MODEL_MASK); }
    public ImageLayout setColorModel(ColorModel v) { colorModel = v; return setValid(COLOR_MODEL_MASK); }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
