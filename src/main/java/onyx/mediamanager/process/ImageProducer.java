package onyx.mediamanager.process;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.labels.ImageLabelUtil;
import onyx.core.labels.SourceImageLabel;
import onyx.core.printer.PrinterSettings;
import onyx.core.process.RipManager;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.source.ImageInfo;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.OnyxAppHelper;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;
import onyx.printer.PageSize;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * Controls the processing of a particular SourceImage.
 * The produce can process an image from a supported file
 * format or from an existing ISourceImage.
 *
 */
public class ImageProducer {
  /**
   * Used as a square pixel size when neither image size nor rip size is known.
   */
  final static int STUB_SIZE = OnyxAppHelper.getIntProperty("stub_image_size", 256);
  // The ExecutorService used for queuing producing of images
  private final ExecutorService executor;

  // Used to sync access
  final Object lock;

  // The original File (file based processing)
  final File file;

  // The original image size
  ImageDimension imageSize;

  // The original image (image based processing)
  final ISourceImage image;

  // The current print settings to apply
  PrintSettings settings;

  // The current print options to apply
  PrintOptions options;

  // The current status for a rip
  RipStatus.Listener statusListener;

  // Size to use if no image size is available
  Dimension ripSize;

  /**
   * Create a new Image Producer.
   * <p>
   *
   * @param file	 the File used to create an image producer.
   * @throws java.lang.IllegalArgumentException if file was null.
   */
  public ImageProducer(File file) {
    // Sanity check
    if (file == null)
      throw new IllegalArgumentException("he file cannot be null!");

    // Initialize
    executor = newDaemonExecutor();
    lock = new Object();

    this.file = file;
    // This may leave imageSize null; the first rip then fills it in.
    imageSize = ImageInfo.getSize(file);
    image = null;

    // Default status
    statusListener = null;
  }

  /**
   * Create a new Image Producer.
   * <p>
   * The ImageProducer will use the provided ISourceImage as its
   * internal representation of the image.
   *
   * @param image the ISourceImage used to create an image producer.
   * @throws java.lang.IllegalArgumentException if image was null.
   */
  public ImageProducer(ISourceImage image) {
    // Initialize
    executor = newDaemonExecutor();
    lock = new Object();

    this.file = null;
    this.image = image;

    // Default status
    statusListener = null;

    // Sanity check
    if (this.image == null)
      throw new IllegalArgumentException("The image cannot be null!");
  }

  /**
   * Get the file used to create the image producer.
   * <p>
   *
   * @return the file used to create the image producer
   * or null if image based
   */
  public File getFile() {
    return file;
  }

  /**
   * Set the rip size.
   * <p>
   * The rip size is used when an accurate size for an image is not available.
   *
   * @param ripSize the size to make the rip
   */
  public void setRipSize(Dimension ripSize) {
    this.ripSize = ripSize;
  }

  /**
   * Get the preview image for processing with the print options
   * provided.  This method is designed to use asynchronous
   * processing when calculating the preview image.
   * <p>
   *
   * @return the preview image of the processed file
   */
  public Future<ISourceImage> getPreviewImage() {
    if (file != null) {
      return executor.submit(new Callable<ISourceImage>() {
          public ISourceImage call() {
            // Synchronize for thread safety
            final PrintSettings settings;
            final PrintOptions options;
            // Reads both fields under the lock so they come from the same setPrintOptions call.
            synchronized(lock) {
              settings = ImageProducer.this.settings;
              options = ImageProducer.this.options;
            }

            // Get the resolution to use for the preview
            Resolution resolution = options.getPreviewResolution();

            // Get the size to request
            Dimension ripSize = calculateRipSize(resolution);

            // Set up the RIP request
            RipRequest request = new RipRequest(RipRequest.Type.PREVIEW, options.getPrinter(),
                options.getMediaGroup(), options.getMedia(), options.getMode(), file,
                ripSize, imageSize,"CutContour", new int[] { 0 }, 
                settings.getUseColorTable(), settings.getProfileData(),
                settings.getFloodFillSettings());

            // Submit the request to the RipManager
            Future<ISourceImage[]> future = RipManager.getInstance().submitRequest(request, statusListener);

            // Submission happens outside the try, so a failure there escapes the callable.
            try {
              // Wait for the results
              ISourceImage[] images = future.get();

              // Return null if no image is present
              ISourceImage image = (images == null || images.length <= 0) ? null : images[0];

              // If we do not have an image size - get one from the ripped source image
              if (imageSize == null && image != null)
                imageSize = image.getSize();

              // Apply the print options and return
              if (image != null)
                image = applyPrintOptions(image, image.getResolution(), settings, options);

              return image;
            } catch (InterruptedException ex) {
              // If we were cancelled - cancel the RIP
              future.cancel(true);
            } catch (Exception ex ) {
              // Anything else is a null image
            }

            return null;
          }

          // Calculate the rip size to use
          private Dimension calculateRipSize(Resolution resolution) {
            // Rip pixel size follows the known millimetre size and resolution. For example, 100mm
            // at 300 dpi is about 1181 pixels.
            if (imageSize != null) {
              // Calculate the correct size from the dimensions
              int widthInPixels = resolution.mm2PixelsX(imageSize.getWidthmm());
              int heightInPixels = resolution.mm2PixelsY(imageSize.getHeightmm());
              return new Dimension(widthInPixels, heightInPixels);
            } else if (ripSize != null) {
              // Use the rip size request
              return ripSize;
            }

            // Use the stub rip size
            return new Dimension(STUB_SIZE, STUB_SIZE);
          }
        });
    } else if (image != null) {
      // We are already an image - simply apply the print options
      return executor.submit(new Callable<ISourceImage>() {
          public ISourceImage call() {
            // Get the resolution to use for the preview
            Resolution resolution = options.getPreviewResolution();

            // Apply the print options at that resolution
            return applyPrintOptions(image, resolution, settings, options);
          }
        });
    } else {
      throw new UnsupportedOperationException("The ImageProducer has no file or image.  Cannot process a preview!");
    }
  }

  /**
   * Get the print image for processing with the print options
   * provided.  This method is designed to use asynchronous
   * processing when calculating the print image.
   * <p>
   *
   * @return ISourceImage containing the processed file
   */
  public Future<ISourceImage> getPrintImage() {
    if (file != null) {
      return executor.submit(new Callable<ISourceImage>() {
          public ISourceImage call() {
            // Synchronize for thread safety
            final PrintSettings settings;
            final PrintOptions options;
            synchronized(lock) {
              settings = ImageProducer.this.settings;
              options = ImageProducer.this.options;
            }

            // Get the resolution to use for the print
            final Resolution resolution = options.getRipResolution();

            // Get the size to request
            Dimension ripSize = calculateRipSize(resolution);

            // Set up the RIP request
            RipRequest request = new RipRequest(RipRequest.Type.PRINT, options.getPrinter(),
                options.getMediaGroup(), options.getMedia(), options.getMode(), file,
                ripSize, imageSize, "CutContour", new int[] { 0 }, 
                settings.getUseColorTable(), settings.getProfileData(),
                settings.getFloodFillSettings());

            // Submit the request to the RipManager
            Future<ISourceImage[]> future = RipManager.getInstance().submitRequest(request, statusListener);

            try {
              // Wait for the results
              ISourceImage[] images = future.get();

              // Return null if no image is present
              ISourceImage image = (images == null || images.length <= 0) ? null : images[0];

              // If we do not have an image size - get one from the ripped source image
              if (imageSize == null && image != null)
                imageSize = image.getSize();

              // Apply the print options and return
              if (image != null)
                image = applyPrintOptions(image, image.getResolution(), settings, options);

              return image;
            } catch (InterruptedException ex) {
              // If we were cancelled - cancel the RIP
              future.cancel(true);
            } catch (Exception ex ) {
              // Anything else is a null image
            }

            return null;
          }

          // Calculate the rip size to use
          private Dimension calculateRipSize(Resolution resolution) {
            if (imageSize != null) {
              // Calculate the correct size from the dimensions
              int widthInPixels = resolution.mm2PixelsX(imageSize.getWidthmm());
              int heightInPixels = resolution.mm2PixelsY(imageSize.getHeightmm());
              return new Dimension(widthInPixels, heightInPixels);
            } else if (ripSize != null) {
              // Use the rip size request
              return ripSize;
            }

            // Use the stub rip size
            return new Dimension(STUB_SIZE, STUB_SIZE);
          }
        });
    } else if (image != null) {
      // We are already an image - simply apply the print options
      return executor.submit(new Callable<ISourceImage>() {
          public ISourceImage call() {
            // Get the resolution to use for the print
            Resolution resolution = options.getRipResolution();

            // Apply the print options at that resolution
            return applyPrintOptions(image, resolution, settings, options);
          }
        });
    } else {
      throw new UnsupportedOperationException("The ImageProducer has no file or image.  Cannot process a print!");
    }
  }

  /**
   * Set the print options to use for future processing of an image
   * via getPreviewImage or getPrintImage.
   * <p>
   *
   * @param options the print options to use.
   * @param settings the print settings to use.
   */
  public void setPrintOptions(PrintOptions options, PrintSettings settings) {
    synchronized(lock) {
      this.options = options;
      this.settings = settings;
    }
  }

  /**
   * Set a status listener to catch updates on the progress of
   * rips produced by the ImageProducer.
   * <p>
   *
   * @param listener the listener to report status updates to
   */
  public void setStatusListener(RipStatus.Listener listener) {
    this.statusListener = listener;
  }

  /**
   * Apply the Print Options supplied to the source image provided
   * using the resolution provided.
   *
   * @param src the ISourceImage to apply print options to
   * @param resolution the resolution to use for the supplied image
   * @param settings the print settings to apply
   * @param options the print options to apply
   * @return a new ISourceImage containing applied print options
   */
  final ISourceImage applyPrintOptions(ISourceImage src, Resolution resolution,
      PrintSettings settings, PrintOptions options) {
    // Nothing to apply without settings
    if (settings == null)
      return src;

    // Begin applying the PrintOptions to the source image
    ISourceImage optionImage = src;
    double scaleReported = settings.getScale();

    // Scale the image
    Magnification mag = new Magnification(scaleReported, scaleReported);
    // Scaling is always wrapped, even when the scale is 1.0.
    optionImage = new PixelScaleSourceImage(optionImage, mag, resolution);

    // Rotate the image if necessary
    if (settings.isRotated()) {
      // Determine the new rotate and flip
      RotateFlip rotateFlip = new RotateFlip();
      rotateFlip.rotate();

      // Apply the rotation
      optionImage = new RotateFlipSourceImage(optionImage, rotateFlip);
    }

    // Apply the crop effect if specified
    if (settings.isCropped()) {
      // Get the current size of the image
      ImageDimension imageSize = optionImage.getSize();

      // Get the size of the PageSize
      Dimension pageSize = settings.getPageSize().getPrintableArea().getSize();

      // Get the size of the label area
      Dimension labelSize;
      if (settings.isLabeled()) {
        // This uses the instance settings' label, not the parameter's, and changes its font size
        // and mode in place. A null label throws.
        SourceImageLabel imageLabel = this.settings.getSourceImageLabel();
        imageLabel.setFontSize(6);
        imageLabel.setMode(options.getMode());
        labelSize = ImageLabelUtil.getLabelSize(imageSize, imageLabel);
      } else {
        labelSize = new Dimension(0, 0);
      }

      // The size of the image to use
      boolean cropped = false;
      Dimension newSize = new Dimension(imageSize.getWidthmm(), imageSize.getHeightmm());

      // See if we are too wide
      if (imageSize.getWidthmm() + labelSize.width > pageSize.width) {
        cropped = true;
        newSize.width = pageSize.width - labelSize.width;
      }

      // See if we are too heigh
      if (imageSize.getHeightmm() + labelSize.height > pageSize.height) {
        cropped = true;
        newSize.height = pageSize.height - labelSize.height;
      }

      // If we need to crop - do it!
      if (cropped) {
        // Crop the image and update the ISourceImage
        RenderedOp croppedImage = JAICreator.createCropOp(optionImage.getPlanarImage(),
            optionImage.getSize(), new Rectangle(0, 0, newSize.width, newSize.height), null);

        // Update the size
        ImageDimension newDim = ImageDimension.calculateCropSize(optionImage.getSize(),
            newSize.width, newSize.height);
        optionImage = new JAISourceImage(croppedImage, newDim);
      }
    }

    // Apply the label if specified
    if (settings.isLabeled()) {
      // Adjust the image resolution so we have a "nice" label.  Because the label text
      // can get "blurry" we will boost the resolution of the entire image
      if (resolution != null) {
        // Calculate the scale to the "nice" label
        double iResX = optionImage.getResolution().getResX();
        double iResY = optionImage.getResolution().getResY();
        // The label resolution is raised to min(requested, 180) per axis and never lowered.
        double niceResX = Math.min(resolution.getResX(), MIN_LABEL_RESOLUTION);
        double niceResY = Math.min(resolution.getResY(), MIN_LABEL_RESOLUTION);
        double scaleX = Math.max(iResX, niceResX);
        double scaleY = Math.max(iResY, niceResY);

        // Adjust to the "nice" resolution
        Resolution labelResolution = new Resolution(scaleX, scaleY);

        // See if the image resolution is lower than what we are looking for
        if (optionImage.getResolution().getResX() < scaleX || optionImage.getResolution().getResY() < scaleY) {
          // Scale the image
          PlanarImage scaledImage = JAICreator.createScaleOp(optionImage.getPlanarImage(),
              optionImage.getResolution(), labelResolution, null, null);
          ImageDimension newDim = ImageDimension.calculateImageDimension(optionImage.getSize(),
              scaledImage.getWidth(), scaledImage.getHeight());
          optionImage = new JAISourceImage(scaledImage, newDim);
        }
      }
      // The same shared label is mutated again before it is drawn.
      SourceImageLabel imageLabel = this.settings.getSourceImageLabel();
      imageLabel.setFontSize(6);
      imageLabel.setMode(options.getMode());
      optionImage = ImageLabelUtil.getImage(optionImage, imageLabel);
    }

    return optionImage;
  }

  // The minimum resolution for an image to have a label applied
  private static final double MIN_LABEL_RESOLUTION = 180d;

  // Creates a single thread executor whose thread does not keep the JVM alive
  private static ExecutorService newDaemonExecutor() {
    return Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
          Thread t = new Thread(r);
          t.setDaemon(true);
          return t;
        }
      });
  }

  /**
   * For testing only.
   * @param args not used
   */
  public static void main(String [] args) throws Exception {
    // #1 - Create a valid repository node identifier
    // URI with the following options:
    //
    //   0. Scheme : repo
    //   1. Authority : the local host name
    //   2. Path : null
    //   3. Query : null
    URI node = null;
    try {
      // Builds a repository node URI with scheme "repo" and the local host name as the authority.
      node = new URI("repo", InetAddress.getLocalHost().getHostName(), null, null);
    } catch (UnknownHostException ex) {
      ex.printStackTrace();
    } catch (URISyntaxException ex) {
      ex.printStackTrace();
    }

    // #2 - Initalize the system repository
    SystemRepository.initialize(new File("E:\\Onyx\\db"), node, null);

    // #3 - Initalize the OnyxApp
    OnyxApp.setProperty("app_home_dir", "E:\\Onyx\\XRip");
    OnyxApp.setProperty("app_home_dir", "E:\\Onyx\\XRip");
    OnyxApp.setProperty("onyx_home_dir", "E:\\Onyx");
    OnyxApp.setProperty("profiles_dir", "E:\\Onyx\\Profiles");
    OnyxApp.setProperty("temp_dir", "E:\\Onyx\\temp");

    OnyxApp.setUseDebugDLLs(true);

    OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.UNKNOWN);
    ImageProducer producer = new ImageProducer(
        new File("E:\\Onyx\\Samples\\Proofing\\Proof Quality Test.pdf"));

    // Create options for the image producer
    BasicPrintSettings settings = new BasicPrintSettings(new PageSize(), false, false,
        true, 0.5, CCXData.default_AllICCsOn, true, null, null);
    PrinterSettings pset = new PrinterSettings();
    PrintOptions options = new PrintOptions(pset.getMode());
    options.setPreviewResolution(Resolution.getScreenResolution());
    producer.setPrintOptions(options, settings);

    // Get the results
    Future<ISourceImage> future = producer.getPreviewImage();

    // Block until we are done
    future.get();

    // Display the print image
    Future<ISourceImage> imgFuture = producer.getPrintImage();
    ISourceImage image = imgFuture.get();
    PlanarImage lImage = image.getPlanarImage();
    ImageUtil.displayImage(lImage, "TestImage");
  }

}
