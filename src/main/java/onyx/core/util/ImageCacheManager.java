/*
 * Builds scaled thumbnail images of files on a shared background thread pool and hands them back
 * as futures. Each get call wraps the file, requested size and progress listener in a
 * GenerateImage task. The task tries a printer rip stub, then ImageIO readers, then a JAI codec
 * read, then PDF page rendering, and stops at the first that yields images. Callers block on the
 * returned future, which wakes when the task finishes or is cancelled; cancelling also aborts the
 * active ImageIO reader and drops a queued task. Cache size, file-size limit and thread count are
 * read from application properties once, at class load.
 */
package onyx.core.util;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.source.ImageInfo;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.controls.cache.Cache;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

public class ImageCacheManager {
    /**
     * Entry count handed to each Cache when no size is given, read once from
     * thumbnailmanager_cache_size and falling back to 500 when the property is missing or not
     * positive.
     */
    private static final int DEFAULT_SIZE;
    /**
     * Byte limit above which a task skips a file while useMaximumSize is on; package-visible so
     * GenerateImage.run can compare it with File.length().
     */
    static final long MAX_FILE_SIZE;
    private static final ThumbnailType DEFAULT_TYPE = ThumbnailType.PNG;
    /**
     * Printer mode shared by every instance; getNative returns null until setMode supplies one, so
     * thumbnails then come only from the ImageIO, codec and PDF paths.
     */
    static IMode mode;

    private Cache cache;
    private File cacheDirectory;
    private ThumbnailType type;
    private int cacheSize;
    /**
     * When true, files larger than MAX_FILE_SIZE are skipped and their futures finish with null
     * images; the constructor starts it at false.
     */
    boolean useMaximumSize;
    /**
     * JAI rendering hints taken from CacheManager's DEFAULT_CACHE and passed to every ImageIO read
     * and every scale op.
     */
    static RenderingHints hints;
    
    static {
        // Property values are strings, so the default appears twice: as the string returned when
        // the key is absent and as the number used if parsing fails.
        int size = DefaultParser.parseIntDefault(OnyxApp.getProperty("thumbnailmanager_cache_size", "500"), 500);
        if (size <= 0) {
            size = 500;
        }
        DEFAULT_SIZE = size;
        
        ErrorLog.getInstance().logConfig("ThumbnailManager setting cache size to " + size);
        
        // 52428800 bytes is 50 × 1024 × 1024, so the log line below reports 50MB; integer division
        // truncates, so a 60000000-byte limit would log as 57MB.
        long maxFileSize = DefaultParser.parseLongDefault(OnyxApp.getProperty("thumbnailmanager_max_file_size", "52428800"), 52428800L);
        if (maxFileSize <= 0) {
            maxFileSize = 52428800L;
        }
        MAX_FILE_SIZE = maxFileSize;
        
        long maxFileSizeMB = maxFileSize / (1024 * 1024);
        ErrorLog.getInstance().logConfig("ThumbnailManager setting maximum file size to " + maxFileSizeMB + "MB");
        
        hints = CacheManager.getCacheHint("DEFAULT_CACHE");
    }
    
    public ImageCacheManager () {
        this (DEFAULT_TYPE, null, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (ThumbnailType type) {
        this (type, null, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (File cacheDirectory) {
        this (DEFAULT_TYPE, cacheDirectory, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (ThumbnailType type, int cacheSize) {
        this (type, null, cacheSize);
    }
    
    public ImageCacheManager (ThumbnailType type, File cacheDirectory) {
        this (type, cacheDirectory, DEFAULT_SIZE);
    }
    
    public ImageCacheManager (File cacheDirectory, int cacheSize) {
        this (DEFAULT_TYPE, cacheDirectory, cacheSize);
    }
    
    /**
     * All other constructors funnel here. A type and a positive cacheSize are required, and a null
     * directory is replaced by ThumbCache under the settings_dir property. The Cache learns where
     * to persist through the cache-dir property.
     */
    public ImageCacheManager (ThumbnailType type, File cacheDirectory, int cacheSize) {
        if (type == null) throw new IllegalArgumentException ("A ThumbnailType must be supplied.");
        if (cacheSize <= 0) throw new IllegalArgumentException ("Cache size must be greater than zero.");
        
        this.type          = type;
        this.cacheSize     = cacheSize;
        this.cacheDirectory= validateDirectory(cacheDirectory);
        this.useMaximumSize= false;

        try {
            Properties props = new Properties();
            props.setProperty("cache-dir", this.cacheDirectory.getAbsolutePath());
             
            this.cache = new Cache (type.getCacheDescription(), props, cacheSize);
        } catch (PersistenceException e) {
            // PersistenceException is rethrown from a constructor with no throws clause, so it is
            // unchecked; the failure is logged first and the caller gets no instance.
            ErrorLog.getInstance().logError("Thumbnail cache could not be initialized.");

            this.cache = null;
            throw e;
        }
    }
    
    /**
     * Static, so one call changes the mode for every instance and for every queued task that has
     * not yet reached getNative.
     */
    public static void setMode (IMode imode) {
        mode = imode;
    }
    
    public void useMaximumSize (boolean use) {
        this.useMaximumSize = use;
    }
    
    /**
     * mkdir creates only the last path element and its result is not checked, so the returned
     * directory can still be absent if its parent is missing.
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
     * Suffix that makes keys size-specific: a 200x150 request gives -200x150, which remove appends
     * to the file's ID.
     */
    private String getImageSizeKey (Dimension d) {
        return ("-" + d.width + "x" + d.height);
    }
    
    public ThumbnailType getCacheType () {
        return type;
    }
    
    public int getCacheSize () {
        return cacheSize;
    }
    
    public File getCacheDirectory () {
        return cacheDirectory;
    }
    
    /**
     * Static so GenerateImage.cancel can pull a task that has not started out of the pool's queue.
     */
    static LinkedBlockingQueue<Runnable> threadQueue;

    // the threads for the ThumbnailManager
    private static ThreadPoolExecutor pool;
    
    static {
        int numThreads = Runtime.getRuntime().availableProcessors();
        // One processor gives 2 threads; otherwise 1.5 per processor, rounded down, so 3
        // processors give 4 and 4 give 6. The num_thumbnail_render_threads property overrides
        // this.
        int defaultNumThreads = (numThreads < 2) ? 2 : (int)(numThreads * 1.5);
        int defaultThreads = DefaultParser.parseIntDefault(
                OnyxApp.getProperty("num_thumbnail_render_threads", Integer.toString(defaultNumThreads)), defaultNumThreads);

        threadQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past defaultThreads and extra tasks wait in threadQueue.
        pool = new ThreadPoolExecutor(defaultThreads, defaultThreads, 1, TimeUnit.SECONDS, threadQueue);
        pool.setThreadFactory(new ThreadCreator());
    }
    
    /**
     * Queues the task and returns it at once; the task is itself the Future, so the caller's get
     * blocks until run finishes or the task is cancelled.
     */
    public Future<ISourceImage[]> get (File image, Dimension size, ImageRead.ImageProgressListener listener) {
        GenerateImage gen = new GenerateImage(this, image, size, listener);
        pool.execute(gen);
        return gen;
    }
    
    public void remove(File image, Dimension dim)
    {
        // The key matches the naming used for stored entries: the file's ID plus the size suffix,
        // for example ID followed by -200x150.
        String key = FileNameCreator.getID(image) + getImageSizeKey(dim);
            
        try {
            cache.remove(key);
        } catch (PersistenceException e) {
            image.delete();
        }
    }

    /**
     * Runs on a pool thread and also serves as its own Future. imageLock guards reader, the
     * wait/notify handshake and the hand-off of images; finished and cancelled are the two exit
     * conditions that get() waits on.
     */
    static class GenerateImage implements Runnable, Future<ISourceImage[]> {
        /**
         * The ImageIO reader currently in use, published under imageLock so cancel() can abort a
         * read in progress.
         */
        private ImageReader reader;
        private ISourceImage[] images;
        private final Object imageLock;
        private File file;
        private Dimension size;
        private ImageRead.ImageProgressListener listener;
        private AtomicBoolean finished;
        private AtomicBoolean cancelled;
        final ImageCacheManager cacheManager;
    
        public GenerateImage (ImageCacheManager cacheManager, File file, Dimension size, ImageRead.ImageProgressListener listener) {
            this.cacheManager = cacheManager;
            this.imageLock = new Object();
            this.finished = new AtomicBoolean (false);
            this.cancelled = new AtomicBoolean (false);
            this.file = file;
            this.size = size;
            this.listener = listener;
        }
    
        public void run () {
            // If cancelled before it starts, run returns without setting finished; get() still
            // returns because it also stops waiting once cancelled is set.
            if (cancelled.get()) {
                return;
            }
        
            try {
                if (this.cacheManager.useMaximumSize && file.length() > ImageCacheManager.MAX_FILE_SIZE) {
                    // A skipped oversized file still sets finished and wakes waiters, who then get
                    // null images.
                    synchronized (this.imageLock) {
                        this.finished.set(true);
                        this.imageLock.notifyAll();
                    }   
                                    
                    return;
                }
            
                // After this check the stages run in order: native rip (unless RipManager selects
                // the Java rip), ImageIO, JAI codec, then PDF. Each runs only while images is
                // still null and no cancel has arrived, so the first non-null array wins.
                if (cancelled.get()) {
                    return;
                }

                //get native
                if (!cancelled.get() && images == null && !RipManager.useJavaRip()) {
                    images = getNative (file, size, listener);
                }

                //get ImageIO
                if (!cancelled.get() && images == null) {
                    images = getImageIO (file, size, listener);
                }
            
                //get Codec
                if (!cancelled.get() && images == null) {
                    images = getCodec (file, size, listener);
                }
            
                //get PDF
                if (!cancelled.get() && images == null) {
                    images = getPDF (file, size, listener);
                }
            } finally {
                // The finally runs even if a stage throws, so once past the first cancel check
                // finished is set on every path. The order of notifyAll and set(true) does not
                // matter, because waiters cannot re-check finished until this block releases
                // imageLock.
                synchronized (this.imageLock) {
                    this.imageLock.notifyAll();
                    this.finished.set(true);
                }
            }
        }

        /**
         * Opens one stream for the file and offers it to each matching ImageIO reader in turn.
         * Returns null if the file can't be opened, if no reader yields an image, or on cancel;
         * the finally closes the stream on every path after it opens.
         */
        public ISourceImage[] getImageIO (File file, Dimension size, ImageRead.ImageProgressListener listener) {
            FileImageInputStream fiis = null;
        
            try {
                fiis = new FileImageInputStream (file);
            } catch (FileNotFoundException e) {
                ErrorLog.getInstance().logError(e.getMessage());
            }catch (IOException e) {
                ErrorLog.getInstance().logError(e.getMessage());
            }
        
            if (fiis == null) return null;
        
            try {
        
            Iterator<ImageReader> iter = ImageIO.getImageReaders(fiis);
            ArrayList<ImageReader> readers = new ArrayList<ImageReader>();
        
            // readers from com.sun.media are tried first
            while (iter.hasNext()) {
                ImageReader reader = iter.next();
            
                // Each com.sun.media reader is inserted at the front, so iterator order A
                // (com.sun.media), B (other), C (com.sun.media) becomes C, A, B.
                if (reader.getClass().getName().startsWith("com.sun.media")) {
                    readers.add(0, reader);
                } else {
                    readers.add(reader);
                }
            }
        
            for (ImageReader reader : readers)
            {
                if (cancelled.get()) {
                    return null;
                }
            
                // Set before reading so cancel() aborts this reader rather than one that already
                // failed.
                synchronized (this.imageLock) {
                    this.reader = reader;
                }
            
                EventListener[] eventlisteners = null;
                ImageRead.ImageListener imagelistener = null;
            
                // A progress adapter is built for each reader only when a listener was supplied;
                // otherwise readImageIO gets no event listeners.
                if (this.listener != null) {
                    imagelistener = new ImageRead.ImageListener (file, this.listener);
                    eventlisteners = new EventListener[]{imagelistener};
                }
                
                BufferedImage bi = null;
            
                try {
                    RenderedOp op = ImageRead.readImageIO(fiis, 0, null, reader, eventlisteners, ImageCacheManager.hints);
                
                    // A null op means this reader could not decode the stream, so the next reader
                    // is tried.
                    if (op == null) {
                        continue;
                    }
                
                    if (cancelled.get()) {
                        return null;
                    }
                
                    if (imagelistener != null) {
                        // Progress is marked indeterminate when the image spans more than one tile
                        // in either direction, meaning a maximum tile index above zero.
                        imagelistener.setIndeterminate(op.getMaxTileX() > 0 || op.getMaxTileY() > 0);
                    }

                    PlanarImage pi = JAICreator.createScaleOp(op, size, null, ImageCacheManager.hints);

                    if (cancelled.get()) {
                        return null;
                    }
                
                    // The ABGR buffer is filled white first, so transparent parts of the source
                    // come out white. The scaled image is then drawn at 1:1, since createScaleOp
                    // has already sized it.
                    bi = new BufferedImage (pi.getWidth(), pi.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                
                    if (cancelled.get()) {
                        return null;
                    }
                
                    Graphics2D g = bi.createGraphics();
                    g.setPaint(Color.white);
                    g.fill(new Rectangle(0, 0, pi.getWidth(), pi.getHeight()));
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                    g.drawRenderedImage(pi, AffineTransform.getScaleInstance(1, 1));
                    g.dispose();
                    pi.dispose();
                } catch (Exception e) {
                    bi = null;
                }
            
                if (bi != null) {
                    // The reported size pairs the pixel dimensions of the drawn thumbnail with the
                    // application's image resolution.
                    ImageDimension idim = new ImageDimension (Resolution.getImageResolution(), new Dimension (bi.getWidth(), bi.getHeight()));
                    return new ISourceImage[] {new JAISourceImage(PlanarImage.wrapRenderedImage (bi), idim)};
                }
            }
        
            return null;
            } finally {
                try {
                    fiis.close();
                } catch (IOException e) {
                }
            }
        }

        /**
         * Fallback that reads through a JAI codec; any exception while reading or scaling returns
         * null, so run() moves on to the PDF stage. Unlike getImageIO it reports no progress and
         * holds no reader for cancel() to abort.
         */
        public ISourceImage[] getCodec (File file, Dimension size, ImageRead.ImageProgressListener listener) {
            PlanarImage pi;
        
            try {
                RenderedOp op = ImageRead.readCodec(file, null);
            
                if (op == null)
                {
                    return null;
                }
            
                if (cancelled.get())
                {
                    return null;
                }
            
                pi = JAICreator.createScaleOp(op, size, null, ImageCacheManager.hints);
            } catch (Exception e) {
                return null;
            }
        
            if (cancelled.get()) {
                return null;
            }
        
            // Same white-filled ABGR copy as in getImageIO.
            BufferedImage bi = null;
            if (pi != null) {
                bi = new BufferedImage (pi.getWidth(), pi.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);

                if (cancelled.get()) {
                    return null;
                }

                Graphics2D g = bi.createGraphics();
                g.setPaint(Color.white);
                g.fill(new Rectangle(0, 0, pi.getWidth(), pi.getHeight()));
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                g.drawRenderedImage(pi, AffineTransform.getScaleInstance(1, 1));
                g.dispose();
                pi.dispose();
            }
        
            ImageDimension idim = new ImageDimension (Resolution.getImageResolution(), new Dimension (pi.getWidth(), pi.getHeight()));
        
            return new ISourceImage[] {new JAISourceImage (PlanarImage.wrapRenderedImage (bi), idim)};
        }

        /**
         * Asks the rip pipeline for a STUB rendering of the file at the requested size, using the
         * printer, media group and media of the static mode, then blocks until the rip finishes.
         * Interruption, failure or an empty result returns null; otherwise each returned source is
         * redrawn to fit the requested box.
         */
        public ISourceImage[] getNative (File file, Dimension size, ImageRead.ImageProgressListener listener) {
            if (ImageCacheManager.mode == null) {
                return null;
            }
        
            IMedia media = ImageCacheManager.mode.getMedia();
            IMediaGroup mg = media.getMediaGroup();
            IPrinter printer = mg.getPrinter();
            RipRequest rr = null;
            int[] index = new int[] {0};

            rr = new RipRequest (RipRequest.Type.STUB, printer, mg, media, ImageCacheManager.mode, file, size, null, "CutContour", index, false, null);
            Future<?> future = null;
            future = RipManager.getInstance().submitRequest (rr, null);
        
            ISourceImage[] sources = null;
        
            try {
                sources = (ISourceImage[]) future.get();

                if (sources == null || sources.length == 0) {
                    return null;
                }
            } catch (InterruptedException ie) {
                return null;
            } catch (ExecutionException ee) {
                return null;
            }
        
            ISourceImage[] newSources = new ISourceImage[sources.length];
            int counter = 0;
        
            for (ISourceImage srcImg : sources) {
                BufferedImage bi = null;
                ImageDimension idim = null;
            
                if (srcImg != null) {
                    PlanarImage pi = srcImg.getPlanarImage();
                
                    // The physical size comes from ImageInfo when it can read the file, otherwise
                    // from the rip output, and is also the size reported on the result.
                    idim = ImageInfo.getSize(file);
                    if (idim == null)
                    {
                        idim = srcImg.getSize();
                    }
                
                    int width = size.width;
                    int height = size.height;

                    // Fits the box by the aspect ratio in mm. For a 200x200 request, a 300x150 mm
                    // image (ratio 2.0) gives 200x100 and a 150x300 mm image (ratio 0.5) gives
                    // 100x200; a ratio of exactly 1 takes the else branch.
                    double aspectRatio = ((double)idim.getWidthmm() / idim.getHeightmm());

                    if (aspectRatio > 1)
                    {
                        width = size.width;
                        height = (int) (((double)size.width / aspectRatio));
                    }
                    else
                    {
                        width = (int) (((double)size.height * aspectRatio));
                        height = size.height;
                    }
                
                    // Truncation can reach zero for extreme ratios: a ratio of 500 with width 200
                    // gives height 0. BufferedImage needs at least 1 in each dimension.
                    if (width == 0)
                    {
                        width = 1;
                    }
                
                    if (height == 0)
                    {
                        height = 1;
                    }

                    // The buffer takes the computed width by height; the drawing transform scales the
                    // rip's pixels to fill it.
                    bi = new BufferedImage (width, height, BufferedImage.TYPE_4BYTE_ABGR);

                    if (cancelled.get())
                    {
                        return null;
                    }
                
                    Graphics2D g = bi.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                    // The scale factors map the rip's pixel size onto the computed size: a
                    // 1000x500 rip drawn into 200x100 uses 0.2 on both axes. No white fill is done
                    // here, so any uncovered pixels stay transparent.
                    g.drawRenderedImage(pi, AffineTransform.getScaleInstance((double)width/pi.getWidth(), (double)height/pi.getHeight()));
                    g.dispose();
                    pi.dispose();
                }
            
                newSources[counter++] = new JAISourceImage (PlanarImage.wrapRenderedImage (bi), idim);
            }

            return newSources;
        }
          
        /**
         * Renders every page as a PDF, one thumbnail per page, and returns null on an I/O failure,
         * an interruption or a cancel. The file is memory-mapped read-only, and raf is closed in
         * the finally on every path after it opens.
         */
        public ISourceImage[] getPDF (File file, Dimension size, ImageRead.ImageProgressListener listener) {
            RandomAccessFile raf = null;
        
            try {
                raf = new RandomAccessFile (file, "r");
                FileChannel channel = raf.getChannel();
                MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                PDFFile pdf = new PDFFile(buf);
                // The array is indexed from 0, one below the page numbers used in the loop.
                ISourceImage[] images = new ISourceImage[pdf.getNumPages()];
            
                for (int pageNumber = 1; pageNumber <= pdf.getNumPages(); pageNumber++) {
                    PDFPage page = pdf.getPage(pageNumber);
                
                    if (cancelled.get()) {
                        return null;
                    }

                    int width = size.width;
                    int height = size.height;

                    // Same fitting rule as getNative, using the page's aspect ratio: a ratio of
                    // 0.75 in a 200x200 box gives 150x200.
                    float aspectRatio = page.getAspectRatio();

                    if (aspectRatio > 1) {
                        width = size.width;
                        height = (int) (size.width / aspectRatio);
                    } else {
                        width = (int) (size.height * aspectRatio);
                        height = size.height;
                    }

                    BufferedImage img = new BufferedImage (width, height, BufferedImage.TYPE_4BYTE_ABGR);
                    Graphics2D g2d = img .createGraphics();
                    g2d.setPaint(Color.white);
                    g2d.fill(new Rectangle(0, 0, width, height));
                    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                    PDFRenderer renderer = new PDFRenderer(page, g2d, new Rectangle(0, 0, img.getWidth(), img.getHeight()), null, Color.WHITE);
                    page.waitForFinish();

                    // run() is called directly, so the page is drawn on this thread into img,
                    // which was already filled white.
                    renderer.run();
                    g2d.dispose();
                    Resolution res = Resolution.getImageResolution();
                    // page size in inches (72 points per inch)
                    double pageWidth = page.getWidth()/72.0;
                    double pageHeight = page.getHeight()/72.0;
                    // Points divided by 72 give inches, and inches times 2540 give hundredths of a
                    // millimetre: a 612x792 point page is 8.5x11 inches and becomes 21590x27940.
                    ImageDimension idim = new ImageDimension (res, (int)(pageWidth * 2540), (int)(pageHeight * 2540));
                    images[pageNumber - 1] = new JAISourceImage (PlanarImage.wrapRenderedImage (img), idim);
                } 
            
                // These close calls run on success; the finally block also closes raf on every path.
                channel.close();
                raf.close();
                return images;
            } catch (java.io.FileNotFoundException ex) {
                return null;
            } catch (java.io.IOException ex) {
                return null;
            } catch (InterruptedException ex) {
                if (raf == null) {
                    return null;
                }
            
                try {
                    raf.close();
                } catch (IOException ex1) {
                }
            
                return null;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ex1) {
                    }
                }
            }
        }
    
        /**
         * Always reports success. Setting cancelled also wakes any waiter, so a blocked get() returns
         * at once.
         */
        public boolean cancel (boolean mayInterruptIfRunning) {
            // Holding imageLock ties the abort, the cancelled flag and the wake-up together, so a
            // waiting get() sees cancelled when it wakes and a reader swap in getImageIO cannot
            // slip between them.
            synchronized (this.imageLock) {
                if (this.reader != null) {
                    this.reader.abort();
                }
            
                this.cancelled.set(true);
                this.imageLock.notifyAll();
            }
        
            // Removing the task from the pool's queue keeps a task that has not started from ever
            // running; a running task instead notices cancelled at its next check and returns null
            // from its stage.
            ImageCacheManager.threadQueue.remove(this);
        
            return true;
        }

        /**
         * Returns images, which is null when every stage failed, the file was over the size limit,
         * or the task was cancelled; no ExecutionException or CancellationException is thrown. The
         * loop re-checks both flags after each wake-up.
         */
        public ISourceImage[] get() throws InterruptedException {
            synchronized (this.imageLock) {
                while (!this.finished.get() && !this.cancelled.get()) {
                    this.imageLock.wait();
                }
            
                return this.images;
            }
        }

        /**
         * Waits at most once for the given time, then returns images as they stand, which is null
         * if the task is still running. No TimeoutException is thrown, so null can mean not ready
         * as well as failed.
         */
        public ISourceImage[] get(long l, TimeUnit tu) throws InterruptedException {
            synchronized (this.imageLock) {
                if (this.finished.get() || this.cancelled.get()) {
                    return this.images;
                }
            
                this.imageLock.wait(tu.toMillis(l));
                return this.images;
            }
        }

        public boolean isCancelled() {
            synchronized (this.imageLock) {
                return this.cancelled.get();
            }
        }

        /**
         * Reports only finished, so a task cancelled before run() started stays not done.
         */
        public boolean isDone() {
            synchronized (this.imageLock) {
                return this.finished.get();
            }
        }
    }

    /**
     * Makes the pool's threads: daemon, so they don't keep the JVM alive, at priority MIN_PRIORITY
     * + 1, which is 2, and numbered from 1 in creation order.
     */
    public static class ThreadCreator implements ThreadFactory {

        private static int count = 1;

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY + 1);
            t.setDaemon(true);
            t.setName("Thumbnail Creation Thread " + count++);
            return t;
        }
    }

    /**
     * Each constant's description string is passed to the Cache constructor to choose how
     * thumbnails are persisted.
     */
    public enum ThumbnailType {
        TIFF ("cache.persistence.engine.TIFF"),
        JPEG ("cache.persistence.engine.JPEG"),
        PNG ("cache.persistence.engine.PNG");
    
        private String cacheDescription;
    
        ThumbnailType(String cacheDescription) {
            this.cacheDescription = cacheDescription;
        }
    
        public final String getCacheDescription () {
            return cacheDescription;
        }
    }
}
