package onyx.core.util;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.cache.Cache;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.printer.IMode;

public class ImageCacheManager {
    private static final int DEFAULT_SIZE;
    static final long MAX_FILE_SIZE;
    private static final ImageCacheManager$ThumbnailType DEFAULT_TYPE = ImageCacheManager$ThumbnailType.PNG;
    static IMode mode;

    private Cache cache;
    private File cacheDirectory;
    private ImageCacheManager$ThumbnailType type;
    private int cacheSize;
    boolean useMaximumSize;
    static RenderingHints hints;
    
    static {
        // A missing, unparsable, zero or negative setting falls back to 500 entries.
        int size = DefaultParser.parseIntDefault(OnyxApp.getProperty("thumbnailmanager_cache_size", "500"), 500);
        if (size <= 0) {
            size = 500;
        }
        DEFAULT_SIZE = size;
        
        ErrorLog.getInstance().logConfig("ThumbnailManager setting cache size to " + size);
        
        // The default 52428800 bytes is 50 MB; non-positive values fall back to it.
        long maxFileSize = DefaultParser.parseLongDefault(OnyxApp.getProperty("thumbnailmanager_max_file_size", "52428800"), 52428800L);
        if (maxFileSize <= 0) {
            maxFileSize = 52428800L;
        }
        MAX_FILE_SIZE = maxFileSize;
        
        // Integer division, so the logged value rounds down, e.g. 52428800 / 1048576 = 50.
        long maxFileSizeMB = maxFileSize / (1024 * 1024);
        ErrorLog.getInstance().logConfig("ThumbnailManager setting maximum file size to " + maxFileSizeMB + "MB");
        
        hints = CacheManager.getCacheHint("DEFAULT_CACHE");
    }
    
    public ImageCacheManager () {
        this (DEFAULT_TYPE, null, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (ImageCacheManager$ThumbnailType type) {
        this (type, null, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (File cacheDirectory) {
        this (DEFAULT_TYPE, cacheDirectory, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (ImageCacheManager$ThumbnailType type, int cacheSize) {
        this (type, null, cacheSize);
    }
    
    public ImageCacheManager (ImageCacheManager$ThumbnailType type, File cacheDirectory) {
        this (type, cacheDirectory, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (File cacheDirectory, int cacheSize) {
        this (DEFAULT_TYPE, cacheDirectory, cacheSize);
    }
    
    /**
     * The constructor that every other one delegates to. A null type or a cache size of zero or
     * less is rejected before anything touches the disk.
     */
    public ImageCacheManager (ImageCacheManager$ThumbnailType type, File cacheDirectory, int cacheSize) {
        if (type == null) throw new IllegalArgumentException ("A ThumbnailType must be supplied.");
        if (cacheSize <= 0) throw new IllegalArgumentException ("Cache size must be greater than zero.");
        
        this.type          = type;
        this.cacheSize     = cacheSize;
        // A null directory becomes "ThumbCache" under the settings directory.
        this.cacheDirectory= validateDirectory(cacheDirectory);
        this.useMaximumSize= false;

        try {
            Properties props = new Properties();
            props.setProperty("cache-dir", this.cacheDirectory.getAbsolutePath());
             
            this.cache = new Cache (type.getCacheDescription(), props, cacheSize);
        } catch (PersistenceException e) {
            // The failure is logged and then rethrown, so the caller never gets an instance
            // without a cache.
            ErrorLog.getInstance().logError("Thumbnail cache could not be initialized.");

            this.cache = null;
            throw e;
        }
    }
    
    public static void setMode (IMode imode) {
        mode = imode;
    }
    
    public void useMaximumSize (boolean use) {
        this.useMaximumSize = use;
    }
    
    /**
     * Creates only the last path element; if the parent is missing, mkdir fails quietly and the
     * returned File still names a directory that does not exist.
     */
    private File validateDirectory (File dir) {
        if (dir == null) {
            dir = new File (OnyxApp.getProperty("settings_dir") + File.separator + "ThumbCache" + File.separator);
        }
        
        if (!dir.exists()) {
            dir.mkdir();
        }
        
        return dir;
    }

    /**
     * Suffix appended to the file ID to build the cache key, e.g. a 128 by 96 size gives
     * "-128x96".
     */
    private String getImageSizeKey (Dimension d) {
        return ("-" + d.width + "x" + d.height);
    }
    
    public ImageCacheManager$ThumbnailType getCacheType () {
        return type;
    }
    
    public int getCacheSize () {
        return cacheSize;
    }
    
    public File getCacheDirectory () {
        return cacheDirectory;
    }
    
    static LinkedBlockingQueue<Runnable> threadQueue;

    // the threads for the ThumbnailManager
    private static ThreadPoolExecutor pool;
    
    static {
        int numThreads = Runtime.getRuntime().availableProcessors();
        // Single-core machines get 2 threads; otherwise 1.5 per core, truncated, e.g. 4 cores give
        // 6 and 3 cores give 4.
        int defaultNumThreads = (numThreads < 2) ? 2 : (int)(numThreads * 1.5);
        int defaultThreads = DefaultParser.parseIntDefault(
                OnyxApp.getProperty("num_thumbnail_render_threads", Integer.toString(defaultNumThreads)), defaultNumThreads);

        threadQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum are equal and the queue is unbounded, so the pool never grows past
        // defaultThreads and excess tasks wait in threadQueue.
        pool = new ThreadPoolExecutor(defaultThreads, defaultThreads, 1, TimeUnit.SECONDS, threadQueue);
        pool.setThreadFactory(new ImageCacheManager$ThreadCreator());
    }
    
    /**
     * Returns at once; the task is both the queued Runnable and the Future the caller waits on,
     * and cancel() removes it from threadQueue by identity.
     */
    public Future<ISourceImage[]> get (File image, Dimension size, ImageRead.ImageProgressListener listener) {
        ImageCacheManager$GenerateImage gen = new ImageCacheManager$GenerateImage(this, image, size, listener);
        pool.execute(gen);
        return gen;
    }
    
    public void remove(File image, Dimension dim)
    {
        // The key must be built the same way as when the entry was stored, with the file ID
        // followed by the size suffix.
        String key = FileNameCreator.getID(image) + getImageSizeKey(dim);
            
        try {
            cache.remove(key);
        } catch (PersistenceException e) {
            image.delete();
        }
    }
}
