/*
 * Builds a tiled page image by placing source images at given offsets and then laying annotations
 * over them. The constructor sizes the page, either from an explicit size or from the union of the
 * sources and the annotation placements, and shifts everything by a page offset so the top-left
 * content lands at 0,0. It also caps the tile size and records each annotation under every tile
 * index its placement touches. For each tile, computeRect fills the background, copies in the
 * source rasters, then draws that tile's annotations: Graphics2D annotations and RGB image
 * annotations go into one shared RGB-alpha scratch image that is composited last, and other image
 * annotations are written straight into the tile. printToPage chooses a copy, blend or
 * colour-conversion path from the data type, the alpha and whether the colour space matches the
 * page's.
 */
package onyx.framework.media.jai.opimage;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.OpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFactory;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

import onyx.framework.color.colorspace.CMYColorSpace;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.G2dAnnotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;

/**
 * Composes the source images and a collection of annotations onto a tiled
 * page image.
 */
public class AnnotatorOpImage extends OpImage
{
    /**
     * Colour model of each source, in source order; computeRect passes it to printToPage when
     * copying that source into a tile.
     */
    private final ColorModel[] sourceColorModels;
    /**
     * Each source's rectangle in page coordinates before the page offset is applied: its placement
     * point (or 0,0) with the source's width and height.
     */
    private final Rectangle[] sourcePlacements;
    /**
     * Added to page coordinates so the leftmost and topmost content lands at 0. It is zero when a
     * page size is given; content starting at x=-20 gives an x offset of 20.
     */
    private final Point pageOffset;

    /**
     * Edge length in pixels of the square tiles, capped at 256 by the constructor.
     */
    private final int tileSize;

    /**
     * Maps a tile index (column, row) to the annotations whose shifted placement overlaps that
     * tile. Tiles with no annotation map to null, which computeRect skips.
     */
    private final HashMap<Point,LinkedList<Annotation>> tileMap;

    /**
     * True only when a fill colour was given and at least one of its bytes is nonzero.
     */
    private final boolean doFill;
    /**
     * One byte per band, written to every pixel of a tile before anything else when doFill is set.
     */
    private final byte[] fillColor;
    /**
     * Colour space of the page's colour model, or null when the layout has none. printToPage
     * compares each source's space against it to choose a direct copy or a conversion.
     */
    private final ColorSpace colorspace;

    /**
     * Sources must be RenderedImages. The layout is modified in place and becomes this image's
     * layout. annotations must not be null, and when sourcePlacements is not null it needs one
     * entry per source.
     */
    public AnnotatorOpImage(Vector<?> sources, ImageLayout layout,
                            Number[] fillColorValues,
                            Dimension pageSize,
                            Integer inTileSize, Point[] sourcePlacements,
                            Collection<Annotation> annotations,
                            Map<?,?> hints)
    {
        // The final true asks OpImage to hand computeRect one cobbled Raster per source covering
        // the needed area, instead of separate source tiles.
        super(sources, layout, hints, true);

        sourceColorModels = new ColorModel[sources.size()];
        this.sourcePlacements = new Rectangle[sources.size()];

        // Because its size is zero rather than negative, Rectangle's union keeps the point 0,0
        // inside the result, so the measured source region always includes the origin.
        Rectangle sourceRegion = new Rectangle(0,0,0,0);

        // When no placements are given, every source is taken to sit at 0,0.
        boolean singleSourceZeroOffset = sourcePlacements == null || (sourcePlacements.length == 1 && sourcePlacements[0] == new Point(0,0));

        // Get the union of all sourcePlacements
        for(int i=0; i<sources.size(); i++)
        {
            RenderedImage pri = (RenderedImage)sources.get(i);
            Rectangle srcRect = new Rectangle(0,0,
                                              pri.getWidth(),
                                              pri.getHeight());
            
            // Otherwise the source's top-left becomes its placement point. srcRect.x and srcRect.y
            // are still 0 here, so the subtraction leaves the placement values unchanged.
            if(!singleSourceZeroOffset) {
                srcRect.x = sourcePlacements[i].x-srcRect.x;
                srcRect.y = sourcePlacements[i].y-srcRect.y;
            }

            this.sourcePlacements[i] = srcRect;
            // Grows the region to cover this source. Colour models are kept in the same index
            // order as the sources for later use in computeRect.
            sourceRegion = (Rectangle)sourceRegion.createUnion(srcRect);
            ColorModel cm = pri.getColorModel();
            sourceColorModels[i] = cm;
        }
        
        Dimension imgSize = pageSize;
        Point offset = new Point(0,0);
        // Without a page size, the page spans the source region plus every annotation placement.
        // For example, sources covering x 0..100 and an annotation at x=-20 with width 50 give
        // minX -20 and maxX 100, so the width is 120 and the x offset is 20.
        if(imgSize == null)
        {
            int minX = sourceRegion.x;
            int maxX = sourceRegion.x + sourceRegion.width;
            int minY = sourceRegion.y;
            int maxY = sourceRegion.y + sourceRegion.height;

            int anMinX;
            int anMaxX;
            int anMinY;
            int anMaxY;

            for(Annotation an : annotations)
            {
                anMinX = an.getPlacement().x;
                anMaxX = anMinX+an.getPlacement().width;
                anMinY = an.getPlacement().y;
                anMaxY = anMinY+an.getPlacement().height;

                if(minX > anMinX)
                    minX = anMinX;
                if(maxX < anMaxX)
                    maxX = anMaxX;
                if(minY > anMinY)
                    minY = anMinY;
                if(maxY < anMaxY)
                    maxY = anMaxY;
            }

            imgSize = new Dimension(maxX-minX, maxY-minY);
            // Negating the minimum moves the top-left content to 0,0. When the minimum is already
            // 0 or above, the offset is zero or negative.
            offset = new Point(0-minX, 0-minY);
        }

        // don't equal 0
        if(imgSize.width == 0) imgSize.width = 1;
        if(imgSize.height == 0) imgSize.height = 1;

        this.pageOffset = offset;

        // The page origin is always 0,0, because the content was already shifted by pageOffset.
        layout.setMinX(0);
        layout.setMinY(0);
        layout.setWidth(imgSize.width);
        layout.setHeight(imgSize.height);

        // Unboxing throws NullPointerException if inTileSize is null. Values of 256 and above
        // become 256, and smaller values are kept. A zero tile size makes the divisions just below
        // throw ArithmeticException.
        if(inTileSize >= 256)
            tileSize = 256;
        else
            tileSize = inTileSize;

        layout.setTileWidth(tileSize);
        layout.setTileHeight(tileSize);

        setImageLayout(layout);

        // Ceiling division gives the number of tiles per axis. For example, a width of 600 with
        // tile size 256 leaves a remainder of 88, so the count is 2+1=3.
        int tilesInd_x = imgSize.width % tileSize != 0 ? imgSize.width/tileSize+1 : imgSize.width/tileSize;
        int tilesInd_y = imgSize.height % tileSize != 0 ? imgSize.height/tileSize+1 : imgSize.height/tileSize;

        // Passing null reads the colour model stored in the layout itself; it may be null, and
        // colorspace is then null as well.
        ColorModel cm = layout.getColorModel(null);

        colorspace = cm == null ? null : cm.getColorSpace();

        // handle fillColor
        boolean ndef = false;
        // byteValue keeps only the low 8 bits, so 255 is stored as the byte 0xff. If every byte is
        // zero, doFill stays false and tiles are left with whatever the raster already holds.
        byte[] fc = null;
        if(fillColorValues != null) {
            ndef = true;
            fc = new byte[fillColorValues.length];
            boolean isBlack = true;
            for(int i=0; i<fillColorValues.length; i++) 
            {
                fc[i] = fillColorValues[i].byteValue();
                if(fc[i] != 0) isBlack = false;
            }

            if(isBlack) ndef = false;
        }
        doFill = ndef;
        fillColor = fc;

        // Every tile index in the page is pre-registered with a null list. The lists themselves
        // are created only when an annotation first touches a tile.
        tileMap = new HashMap<Point,LinkedList<Annotation>>();

        for(int j=0; j<tilesInd_y; j++)
        {
            for(int i=0; i<tilesInd_x; i++)
            {
                tileMap.put(new Point(i,j), null);
            }
        }

        // Null annotations are skipped. Each annotation is added once to every tile its rectangle
        // overlaps.
        for(Annotation an : annotations)
        {
            if(an != null)
            {
                // Copies the placement so shifting it into page coordinates does not touch the
                // annotation's own rectangle.
                Rectangle placement = new Rectangle(an.getPlacement());

                placement.x += pageOffset.x;
                placement.y += pageOffset.y;
                int anRmax = placement.x+placement.width;
                int anBmax = placement.y+placement.height;

                // The first tile index comes from integer division and the exclusive last index
                // from a ceiling. For example, x=300 with width 300 and tile size 256 gives
                // tileMinX 1 and tileMaxX ceil(600/256)=3, so tiles 1 and 2.
                int tileMinX = placement.x/tileSize;
                int tileMinY = placement.y/tileSize;
                int tileMaxX = (int)Math.ceil((placement.x+placement.width)/(double)tileSize);
                int tileMaxY = (int)Math.ceil((placement.y+placement.height)/(double)tileSize);

                // Negative positions clamp to the first tile. The upper index is not clamped, so
                // content past the page edge can add keys that computeRect never looks up.
                if(placement.x < 0) tileMinX = 0;
                if(placement.y < 0) tileMinY = 0;
                if(anRmax > imgSize.width) anRmax = imgSize.width;
                if(anBmax > imgSize.height) anBmax = imgSize.height;

                for(int y = tileMinY; y < tileMaxY; y++)
                {
                    for(int x = tileMinX; x < tileMaxX; x++)
                    {
                        Point tile = new Point(x,y);

                        // Point uses value equality for equals and hashCode, so a freshly built
                        // Point finds the entry registered earlier.
                        LinkedList<Annotation> annots = tileMap.get(tile);

                        if(annots == null) {
                            annots = new LinkedList<Annotation>();
                            tileMap.put(tile, annots);
                        }

                        annots.add(an);
                    }
                }
            }
        }
    }

    /**
     * OpImage calls this once per tile with cobbled source rasters. Work happens in a fixed order:
     * fill, sources, annotations, then the scratch image. Because the scratch image is composited
     * last, Graphics2D and RGB image annotations end up over non-RGB image annotations whatever
     * their list order.
     */
    public void computeRect(Raster[] srcRas, WritableRaster tileRas, Rectangle tileBounds)
    {
        // Converts the tile's page bounds to a range of tile indices. A tile at x=256 with width
        // 256 gives min 1 and max ceil(512/256)=2, so only tile 1; the ceiling covers clipped
        // tiles at the right and bottom edges.
        int tileMinX = tileBounds.x/tileSize;
        int tileMinY = tileBounds.y/tileSize;
        int tileMaxX = (int)Math.ceil((tileBounds.x+tileBounds.width)/(double)tileSize);
        int tileMaxY = (int)Math.ceil((tileBounds.y+tileBounds.height)/(double)tileSize);

        // Filling comes first so sources and annotations overwrite it.
        if(doFill && fillColor != null) 
        {
            fillColor(tileRas, tileBounds);
        }

        for(int i=0; i<srcRas.length; i++)
        {
            // Null entries in the source array are skipped.
            if(srcRas[i] != null)
            {
                Rectangle srcBounds = srcRas[i].getBounds();
                
                // The source raster's own bounds, shifted by pageOffset and the source's
                // placement, give where it lands in the tile.
                printToPage(tileRas, mapSourceRect(srcBounds,i),
                            srcRas[i], srcBounds, sourceColorModels[i]);
            }
        }

        // Describes the whole scratch image, whose coordinates start at 0,0, for the final copy
        // back into the tile.
        Rectangle localTileBounds = new Rectangle(0,0,tileBounds.width, tileBounds.height);

        // The scratch image and its Graphics2D are created lazily, at most once per call, and
        // shared by every Graphics2D and RGB image annotation of this tile.
        BufferedImage cachedG2dImage = null;
        ColorModel cachedG2dColorModel = null;
        Graphics2D g = null;

        // One Point is moved to each tile index and reused for every lookup; get does not keep the
        // key.
        Point key = new Point();

        for(int y = tileMinY; y < tileMaxY; y++)
        {
            for(int x = tileMinX; x < tileMaxX; x++)
            {
                key.setLocation(x,y);

                LinkedList<Annotation> annots = tileMap.get(key);

                if(annots == null)
                    continue;

                for(Annotation an : annots)
                {
                    if(an instanceof G2dAnnotation) 
                    {
                        // Creates a scratch image the size of the tile. The translation maps
                        // annotation coordinates to tile-local pixels: with offset 20 and tile x
                        // 256, annotation x 240 lands at 240+20-256=4.
                        if(cachedG2dImage == null || g == null || cachedG2dColorModel == null) 
                        {
                            cachedG2dImage = createG2dBufferedImage(tileBounds.getSize());
                            cachedG2dColorModel = cachedG2dImage.getColorModel();
                            g = (Graphics2D)cachedG2dImage.getGraphics();
                            g.translate(pageOffset.x-tileBounds.x, pageOffset.y-tileBounds.y);
                        }
                        
                        ((G2dAnnotation)an).paint(g);
                    }
                    else if(an instanceof ImageAnnotation)
                    {
                        ImageAnnotation imAn = (ImageAnnotation)an;
                        // Gives the part of the image annotation, in its own coordinates, that
                        // falls within this tile. With offset 0, tile x 256 width 256 and
                        // placement x 200 width 100, the result is x 56 with width 44; it is empty
                        // when there is no overlap.
                        Rectangle anRect = mapDestRect(tileBounds, imAn.getPlacement());
                        
                        if(anRect.width > 0 && anRect.height > 0)
                        {
                            // Shifts that part back to page coordinates: 56+0+200=256, the tile's
                            // left edge in the example above.
                            Rectangle srcRect = mapSourceRect(anRect, imAn.getPlacement());
                            
                            ColorModel cm = imAn.getColorModel();

                            Raster srcRaster = imAn.getRaster(anRect);

                            // When the returned raster has the requested size, its own bounds
                            // become the source rectangle, so its origin does not need to match
                            // anRect's.
                            if(srcRaster.getBounds().getSize().equals(anRect.getSize()))
                                anRect = srcRaster.getBounds();
                            
                            // RGB image annotations are drawn through Graphics2D into the scratch
                            // image. All other colour spaces are written directly into the tile
                            // raster.
                            if(cm.getColorSpace().getType() == ColorSpace.TYPE_RGB)
                            {
                                if(cachedG2dImage == null || g == null || cachedG2dColorModel == null) 
                                {
                                    cachedG2dImage = createG2dBufferedImage(tileBounds.getSize());
                                    cachedG2dColorModel = cachedG2dImage.getColorModel();
                                    g = (Graphics2D)cachedG2dImage.getGraphics();
                                    g.translate(pageOffset.x-tileBounds.x, pageOffset.y-tileBounds.y);
                                }

                                // Combined with the graphics translation, the image origin goes to
                                // its page position minus the tile origin when anRect is
                                // unchanged. In the example, 256-56-0 gives 200 and the total is
                                // 200-256=-56, so image pixel 56 lands at tile pixel 0.
                                AffineTransform affineOut = AffineTransform.getTranslateInstance(srcRect.x-anRect.x-pageOffset.x, srcRect.y-anRect.y-pageOffset.y);
                                g.drawRenderedImage(imAn.getImage(), affineOut);
                            }
                            else
                            {
                                // These are written into the tile now, before the scratch image is
                                // composited over them.
                                printToPage(tileRas, srcRect,
                                            srcRaster, anRect,
                                            cm);
                            }
                        }
                    }
                }
            }
        }

        // Composites the scratch image into the tile: tileBounds is the destination in page
        // coordinates and localTileBounds the scratch source. Scratch pixels nothing painted stay
        // at alpha 0 because new Java arrays are zeroed.
        if(cachedG2dImage != null && cachedG2dColorModel != null)
            printToPage(tileRas, tileBounds, cachedG2dImage.getRaster(), localTileBounds, cachedG2dColorModel);

        // The Graphics2D is released only after its image has been composited.
        if(g != null)
            g.dispose();
    }


    /**
     * Builds a tile-sized image with interleaved byte samples, three colour bands plus a
     * non-premultiplied alpha band, at origin 0,0. It uses RGBColorSpace so printToPage can match
     * it against an RGB page.
     */
    private static BufferedImage createG2dBufferedImage(Dimension size)
    {
        ColorSpace cs = new RGBColorSpace();
        ColorModel cm = new ComponentColorModel(cs, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        WritableRaster wr = RasterFactory.createInterleavedRaster(DataBuffer.TYPE_BYTE, 
                                                                  size.width, size.height,
                                                                  4, new Point(0,0));
        return new BufferedImage(cm, wr, false, null);
    }

    /**
     * Copies or blends srcRect of srcRaster into dstRect of dstRaster. The source colour space
     * must be an OnxColorSpace or of RGB, CMYK or CMY type; the last three are replaced by the
     * matching Onx space, so the comparisons and HSV conversions below work on Onx spaces.
     */
    private void printToPage(WritableRaster dstRaster, Rectangle dstRect,
                             Raster srcRaster, Rectangle srcRect, ColorModel srcCm)                        
    {
        boolean hasAlpha = srcCm.hasAlpha();

        ColorSpace cs = srcCm.getColorSpace();

        if(!(cs instanceof OnxColorSpace))
        {
            switch(cs.getType()) 
            {
            case ColorSpace.TYPE_RGB:
                cs = new RGBColorSpace();
                break;
            case ColorSpace.TYPE_CMYK:
                cs = new CMYKColorSpace();
                break;
            case ColorSpace.TYPE_CMY:
                cs = new CMYColorSpace();
                break;
            default:
                // Any other colour space type stops the whole call with IllegalArgumentException,
                // so the affected tile is not computed.
                throw new IllegalArgumentException("image has an unsupported ColorSpace.  Must convert to OnxColorSpace.");
            }
        }

        // Builds byte-level accessors for both rasters. A RasterAccessor may work on a copy of the
        // pixels, so any path that writes through dstRasAccessor must call copyDataToRaster
        // afterwards, or its changes are lost.
        int copyTag = RasterAccessor.findCompatibleTag(new SampleModel[]{srcRaster.getSampleModel()}, 
                                                       dstRaster.getSampleModel());

        RasterFormatTag srcTag = new RasterFormatTag(srcRaster.getSampleModel(), copyTag);
        RasterAccessor srcRasAccessor = new RasterAccessor(srcRaster, srcRect, srcTag, srcCm);

        RasterFormatTag dstTag = new RasterFormatTag(dstRaster.getSampleModel(), copyTag);
        RasterAccessor dstRasAccessor = new RasterAccessor(dstRaster, dstRect, dstTag, getColorModel());
            
        // Byte data with a matching non-RGB space uses the direct byte loops. A matching RGB space
        // uses the iterator merges, and a different space uses the iterator conversions. Every
        // other data type always uses the iterator paths.
        switch(srcRasAccessor.getDataType()) {
        case DataBuffer.TYPE_BYTE:
            if(hasAlpha)
            {
                // colorspace is null when the layout had no colour model, and this call then
                // throws NullPointerException.
                if(colorspace.equals(cs)) 
                {
                    if(colorspace.getType() == ColorSpace.TYPE_RGB)
                    {
                        mergeToPageAlpha(dstRaster, dstRect, srcRaster, srcRect);
                    }
                    else
                    {
                        mergeToPageAlphaByteLoop(srcRasAccessor, dstRasAccessor);
                        dstRasAccessor.copyDataToRaster();
                    }
                }
                else
                {
                    convertToPageAlpha(dstRaster, dstRect, srcRaster, srcRect, srcCm);
                }
            }
            else
            {
                if(colorspace.equals(cs)) 
                {
                    if(colorspace.getType() == ColorSpace.TYPE_RGB)
                    {
                        mergeToPage(dstRaster, dstRect, srcRaster, srcRect);
                    }
                    else
                    {
                        mergeToPageByteLoop(srcRasAccessor, dstRasAccessor);
                        dstRasAccessor.copyDataToRaster();
                    }
                }
                else
                {
                    convertToPage(dstRaster, dstRect, srcRaster, srcRect, srcCm);
                }
            }
            break;
        default:
            if(hasAlpha)
            {
                if(colorspace.equals(cs)) 
                {
                    mergeToPageAlpha(dstRaster, dstRect, srcRaster, srcRect); 
                }
                else
                {
                    convertToPageAlpha(dstRaster, dstRect, srcRaster, srcRect, srcCm);
                }
            }
            else
            {
                if(colorspace.equals(cs)) 
                {
                    mergeToPage(dstRaster, dstRect, srcRaster, srcRect);
                }
                else
                {
                    convertToPage(dstRaster, dstRect, srcRaster, srcRect, srcCm);
                }
            }
        }
    }

    /**
     * Copies pixels band by band over the overlap of both accessors' widths and heights. All bands
     * are read from the first data array, starting at band 0's offset with consecutive bytes. The
     * band count comes from the destination, so the source must have at least as many bands.
     */
    private static void mergeToPageByteLoop(RasterAccessor srcRasAccessor, RasterAccessor dstRasAccessor)
    {
        int bands = dstRasAccessor.getNumBands();

        int maxWidth = Math.min(srcRasAccessor.getWidth(), dstRasAccessor.getWidth());
        int maxHeight = Math.min(srcRasAccessor.getHeight(), dstRasAccessor.getHeight());

        byte[][] dstData = dstRasAccessor.getByteDataArrays();
        int[] dstOffs = dstRasAccessor.getBandOffsets();
        int dstPixStride = dstRasAccessor.getPixelStride();
        int dstLineStride = dstRasAccessor.getScanlineStride();
        
        byte[][] srcData = srcRasAccessor.getByteDataArrays();
        int[] srcOffs = srcRasAccessor.getBandOffsets();
        int srcPixStride = srcRasAccessor.getPixelStride();
        int srcLineStride = srcRasAccessor.getScanlineStride();

        byte[] dstbits = dstData[0]; // data is interleaved
        byte[] srcbits = srcData[0]; // data is interleaved

        int srcBase = srcOffs[0];
        int dstBase = dstOffs[0];

        // Each row restarts from its base, and bases advance by the scanline stride. Within a row,
        // positions advance by the pixel stride; for a 3-band interleaved raster that stride is 3.
        for(int y=0; y<maxHeight; y++)
        {
            int sR = srcBase;
            int dR = dstBase;
            for(int x=0; x<maxWidth; x++)
            {
                switch(bands) {
                case 3:
                    dstbits[dR] = srcbits[sR];
                    dstbits[dR+1] = srcbits[sR+1];
                    dstbits[dR+2] = srcbits[sR+2];
                    break;
                case 4:
                    dstbits[dR] = srcbits[sR];
                    dstbits[dR+1] = srcbits[sR+1];
                    dstbits[dR+2] = srcbits[sR+2];
                    dstbits[dR+3] = srcbits[sR+3];
                    break;
                case 6:
                    dstbits[dR] = srcbits[sR];
                    dstbits[dR+1] = srcbits[sR+1];
                    dstbits[dR+2] = srcbits[sR+2];
                    dstbits[dR+3] = srcbits[sR+3];
                    dstbits[dR+4] = srcbits[sR+4];
                    dstbits[dR+5] = srcbits[sR+5];
                    break;
                case 7:
                    dstbits[dR] = srcbits[sR];
                    dstbits[dR+1] = srcbits[sR+1];
                    dstbits[dR+2] = srcbits[sR+2];
                    dstbits[dR+3] = srcbits[sR+3];
                    dstbits[dR+4] = srcbits[sR+4];
                    dstbits[dR+5] = srcbits[sR+5];
                    dstbits[dR+6] = srcbits[sR+6];
                    break;
                default:
                    for(int b=0; b<bands; b++) {
                        dstbits[dR+b] = srcbits[sR+b];
                    }
                    break;
                }
                sR+=srcPixStride;
                dR+=dstPixStride;
            }
            srcBase+=srcLineStride;
            dstBase+=dstLineStride;
        }
    }

    /**
     * Reads alpha from the source's last band. Alpha 0 leaves the destination untouched, 255
     * copies the source, and anything between blends dst*(1-a)+src*a per band. The band count
     * comes from the destination, so when it equals the source's count, the alpha band is written
     * like the others.
     */
    private static void mergeToPageAlphaByteLoop(RasterAccessor srcRasAccessor, RasterAccessor dstRasAccessor)
    {
        int srcBands = srcRasAccessor.getNumBands();
        int bands = dstRasAccessor.getNumBands();

        int maxWidth = Math.min(srcRasAccessor.getWidth(), dstRasAccessor.getWidth());
        int maxHeight = Math.min(srcRasAccessor.getHeight(), dstRasAccessor.getHeight());

        byte[][] dstData = dstRasAccessor.getByteDataArrays();
        int[] dstOffs = dstRasAccessor.getBandOffsets();
        int dstPixStride = dstRasAccessor.getPixelStride();
        int dstLineStride = dstRasAccessor.getScanlineStride();
        
        byte[][] srcData = srcRasAccessor.getByteDataArrays();
        int[] srcOffs = srcRasAccessor.getBandOffsets();
        int srcPixStride = srcRasAccessor.getPixelStride();
        int srcLineStride = srcRasAccessor.getScanlineStride();

        byte[] dstbits = dstData[0]; // data is interleaved
        byte[] srcbits = srcData[0]; // data is interleaved

        int srcBase = srcOffs[0];
        int dstBase = dstOffs[0];

        for(int y=0; y<maxHeight; y++)
        {
            int sR = srcBase;
            int dR = dstBase;
            for(int x=0; x<maxWidth; x++)
            {
                // Masking with 0xff reads the signed byte as 0..255, so the byte -1 gives alpha 1.
                float alpha = (srcbits[sR+srcBands-1]&0xff)/255f;
                float na = (1-alpha);

                if(alpha != 0)
                {
                    if(alpha == 1) 
                    {
                        switch(bands) {
                        case 3:
                            dstbits[dR] = srcbits[sR];
                            dstbits[dR+1] = srcbits[sR+1];
                            dstbits[dR+2] = srcbits[sR+2];
                            break;
                        case 4:
                            dstbits[dR] = srcbits[sR];
                            dstbits[dR+1] = srcbits[sR+1];
                            dstbits[dR+2] = srcbits[sR+2];
                            dstbits[dR+3] = srcbits[sR+3];
                            break;
                        case 6:
                            dstbits[dR] = srcbits[sR];
                            dstbits[dR+1] = srcbits[sR+1];
                            dstbits[dR+2] = srcbits[sR+2];
                            dstbits[dR+3] = srcbits[sR+3];
                            dstbits[dR+4] = srcbits[sR+4];
                            dstbits[dR+5] = srcbits[sR+5];
                            break;
                        case 7:
                            dstbits[dR] = srcbits[sR];
                            dstbits[dR+1] = srcbits[sR+1];
                            dstbits[dR+2] = srcbits[sR+2];
                            dstbits[dR+3] = srcbits[sR+3];
                            dstbits[dR+4] = srcbits[sR+4];
                            dstbits[dR+5] = srcbits[sR+5];
                            dstbits[dR+6] = srcbits[sR+6];
                            break;
                        default:
                            for(int b=0; b<bands; b++) {
                                dstbits[dR+b] = srcbits[sR+b];
                            }
                            break;
                        }
                    }
                    else
                    {
                        switch(bands) {
                        case 3:
                            // The float result is truncated by the byte cast. For example, dst
                            // 200, src 100 and alpha 128/255 (about 0.502) give roughly
                            // 99.6+50.2=149.8, which is stored as 149.
                            dstbits[dR] = (byte)(((dstbits[dR]&0xff)*na) + ((srcbits[sR]&0xff) *alpha));
                            dstbits[dR+1] = (byte)(((dstbits[dR+1]&0xff)*na) + ((srcbits[sR+1]&0xff) *alpha));
                            dstbits[dR+2] = (byte)(((dstbits[dR+2]&0xff)*na) + ((srcbits[sR+2]&0xff) *alpha));
                            break;
                        case 4:
                            dstbits[dR] = (byte)(((dstbits[dR]&0xff)*na) + ((srcbits[sR]&0xff) *alpha));
                            dstbits[dR+1] = (byte)(((dstbits[dR+1]&0xff)*na) + ((srcbits[sR+1]&0xff) *alpha));
                            dstbits[dR+2] = (byte)(((dstbits[dR+2]&0xff)*na) + ((srcbits[sR+2]&0xff) *alpha));
                            dstbits[dR+3] = (byte)(((dstbits[dR+3]&0xff)*na) + ((srcbits[sR+3]&0xff) *alpha));
                            break;
                        case 6:
                            dstbits[dR] = (byte)(((dstbits[dR]&0xff)*na) + ((srcbits[sR]&0xff) *alpha));
                            dstbits[dR+1] = (byte)(((dstbits[dR+1]&0xff)*na) + ((srcbits[sR+1]&0xff) *alpha));
                            dstbits[dR+2] = (byte)(((dstbits[dR+2]&0xff)*na) + ((srcbits[sR+2]&0xff) *alpha));
                            dstbits[dR+3] = (byte)(((dstbits[dR+3]&0xff)*na) + ((srcbits[sR+3]&0xff) *alpha));
                            dstbits[dR+4] = (byte)(((dstbits[dR+4]&0xff)*na) + ((srcbits[sR+4]&0xff) *alpha));
                            dstbits[dR+5] = (byte)(((dstbits[dR+5]&0xff)*na) + ((srcbits[sR+5]&0xff) *alpha));
                            break;
                        case 7:
                            dstbits[dR] = (byte)(((dstbits[dR]&0xff)*na) + ((srcbits[sR]&0xff) *alpha));
                            dstbits[dR+1] = (byte)(((dstbits[dR+1]&0xff)*na) + ((srcbits[sR+1]&0xff) *alpha));
                            dstbits[dR+2] = (byte)(((dstbits[dR+2]&0xff)*na) + ((srcbits[sR+2]&0xff) *alpha));
                            dstbits[dR+3] = (byte)(((dstbits[dR+3]&0xff)*na) + ((srcbits[sR+3]&0xff) *alpha));
                            dstbits[dR+4] = (byte)(((dstbits[dR+4]&0xff)*na) + ((srcbits[sR+4]&0xff) *alpha));
                            dstbits[dR+5] = (byte)(((dstbits[dR+5]&0xff)*na) + ((srcbits[sR+5]&0xff) *alpha));
                            dstbits[dR+6] = (byte)(((dstbits[dR+6]&0xff)*na) + ((srcbits[sR+6]&0xff) *alpha));
                            break;
                        default:
                            for(int b=0; b<bands; b++) {
                                dstbits[dR+b] = (byte)(((dstbits[dR+b]&0xff)*na) + ((srcbits[sR+b]&0xff) *alpha));
                            }
                            break;
                        }
                    }
                }
                sR+=srcPixStride;
                dR+=dstPixStride;
            }
            srcBase+=srcLineStride;
            dstBase+=dstLineStride;
        }
    }

    /**
     * Walks the overlap of both accessors row by row, like the copy loops. For each pixel it
     * writes the page-space result of fromHSV(toHSV(pixel)) into the destination bands, truncating
     * each float with a byte cast. Both colour spaces must be OnxColorSpace, or the casts throw
     * ClassCastException.
     */
    private void convertToPageByteLoop(RasterAccessor srcRasAccessor, RasterAccessor dstRasAccessor, ColorSpace srcCs)
    {
        int srcBands = srcRasAccessor.getNumBands();
        int bands = dstRasAccessor.getNumBands();

        int maxWidth = Math.min(srcRasAccessor.getWidth(), dstRasAccessor.getWidth());
        int maxHeight = Math.min(srcRasAccessor.getHeight(), dstRasAccessor.getHeight());

        byte[][] dstData = dstRasAccessor.getByteDataArrays();
        int[] dstOffs = dstRasAccessor.getBandOffsets();
        int dstPixStride = dstRasAccessor.getPixelStride();
        int dstLineStride = dstRasAccessor.getScanlineStride();
        
        byte[][] srcData = srcRasAccessor.getByteDataArrays();
        int[] srcOffs = srcRasAccessor.getBandOffsets();
        int srcPixStride = srcRasAccessor.getPixelStride();
        int srcLineStride = srcRasAccessor.getScanlineStride();

        byte[] dstbits = dstData[0]; // data is interleaved
        byte[] srcbits = srcData[0]; // data is interleaved

        int srcBase = srcOffs[0];
        int dstBase = dstOffs[0];

        float[] pixel = new float[srcBands];

        for(int y=0; y<maxHeight; y++)
        {
            int sR = srcBase;
            int dR = dstBase;
            for(int x=0; x<maxWidth; x++)
            {
                extractPixel(srcbits, sR, srcBands-1, pixel);
                float[] dstPixel = ((OnxColorSpace)colorspace).fromHSV(((OnxColorSpace)srcCs).toHSV(pixel));

                for(int b=0; b<bands; b++) {
                    dstbits[dR+b] = (byte)dstPixel[b];
                }

                sR+=srcPixStride;
                dR+=dstPixStride;
            }
            srcBase+=srcLineStride;
            dstBase+=dstLineStride;
        }
    }

    /**
     * For each pixel, reads the colour bands without the trailing alpha and converts them from
     * srcCs to the page space through HSV. Each destination band is then blended with the result
     * by the source alpha. Alpha 0 leaves the destination byte value unchanged, and alpha 1 writes
     * the converted value.
     */
    private void convertToPageAlphaByteLoop(RasterAccessor srcRasAccessor, RasterAccessor dstRasAccessor, ColorSpace srcCs)
    {
        int srcBands = srcRasAccessor.getNumBands();
        int bands = dstRasAccessor.getNumBands();

        int maxWidth = Math.min(srcRasAccessor.getWidth(), dstRasAccessor.getWidth());
        int maxHeight = Math.min(srcRasAccessor.getHeight(), dstRasAccessor.getHeight());

        byte[][] dstData = dstRasAccessor.getByteDataArrays();
        int[] dstOffs = dstRasAccessor.getBandOffsets();
        int dstPixStride = dstRasAccessor.getPixelStride();
        int dstLineStride = dstRasAccessor.getScanlineStride();
        
        byte[][] srcData = srcRasAccessor.getByteDataArrays();
        int[] srcOffs = srcRasAccessor.getBandOffsets();
        int srcPixStride = srcRasAccessor.getPixelStride();
        int srcLineStride = srcRasAccessor.getScanlineStride();

        byte[] dstbits = dstData[0]; // data is interleaved
        byte[] srcbits = srcData[0]; // data is interleaved

        int srcBase = srcOffs[0];
        int dstBase = dstOffs[0];

        float[] pixel = new float[srcBands-1];

        for(int y=0; y<maxHeight; y++)
        {
            int sR = srcBase;
            int dR = dstBase;
            for(int x=0; x<maxWidth; x++)
            {
                float alpha = (srcbits[sR+srcBands-1]&0xff)/255f;
                float na = (1-alpha);

                // The returned array is kept, because extractPixel replaces the buffer whenever
                // its length differs from the band count.
                pixel = extractPixel(srcbits, sR, srcBands-1, pixel);
                float[] dstPixel = ((OnxColorSpace)colorspace).fromHSV(((OnxColorSpace)srcCs).toHSV(pixel));

                for(int b=0; b<bands; b++) {
                    dstbits[dR+b] = (byte)(((dstbits[dR+b]&0xff)*na) +  (dstPixel[b] * alpha));
                }

                sR+=srcPixStride;
                dR+=dstPixStride;
            }
            srcBase+=srcLineStride;
            dstBase+=dstLineStride;
        }
    }

    /**
     * Walks the source and destination rectangles in step, stopping a row or the whole walk as
     * soon as either iterator runs out. Each whole source pixel is converted from the source
     * colour space to the page's through HSV and written to the destination.
     */
    private void convertToPage(WritableRaster dstRaster, Rectangle dstRect,
                     Raster srcRaster, Rectangle srcRect, ColorModel srcCm)
    {
        RectIter srcItr = RectIterFactory.create(srcRaster, srcRect);
        WritableRectIter dstItr = RectIterFactory.createWritable(dstRaster, dstRect);

        ColorSpace cs = srcCm.getColorSpace();
        
        float[] pixel = new float[srcRaster.getNumBands()];
        
        srcItr.startLines();
        dstItr.startLines();
        // An empty rectangle on either side means there is nothing to write.
        if(srcItr.finishedLines() || dstItr.finishedLines())
            return;

        do 
        {
            srcItr.startPixels();
            dstItr.startPixels();
            if(!dstItr.finishedPixels() && !srcItr.finishedPixels())
            {
                do 
                {
                    srcItr.getPixel(pixel);
                    dstItr.setPixel(((OnxColorSpace)colorspace).fromHSV(((OnxColorSpace)cs).toHSV(pixel)));
                } 
                while(!srcItr.nextPixelDone() && !dstItr.nextPixelDone());
            }
        } 
        while(!srcItr.nextLineDone() && !dstItr.nextLineDone());
    }

    /**
     * Like convertToPage, but uses the source's last band divided by 255 as alpha, so sample
     * values are taken to be on a 0..255 scale. The whole pixel, alpha included, is passed to
     * toHSV, and partial alpha is blended through blendTransparentColor.
     */
    private void convertToPageAlpha(WritableRaster dstRaster, Rectangle dstRect,
                          Raster srcRaster, Rectangle srcRect, ColorModel srcCm)
    {
        RectIter srcItr = RectIterFactory.create(srcRaster, srcRect);
        WritableRectIter dstItr = RectIterFactory.createWritable(dstRaster, dstRect);

        ColorSpace cs = srcCm.getColorSpace();

        int srcBands = srcRaster.getNumBands();
        int bands = dstRaster.getNumBands();

        float[] rgba = new float[srcBands];

        float[] drgba = new float[bands];

        srcItr.startLines();
        dstItr.startLines();
        if(srcItr.finishedLines() || dstItr.finishedLines())
            return;

        do 
        {
            srcItr.startPixels();
            dstItr.startPixels();
            if(!dstItr.finishedPixels() && !srcItr.finishedPixels())
            {
                do 
                {
                    srcItr.getPixel(rgba);
                    float alpha = (rgba[srcBands-1]/255f);
                    // continue in a do-while jumps to the loop condition, so both iterators still
                    // advance past a fully transparent pixel.
                    if(alpha == 0)
                        continue;

                    float[] opixel =  ((OnxColorSpace)colorspace).fromHSV(((OnxColorSpace)cs).toHSV(rgba));

                    // An opaque pixel replaces the destination outright. Otherwise the destination
                    // is read, blended and written back.
                    if(alpha == 1)
                        dstItr.setPixel(opixel);
                    else
                    {
                        dstItr.getPixel(drgba);
                            
                        blendTransparentColor(opixel, alpha, drgba);

                        dstItr.setPixel(drgba);
                    }
                } 
                while(!srcItr.nextPixelDone() && !dstItr.nextPixelDone());
            }
        } 
        while(!srcItr.nextLineDone() && !dstItr.nextLineDone());
    }

    /**
     * Same iteration as convertToPageAlpha without a colour conversion. An opaque source pixel is
     * written as is, including its alpha band, and a partly transparent one is blended into the
     * current destination pixel.
     */
    private static void mergeToPageAlpha(WritableRaster dstRaster, Rectangle dstRect,
                                 Raster srcRaster, Rectangle srcRect)
    {
        RectIter srcItr = RectIterFactory.create(srcRaster, srcRect);
        WritableRectIter dstItr = RectIterFactory.createWritable(dstRaster, dstRect);

        int srcBands = srcRaster.getNumBands();
        int bands = dstRaster.getNumBands();

        float[] rgba = new float[srcBands];

        float[] drgba = new float[bands];

        srcItr.startLines();
        dstItr.startLines();
        if(srcItr.finishedLines() || dstItr.finishedLines())
            return;

        do 
        {
            srcItr.startPixels();
            dstItr.startPixels();
            if(!dstItr.finishedPixels() && !srcItr.finishedPixels())
            {
                do 
                {
                    srcItr.getPixel(rgba);
                    float alpha = (rgba[srcBands-1]/255f);
                    if(alpha == 0)
                        continue;

                    if(alpha == 1)
                        dstItr.setPixel(rgba);
                    else
                    {
                        dstItr.getPixel(drgba);
                            
                        blendTransparentColor(rgba, alpha, drgba);

                        dstItr.setPixel(drgba);
                    }
                } 
                while(!srcItr.nextPixelDone() && !dstItr.nextPixelDone());
            }
        } 
        while(!srcItr.nextLineDone() && !dstItr.nextLineDone());
    }

    /**
     * Copies pixels one for one over the common part of the two rectangles, with no alpha or
     * colour handling.
     */
    private static void mergeToPage(WritableRaster dstRaster, Rectangle dstRect,
                                    Raster srcRaster, Rectangle srcRect)
    {
        RectIter srcItr = RectIterFactory.create(srcRaster, srcRect);
        WritableRectIter dstItr = RectIterFactory.createWritable(dstRaster, dstRect);

        float[] pixel = new float[srcRaster.getNumBands()];
        
        srcItr.startLines();
        dstItr.startLines();
        if(srcItr.finishedLines() || dstItr.finishedLines())
            return;

        do 
        {
            srcItr.startPixels();
            dstItr.startPixels();
            if(!dstItr.finishedPixels() && !srcItr.finishedPixels())
            {
                do 
                {
                    srcItr.getPixel(pixel);
                    dstItr.setPixel(pixel);
                } 
                while(!srcItr.nextPixelDone() && !dstItr.nextPixelDone());
            }
        } 
        while(!srcItr.nextLineDone() && !dstItr.nextLineDone());
    }

    /**
     * Blends in place: every destination band becomes dst*(1-alpha)+in*alpha. For example, dst
     * 200, in 100 and alpha 0.25 give 175. inColor needs at least dst.length entries.
     */
    private static void blendTransparentColor(float[] inColor, float alpha, float[] dst) 
    {
        switch(dst.length) {
        case 3:
            float dalpha = 1-alpha;
            dst[0] = (dst[0]*dalpha) + (inColor[0]*alpha);
            dst[1] = (dst[1]*dalpha) + (inColor[1]*alpha);
            dst[2] = (dst[2]*dalpha) + (inColor[2]*alpha);
            break;
        case 4:
            dalpha = 1-alpha;
            dst[0] = (dst[0]*dalpha) + (inColor[0]*alpha);
            dst[1] = (dst[1]*dalpha) + (inColor[1]*alpha);
            dst[2] = (dst[2]*dalpha) + (inColor[2]*alpha);
            dst[3] = (dst[3]*dalpha) + (inColor[3]*alpha);
            break;
        case 6:
            dalpha = 1-alpha;
            dst[0] = (dst[0]*dalpha) + (inColor[0]*alpha);
            dst[1] = (dst[1]*dalpha) + (inColor[1]*alpha);
            dst[2] = (dst[2]*dalpha) + (inColor[2]*alpha);
            dst[3] = (dst[3]*dalpha) + (inColor[3]*alpha);
            dst[4] = (dst[4]*dalpha) + (inColor[4]*alpha);
            dst[5] = (dst[5]*dalpha) + (inColor[5]*alpha);
            break;
        case 7:
            dalpha = 1-alpha;
            dst[0] = (dst[0]*dalpha) + (inColor[0]*alpha);
            dst[1] = (dst[1]*dalpha) + (inColor[1]*alpha);
            dst[2] = (dst[2]*dalpha) + (inColor[2]*alpha);
            dst[3] = (dst[3]*dalpha) + (inColor[3]*alpha);
            dst[4] = (dst[4]*dalpha) + (inColor[4]*alpha);
            dst[5] = (dst[5]*dalpha) + (inColor[5]*alpha);
            dst[6] = (dst[6]*dalpha) + (inColor[6]*alpha);
            break;
        default:
            for(int b=0; b<dst.length; b++) {
                dst[b] = (dst[b]*(1-alpha)) + (inColor[b]*alpha);
            }
            break;
        }
    }

    /**
     * Adds pageOffset and the source's placement to the rectangle and subtracts the source image's
     * origin. computeRect uses it to find where a source raster lands in the tile; with source
     * origin 0, placement x 50 and offset 20, x grows by 70.
     */
    public Rectangle mapSourceRect(Rectangle destRect, int sourceIndex) {
        // Validate the non-rectangle parameter.
        if(destRect == null)
            throw new IllegalArgumentException("sourceRect is null");
        
        // Validate the sourceIndex.
        if(sourceIndex < 0 || sourceIndex >= getNumSources())
            throw new
                    IllegalArgumentException("sourceIndex does not exist");

        Rectangle bounds = getSourceImage(sourceIndex).getBounds();
        Rectangle sourceRect = new Rectangle(destRect);
        sourceRect.x+=pageOffset.x+sourcePlacements[sourceIndex].x;
        sourceRect.y+=pageOffset.y+sourcePlacements[sourceIndex].y;

        sourceRect.x-=bounds.x;
        sourceRect.y-=bounds.y;

        return sourceRect;
    }  
   
    /**
     * Adds pageOffset and the image placement without clipping. For example, 56 with offset 0 and
     * placement 200 becomes 256. A null destRect makes the Rectangle copy throw
     * NullPointerException.
     */
    public Rectangle mapSourceRect(Rectangle destRect, Rectangle imagePlacement) {
        // Validate the non-rectangle parameter.
        if(imagePlacement == null)
            throw new IllegalArgumentException("imagePlacement is null");
        
        Rectangle sourceRect = new Rectangle(destRect);
        sourceRect.x += pageOffset.x+imagePlacement.x;
        sourceRect.y += pageOffset.y+imagePlacement.y;

        return sourceRect;
    } 
 
     /**
      * Reverses the index-based mapSourceRect, subtracting offset and placement and adding back
      * the source origin. It then clips the result to the source image's bounds.
      */
     public Rectangle mapDestRect(Rectangle sourceRect,
                                    int sourceIndex) {
         // Validate the non-rectangle parameter.
        if(sourceRect == null)
            throw new IllegalArgumentException("destRect is null");
        
        // Validate the sourceIndex.
        if(sourceIndex < 0 || sourceIndex >= getNumSources()) {
             throw new
                    IllegalArgumentException("sourceIndex does not exist");
         }

        Rectangle bounds = getSourceImage(sourceIndex).getBounds();
        Rectangle destRect = new Rectangle(sourceRect);
        destRect.x -= pageOffset.x+sourcePlacements[sourceIndex].x;
        destRect.y -= pageOffset.y+sourcePlacements[sourceIndex].y;
        destRect.x += bounds.x;
        destRect.y += bounds.y;

        return destRect.intersection(bounds);
     }

    /**
     * Subtracts pageOffset and the placement, then clips to 0,0 through the annotation's width and
     * height. Rectangles that are disjoint or only touch yield an empty 0x0 rectangle, which
     * computeRect's size check rejects.
     */
    public Rectangle mapDestRect(Rectangle sourceRect, Rectangle imagePlacement) {
        // Validate the non-rectangle parameter.
        if(sourceRect == null)
            throw new IllegalArgumentException("destRect is null");
        
        if(imagePlacement == null)
            throw new IllegalArgumentException("imagePlacement is null");

        Rectangle bounds = new Rectangle(0,0,imagePlacement.width, imagePlacement.height);
        Rectangle destRect = new Rectangle(sourceRect);
        destRect.x -= pageOffset.x+imagePlacement.x;
        destRect.y -= pageOffset.y+imagePlacement.y;

        Rectangle destIntersection;
        if(destRect.intersects(bounds))
            destIntersection = destRect.intersection(bounds);
        else
            destIntersection = new Rectangle();

        return destIntersection;
     }

    /**
     * Fills destRect of the tile with fillColor. Only byte data is handled; every other data type
     * throws RuntimeException.
     */
    private void fillColor(WritableRaster dstRaster,
                               Rectangle destRect)
    {        
        int copyTag = RasterAccessor.findCompatibleTag(new SampleModel[]{dstRaster.getSampleModel()}, 
                                                       dstRaster.getSampleModel());
        
        RasterFormatTag dstTag = new RasterFormatTag(dstRaster.getSampleModel(), copyTag);
        RasterAccessor dst =
            new RasterAccessor(dstRaster, destRect, dstTag, getColorModel());

        switch (dst.getDataType()) {
        case DataBuffer.TYPE_BYTE:
            fillColorByteLoop(dst);
            break;
        default:
            String className = this.getClass().getName();
            throw new
                    RuntimeException(className + " does not implement computeRect for short/float/double data");
        }
    }
    
    /**
     * Writes fillColor[b] into band b of every pixel, with bands taken as consecutive bytes of the
     * first data array. fillColor needs at least as many entries as the raster has bands, or the
     * write throws ArrayIndexOutOfBoundsException.
     */
    private void fillColorByteLoop(RasterAccessor dst) {
        int dstWidth = dst.getWidth();
        int dstHeight = dst.getHeight();
        int dstBands = dst.getNumBands();

        byte dstData[][] = dst.getByteDataArrays();
        int dstOffsets[] = dst.getBandOffsets();
        int dstPixelStride = dst.getPixelStride();
        int dstScanlineStride = dst.getScanlineStride();

        byte dstbits[] = dstData[0]; // data interleaved

        int dstBase = dstOffsets[0];

        for(int y=0; y<dstHeight; y++)
        {
            int dR = dstBase;
            for(int x=0; x<dstWidth; x++)
            {
                switch(dstBands) {
                case 3:
                    dstbits[dR] = fillColor[0];
                    dstbits[dR+1] = fillColor[1];
                    dstbits[dR+2] = fillColor[2];
                    break;
                case 4:
                    dstbits[dR] = fillColor[0];
                    dstbits[dR+1] = fillColor[1];
                    dstbits[dR+2] = fillColor[2];
                    dstbits[dR+3] = fillColor[3];
                    break;
                case 6:
                    dstbits[dR] = fillColor[0];
                    dstbits[dR+1] = fillColor[1];
                    dstbits[dR+2] = fillColor[2];
                    dstbits[dR+3] = fillColor[3];
                    dstbits[dR+4] = fillColor[4];
                    dstbits[dR+5] = fillColor[5];
                    break;
                case 7:
                    dstbits[dR] = fillColor[0];
                    dstbits[dR+1] = fillColor[1];
                    dstbits[dR+2] = fillColor[2];
                    dstbits[dR+3] = fillColor[3];
                    dstbits[dR+4] = fillColor[4];
                    dstbits[dR+5] = fillColor[5];
                    dstbits[dR+6] = fillColor[6];
                    break;
                default:
                    for(int b=0; b<dstBands; b++) {
                        dstbits[dR+b] = fillColor[b];
                    }
                    break;
                }
                dR+=dstPixelStride;
            }
            dstBase+=dstScanlineStride;
        }
    }

    /**
     * Copies bands consecutive bytes starting at srcPos into a float array. The given array is
     * reused only when its length equals bands; otherwise a new one is allocated, so callers must
     * use the returned array.
     */
    private static float[] extractPixel(byte[] srcData, int srcPos, int bands, float[] pixel)
    {
        if(pixel == null || pixel.length != bands)
            pixel = new float[bands];

        switch (bands) {
        case 3:
            pixel[0] = srcData[srcPos];
            pixel[1] = srcData[srcPos+1];
            pixel[2] = srcData[srcPos+2];
            break;
        case 4:
            pixel[0] = srcData[srcPos];
            pixel[1] = srcData[srcPos+1];
            pixel[2] = srcData[srcPos+2];
            pixel[3] = srcData[srcPos+3];
            break;
        case 6:
            pixel[0] = srcData[srcPos];
            pixel[1] = srcData[srcPos+1];
            pixel[2] = srcData[srcPos+2];
            pixel[3] = srcData[srcPos+3];
            pixel[4] = srcData[srcPos+4];
            pixel[5] = srcData[srcPos+5];
            break;
        case 7:
            pixel[0] = srcData[srcPos];
            pixel[1] = srcData[srcPos+1];
            pixel[2] = srcData[srcPos+2];
            pixel[3] = srcData[srcPos+3];
            pixel[4] = srcData[srcPos+4];
            pixel[5] = srcData[srcPos+5];
            pixel[6] = srcData[srcPos+6];
            break;
        default:
            for (int t = 0; t < bands; t++) 
            {
                pixel[t] = srcData[srcPos+t];
            }
        }

        return pixel;
    }
}
