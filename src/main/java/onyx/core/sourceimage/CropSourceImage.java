/*
 * Crops a wrapped source image to a rectangle given as fractions (0 to 1) of its width and height,
 * and scales the cropped pixels to the pixel size that getSize reports. Each of image, cut file
 * and size is computed once and kept in its own field. The full range (0, 0, 1, 1) passes the
 * wrapped image and size through unchanged. getPlanarImage calls getSize, so both share the cached
 * dimension.
 */
package onyx.core.sourceimage;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.renderable.RenderContext;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.core.cutfile.CutFile;
import onyx.cutfile.ICutFile;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;

/**
 * Crops a source image.
 */
public class CropSourceImage extends SourceImageDecorator {
    /**
     * Cached image results.
     */
    private PlanarImage cachedImage;
    /**
     * Cached cutfile results.
     */
    private ICutFile cachedCutFile;
    /**
     * Cached image size results.
     */
    private ImageDimension cachedImageDimension;

    /**
     * The crop parameters to apply to the source image.
     */
    private final DoubleRect crop;

    /**
     * Creates a new instance of <code>CropSourceImage</code>.
     * 
     * @param sourceImage
     *            Base source image
     * @param crop
     *            Crop parameters
     */
    public CropSourceImage(ISourceImage sourceImage, DoubleRect crop) {
        this(sourceImage, crop, null);
    }

    /**
     * Creates a new instance of <code>CropSourceImage</code>.
     * 
     * @param sourceImage
     *            Base source image
     * @param crop
     *            Crop parameters
     * @param renderingHints
     *            Rendering hints
     */
    public CropSourceImage(ISourceImage sourceImage, DoubleRect crop, RenderingHints renderingHints) {
        super(sourceImage, renderingHints);
        this.crop = crop;
    }

    @Override
    public PlanarImage getPlanarImage() {
        // Later calls return the first result, even if the wrapped image changes later.
        if (cachedImage != null) {
            return cachedImage;
        }

        // Exact comparison is used: only the full range 0,0,1,1 skips cropping.
        if (crop.top == 0.0 && crop.left == 0.0 && crop.right == 1.0 && crop.bottom == 1.0) {
            cachedImage = super.getPlanarImage();
        } else {
            // A renderable op lets the crop work on fractional coordinates and then render at any
            // scale.
            final RenderableOp sourceImage = JAICreator.createRenderableOp(super.getPlanarImage(),
                    getRenderingHints());

            final double width = sourceImage.getWidth();
            final double height = sourceImage.getHeight();

            // Fractions become source units. Example: width 1000 with left 0.25 and right 0.75
            // gives offset 250 and crop width 500.
            final double cropWidth = (crop.right - crop.left) * width;
            final double cropHeight = (crop.bottom - crop.top) * height;
            final double leftOffset = crop.left * width;
            final double topOffset = crop.top * height;

            // Truncate to 6 decimal places as fixed-point ints
            final int roundMultiplier = 1000000;
            // Values are truncated to millionths in longs, so the float crop bounds come from
            // fixed-point numbers rather than doubles.
            final long widthInt = (long) (width * roundMultiplier);
            final long heightInt = (long) (height * roundMultiplier);
            final long leftOffsetInt = (long) (leftOffset * roundMultiplier);
            final long topOffsetInt = (long) (topOffset * roundMultiplier);
            // When the crop reaches the right or bottom edge, its size becomes the remaining
            // extent minus one millionth. Example: width 1000 with left 0.25 and right 1.0 gives
            // 1000000000-250000000-1 = 749999999 instead of 750000000.
            final long cropWidthInt = leftOffset + cropWidth >= width ? widthInt - leftOffsetInt - 1
                    : (long) (cropWidth * roundMultiplier);
            final long cropheightInt = topOffset + cropHeight >= height ? heightInt - topOffsetInt - 1
                    : (long) (cropHeight * roundMultiplier);

            // Use the rounded float values for the crop since they do not extend
            // over the bounds of the image.
            final float leftOffsetFloat = (float) leftOffsetInt / (float) roundMultiplier;
            // Back to source units: each fixed-point value is divided by one million.
            final float topOffsetFloat = (float) topOffsetInt / (float) roundMultiplier;
            final float cropWidthFloat = (float) cropWidthInt / (float) roundMultiplier;
            final float cropHeightFloat = (float) cropheightInt / (float) roundMultiplier;

            final RenderableOp croppedImage = JAICreator.createCropOp(sourceImage, leftOffsetFloat, topOffsetFloat,
                    cropWidthFloat, cropHeightFloat, getRenderingHints());

            // The target pixel size comes from getSize, so the rendered image agrees with the
            // reported dimension.
            final ImageDimension outputImageDimension = getSize();
            // Example: a 500-unit-wide crop with a target of 1000 pixels gives an xScale of 2.0.
            final double xScale = (double) outputImageDimension.getWidthPixels() / croppedImage.getWidth();
            final double yScale = (double) outputImageDimension.getHeightPixels() / croppedImage.getHeight();

            // Create scale transform without translation to reuse createRendering function
            final RenderContext renderContext = new RenderContext(AffineTransform.getScaleInstance(xScale, yScale));

            // The rendering is wrapped in a null op to give a PlanarImage.
            cachedImage = JAICreator.createNullOp( croppedImage.createRendering(renderContext), null );
        }

        return cachedImage;
    }

    @Override
    public ICutFile getCutFile() {
        if (cachedCutFile != null) {
            return cachedCutFile;
        }

        // Uses the wrapped image's size in mm, because the cut file is measured in mm before
        // cropping.
        final ImageDimension size = super.getSize();
        final ICutFile cutFile = super.getCutFile();

        // This reduces to bottom - top, and the width multiplier below to right - left.
        final double heightMultiplier = 1 - (crop.top + (1 - crop.bottom));
        final double widthMultiplier = 1 - (crop.left + (1 - crop.right));

        // The int casts truncate. Example: 200 mm wide with left 0.1 and right 0.6 gives leftMM 20
        // and cropWidthMM 100.
        final int leftMM = (int) (crop.left * size.getWidthmm());
        final int topMM = (int) (crop.top * size.getHeightmm());
        final int cropWidthMM = (int) (size.getWidthmm() * widthMultiplier);
        final int cropHeightMM = (int) (size.getHeightmm() * heightMultiplier);

        // With no wrapped cut file an empty CutFile is cached, so this never returns null.
        cachedCutFile = cutFile == null ? new CutFile() : cutFile.cropToBox(new Rectangle(leftMM, topMM, cropWidthMM,
                cropHeightMM));


        return cachedCutFile;
    }

    @Override
    public ImageDimension getSize() {
        if (cachedImageDimension != null) {
            return cachedImageDimension;
        }

        final ImageDimension size = super.getSize();

        // Any fraction away from the full range triggers a size recalculation; otherwise the
        // wrapped size is reused as is.
        if (crop.top != 0.0 || crop.left != 0.0 || crop.right != 1.0 || crop.bottom != 1.0) {
            final double heightMultiplier = 1 - (crop.top + (1 - crop.bottom));
            final double widthMultiplier = 1 - (crop.left + (1 - crop.right));

            // The multipliers are the kept fractions, so right 0.75 and left 0.25 keep half the
            // width.
            cachedImageDimension = ImageDimension.calculateCropSize(size, widthMultiplier, heightMultiplier);

        } else {
            cachedImageDimension = size;
        }


        return cachedImageDimension;
    }
}
