package onyx.framework.color.swatch;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.SampleModel;
import java.util.HashMap;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * <code>SwatchImage</code> creates a color swatch image, an image of a number
 * of color patches with a specific formatting.
 */
public class SwatchImage implements ISwatchImage {
    /**
     * Represents the size of the swatch patch.
     */
    private static final Dimension PATCH_SIZE = new Dimension(10, 10);

    /**
     * The buffer size (white space) that will surround each patch.
     */
    private Dimension buffer = new Dimension(0, 0);
    
    /** Keep a reference to the swatch object we are displaying. */
    private final ColorSpaceSwatch swatch;
    
    /**
     * A Map from a patch coordinate (column, visible row) to the patch image.
     */
    private HashMap<Point, PlanarImage> patches;
    
    /**
     * Stores the number of columns of the swatch
     */
    private int numX;
    
    /**
     * Stores the number of rows of the swatch
     */
    private int numY;
    
    /**
     * Creates a <code>SwatchImage</code>.
     * 
     * @param swatch A ColorSpaceSwatch that we wish to make an image from
     */
    public SwatchImage(ColorSpaceSwatch swatch) {        
        this.swatch = swatch;
        
        // Setup each of the patches
        patches = new HashMap<Point, PlanarImage>();
        numX = swatch.getColumnCount(); 
        numY = swatch.rows;
        
        ColorSpace colorSpace = swatch.getColorSpace();
        // One 8-bit size per component, to match the byte values passed to the constant patches.
        int[] sizes = new int[colorSpace.getNumComponents()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = 8;
        }
        // No alpha, opaque, and transfer type 0, which is DataBuffer.TYPE_BYTE, so samples are
        // single bytes.
        ComponentColorModel colorModel = new ComponentColorModel(
                colorSpace, sizes, false, true, Transparency.OPAQUE, 0);
        SampleModel sampleModel =
            colorModel.createCompatibleSampleModel(PATCH_SIZE.width,
                    PATCH_SIZE.height);
        
        // Setup the image layout
        ImageLayout layout = new ImageLayout();
        // The layout only receives a sample model when the color model could supply one.
        if (sampleModel != null) {
            layout.setSampleModel(sampleModel);
        }
        layout.setColorModel(colorModel);
        RenderingHints hints = 
                new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
        
        // y counts only visible rows, so patch keys stay contiguous; a hidden row leaves no gap in
        // the visible row index.
        int y = 0;
        for (int row = 0; row < numY; row++) {
            if (swatch.isRowVisible(row)) {
                for (int x = 0; x < numX; x++) {
                    float[] components = swatch.getColorComponentsAt(x, row,
                            false);
                    Byte[] bytes = new Byte[components.length];
                    for (int i = 0; i < bytes.length; i++) {
                        // Components are scaled from the 0..1 range to 0..255 and truncated; 0.5
                        // gives 127. A value of 1.0 gives 255, which is stored as byte -1 and read
                        // back as 255 by the unsigned 8-bit color model.
                        bytes[i] = (byte) (components[i] * 255);
                    }
                    // Each patch is a small constant image of PATCH_SIZE; it is scaled to the real
                    // patch size only when an image is requested.
                    RenderedOp constantImage = 
                        JAICreator.createConstantOp(PATCH_SIZE.width, 
                                PATCH_SIZE.height, bytes, hints);
                    
                    // Put the constant image
                    patches.put(new Point(x, y), constantImage);
                }
                y++;
            }
        }
    }
    
    /**
     * Creates a <code>SwatchImage</code> with the given buffer around each
     * patch.
     * 
     * @param swatch A ColorSpaceSwatch that we wish to make an image from
     * @param buffer The buffer in millimeters around each patch
     */
    public SwatchImage(ColorSpaceSwatch swatch, Dimension buffer) {
        // The buffer is assigned after the patches are built. Patches do not depend on it; only
        // the placement in getImage does.
        this(swatch);
        this.buffer = buffer;
    }
    
    /**
     * Sets the pixel buffer (white space around each patch).
     * 
     * @param buffer A Dimension the represents the X and Y in millimeters for
     * the swatch buffer.
     */
    public void setPixelBuffer(Dimension buffer) {
        // The buffer is read each time getImage runs, so a change here affects the next generated
        // image.
        this.buffer = buffer;
    }

    /**
     * Gets the swatch image based on the given parameters. See the interface
     * documentation for <code>ISwatchImage</code> for details.
     * 
     * @param resolution The resolution for which the image should be created
     * @param size The patch size that should be used when generating the image
     */
    @Override
    public PlanarImage getImage(Resolution resolution, PatchSize size) {
        // Setup the correct sizing
        int patchPixelWidth = resolution.inches2PixelsX(size.getWidth());
        // Width and height are converted separately because the resolution can differ per axis.
        int patchPixelHeight = resolution.inches2PixelsY(size.getHeight());
        Dimension patchDimension = 
            new Dimension(patchPixelWidth, patchPixelHeight);
        
        // Generate the normal annotations
        LinkedList<Annotation> annotations = new LinkedList<Annotation>();
        
        // Add the label annotations
        annotations.addAll(getLabelAnnotations(resolution, patchDimension));
        
        // Add the patch annotations
        annotations.addAll(getImageAnnotations(resolution, patchDimension));
        
        // Define the layout
        ImageLayout layout = new ImageLayout();        
        ColorSpace colorSpace = swatch.getColorSpace();
        int[] sizes = new int[colorSpace.getNumComponents()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = 8;
        }
        ComponentColorModel colorModel = new ComponentColorModel(colorSpace, 
            sizes, false, true, Transparency.OPAQUE, 0);
        SampleModel sampleModel =
            colorModel.createCompatibleSampleModel(PATCH_SIZE.width,
                    PATCH_SIZE.height);

        layout.setColorModel(colorModel);
        layout.setSampleModel(sampleModel);
        
        RenderingHints hints = 
                new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
        
        // Background is white for RGB color spaces, zero otherwise
        Number[] fillColor = new Number[1];
        // Only an OnxColorSpace that reports RGB gets 255 as the fill; any other color space is
        // filled with 0.
        if (colorSpace instanceof OnxColorSpace && 
                ((OnxColorSpace) colorSpace).isRGB()) {
            fillColor[0] = 255;
        } else {
            fillColor[0] = 0;
        }
        
        // Draw the image based on the annotations
        hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
        // Labels and patches are drawn by a single Annotator operation onto the fill color.
        ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
        pb.setParameter("fillColor", fillColor);
        pb.setParameter("annotations", annotations);        
        return JAI.create("Annotator", pb, hints);
    }
 
    /**
     * Returns the label annotations that need to be part of the image.
     * 
     * @param resolution The resolution for the image.
     * @param patchDimension The dimension that will be used to calculate the 
     * amount of pixels that are needed for the image.
     */
    private LinkedList<Annotation> getLabelAnnotations(Resolution resolution,
            Dimension patchDimension) {
        
        LinkedList<Annotation> labelAnnotations = new LinkedList<Annotation>();
        
        // Get the buffer dimensions
        Dimension bufferDimension = new Dimension(
            resolution.mm2PixelsX(buffer.width), 
            resolution.mm2PixelsY(buffer.height));
        
        // Determine the total dimension
        Dimension totalDimension = new Dimension(
            patchDimension.width + bufferDimension.width,
            patchDimension.height + bufferDimension.height);
        
        // Create the labels (row headers first)
        String[] rowHeaders = swatch.getRowHeaders();
        String[] columnHeaders = swatch.getColumnHeaders();
        
        // Create the annotation for row headers
        Font font = FontUtil.getFont(patchDimension, resolution, 
                FontUtil.getSystemFont(), rowHeaders);
        // Counting starts at 1 so that the first cell row is left free for the column headers.
        // Each header i is placed at i times the cell height. For example, a 30 px patch with a 10
        // px buffer puts header 1 at y 40 and header 2 at y 80.
        for (int i = 1; i <= rowHeaders.length; i++) {
            Rectangle location = new Rectangle(new Point(0, 
                    i * totalDimension.height), patchDimension);
            labelAnnotations.add(TextAnnotation.createTextAnnotation(
                            rowHeaders[i - 1], location, font));            
        }
        
        // Create the annotation for the column headers
        font = FontUtil.getFont(patchDimension, resolution, 
                FontUtil.getSystemFont(), columnHeaders);
        
        // Column headers start at cell column 1, leaving the top-left corner cell empty. Header i
        // sits at x equal to i times the cell width.
        for (int i = 1; i <= columnHeaders.length; i++) {
            Rectangle location = new Rectangle(
                    new Point(i * totalDimension.width, 0), patchDimension);
            labelAnnotations.add(TextAnnotation.createTextAnnotation(
                            columnHeaders[i - 1], location, font));
        }
        
        // Return the Annotation
        return labelAnnotations;
    }
    
    /**
     * Returns the image annotations that need to be part of the image.
     * 
     * @param resolution The resolution for the image.
     * @param patchDimension The dimension that will be used to calculate the 
     * amount of pixels that are needed for the image.
     */
    private LinkedList<Annotation> getImageAnnotations(Resolution resolution,
            Dimension patchDimension) {
        
        LinkedList<Annotation> imageAnnotations = new LinkedList<Annotation>();
        
        // Figure out where to put the image
        int numRows = swatch.getRowCount() + 1;
        int numColumns = swatch.getColumnCount() + 1;
        
        // Get the buffer dimensions
        Dimension bufferDimension = new Dimension(
            resolution.mm2PixelsX(buffer.width), 
            resolution.mm2PixelsY(buffer.height));
        
        // Determine the total dimension
        Dimension totalDimension = new Dimension(
            patchDimension.width + bufferDimension.width,
            patchDimension.height + bufferDimension.height);
        
        // Add the images; index 0 will be the row headers
        for (int y = 1; y < numRows; y++) {
            for (int x = 1; x < numColumns; x++) {
                // This offset is the same as the header offsets, so each patch lines up under its
                // column header and beside its row header. With 40 px cells, patch (0,0) lands at
                // (40,40).
                int locX = x * totalDimension.width;
                int locY = y * totalDimension.height;
                // Grid cell (x, y) shows patch key (x-1, y-1). The 10x10 constant patch is
                // stretched to the patch pixel size.
                RenderedOp image = JAICreator.createScaleOp(
                    patches.get(new Point(x - 1, y - 1)), patchDimension.width,
                    patchDimension.height, null, null);
                imageAnnotations.add(new ImageAnnotation(image, locX,
                        locY));
            }
        }
        return imageAnnotations;
    }
    
    /**
     * Demo that builds a 20-column swatch with labels 5, 10, ... 100 and displays it with a 100 mm
     * buffer around each patch.
     */
    public static void main(String[] args) {
        String[] labels = new String[20];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = Integer.valueOf((int) (i + 1) * 5).toString();
        }
        ColorSpace colorSpace = 
            OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);        
        ColorSpaceSwatch swatch = new ColorSpaceSwatch(colorSpace, 
                labels.length, labels);
        ImageUtil.displayImage(
            new SwatchImage(swatch, new Dimension(100, 100)).getImage(
                new Resolution(300.0, 72.0), PatchSize.SMALL), "Swatch");
        
    }
}
