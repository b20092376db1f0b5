package onyx.core.thumbnails;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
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
import java.util.concurrent.TimeoutException;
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
import onyx.framework.controls.cache.Cache;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.media.ImageRead;
import onyx.framework.media.ImageRead.ImageListener;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/*********************************************************************************************
 * This class provides a simple, convenient way to manage a set of thumbnails of image files
 * on local disk.
 * This class keeps a lookup table of all files that have been scanned so that none of them
 * need to be scanned again.
 *********************************************************************************************/
public class ThumbnailManager
{
   // default values
   private static final int DEFAULT_SIZE;
   static final long MAX_FILE_SIZE;
   private static final ThumbnailType DEFAULT_TYPE;

   // mode to use for native thumbnail rendering; may be null
   static IMode mode;

   Cache cache;
   private File cacheDirectory;
   private ThumbnailType type;
   private int cacheSize;
   boolean useMaximumSize;

   // rendering hints
   static RenderingHints hints;

   // Thread Manager stuff
   static LinkedBlockingQueue<Runnable> threadQueue;
   private static ThreadPoolExecutor pool;

   /**
    * Runs once per class load; these defaults are final, so changing the properties needs a
    * restart to take effect.
    */
   static
   {
      // get cache size, defaulting if it is not defined
      int defaultCacheSize = 500;
      // A missing, unparsable, zero or negative setting falls back to 500 entries, so DEFAULT_SIZE
      // is always positive and the three-argument constructor accepts it.
      int prop = DefaultParser.parseIntDefault(OnyxApp.getProperty("thumbnailmanager_cache_size", "500"), 500);
      if (prop <= 0)
         prop = defaultCacheSize;
      DEFAULT_SIZE = prop;
      ErrorLog.getInstance().logConfig(
         "ThumbnailManager setting cache size to " + prop);

      // get maximum file size, default 50MB
      final long maxFileSize = 50 * 1024 * 1024;
      // The default limit is 50 * 1024 * 1024 = 52,428,800 bytes; a value that is zero, negative
      // or not a number falls back to it.
      long mfsProp = DefaultParser.parseLongDefault(OnyxApp.getProperty(
         "thumbnailmanager_max_file_size", "" + maxFileSize), maxFileSize);
      if (mfsProp <= 0)
         mfsProp = maxFileSize;
      MAX_FILE_SIZE = mfsProp;
      // Integer division, so the logged value drops the remainder; a 1.5 MB limit is logged as
      // "1MB".
      long log = mfsProp / (1024 * 1024);
      ErrorLog.getInstance().logConfig(
         "ThumbnailManager setting maximum file size to " + log + "MB");

      // set default type
      DEFAULT_TYPE = ThumbnailType.PNG;

      // set default rendering hints
      hints = CacheManager.getCacheHint("DEFAULT_CACHE");

      // initialize pool for thumbnail rendering threads
      final int numCPUS = Runtime.getRuntime().availableProcessors();
      // At least two threads even on one CPU; otherwise 1.5 per CPU, truncated, so 4 CPUs give 6
      // threads and 3 give 4.
      int defaultNumRenderThreads = (numCPUS < 2) ? 2 : ((int) (1.5*numCPUS));
      int numThreads = DefaultParser.parseIntDefault(OnyxApp.getProperty(
         "num_thumbnail_render_threads", Integer.toString(defaultNumRenderThreads)), defaultNumRenderThreads);

      threadQueue = new LinkedBlockingQueue<Runnable>();
      // Core and maximum are equal and the queue is unbounded, so the pool never grows past
      // numThreads and extra work waits in threadQueue. cancel() depends on that, since it removes
      // still-queued tasks from this same queue.
      pool = new ThreadPoolExecutor(numThreads, numThreads, 1, TimeUnit.SECONDS,
         threadQueue);
      // The factory is set before any task is submitted, so every worker gets the low priority and
      // daemon flag set in ThreadCreator.
      pool.setThreadFactory(new ThreadCreator());
   }

   /******************************************************************************************
    * Constructor
    ******************************************************************************************/

   /**
    * Constructor
    * Constructs an instance of a ThumbnailManager with the default parameters:
    * 1. Type: PNG
    * 2. Cache Size: the default cache size
    * 3. Cache Directory: $Settings/ThumbCache/
    */
   public ThumbnailManager()
   {
      this(DEFAULT_TYPE, null, DEFAULT_SIZE);
   }

   /**
    * Constructor
    * Constructs an instance of a ThumbnailManager with the specified ThumbnailType,
    * the default cache size, and a default directory of $Settings/ThumbCache/
    *
    * @param type see ThumbnailType
    */
   public ThumbnailManager(ThumbnailType type)
   {
      this(type, null, DEFAULT_SIZE);
   }

   /**
    * Constructor
    * Constructs an instance of a ThumbnailManager with a ThumbnailType of PNG and
    * the default cache size.
    *
    * @param cacheDirectory the location to store the thumbnails
    */
   public ThumbnailManager(File cacheDirectory)
   {
      this(DEFAULT_TYPE, cacheDirectory, DEFAULT_SIZE);
   }

   /**
    * Constructor
    * Constructs an instance of a ThumbnailManager with the specified ThumbnailType and number
    * of cached thumbnails, and a default cache directory of $Settings/ThumbCache/
    *
    * @param type the thumbnail format to use in the cache
    * @param size the number of thumbnails to keep cached; any less than or equal to 0 is invalid
    */
   public ThumbnailManager(ThumbnailType type, int size)
   {
      this(type, null, size);
   }

   /**
    * Constructor
    * Constructs an instance of a ThumbnailManager with the specified ThumbnailType, cache directory,
    * and the default cache size.
    * @param type the thumbnail format to use in the cache
    * @param cacheDirectory the location to store the thumbnails
    */
   public ThumbnailManager(ThumbnailType type, File cacheDirectory)
   {
      this(type, cacheDirectory, DEFAULT_SIZE);
   }

   /**
    * Constructor
    * Constructs an instance of a ThumbnailManager with the specified cache directory and cache size,
    * and a default ThumbnailType of PNG.
    *
    * @param cacheDirectory the location to store the thumbnails
    * @param size the number of thumbnails to keep cached; any less than or equal to 0 is invalid
    *
    */
   public ThumbnailManager(File cacheDirectory, int size)
   {
      this(DEFAULT_TYPE, cacheDirectory, size);
   }

   /**
    * Constructor
    * Constructs an instance of a ThumbnailManager with the specified ThumbnailType, cache directory,
    * and number of cached thumbnails.
    *
    * @param type the thumbnail format to use in the cache
    * @param cacheDirectory the location to store the thumbnails
    * @param size the number of thumbnails to keep cached; any less than or equal to 0 is invalid
    *
    * @throws IllegalArgumentException if the ThumbnailType is null or the cache size is less than or equal to 0
    */
   public ThumbnailManager(ThumbnailType type, File cacheDirectory, int size)
   {
      if (type == null)
         throw new IllegalArgumentException("A ThumbnailType must be supplied.");
      // Checked before the Cache is built, because the cache is created with this same size.
      if (size <= 0)
         throw new IllegalArgumentException("Cache size must be greater than zero.");
      this.type = type;
      this.cacheSize = size;
      // Must run before the Cache is created, which reads the absolute path of the resolved
      // directory.
      this.cacheDirectory = validateDirectory(cacheDirectory);

      useMaximumSize = false;

      try {
         Properties props = new Properties();
         props.setProperty("cache-dir", this.cacheDirectory.getAbsolutePath());
         cache = new Cache(type.getCacheDescription(), props, size);
      } catch (PersistenceException pe) {
         // the cache could not be created; log and rethrow
         ErrorLog.getInstance().logError("Thumbnail cache could not be initialized.");
         // Cleared before rethrowing, so a failed constructor never leaves a partly built cache
         // reference behind.
         cache = null;
         throw (pe);
      }

   }

   /**
    * Static, so it applies to every ThumbnailManager and to tasks already queued; null turns
    * native rendering off.
    */
   public static void setMode(IMode mode)
   {
      ThumbnailManager.mode = mode;
   }

   /**
    * When true, files larger than MAX_FILE_SIZE get no thumbnail; when false, size is ignored.
    */
   public void useMaximumSize(boolean flag)
   {
      useMaximumSize = flag;
   }

   private File validateDirectory(File directory)
   {
      if (directory == null) {
         // A null directory resolves to the ThumbCache folder under the settings_dir property.
         directory = new File(OnyxApp.getProperty("settings_dir")+File.separator+"ThumbCache"+File.separator);
      }
      // mkdir creates only the last level, and its result is not checked, so a missing parent
      // leaves the directory absent.
      if (!directory.exists())
         directory.mkdir();
      return directory;
   }

   /**
    * The suffix makes each size its own cache entry, so a 128x96 request uses the key
    * "<id>-128x96" and never returns a 64x48 thumbnail.
    */
   final String getImageSizeKey(Dimension size)
   {
      return "-" + size.width + "x" + size.height;
   }

   public ThumbnailType getCacheType()
   {
      return this.type;
   }

   public int getCacheSize()
   {
      return this.cacheSize;
   }

   public File getCacheDirectory()
   {
      return this.cacheDirectory;
   }

   /**
    * Retrieve a Future reference to a thumbnail image for a given file. If the thumnail
    * does not exist, it will attempt to create it.  This method is guaranteed to
    * not block on any I/O, and will return the Future immediately whose resulting
    * get() will be the requested BufferedImage.
    *
    * @param file the file being retrieved
    * @param size the desired size of the image
    * @param listener an optional listener to handle progress events
    * @return a Future referencing the desired thumbnail image; its result is null if the image could not be found or created
    */
   public Future<BufferedImage> get(File file, Dimension size, ImageProgressListener listener)
   {
      // The task is its own Future; callers may cancel or wait on it before a worker has picked it
      // up.
      GenerateImage thumb = new GenerateImage(this, file, size, listener);
      pool.execute(thumb);
      return thumb;
   }

   /**
    * Removes the file and thumbnail from the manager if present.
    *
    * @param file the file being removed
    * @param size the size of the image to remove from the cache
    */
   public void remove(File file, Dimension size)
   {
      // get the id
      final String key = FileNameCreator.getID(file) + getImageSizeKey(size);

      try {
         // The key must be built exactly as GenerateImage.run builds it, or the entry will not be
         // found.
         cache.remove(key);
      } catch (PersistenceException pe) {
         // ghost reference, delete the file
         file.delete();
      }
   }

   /*********************************************************************************************
    * The ThumbnailType enumeration defines the current image cache formats currently supported
    * by this ThumbnailManager, which are TIFF, JPEG and PNG.
    *
    *********************************************************************************************/
   public enum ThumbnailType
   {

      TIFF("cache.persistence.engine.TIFF"),
      JPEG("cache.persistence.engine.JPEG"),
      PNG("cache.persistence.engine.PNG");

      private String cacheDescription;

      private ThumbnailType(String cache_description)
      {
         this.cacheDescription = cache_description;
      }

      public final String getCacheDescription()
      {
         return this.cacheDescription;
      }

   }

   /**
    * Told how the reading of a thumbnail image progresses. The start of a read needs no notice.
    */
   public interface ImageProgressListener extends ImageRead.ImageProgressListener
   {
      @Override
      default void imageStarted(File file)
      {
      }
   }

   /**
    * count is static and is not synchronized, so names can repeat if threads are created at the
    * same time from several pools.
    */
   public static class ThreadCreator implements ThreadFactory
   {
      private static int count = 1;

      public Thread newThread(Runnable r)
      {
         Thread t = new Thread(r);
         // Daemon threads at low priority keep thumbnail work from holding the JVM open or
         // starving the UI.
         t.setPriority(Thread.MIN_PRIORITY + 1);
         t.setDaemon(true);
         t.setName("Thumbnail Creation Thread " + count++);
         return t;
      }
   }

   /**
    * Runnable and Future together: the pool runs it, and the caller waits on imageLock for the
    * result.
    */
   static class GenerateImage implements Runnable, Future<BufferedImage>
   {
      private ImageReader reader;

      private BufferedImage image;
      private final Object imageLock;
      private File file;
      private Dimension size;
      private ImageProgressListener listener;
      private AtomicBoolean finished;
      private AtomicBoolean cancelled;

      final ThumbnailManager thumbnailManager;

      public GenerateImage(ThumbnailManager thumbnailManager, File file, Dimension size,
                           ImageProgressListener listener)
      {
         this.thumbnailManager = thumbnailManager;

         this.imageLock = new Object();
         this.finished = new AtomicBoolean(false);
         this.cancelled = new AtomicBoolean(false);

         this.file = file;
         this.size = size;
         this.listener = listener;
      }

      public void run()
      {
         // A task cancelled while still queued, before cancel() removed it, exits here without
         // doing any work.
         if (cancelled.get())
            return;

         try {
            // are we allowed to consider this file?
            if (!thumbnailManager.useMaximumSize ||
               file.length() <= ThumbnailManager.MAX_FILE_SIZE) {

               // get the id
               final String key =
                  FileNameCreator.getID(file) +
                  thumbnailManager.getImageSizeKey(size);

               // find out if we've cancelled
               if (cancelled.get())
                  return;

               // Sources are tried in order: cache, native rip, ImageIO, codec, then PDF. The
               // first one that returns an image wins, and cancellation is checked between each
               // step.
               BufferedImage tempImage = null;
               try {
                  // look for it in the cache
                  if (thumbnailManager.cache != null)
                     tempImage = thumbnailManager.cache.get(key);
               } catch (PersistenceException e) {
                  // no good, we'll create it
               }
               // Recorded before the fallbacks run, so only a freshly rendered image is written
               // back to the cache.
               final boolean foundImageInCache = tempImage != null;

               // find out if we've cancelled
               if (cancelled.get())
                  return;

               // try using native
               if (tempImage == null && !OnyxApp.runJavaOnly()) {
                  tempImage = getNative(file, size, listener);
               }

               // find out if we've cancelled
               if (cancelled.get())
                  return;

               if (tempImage == null) {
                  // try using ImageIO
                  tempImage = getImageIO(file, size, listener);
               }

               // find out if we've cancelled
               if (cancelled.get())
                  return;

               // try using Codec
               if (tempImage == null) {
                  tempImage = getCodec(file, size, listener);
               }

               // find out if we've cancelled
               if (cancelled.get())
                  return;

               // try using PDF (if java only)
               if (OnyxApp.runJavaOnly()) {
                  // PDF rendering is used only in Java-only mode; otherwise the native path above
                  // covers these files.
                  if (tempImage == null) {
                     tempImage = getPDF(file, size, listener);
                  }
               }

               if (tempImage != null) {

                  // scope for image lock
                  synchronized (imageLock) {

                     // assign the image
                     image = tempImage;

                     // insert it into the cache if it wasn't there already
                     try {
                        // A PersistenceException here is ignored; the caller still receives the
                        // image, it just is not cached.
                        if (foundImageInCache == false &&
                           thumbnailManager.cache != null)
                          thumbnailManager.cache.put(key, tempImage);
                     } catch (PersistenceException e) {
                     }

                  } // end scope for image lock
               }

            }
            else {
               // the file exceeds the maximum size, so no
               // thumbnail is created for it

               // scope for image lock
               synchronized (imageLock) {
                  // An oversize file finishes with a null image.
                  finished.set(true);
                  imageLock.notifyAll();
               }
               // end scope for image lock
            }

         }
         finally {
            // always notify in case some one is waiting for this
            // to finish - not notifying would deadlock the system
            synchronized (imageLock) {
               // finished is set while holding imageLock, so a waiter in get() cannot miss the
               // change between its check and its wait.
               imageLock.notifyAll();

               // finished
               finished.set(true);
            }
         }

      }

      public BufferedImage getImageIO(File file, Dimension size, ImageProgressListener listener)
      {
         BufferedImage image = null;

         FileImageInputStream ms = null;
         try {
            ms = new FileImageInputStream(file);
         } catch (FileNotFoundException fnf) {
            ErrorLog.getInstance().logError(fnf.getMessage());
         } catch (IOException e) {
            ErrorLog.getInstance().logError(e.getMessage());
         }

         if (ms == null)
            return null;

         try {

         // Readers are found from the stream header, so the file extension plays no part in
         // choosing one.
         Iterator<ImageReader> readerList = ImageIO.getImageReaders(ms);
         ArrayList<ImageReader> imageReaders = new ArrayList<ImageReader>();
         while (readerList.hasNext()) {
            ImageReader readerCandidate = readerList.next();
            // Readers whose class is under com.sun.media are moved to the front, so they are tried
            // first; the rest keep their order.
            if (readerCandidate.getClass().getName().startsWith("com.sun.media")) {
               // prefer Sun's ImageIO readers
               imageReaders.add(0, readerCandidate);
            } else {
               imageReaders.add(readerCandidate);
            }
         }

         // iterate over all of the image readers and attempt to read
         // the image from the input stream
         Iterator<ImageReader> readers = imageReaders.iterator();
         while (readers.hasNext()) {
            ImageReader reader = readers.next();

            // find out if we've cancelled
            if (cancelled.get())
               return null;

            // scope for image lock
            synchronized (imageLock) {
               // Published under the lock so that cancel() can abort the read in progress.
               this.reader = reader;
            }
            // end scope for image lock

            RenderedOp op = null;
            EventListener[] eventListeners = null;

            // new the image listener only if necessary
            ImageListener imageListener = null;
            if (this.listener != null) {
               imageListener = new ImageListener(file, this.listener);
               eventListeners = new EventListener[] { imageListener };
            }

            // attempt to read the image
            try {

               // Any exception, including one thrown after an abort, lands in the catch below, and
               // the next reader is tried.
               op = ImageRead.readImageIO(ms, 0, null, reader, eventListeners, ThumbnailManager.hints);

               // skip this reader if it could not read the image
               if (op == null)
                  continue;

               // find out if we've cancelled
               if (cancelled.get())
                  return null;

               // did we use a support listener class?
               if (imageListener != null)
                  imageListener.setIndeterminate(op.getMaxTileX() > 0 || op.getMaxTileY() > 0);

               PlanarImage pi = JAICreator.createScaleOp(op, size, null, ThumbnailManager.hints);

               // find out if we've cancelled
               if (cancelled.get())
                  return null;

               image = onyx.framework.utils.ImageUtil.createOnscreenImage(pi.getWidth(), pi.getHeight(), Transparency.OPAQUE);

               // find out if we've cancelled
               if (cancelled.get())
                  return null;

               Graphics2D graphics2d = image.createGraphics();
               graphics2d.setPaint(Color.white);
               // Filled with white first, so transparent areas come out white in the opaque image.
               graphics2d.fill(new Rectangle(0, 0, pi.getWidth(), pi.getHeight()));
               graphics2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
               graphics2d.drawRenderedImage(pi, AffineTransform.getScaleInstance(1.0, 1.0));
               graphics2d.dispose();

               pi.dispose();

            } catch (Exception e) {
               image = null;
            }

            if (image != null)
               break;

         }

         return image;
         } finally {
            try {
               ms.close();
            } catch (IOException e) {
               ErrorLog.getInstance().logError(e.getMessage());
            }
         }
      }


      public BufferedImage getCodec(File file, Dimension size, ImageProgressListener listener)
      {
         BufferedImage image = null;

         PlanarImage pi = null;

         try {
            // A null result or any exception leaves pi null, and the method returns null.
            RenderedOp op = ImageRead.readCodec(file, null);
            if (op == null)
               return null;

            // find out if we've cancelled
            if (cancelled.get())
               return null;

            pi = JAICreator.createScaleOp(op, size, null, ThumbnailManager.hints);
         } catch (Exception e) {
            // ignore exception
         }

         // find out if we've cancelled
         if (cancelled.get())
            return null;

         if (pi != null) {
            image = onyx.framework.utils.ImageUtil.createOnscreenImage(pi.getWidth(), pi.getHeight(), Transparency.OPAQUE);

            // find out if we've cancelled
            if (cancelled.get())
               return null;

            Graphics2D graphics2d = image.createGraphics();
            graphics2d.setPaint(Color.white);
            graphics2d.fill(new Rectangle(0, 0, pi.getWidth(), pi.getHeight()));
            graphics2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            graphics2d.drawRenderedImage(pi, AffineTransform.getScaleInstance(1.0, 1.0));
            graphics2d.dispose();

            pi.dispose();
         }

         return image;
      }


      public BufferedImage getNative(File file, Dimension size, ImageProgressListener listener)
      {
         if (ThumbnailManager.mode == null)
            return null;

         ISourceImage sourceImage = null;

         // This needs mode to have a media with a group and printer; any of these being null would
         // throw before the request is sent.
         final IMedia media = ThumbnailManager.mode.getMedia();
         final IMediaGroup mediaGroup = media.getMediaGroup();
         final IPrinter printer = mediaGroup.getPrinter();

         // create a new RipRequest
         RipRequest rr = new RipRequest(RipRequest.Type.STUB, printer, mediaGroup,
            media, ThumbnailManager.mode, file, size, null, "CutContour", new int[] { 0 }, false, null);

         // submit the request
         Future<ISourceImage[]> future = RipManager.getInstance().submitRequest(rr, null);

         // wait for results
         try {

            // Waits up to 30 seconds; a timeout, an interrupt or a failure cancels the rip and
            // gives null.
            ISourceImage[] sourceImages = future.get(30, TimeUnit.SECONDS);
            if (sourceImages != null) {
               // Only the first returned source image is used; an empty array would throw here.
               sourceImage = sourceImages[0];
            }

         } catch (InterruptedException e) {
            future.cancel(true);
            return null;
         } catch (ExecutionException e) {
            future.cancel(true);
            return null;
         } catch (TimeoutException e) {
            future.cancel(true);
            return null;
         }

         if (future.isCancelled())
            System.out.println("cancelled");

         BufferedImage bufferedImage = null;

         if (sourceImage != null) {
            PlanarImage planarImage = sourceImage.getPlanarImage();

            // scale image if needed
            int width = size.width;
            int height = size.height;

            // attempt to maintain aspect ratio
            ImageDimension d = ImageInfo.getSize(file);
            if (d == null) {
               d = sourceImage.getSize();
            }

            // Example: a source 200 mm by 100 mm gives ar = 2.0, so a 128x128 request becomes
            // 128x64.
            double ar = ((double) d.getWidthmm()) / ((double) d.getHeightmm());

            if (ar > 1.0) {
               // use width as max
               width = size.width;
               height = (int) (size.width / ar);
            } else {
               // use height as max
               width = (int) (size.height * ar);
               height = size.height;
            }

            // Very thin images can truncate to 0, and an image needs at least one pixel on each
            // side, so both sides are clamped to 1.
            if (width == 0)
               width = 1;

            if (height == 0)
               height = 1;

            bufferedImage = onyx.framework.utils.ImageUtil.createOnscreenImage(width, height, Transparency.OPAQUE);

            // find out if we've cancelled
            if (cancelled.get())
               return null;

            Graphics2D g2d = bufferedImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            // The scale maps the whole rip output onto the computed width and height.
            g2d.drawRenderedImage(planarImage,
               AffineTransform.getScaleInstance(((double) width) / planarImage.getWidth(),
               ((double) height) / planarImage.getHeight()));

            g2d.dispose();
            planarImage.dispose();

         }

         return bufferedImage;

      }

      public BufferedImage getPDF(File file, Dimension size, ImageProgressListener listener)
      {
         RandomAccessFile raf = null;
         try {
            BufferedImage bufferedImage = null;

            raf = new RandomAccessFile(file, "r");
            FileChannel channel = raf.getChannel();
            // Maps the whole file read-only; only the first page is rendered.
            MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY,
               0, channel.size());
            PDFFile pdfFile = new PDFFile(buf);

            PDFPage page =  pdfFile.getPage(0);

            int width = size.width;
            int height = size.height;

            // fit the page into the requested size, keeping its aspect ratio
            float ar = page.getAspectRatio();

            if (ar > 1.0) {
               // use width as max
               width = size.width;
               // Same fit as the native path: a page with ar 0.5 in a 100x100 box becomes 50x100.
               height = (int) (size.width / ar);
            } else {
               // use height as max
               width = (int) (size.height * ar);
               height = size.height;
            }

            bufferedImage = onyx.framework.utils.ImageUtil.createOnscreenImage(width, height, Transparency.OPAQUE);

            // find out if we've cancelled
            if (cancelled.get())
               return null;

            Graphics2D g2d = bufferedImage.createGraphics();
            g2d.setPaint(Color.white);
            g2d.fill(new Rectangle(0, 0, width, height));
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            PDFRenderer pgs = new PDFRenderer(page, g2d, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()), null, Color.white);
            // The renderer needs the page's commands loaded before it runs; an interrupt here
            // returns null.
            page.waitForFinish();
            pgs.run();

            g2d.dispose();

            channel.close();
            raf.close();

            return bufferedImage;

         } catch (IOException e) {
            return null;
         } catch (InterruptedException e) {
            return null;
         } finally {
            try {
               if (raf != null)
                  raf.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      // support methods

      /* (non-Javadoc)
       * @see java.util.concurrent.Future#cancel(boolean)
       */
      public boolean cancel(boolean mayInterruptIfRunning)
      {
         synchronized (imageLock) {
            // Stops any ImageIO read in progress so its worker gives up sooner.
            if (reader != null)
               reader.abort();

            cancelled.set(true);
            imageLock.notifyAll();
         }
         // Removing a task the pool has not started keeps it from taking a thread later. cancel()
         // always returns true, even after the task has finished.
         ThumbnailManager.threadQueue.remove(this);
         return true;
      }

      /* (non-Javadoc)
       * @see java.util.concurrent.Future#get()
       */
      public BufferedImage get() throws InterruptedException
      {
         BufferedImage tempImage = null;
         synchronized (imageLock) {
            // Loops to guard against spurious wakeups; it also returns at once after cancel(),
            // with whatever image is set, possibly null.
            while (!finished.get() && !cancelled.get())
               imageLock.wait();

            tempImage = image;
         }
         return tempImage;
      }

      /* (non-Javadoc)
       * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
       */
      public BufferedImage get(long timeout, TimeUnit unit) throws InterruptedException
      {
         synchronized (imageLock) {
            // Waits at most once, and is not re-checked after waking, so it may return null before
            // the timeout; it never throws TimeoutException.
            if (!finished.get() && !cancelled.get())
               imageLock.wait(unit.toMillis(timeout));
         }
         return image;
      }

      /* (non-Javadoc)
       * @see java.util.concurrent.Future#isCancelled()
       */
      public boolean isCancelled()
      {
         synchronized (imageLock) {
            return cancelled.get();
         }
      }

      /* (non-Javadoc)
       * @see java.util.concurrent.Future#isDone()
       */
      public boolean isDone()
      {
         synchronized (imageLock) {
            return finished.get();
         }
      }

   }

}
