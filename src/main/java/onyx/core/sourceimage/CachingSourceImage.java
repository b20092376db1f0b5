package onyx.core.sourceimage;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;

/**
 * Caches the results from another source image for improved performance when
 * retrieving the cutfile and image.
 */
public class CachingSourceImage extends SourceImageDecorator {
    /**
     * Lock used for synchronization
     */
    private final CachingSourceImageLock lock = new CachingSourceImageLock();

    /**
     * Cached planar image.
     */
    private PlanarImage cachedImage;

    /**
     * Cached buffered image.
     */
    private BufferedImage cachedBuffered;

    /**
     * Cached cutfile.
     */
    private ICutFile cachedCutFile;

    /**
     * Cached image dimension.
     */
    private ImageDimension cachedImageDimension;

    /**
     * Creates a new instance of <code>CachingSourceImage</code>.
     * 
     * @param image
     *            Base wrapped image
     */
    public CachingSourceImage(ISourceImage image) {
        // Caches are filled lazily under a single lock. A null result from the wrapped image is
        // not cached and is requested again on the next call.
        super(image);
    }

    /**
     * Creates a new instance of <code>CachingSourceImage</code>.
     * 
     * @param image
     *            Base wrapped image
     * @param prefetch
     *            True if the cache should be fully loaded, false otherwise
     */
    public CachingSourceImage(ISourceImage image, boolean prefetch) {
        // Prefetch loads the buffered image, planar image and size, but not the cut file.
        this(image);

        if (prefetch) {
            // Prefetch all of the image content
            getBufferedImage();
            getPlanarImage();
            getSize();
        }
    }

    /**
     * Creates a new instance of <code>CachingSourceImage</code> using the
     * specified rendering hints.
     * 
     * @param sourceImage
     *            Base source image
     * @param renderingHints
     *            Rendering hints
     */
    public CachingSourceImage(ISourceImage sourceImage, RenderingHints renderingHints) {
        super(sourceImage, renderingHints);
    }

    @Override
    public ICutFile getCutFile() {
        synchronized (lock) {
            if (cachedCutFile != null) {
                return cachedCutFile;
            }

            cachedCutFile = super.getCutFile();
            return cachedCutFile;
        }
    }

    @Override
    public BufferedImage getBufferedImage() {
        synchronized (lock) {
            if (cachedBuffered == null) {
                cachedBuffered = super.getBufferedImage();
            }
        }

        // The field is read after the lock is released. Once it is set it is never reassigned.
        return cachedBuffered;
    }

    @Override
    public PlanarImage getPlanarImage() {
        synchronized (lock) {
            if (cachedImage == null) {
                cachedImage = super.getPlanarImage();
            }

            return cachedImage;
        }
    }

    @Override
    public ImageDimension getSize() {
        synchronized (lock) {
            if (cachedImageDimension == null) {
                cachedImageDimension = super.getSize();
            }

            return cachedImageDimension;
        }
    }

    /**
     * Private lock type of CachingSourceImage, so that no outside code can synchronize on its lock by
     * accident.
     */
    static class CachingSourceImageLock {
    }
}
