package onyx.core.marks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.jai.PlanarImage;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A crop mark made from an image the user chose. The image is placed at each corner of the
 * image being marked: either centred on the corner, or outside it with its inner corner on the
 * trim corner. When mirrored, the image is flipped for the right and bottom corners so that all
 * four marks point at the image. The image itself is not stored with the settings; it is loaded
 * again from its path.
 */
public class CustomCropMarkFactory implements ISourceMarkFactory {
    private String description;
    private transient PlanarImage image;
    private String path;
    /** Size of the mark in hundredths of a millimetre. */
    private Dimension markSize;
    /** Resolution of the mark image. */
    private Resolution resolution;
    private boolean centered;
    private boolean mirrored;
    /** True when the image was scaled down to the largest allowed mark size. */
    private boolean resized;
    /** Resolution of the image the marks are printed on. */
    private transient Resolution printResolution;

    public CustomCropMarkFactory(String description, PlanarImage image, String path, Dimension markSize,
            Resolution resolution, boolean centered, boolean mirrored, boolean resized) {
        this.description = description;
        this.image = image;
        this.path = path;
        this.markSize = new Dimension(markSize);
        this.resolution = resolution;
        this.centered = centered;
        this.mirrored = mirrored;
        this.resized = resized;
    }

    @Override
    public Collection<Annotation> getAnnotations(ImageDimension imageSize, OverlapMarkInfo overlap,
            Padding padding, boolean drawPreview, double previewScaleFactor) {
        ArrayList<Annotation> marks = new ArrayList<Annotation>();
        if (image == null) {
            return marks;
        }
        Resolution res = (printResolution != null) ? printResolution : imageSize.getResolution();

        int left = res.mm2PixelsX(padding.getLeftPad());
        int top = res.mm2PixelsY(padding.getTopPad());
        int right = left + imageSize.getWidthPixels();
        int bottom = top + imageSize.getHeightPixels();
        Dimension markPixels = res.mm2Pixels(markSize);
        int w = Math.max(1, markPixels.width);
        int h = Math.max(1, markPixels.height);

        // The image as chosen is the mark of the top left corner.
        for (int corner = 0; corner < 4; corner++) {
            boolean isRight = corner == 1 || corner == 3;
            boolean isBottom = corner >= 2;
            int cornerX = isRight ? right : left;
            int cornerY = isBottom ? bottom : top;
            int x;
            int y;
            if (centered) {
                x = cornerX - w / 2;
                y = cornerY - h / 2;
            } else {
                x = isRight ? cornerX : cornerX - w;
                y = isBottom ? cornerY : cornerY - h;
            }
            PlanarImage mark = getScaledImage(w, h, mirrored && isRight, mirrored && isBottom);
            marks.add(new ImageAnnotation(mark, x, y));
        }
        return marks;
    }

    /**
     * Scale the mark image to the given pixel size, flipping it as asked.
     */
    private PlanarImage getScaledImage(int width, int height, boolean flipX, boolean flipY) {
        BufferedImage source = image.getAsBufferedImage();
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        AffineTransform at = new AffineTransform();
        at.translate(flipX ? width : 0, flipY ? height : 0);
        at.scale((flipX ? -1.0 : 1.0) * width / source.getWidth(), (flipY ? -1.0 : 1.0) * height / source.getHeight());
        g.drawImage(source, at, null);
        g.dispose();
        return PlanarImage.wrapRenderedImage(scaled);
    }

    @Override
    public Padding getPadding(Resolution res, boolean forPrint) {
        int padX = centered ? markSize.width / 2 : markSize.width;
        int padY = centered ? markSize.height / 2 : markSize.height;
        return new Padding(padY, padY, padX, padX);
    }

    /**
     * The marks keep the colours of their image.
     */
    @Override
    public void setMarkColor(Color c) {
    }

    /**
     * Custom crop marks are shared, not copied (see Source.getSourceMarks), so a clone is the
     * mark itself.
     */
    @Override
    public CustomCropMarkFactory clone() {
        return this;
    }

    public PlanarImage getImage() {
        return image;
    }

    public void setImage(PlanarImage image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public Dimension getMarkSize() {
        return new Dimension(markSize);
    }

    public Resolution getResolution() {
        return resolution;
    }

    public boolean getResized() {
        return resized;
    }

    public boolean isCentered() {
        return centered;
    }

    public void setIsCentered(boolean centered) {
        this.centered = centered;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setIsMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrintResolution(Resolution printResolution) {
        this.printResolution = printResolution;
    }

    /**
     * The description is what lists and combo boxes show.
     */
    @Override
    public String toString() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomCropMarkFactory that = (CustomCropMarkFactory) o;
        return centered == that.centered && mirrored == that.mirrored
                && (path == null ? that.path == null : path.equals(that.path))
                && markSize.equals(that.markSize)
                && (description == null ? that.description == null : description.equals(that.description));
    }

    @Override
    public int hashCode() {
        return (path == null ? 0 : path.hashCode()) * 31 + markSize.hashCode();
    }
}
