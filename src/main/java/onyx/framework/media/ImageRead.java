/*
 * Loads image files and streams into JAI RenderedOp graphs, trying Java Image I/O readers first
 * and falling back to the JAI codec operations. read asks getImageIO, which puts the com.sun.media
 * readers first and tries each reader on one shared input stream; if none yields an operation,
 * getCodec tries the fileload operation and swallows any failure. The public readImageIO overloads
 * build ImageRead operations directly, default to a no-cache hint, serialize creation on one lock
 * and pass each result through applyTIFFColorSpace. A static block installs an error listener on
 * the default JAI instance, and ImageListener adapts Image I/O progress events to the simpler
 * ImageProgressListener.
 */
package onyx.framework.media;

import com.sun.media.jai.codec.FileCacheSeekableStream;
import com.sun.media.jai.codec.ImageDecodeParam;

import java.awt.RenderingHints;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.util.ImagingListener;

import lombok.SneakyThrows;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.JAICreator;

public class ImageRead {
  private static ImageRead instance;

  private ImageRead() {
  }

  /**
   * Creates the single instance lazily; the method is synchronized so concurrent first calls
   * cannot create two.
   */
  public static synchronized ImageRead getInstance() {
    if (instance == null)
      instance = new ImageRead();
    return instance;
  } 

  static {
    // Runs once when the class loads, so every operation created through the default JAI instance
    // reports its errors to ConsumingImageListener, not only the ones made here.
    JAI jai = JAI.getDefaultInstance();
    // Add the listener which consumes the exceptions
    jai.setImagingListener(new ConsumingImageListener());
  }
  
  /**
   * Returns null only when both the Image I/O path and the codec path fail.
   */
  public static RenderedOp read(File file, ImageProgressListener observer, RenderingHints hints) throws IOException {
    RenderedOp op = getInstance().getImageIO(file, observer); 
    if (op == null)
      op = getInstance().getCodec(file, observer);
    return op;
  }

  /**
   * Returns null when the file cannot be opened (the error is logged) or when no reader produces
   * an operation.
   */
  private RenderedOp getImageIO(File file, ImageProgressListener observer) {
    ImageInputStream imageInputStream = null;
    try {
      imageInputStream = new FileImageInputStream(file);
    } catch (FileNotFoundException e) {
      ErrorLog.getInstance().logError(e.getMessage());
    } catch(IOException ioe) {
      ErrorLog.getInstance().logError(ioe.getMessage());
    }
    if (imageInputStream == null)
      return null;
    
    Iterator readers = ImageIO.getImageReaders(imageInputStream);
    ArrayList<ImageReader> imageReaders = new ArrayList<ImageReader>();
    while(readers.hasNext()) {
      ImageReader reader = (ImageReader)readers.next();
      // Readers from com.sun.media are moved to the front; because each one is inserted at index
      // 0, several of them end up in reverse discovery order, so readers found as A, B are tried
      // as B, A.
      if (reader.getClass().getName().startsWith("com.sun.media"))
        imageReaders.add(0, reader);
      else
        imageReaders.add(reader);
    }
    
    // Every attempt reuses the same stream and asks for image 0 with the reader's defaults; a
    // fresh ImageListener is made for each attempt, so the one kept belongs to the reader that
    // succeeded.
    for (ImageReader reader : imageReaders) {
      EventListener[] listeners = null;
      ImageListener il = null;
      if (observer != null) {
        il = new ImageListener(file, observer);
        listeners = new EventListener[] {il};
      }
      RenderedOp op = null;
      // An Exception moves on to the next reader, while an Error is rethrown to the caller.
      try {
        op = readImageIO(imageInputStream, 0, null, reader, listeners, null);
      } catch (Exception e) {
      } catch (Error e) {
        throw e;
      }
      // A result with more than one tile column or row switches progress to indeterminate. On
      // success the stream stays open because the operation still reads from it; it is closed only
      // after every reader has failed.
      if (op != null) {
        if (il != null)
          il.setIndeterminate(op.getMaxTileX() > 0 || op.getMaxTileY() > 0);
        return op;
      }
    }
    try {
      imageInputStream.close();
    } catch (IOException ioe) {
      ErrorLog.getInstance().logError(ioe.getMessage());
    }
    return null;
  }

  
  /**
   * Any Exception or Error from the fileload operation is swallowed, so a failure shows up only as
   * a null return.
   */
  private RenderedOp getCodec(File file, ImageProgressListener observer) {
    RenderedOp op = null;
    try {
      op = readCodec(file, null);
    }  catch (Exception e) {
    } catch (Error e) {
    }
    return op;
  }

  /**
   * Forwards image-level Image I/O events for one file to an ImageProgressListener; thumbnail,
   * sequence and abort events are ignored.
   */
  public static class ImageListener implements IIOReadProgressListener {
    ImageProgressListener observer;
    File file;
    boolean isIndeterminate;

    public ImageListener(File file, ImageProgressListener observer) {
      this.observer = observer;
      this.file = file;
    }

    /**
     * Setting true sends a single progress value of -1 and suppresses all later progress, started
     * and complete events.
     */
    public void setIndeterminate(boolean b) {
      this.isIndeterminate = b;
      if(isIndeterminate)
        observer.imageProgress(file, -1.0f);
    }    

    public void imageProgress(ImageReader source, float percentageDone) {
      if (!isIndeterminate)
        observer.imageProgress(file, percentageDone);
    }
    public void imageComplete(ImageReader source) {
      if (!isIndeterminate)
        observer.imageComplete(file);
    }
    public void imageStarted(ImageReader source, int imageIndex) {
      if (!isIndeterminate)
        observer.imageStarted(file);
    }
    public void thumbnailComplete(ImageReader source) {
    }
    public void thumbnailProgress(ImageReader source, float percentageDone) {
    }
    public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
    }
    public void readAborted(ImageReader source) {
    }
    public void sequenceComplete(ImageReader source) {
    }
    public void sequenceStarted(ImageReader source, int minIndex) {
    }
  }  
  
  
  // Serializes the creation of ImageRead operations
  private static Object imageIOReadLock = new Object();
  
  
  /**
   * Opens an image with ImageIO. {@code listener} can be null.
   */
  @SneakyThrows
  public static RenderedOp readImageIO(InputStream is, EventListener listener, RenderingHints hints) {
    // A null hints argument becomes CacheManager's NO_CACHE hint, as in the other readImageIO
    // overloads.
    if (hints == null)
      hints = CacheManager.getCacheHint("NO_CACHE");
    
    ImageInputStream imageInputStream;
    // A plain InputStream is wrapped in a FileCacheImageInputStream, which buffers to a file in
    // the java.io.tmpdir directory so the reader can seek.
    if (is instanceof ImageInputStream)
      imageInputStream = (ImageInputStream) is;
    else 
      imageInputStream = new FileCacheImageInputStream(is, new File(System.getProperty("java.io.tmpdir"), ""));

    ParameterBlockJAI pbjai = new ParameterBlockJAI("ImageRead");
    pbjai.setParameter("Input", imageInputStream);
    
    RenderedOp op;
    // No reader is named, so the ImageRead operation picks one itself.
    synchronized (imageIOReadLock) {
      op = JAI.create("ImageRead", pbjai, hints);
    }
    op = JAICreator.applyTIFFColorSpace(op);
    return op;
  }

  /**
   * Read an image without listener
   */
  public static RenderedOp readImageIO(InputStream is, RenderingHints hints) throws IOException {
    return readImageIO(is, null, hints);
  }
  
  /**
   * Opens an image with ImageRead and the first Reader possible. {@code listener} can be null.
   */
  @SneakyThrows
  public static RenderedOp readImageIO(File file, EventListener listener, RenderingHints hints) {
    if (hints == null)
      hints = CacheManager.getCacheHint("NO_CACHE");

    FileImageInputStream ios = null;
    ios = new FileImageInputStream(file);
    ParameterBlockJAI pbjai = new ParameterBlockJAI("ImageRead");
    pbjai.setParameter("Input", ios);
    
    // Uses the same reader ordering as getImageIO; the parameters are reset for each reader,
    // including that reader's default read parameters.
    Iterator readers = ImageIO.getImageReaders(ios);
    ArrayList<ImageReader> imageReaders = new ArrayList<ImageReader>();
    while(readers.hasNext()) {
      ImageReader reader = (ImageReader)readers.next();
      if (reader.getClass().getName().startsWith("com.sun.media"))
        imageReaders.add(0, reader);
      else
        imageReaders.add(reader);
    }
    
    RenderedOp op = null;
    for (ImageReader reader : imageReaders) {
      pbjai.setParameter("Input", ios);
      pbjai.setParameter("ReadParam", reader.getDefaultReadParam());
      pbjai.setParameter("Reader", reader);
      pbjai.setParameter("Listeners", new EventListener[]{listener});

      // Exceptions and Errors from a reader are both swallowed so the loop can try the next
      // reader; the first non-null operation ends the loop.
      try {
        synchronized (imageIOReadLock) {
          op = JAI.create("ImageRead", pbjai, hints);
        }
      } catch (Exception e) {
      } catch (Error e) {
      }
      if (op != null)
        break;
    }

    // The stream is closed only when no reader produced an operation; a successful operation keeps
    // it open.
    if (op == null)
      ios.close();
    op = JAICreator.applyTIFFColorSpace(op);
    return op;
  }
  
  /**
   * Read an image without listener
   */
  public static RenderedOp readImageIO(File file, RenderingHints hints) {
    return readImageIO(file, null, hints);
  }  
  

  /**
   * Opens an image with ImageRead. {@code listeners} can be null.
   */
  @SneakyThrows
  public static RenderedOp readImageIO(Object is, int imageIndex, ImageReadParam param, ImageReader reader, EventListener[] listeners, RenderingHints hints) {
    if (hints == null)
      hints = CacheManager.getCacheHint("NO_CACHE");
    
    ParameterBlockJAI pbjai = new ParameterBlockJAI("ImageRead");
    // A null input returns null before any stream is opened.
    if (is == null)
      return null;
    // A File is opened as a FileImageInputStream; any other object is handed to the operation
    // unchanged.
    if (is instanceof File)
      pbjai.setParameter("Input", new FileImageInputStream((File)is));
    else 
      pbjai.setParameter("Input", is);
    
    pbjai.setParameter("ImageChoice", Integer.valueOf(imageIndex));
    
    // Optional parameters are set only when given, so the operation's defaults apply otherwise.
    if (listeners != null)
      pbjai.setParameter("Listeners", listeners);
    if (reader != null)
      pbjai.setParameter("Reader", reader);
    if (param != null)
      pbjai.setParameter("ReadParam", param);
    
    RenderedOp op;
    synchronized (imageIOReadLock) {
      op = JAI.create("ImageRead", pbjai, hints);
    }
    op = JAICreator.applyTIFFColorSpace(op);
    return op;
  }
  
  
  public static RenderedOp readCodec(File file, ImageDecodeParam param) {
    ParameterBlockJAI pbjai = new ParameterBlockJAI("fileload");
    pbjai.setParameter("filename", file.getAbsolutePath());
    pbjai.setParameter("param", param);     
    return JAI.create("fileload", pbjai);
  }

  public static RenderedOp readCodec(InputStream is, ImageDecodeParam param) throws IOException {
    // FileCacheSeekableStream caches the forward-only InputStream in a temporary file so the
    // stream operation can seek within it.
    FileCacheSeekableStream stream = new FileCacheSeekableStream(is);
    ParameterBlockJAI pb = new ParameterBlockJAI("stream");
    pb.setParameter("stream", stream);
    pb.setParameter("param", param);     
    return JAI.create("stream", pb);
  }

  private static class ConsumingImageListener implements ImagingListener {
    /**
     * A RuntimeException is rethrown to the caller unless it was reported by the
     * OperationRegistry; every other error is consumed, and returning false tells JAI not to
     * retry.
     */
    public synchronized boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable) {
      if(thrown instanceof java.lang.RuntimeException
          && !(where instanceof OperationRegistry)
          ) {
        throw (java.lang.RuntimeException) thrown;
      }
      return false;
    }  
  }

  /**
   * Receives progress per file; a percentageDone of -1 from ImageListener marks a read whose
   * progress is indeterminate.
   */
  public interface ImageProgressListener {
    public void imageProgress(File file, float percentageDone);
    public void imageComplete(File file);
    public void imageStarted(File file);
  }
  
}
