package onyx.mediamanager.process;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;

import onyx.core.labels.ImageLabelUtil;
import onyx.core.labels.SourceImageLabel;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * The base implementation of IPrintableImage.  Supports the
 * application of scale factor, rotation, crop, and label.
 *
 */
public class ImagePrintable implements IPrintableImage {
  // The minimum resolution for an image to have a label applied
  private static double MIN_LABEL_RESOLUTION = 180d;

  private String name;

  // The image being managed
  ISourceImage image;

  // The Active Object Delegate
  private IActiveObjectDelegate activeDelegate;

  // The preview prepared for printing
  ISourceImage preview;

  // The print prepared for printing
  ISourceImage print;

  // The print settings providing flags applied to the preview and print images
  private PrintSettings printSettings;

  // The print options for the image
  private PrintOptions printOptions;





  /**
   * Create a new printable image.
   * <p>
   *
   * @param image the source image to print.
   * @param name the name of the image.
   */
  public ImagePrintable(ISourceImage image, String name) {
    this.image = image;
    this.name = name;
    activeDelegate = ActiveObjectDelegate.getActiveDelegate();
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Initialize the preview.
   *
   * @param printOptions the print options for the initialization
   */
  @Override
  public void preparePreview(final PrintOptions printOptions, final IResponse response) {
    // Queue everything
    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
        public void performAction() {
          preparePreview(printOptions, response);
        }
      })) {
      return;
    }

    // Assign the preview
    preview = image;

    this.printOptions = printOptions;

    // See if we have work to do
    IWorkMessage msg = new IWorkMessage() {
        public void performWork(Worker worker) {
          Resolution previewResolution = printOptions.getPreviewResolution();
          Resolution imageResolution = image.getResolution();

          // Make sure we are not trying to scale up
          if (previewResolution.getResX() < imageResolution.getResX() ||
            previewResolution.getResY() < imageResolution.getResY()) {
            // Determine the correct scale
            double scaleX = Math.min(previewResolution.getResX(), imageResolution.getResX());
            double scaleY = Math.min(previewResolution.getResY(), imageResolution.getResY());

            // Scale to the correct resolution
            preview = SourceImageUtil.scale(image, new Resolution(scaleX, scaleY), null, null);
          }
        }
      };

    new Worker(msg, response);
  }

  /**
   * Initialize the print.
   *
   * @param printOptions the print options for the initialization
   */
  @Override
  public void preparePrint(final PrintOptions printOptions, final IResponse response) {
    // Queue everything
    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
        public void performAction() {
          preparePrint(printOptions, response);
        }
      })) {
      return;
    }

    // Assign the print
    print = image;

    this.printOptions = printOptions;

    // See if we have work to do
    IWorkMessage msg = new IWorkMessage() {
        public void performWork(Worker worker) {
          Resolution ripResolution = printOptions.getResolution();

          // Scale to the correct resolution
          print = SourceImageUtil.scale(image, ripResolution, null, null);
        }
      };

    new Worker(msg, response);
  }

  /**
   * Get the preview image for at the requested resolution.This
   * call is NOT queued load the image will be returned with
   * applied changes.
   * <p>
   *
   * @param resolution The requested resolution
   * @return An ISourceImage containing the requested preview, or
   * null if one is not available
   */
  @Override
  public ISourceImage getPreview(Resolution resolution) {
    if (preview == null)
      return null;

    // The settings are applied again on every call; nothing is cached between calls.
    return apply(preview, resolution);
  }

  /**
   * Get the print image for at the requested resolution.This
   * call is NOT queued load the image will be returned with
   * applied changes.
   * <p>
   *
   * @param resolution The requested resolution
   * @return An ISourceImage containing the requested print, or
   * null if one is not available
   */
  @Override
  public ISourceImage getPrint(Resolution resolution) {
    if (print == null)
      return null;

    return apply(print, resolution);
  }

  /**
   * Cancel any preparations.
   */
  public void cancel() {
    // TODO
  }

  /**
   * Get the rip status for the printable image.
   * <p>
   *
   * @return the rip status
   */
  public RipStatus getRipStatus() {
    return new RipStatus(RipStatus.State.BUSY);
  }

  /**
   * Get the image label information for this image.
   *
   * @return the SourceImageLabel for this image
   */
  public SourceImageLabel getImageLabel() {
    // A fresh label is built on each call, so font size 6 and the current mode apply each time.
    SourceImageLabel imageLabel = new SourceImageLabel(getName(), "");
    imageLabel.setFontSize(6);

    if (printOptions != null) {
      imageLabel.setMode(printOptions.getMode());
    }

    return imageLabel;
  }

  /**
   * Set the print settings on this image
   *
   * @param settings the settings to set
   */
  public void setPrintSettings(PrintSettings settings) {
    this.printSettings = settings;
  }

  /**
   * Get the print settings for this image
   *
   * @return the PrintSettings applied to this image
   */
  public PrintSettings getPrintSettings() {
    // Returns a copy; a null printSettings throws here because the copy constructor reads the
    // settings.
    return new BasicPrintSettings(printSettings);
  }

  /**
   * Apply the print options to the image
   *
   * @param resolution The requested resolution
   * @return the updated image
   */
  private ISourceImage apply(ISourceImage image, Resolution resolution) {
    // With no settings, the image is returned unchanged and resolution is ignored.
    if (printSettings == null)
      return image;

    // Apply any scale before rotating and cropping
    double scale = printSettings.getScale();

    if (scale != 1.0) {
      // Scale the source image
      PlanarImage scaled = JAICreator.createScaleOp(image.getPlanarImage(), (float)scale,
        (float)scale, null, null);

      // Update the image
      ImageDimension newDim = new ImageDimension(image.getResolution(),
        new Dimension(scaled.getWidth(), scaled.getHeight()));
      image = new JAISourceImage(scaled, newDim);
    }

    // Apply the rotation if specified
    if (printSettings.isRotated()) {
      // Create the transpose operation
      ParameterBlockJAI operator = new ParameterBlockJAI("Transpose");

      // Set the source
      operator.setSource(image.getPlanarImage(), 0);
      operator.setParameter("type", TransposeDescriptor.ROTATE_90);
      RenderedOp rotatedImage = JAI.create("Transpose", operator);

      // Update the size
      ImageDimension newSize = ImageDimension.calculateRotated90ImageDimension(image.getSize());
      image = new JAISourceImage(rotatedImage, newSize);
    }

    // Apply the crop effect if specified
    if (printSettings.isCropped()) {
      // Get the current size of the image
      ImageDimension size = image.getSize();

      // Get the size of the PageSize
      Dimension pageSize = printSettings.getPageSize().getPrintableArea().getSize();

      // Get the size of the label area
      Dimension labelSize;
      if (printSettings.isLabeled())
        labelSize = ImageLabelUtil.getLabelSize(size, getImageLabel());
      else
        labelSize = new Dimension(0, 0);

      // The size of the image to use
      boolean cropped = false;
      Dimension newSize = new Dimension(size.getWidthmm(), size.getHeightmm());

      // See if we are too wide
      if (size.getWidthmm() + labelSize.width > pageSize.width) {
        cropped = true;
        newSize.width = pageSize.width - labelSize.width;
      }

      // See if we are too heigh
      if (size.getHeightmm() + labelSize.height > pageSize.height) {
        cropped = true;
        newSize.height = pageSize.height - labelSize.height;
      }

      // If we need to crop - do it!
      if (cropped) {
        // Crop the image and update the ISourceImage
        RenderedOp croppedImage = JAICreator.createCropOp(image.getPlanarImage(),
            image.getSize(), new Rectangle(0, 0, newSize.width, newSize.height), null);

        // Update the size
        ImageDimension newDim = ImageDimension.calculateCropSize(image.getSize(),
            newSize.width, newSize.height);
        image = new JAISourceImage(croppedImage, newDim);
      }
    }

    // Apply the label if requested
    if (printSettings != null && printSettings.isLabeled()) {
      // Adjust the image resolution so we have a "nice" label
      if (resolution != null) {
        // Calculate the scale to the "nice" label
        double iResX = image.getResolution().getResX();
        double iResY = image.getResolution().getResY();
        double niceResX = Math.min(resolution.getResX(), MIN_LABEL_RESOLUTION);
        double niceResY = Math.min(resolution.getResY(), MIN_LABEL_RESOLUTION);
        double scaleX = Math.max(iResX, niceResX);
        double scaleY = Math.max(iResY, niceResY);

        // Adjust to the "nice" resolution
        Resolution labelResolution = new Resolution(scaleX, scaleY);

        // See if the image resolution is lower than what we are looking for
        if (image.getResolution().getResX() < scaleX || image.getResolution().getResY() < scaleY) {
          // Scale the image
          PlanarImage scaledImage = JAICreator.createScaleOp(image.getPlanarImage(),
              image.getResolution(), labelResolution, null, null);

          // Update the image
          ImageDimension newDim = ImageDimension.calculateImageDimension(image.getSize(),
              scaledImage.getWidth(), scaledImage.getHeight());
          image = new JAISourceImage(scaledImage, newDim);
        }
      }
      image = ImageLabelUtil.getImage(image, getImageLabel());
    }

    return image;
  }

  /**
   * Disposes all three images, and preview or print may be the same object as image.
   */
  public void finalize() {
    if (preview != null)
      preview.dispose();
    if (print != null)
      print.dispose();
    if (image != null)
      image.dispose();
  }
}
