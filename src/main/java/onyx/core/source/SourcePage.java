package onyx.core.source;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.jai.PlanarImage;

import onyx.core.cutfile.CutFile;
import onyx.core.process.IRipable;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.source.variabledata.FactoryVariableDataSet;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.sourceimage.CachingSourceImage;
import onyx.core.sourceimage.ColorManipSourceImage;
import onyx.core.sourceimage.CropSourceImage;
import onyx.core.sourceimage.CutWeedBorderSourceImage;
import onyx.core.sourceimage.ExpandCutFileSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.sourceimage.ImageLoader;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.ProofSourceImage;
import onyx.core.sourceimage.RotateFlipSourceImage;
import onyx.core.sourceimage.ScaleSourceImage;
import onyx.core.template.IImageTemplate;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.ColorManipulationDescriptor;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * @todo Performance optimization can be achieved. We can cache intermediate
 *  results if necessary.
 */
@LanguageResourceKey("core/source")
public class SourcePage implements ISourcePage, ISubscriber {
	
	/**
	 * Shared JAI rendering hint that routes tiles of every pipeline stage built by this class into
	 * the "SourcePage" cache of 128 MB.
	 */
	private static final RenderingHints yesCacheHint;
	
	/**
	 * Read once at class load, so the preview and thumbnail paths keep the demo watermark setting
	 * as it was at start-up, while the print path asks the application again on every call.
	 */
	private static final boolean previewWatermarkEnabled;
	
	static {
	  // Add SourcePage specific cache.
	  CacheManager.createCache("SourcePage", 128*1024*1024);
	  yesCacheHint = CacheManager.getCacheHint("SourcePage");
    previewWatermarkEnabled = OnyxApp.getInstance().isWatermarkEnabled();


    // WORKAROUND: The initialize method has to be called once, so we might
    // place it here.
    ColorManipulationDescriptor.initialize();
	}
	
	/**
	 * Private lock type, so that no outside code can synchronize on this lock by accident.
	 */
	static class SourcePageLock {
	}

	/**
	 * Guards every mutable field of the page. The undo commands in this package lock it as well
	 * before writing the package-private fields directly.
	 */
	final SourcePageLock changeLock = new SourcePageLock();
	/**
	 * Transient, so it may be null after deserialization; addSourcePageChangeListener creates it
	 * again on demand.
	 */
	private transient Collection<SourcePageChangeListener> listeners;
	
	/** The source that this image belongs to. */
	Source source = null;
	
	/**
	 * Stands for the whole page whenever variable data printing is off or there are no data rows.
	 */
	private PassThroughSourcePageImage passThroughSourcePageImage;
	/**
	 * Holds one VDSourcePageImage per variable data row and is rebuilt by SetVariableDataCommand.
	 * It is a synchronized wrapper, but callers still copy it under changeLock.
	 */
	Collection<ISourcePageImage> sourcePageImages;
	
	/** Order in which this image appears in the source */
	private int pageNumber = 1;
	
	/** Number of times this source image needs to be printed. */
	private int numCopies = 1;
	
	
	/**
	 * Holds the stub, preview and print source images; the rendered caches below are derived from
	 * them.
	 */
	private ImageLoader imageLoader;
	
	/** Cached stub image with all the modifications applied. */
	private transient ISourceImage renderedStub;
		
  /** Cached proxy image with all the modifications applied. */
  private transient ISourceImage renderedPreview;
  
  /** Cached print image with all the modifications applied. */
  private transient ISourceImage renderedPrint;
          
  /** Total size including margins */
  private ImageDimension size = null;
  
  /** How large or small to make the image. */
  Magnification magnification;
  
  /** Allow image size/aspect ratio changes when doing fit operation */
  boolean allowDisproScaling = false;
  
  /** Image cropping rectangle - in percentages. */
  DoubleRect crop;
  
  /** Rotation of image */
  RotateFlip rotateAndFlip;
  
  /** Cut file expansion in mm */
  int cutFileExpansion = 0;
  
  /** Generated cut file for this image */
  CutFile generatedCutFile = null;
  
  /** Color correction data for this image */
  ICData ccData;
  
  /** Tiling policy for this image */
  TilingPolicy tilingPolicy;
  
  /** Amount of overlap in mm */
  double overlapSize = 0.0;
  
  /** Set color to mark selected Image */
  private Color markColor = Color.black;

  /** Whether or not the tiling policy of this page is valid. Can be set
   *  false by other policies like templates.
   */
  private boolean tilingPolicyValid = true;

  /** Deselects this image for printing */
  private boolean toBePrinted = true;
  
  /** Is this source page auto tiled */
  private boolean isAutoTiled = false;
  
  /**
   * The last "smallest_image_size" value read by adjustMagnification; receiveMessage compares the
   * current preference against it.
   */
  private String smallestImageSize;
  
  /**
   * The start value is disabled with empty text, so only the global demo flag adds a watermark
   * until setWatermark is called.
   */
  private Watermark watermark;

  /**
   * Holds a vector of color replace data instances.
   */
  Vector<ColorReplacement> colorReplacement;
  
  /** Holds data needed for variable data printing */
  FactoryVariableDataSet variableData;

  /** Enables variable data printing */
  boolean variableDataEnabled;

  /** Contains all the image template data (global or item based) */
  IImageTemplate imageTemplate;
  
  /**
   * The private constructor which should not be called by an external client.
   * Only for internal use.
   */
  private SourcePage() { 
    // The private constructor sets up non-null defaults that the public constructors then
    // complete. source stays null here, so variableData gets a null source and is rebound in
    // SourcePage(Source, ImageDimension).
    source = null;
    pageNumber = 1;
    numCopies = 1;
    size = null;
    magnification = new Magnification();
    allowDisproScaling = false;
    crop = new DoubleRect(0,0,1,1);
    rotateAndFlip = new RotateFlip();
    cutFileExpansion = 0;
    generatedCutFile = null;
    ccData = new ICData();
    tilingPolicy = new TilingPolicy();
    toBePrinted = true;
    colorReplacement = new Vector<ColorReplacement>();
    listeners = new Vector<SourcePageChangeListener>();
    // Built before the real source is known; the public constructor sets the profile provider
    // afterwards.
    variableData = new FactoryVariableDataSet(source);
    variableDataEnabled = false;
    sourcePageImages = Collections.synchronizedCollection(new LinkedList<ISourcePageImage>());
    passThroughSourcePageImage = new PassThroughSourcePageImage(this);
    watermark = new Watermark(false, "");
    
    // Listen to preference settings changes.
    Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
  }
  
  /**
   * Initialized the object with the given source. If the image dimensions are
   * not known, null is passed.
   */
  public SourcePage(Source source, ImageDimension size) {
    // adjustMagnification needs size to be non-null, so the identity adjustment below is skipped
    // when the size is unknown.
    this();
    this.source = source;
    // Rebinds the variable data set that the private constructor created with a null source.
    variableData.setProfileProvider(this.source);
    this.size = size;
    
    
    // Initialize the image loader. Note, we don't enable the loader. Which means that its behavior
    // is similar to a simple facade of the passed in source images.
    imageLoader = new ImageLoader(size, false);
    
    // Initialize the magnification by applying identity transform.
    if (size != null) {
      this.adjustMagnification(magnification);
    }
  }

  /**
   * Initialized the object with the given source. If the image dimensions are
   * not known, null is passed.
   */
  public SourcePage(Source source, ImageDimension size, int pageNumber) {
    // The page number is set after the full set-up, so it stays out of any listener notification
    // fired there.
    this(source, size);
    this.pageNumber = pageNumber;
  }

  /**
   * Sets the default settings
   */
  public void loadDefaultSettings() {
    // Resets layout state to defaults but keeps page number, size, loaded images, magnification
    // and the watermark. Magnification is reset below through an undoable command.
    synchronized (changeLock) {
      numCopies = 1;
      allowDisproScaling = false;
      crop = new DoubleRect(0,0,1,1);
      rotateAndFlip = new RotateFlip();
      cutFileExpansion = 0;
      generatedCutFile = null;
      ccData = new ICData();
      tilingPolicy = new TilingPolicy();
      toBePrinted = true;
      colorReplacement.clear();
      variableData = new FactoryVariableDataSet(source);
      variableDataEnabled = false;
      imageTemplate = null;
      // Clears the VD page images in step with the fresh, empty variableData.
      sourcePageImages.clear();
    } // End of synchronized block
    // Runs outside the lock because it goes through UndoManager, adjustMagnification and
    // notifyListeners. It also needs source to be non-null.
    setMagnification(1, 1);
    // Rebuilds the cached renderings so that the defaults above show up.
    refreshRenderings();
  }
  
  /**
   * Stops the admin-settings subscription made in the private constructor and drops all listeners.
   * The page should not be used after this.
   */
  public void cleanup() {
		Messenger.unsubscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		listeners.clear();
	}
  
  /**
   * Invalidates the images. Disposes all the images except the stub (preview).
   * Used when images need to be reloaded from disk, no need to reload preview.
   */
  public void invalidateImages(boolean dispose) {
    // With dispose false this method does nothing; the stub is never cleared here.
    if (dispose) {
  	  // Records an undoable command that empties the colour replacements, but only if some are
  	  // present. This may refresh the renderings before the loaded images are cleared below.
  	  setColorReplacementData(null, true);
      imageLoader.clearOutImages();
    }
  }
  
  /**
   * Adds the specified listeners to the list.
   * 
   * @param listener The new listener.
   */
  public void addSourcePageChangeListener(SourcePageChangeListener listener) {
    // Recreates the list after deserialization, since the field is transient.
    if(listeners == null)
      listeners = new Vector<SourcePageChangeListener>();
    
    // Avoid duplicate registrations.
    if (listeners.contains(listener) == false)
      listeners.add(listener);
  }
  
  /**
   * Removes the specified listeners from the list.
   * 
   * @param listener The listener to remove.
   */
  public void removeSourcePageChangeListener(SourcePageChangeListener listener) {
    // Fails if called after deserialization and before any add, because the list is then still
    // null.
    listeners.remove(listener);
  }
  
  /**
   * Retrieves the source for this image.
   */
  public Source getSource() {
    synchronized (changeLock) {
      return source;
    }
  }

/**
   * Retrieves a collection of mapped ISourceImage instances. If variable data
   * printing is not enabled, the collection will contain only the passthrough 
   * source image.
   */
  public Collection<ISourcePageImage> getSourcePageImages() {
    // Returns a fresh copy, so callers can iterate without holding changeLock.
    LinkedList<ISourcePageImage> list = new LinkedList<ISourcePageImage>();
    synchronized (changeLock) {
      // VD images are used only when all three hold: data exists, it has rows, and the feature is
      // enabled. Otherwise the single pass-through image is used.
      if (variableData != null && variableData.getRowCount() > 0 && variableDataEnabled) {
        list.addAll(sourcePageImages);
      } else {
        list.add(passThroughSourcePageImage);
      }
    }
    return list;
  }
  
  public Collection<IRipable> getAllRipables() {
    LinkedList<IRipable> list = new LinkedList<IRipable>();
    // The copy from getSourcePageImages lets the loop run without holding the lock.
    for (ISourcePageImage sourcePageImage : getSourcePageImages()) {
      list.addAll(sourcePageImage.getAllRipables());
    }
    return list;
  }
  
  /**
   * Determines whether this image is supposed to be printed or not.
   * 
   * @return True, if it should be printed; False, otherwise.
   */
  public boolean isToBePrinted() {
    synchronized (changeLock) {
      return toBePrinted;
    }
  }

  /**
   * Retrieves the page number.
   */
  public int getPageNumber() {
    synchronized (changeLock) {
      return pageNumber;
    }
  }
  
  /**
   * Retrieves the number of copies. Certain tiling policies might retile one 
   * tile several times in a row. Thus, a source image can be printed several times.
   */
  public int getNumCopies() {
    synchronized (changeLock) {
      return numCopies;
    }
  }
  
  /**
   * Sets the number of copies for a source image. Certain tiling policies 
   * might retile one tile several times in a row. Thus, a source image 
   * can be printed several times. Does not allow the number to be set less 
   * than 1.
   */
  public void setNumCopies(int numCopies) {
    // Clamps to a minimum of 1; for example 0 or -3 becomes 1.
    numCopies = Math.max(1, numCopies);
    synchronized (changeLock) {
      this.numCopies = numCopies;
    }
    // Only the layout changed, not the image content. Listeners are notified outside the lock.
    notifyListeners(true, false);
  }

  /**
   * This method gives you access to the variable data for a specific source page.
   */
  public void setVariableData(IVariableDataSet dataSet) {
    // Undoable: the command copies the current data when it is created and swaps it in on execute.
    UndoManager.getInstance().addCommand(this, new SetVariableDataCommand(this, dataSet));
  }
  
  /**
   * This method gives you access to the variable data for a specific source page.
   */
  public IVariableDataSet getVariableData() {
    synchronized (changeLock) {
      return variableData;
    }
  }
  
  /**
   * Enables variable data on this source page. 
   * Note: if no data is set this won't do a thing
   */
  public void setVariableDataEnabled(boolean enabled) {
    // Undoable. Enabling has no visible effect until the variable data has rows; see
    // getSourcePageImages.
    UndoManager.getInstance().addCommand(this, new EnableVDCommand(this, enabled));
  }
  
  /** 
   * Determines if you can access variable data for this source page by 
   * setting whether the variable data is enabled. 
   */
  public boolean isVariableDataEnabled() {
    synchronized (changeLock) {
      return variableDataEnabled;
    }
  }  
  
  /**
   * Sets the image template. Could be used for global image templates and 
   * item based templates.
   * @param imageTemplate - The image template. If it's set to null, it will unset the image template.
   */
  public void setImageTemplate(IImageTemplate imageTemplate) {
    // The template is cloned, so later changes by the caller cannot alter the undo history.
    if(imageTemplate != null)
    	UndoManager.getInstance().addCommand(this, new TemplateCommand(this, imageTemplate.clone()));
    else
    	UndoManager.getInstance().addCommand(this, new TemplateCommand(this, null));
  }
  
  /**
   * Retrieves the image template.
   */
  public IImageTemplate getImageTemplate() {
    synchronized (changeLock) {
      return imageTemplate;
    }
  }  
  
  /**
   * Queries whether an image template is set.
   */
  public boolean hasImageTemplate() {
    synchronized (changeLock) {
      return imageTemplate != null;
    }
  }
  
  /**
   * Queries whether a stub source image has been loaded or not.
   * 
   * @return True, if the stub image (thumbnail) has been loaded; False, otherwise.
   */
  public boolean hasStubImage() {
    synchronized (changeLock) {
      return this.imageLoader.hasStubImage();
    }
  }

  /**
   * Queries whether a preview source image has been loaded or not.
   * 
   * @return True, if the preview image is loaded; False, otherwise.
   */
  public boolean hasPreviewImage() {
    synchronized (changeLock) {
      return this.imageLoader.hasPreviewImage();
    }
  }

  /**
   * Queries whether a print source image has been loaded or not.
   * 
   * @return True, if the print image is loaded; False, otherwise.
   */
  public boolean hasPrintImage() {
    synchronized (changeLock) {
      return this.imageLoader.hasPrintImage();
    }
  }
  
  /**
   * Checks wheter image color correction is done
   */
  public boolean hasColorCorrection() {
    synchronized (changeLock) {
      return (ccData != null && ccData.hasCorrection());
    }
  }
  
  /**
   * Sets wheter this page is auto-tiled or not.
   * 
   * @param autoTiled true if this page is auto tiled, otherwise otherwise false.
   */
  public void setAutoTiled(boolean autoTiled){
    synchronized (changeLock) {
      this.isAutoTiled = autoTiled;
    }
  }
  
  /**
   * Tells if the page is auto tiled.
   * 
   * @return true if the page is auto tiled, false otherwise
   */
  public boolean isAutoTiled(){
    synchronized (changeLock) {
      return this.isAutoTiled;
    }
  }
  
  /**
   * Retrieves the scaled size (including cropping)
   * Returns the size of the preview with all the modifications applied. Crashes if no size information available. 
   */
  public ImageDimension getSize() {
    // Without a preview, the size is derived from the original size through crop, magnification
    // and rotation. This fails when that size is null.
    synchronized (changeLock) {
      if (!imageLoader.hasPreviewImage()) {
        return adjustSize(this.size);
      } else {
        // With a preview, the size comes from the real rendering, template and all adjustments
        // applied.
        return createRendering(SourceRenderHint.PREVIEW, null, null).getSize();
      }
    }
  }
	
  /**
   * Retrieves the image's original size in MM as read from file or derived from
   * the resolution held by the ImageDimension instance. 
   */
  public ImageDimension getOriginalSize() {
    synchronized (changeLock) {
      return this.size;
    }
  }
  
  /**
   * Gets the scaling factor
   */
  public Point2D.Double getMagnification() 
  { 
    synchronized (changeLock) {
      // The stored magnification is in image axes; it is swapped here so callers get it in page
      // axes after a 90 or 270 degree rotation.
      if(rotateAndFlip.isRotated90_270())
        return new Point2D.Double(magnification.getY(), magnification.getX());
      
      return new Point2D.Double(magnification.getX(), magnification.getY());
    }
  }
 
  /**
   * Gets whether disproportionate scaling is allowed
   */
  public boolean getAllowDisproScaling() 
  {
    synchronized (changeLock) {
      return allowDisproScaling;
    }
  }
  
  /**
   * Gets the crop amount
   */
  public DoubleRect getCrop() {
    synchronized (changeLock) {
      // Returns a copy, so callers cannot change the crop without going through CropCommand.
      return new DoubleRect(crop.left, crop.top, crop.right, crop.bottom);
    }
  }
  
  /**
   * Gets a copy of the tiling policy for this image
   */
  public TilingPolicy getTilingPolicy() {
    synchronized (changeLock) {
      return new TilingPolicy(this.tilingPolicy);
    }
  }
  
  /**
   * Sets the amount of overlap for this image in mm.
   */
  public void setTilingOverlapSize(double overlapSize) {
    UndoManager.getInstance().addCommand(this, new OverlapCommand(this, overlapSize));
  }

  /**
   * Gets the amount of overlap for this image in mm.
   */
  public double getTilingOverlapSize() {
    synchronized (changeLock) {
      return overlapSize;
    }
  }
  
  
  /**
   * Set color to mark selected tile in layout component
   */
  public void setMarkColor(Color markColor) {
    // Not guarded by changeLock, unlike the other setters.
    this.markColor = markColor;
  }

  /**
   * Retrieve color to mark selected tile in layout component
   */
  public Color getMarkColor() {
    return this.markColor;
  }
  
  /**
   * Sets the tiling policy for this image
   */
  public void setTilingPolicy(TilingPolicy tilingPolicy) {
    UndoManager.getInstance().addCommand(this, new TilingPolicyCommand(this, tilingPolicy));
  }

  /**
   * Sets the validity flag of the current tiling policy.
   * This could be called from another policy to signal that the
   * current tiling policy is no longer going to suffice.
   */
  public void setTilingPolicyValid(boolean isValid) {
    synchronized(changeLock) {
      // Writes only when the value differs.
      if(this.tilingPolicyValid != isValid)
        this.tilingPolicyValid = isValid;
    }
  }

  /**
   * Retrieves the validity flag of the current tiling policy.
   * For example in legacy templates it'd be likely for a tiling policy
   * to be invalid.
   */
  public boolean isTilingPolicyValid() {
    synchronized(changeLock) {
      return this.tilingPolicyValid;
    }
  }

  /**
   * Sets whether it will be printed or not.
   */
  public void setPrintPolicy(boolean printPolicy) {
    synchronized (changeLock) {
    	
      this.toBePrinted = printPolicy;
    }
    // Note, notifyListeners should be called outside critical section.
    notifyListeners(true, false);
  }

  /**
   * Gets a copy of the color correction data for this image
   */
  public ICData getColorCorrectionData() {
    synchronized (changeLock) {
      return ccData.copy();
    }
  }

  /**
   * Creates a tiled screening rendering that can be tiled. The properties such
   * as the rotation, scaling, etc. are applied.
   * 
   * @param hint The type of the rendering, determines the sources to be used for
   * the rendering.
   * @param resolution The target resolution, or null for the internal one.
   * @param viewPort The visible region, or null for the whole image.
   * @return Retuns the newly rendered image lazily.
   */
  public ISourceImage createRendering(SourceRenderHint hint, Resolution resolution, Rectangle viewPort) {
    // Stays null when the hint has no loaded source image, but it is still wrapped in
    // CachingSourceImage below.
    ISourceImage image = null;
    synchronized (changeLock) {
  
      // No image generated, yet. No image available in the input frame anyway. A
      // very simple and naive approach.
      if (hint == SourceRenderHint.THUMBNAIL && imageLoader.hasStubImage()) {
        // Only use/create the rendering for the stub image, if there is a stub
        // image available.
        if (this.renderedStub == null || this.renderedStub.getResolution().equals(resolution) == false) {
          this.renderedStub = this.getAdjustedSourceImage(this.imageLoader.getStubSourceImage(), resolution);
        }
        // The rendering has just been generated, yet. Thus, fetch it.
        image = this.renderedStub;
        
        // Watermark check
        String watermarkText = watermark.getText();
        
        // The global demo flag overrides the page's own watermark text.
        if (previewWatermarkEnabled) {
        	watermarkText = Source.getString("demo");
        }
        
        // The viewport crop is applied after the cached rendering, so the cache always holds the
        // full image.
        if (viewPort != null && image != null) {
          image = new JAISourceImage(image, viewPort);
        }
        
        // Watermark check
        if (watermark.isEnabled() || previewWatermarkEnabled) {
        	// The watermark goes on last, over the viewport-cropped image.
        	image = new ProofSourceImage(image, watermarkText);
        }
      } else 
        
      if (hint == SourceRenderHint.PREVIEW && imageLoader.hasPreviewImage()) {
        // Only use/create the rendering for the preview image, if there is a
        // preview image available.
        if (this.renderedPreview == null || this.renderedPreview.getResolution().equals(resolution) == false) {
          this.renderedPreview = this.getAdjustedSourceImage(this.imageLoader.getPreviewSourceImage(), resolution);
        }
        // The rendering has just been generated, yet. Thus, fetch it.
        image = this.renderedPreview;
        
        // Watermark check
        String watermarkText = watermark.getText();
        
        if (previewWatermarkEnabled) {
        	watermarkText = Source.getString("demo");
        }
        
        if (viewPort != null && image != null) {
          image = new JAISourceImage(image, viewPort);
        }
        
        // Watermark check
        if (watermark.isEnabled() || previewWatermarkEnabled) {
        	image = new ProofSourceImage(image, watermarkText);
        }
      } else
      
      if (hint == SourceRenderHint.PRINT && imageLoader.hasPrintImage()) {
        // Only use/create the rendering for the print source image, if there
        // is one available.
        if (this.renderedPrint == null || this.renderedPrint.getResolution().equals(resolution) == false) {
          this.renderedPrint = this.getAdjustedSourceImage(this.imageLoader.getPrintSourceImage(), resolution);
        }
        // The rendering has just been generated, yet. Thus, fetch it.
        image = this.renderedPrint;
        
        // Watermark check
        String watermarkText = watermark.getText();
        // Unlike the preview paths, this flag is read live on every print rendering.
        if (OnyxApp.getInstance().isWatermarkEnabled()) {
          watermarkText = Source.getString("demo");
        }
        
        if (viewPort != null && image != null) {
          image = new JAISourceImage(image, viewPort);
        }
        
        // Watermark check
        if (watermark.isEnabled() || OnyxApp.getInstance().isWatermarkEnabled()) {
          image = new ProofSourceImage(image, watermarkText);
        }
      }
      
      // Cache the image. This method could be invoked several times.
      image = new CachingSourceImage(image);
    } // End of synchronized block
    // Return the newly created image.
    return image;
  }  
  
  /**
   * Disposes and rebuilds the preview and print renderings at the internal resolution. The stub is
   * left alone and rebuilt lazily by createRendering.
   */
  private void refreshImages() {
    synchronized (changeLock) {
      if (this.renderedPreview != null) {
        this.renderedPreview.dispose();
        this.renderedPreview = null;
      }
      
      if (this.renderedPrint != null) {
        this.renderedPrint.dispose();
        this.renderedPrint = null;
      }
        
      if (this.imageLoader.hasPreviewImage()) {
        this.renderedPreview = this.getAdjustedSourceImage(this.imageLoader.getPreviewSourceImage(), null);
      }
      
      if (this.imageLoader.hasPrintImage()) {
        this.renderedPrint = this.getAdjustedSourceImage(this.imageLoader.getPrintSourceImage(), null);
      }
    }
  }
  
  /**
   * Refreshes the internal rendered images (ugly code) and publishes the information to
   * the messenger.
   */
  public void refreshRenderings() {
    // Images are rebuilt first so that listeners notified next see the new renderings.
    this.refreshImages();
    this.notifyListeners(false, true);
      
    Messenger.publish(this, new SourcePageDataChangedMessage(this));
  }
  
  /**
   * Retrieves the unrendered source image for the given hint.
   * 
   * @param hint The rendering hint.
   * @return Returns i.e. the thumbnail or the print source image.
   */
  public ISourceImage getUnRenderedSourceImage(SourceRenderHint hint) {
    synchronized (changeLock) {
      ISourceImage source = null;
      if (hint == SourceRenderHint.PREVIEW) {
        source = this.imageLoader.getPreviewSourceImage();
      } else
      if (hint == SourceRenderHint.PRINT) {
        source = this.imageLoader.getPrintSourceImage();
      } else
      if (hint == SourceRenderHint.THUMBNAIL) {
        source = this.imageLoader.getStubSourceImage();
      } else {
        return null;
      }
      // A generated cut file is attached to the raw image even when it is "unrendered".
      if (this.generatedCutFile != null && source != null ) {
        return new JAISourceImage(source.getPlanarImage(), source.getSize(), this.generatedCutFile);
      }
      return source;
    }          
  }

  /**
   * Loads the stub image image. Automatically clears the old images if any and disposes them.
   * 
   * @param sourceImage The thumbnail image.
   */
  public void loadStubImage(ISourceImage sourceImage) {
    synchronized (changeLock) {
      // Update the stub rendered image. This is automatically (lazily) done as soon
      // as the stub image is requested the next time.
      this.imageLoader.loadStubImage(sourceImage);   
    }
    
    // Side-Effect: Validate color correction and color replacement data for this image. If they are
    // not consistent with the actual color space, they have to be reset!
    this.validateColorCorrection();

    // Stub, preview and print loads differ: only stub and preview validate colour data and refresh
    // the renderings; a print load does neither.
    this.refreshRenderings();
  }

  /**
   * Loads the image for the preview. Automatically clears the old images if any and disposes them.
   * 
   * @param sourceImage The image to load.
   */
  public void loadPreviewImage(ISourceImage sourceImage) {
    synchronized (changeLock) {
      // Update the preview image.
      this.imageLoader.loadPreviewImage(sourceImage);
    }
    
    // Side-Effect: Validate color correction and color replacement data for this image. If they are
    // not consistent with the actual color space, they have to be reset!
    this.validateColorCorrection();
    
    this.refreshRenderings();
  }
  
  /**
   * Loads the image for print. Automatically clears the old images if any and disposes them.
   * 
   * @param sourceImage The image to load.
   */
  public void loadPrintImage(ISourceImage sourceImage) { 
    // No notification follows; the print rendering is dropped so that createRendering rebuilds it.
    synchronized (changeLock) {
	    // Update the print image.
	  	this.imageLoader.loadPrintImage(sourceImage);
	  	if (this.renderedPrint != null) {
	  	  this.renderedPrint.dispose();
	  	  this.renderedPrint = null;
	  	}
    }
  }
  
  /**
   * Gets the amount and direction of cut path expansion
   */
  public int getCutFileExpandAmount()
  {
    synchronized (changeLock) {
      return this.cutFileExpansion;
    }
  }

  /**
   * Gets the rotation and flip settings
   */
  public RotateFlip getRotateFlip() {
    synchronized (changeLock) {
      // Returns the live object, not a copy; changes by the caller bypass undo and refresh.
      return this.rotateAndFlip;
    }
  }
  
  /**
   * Sets the rotation and flip settings
   */
  public void setRotateFlip(RotateFlip rotateFlip) {
    synchronized (changeLock) {
	    if(rotateFlip == null)
	      rotateFlip = new RotateFlip();
	    
      this.rotateAndFlip = rotateFlip;
	    // Refreshes and notifies while still holding changeLock, unlike the other setters.
	    this.refreshRenderings();
	    this.notifyListeners(true, false);
    }
  }
  
  public void updateImageBorder() {
    this.refreshRenderings();
  }
  
  /**
   * Rotates the page 90 degrees clockwise
   */
  public void rotatePage90Degrees() {
    UndoManager.getInstance().addCommand(this, new Rotate90Command(this));
  }
  
  /**
   * Rotates the page 180 degrees
   */
  public void rotatePage180Degrees() {
    UndoManager.getInstance().addCommand(this, new Rotate180Command(this));
  }

  /**
   * Rotates the page 270 degrees clockwise
   */
  public void rotatePage270Degrees()
  {
    UndoManager.getInstance().addCommand(this, new Rotate270Command(this));
  }
  
  /**
   * Sets the magnification
   */
  public void setMagnification(double x, double y) {
    UndoManager.getInstance().addCommand(this, new MagnificationCommand(this, x, y));
    // Runs after the command is queued. It fails when source is null.
    source.invalidatePrintState();
  }
  
  /**
   * Toggles the disproportionate scaling flag
   */
  public void toggleDisproportionateScaling() {
    UndoManager.getInstance().addCommand(this, new AspectRatioCommand(this));
  }
  
  /**
   * Sets the crop amount
   */
  public void setCrop(DoubleRect crop) {
    UndoManager.getInstance().addCommand(this, new CropCommand(this, crop));
  }

  /**
   * Sets crop and magnification values in one "atomic" operation. This is needed
   * for the command factory to set the same values on undo/redo.
   */
  public void setFitNCrop(DoubleRect crop, double mx, double my) {
    UndoManager.getInstance().addCommand(this, new FitNCropCommand(this, crop, mx, my));
  }

  /**
   * Sets the color correction data for this image
   */
  public void setColorCorrectData(ICData ccData) {
    UndoManager.getInstance().addCommand(this, new ColorCorrectCommand(this, ccData));
  }

  /**
   * Sets the color replace data for this image
   */
  public void setColorReplacementData(Vector<ColorReplacement> colorReplacement, boolean refreshImages) {
	  // There is nothing to clear, so no empty undo step is recorded.
	  if (colorReplacement == null && (this.colorReplacement == null || this.colorReplacement.size() == 0)) {
		  return;
	  }
	  
	  if (colorReplacement != null || this.colorReplacement != null) {
		  UndoManager.getInstance().addCommand(this, new ColorReplacementCommand(this, colorReplacement, refreshImages));
	  }
  }

  /**
   * Gets the color replace data
   */
  public Vector<ColorReplacement> getColorReplacementData() {
  	synchronized (changeLock) {
  		return new Vector<ColorReplacement> (this.colorReplacement);
  	}
  }

  /**
   * Sets the cut path expansion amount in mm
   */
  public void setCutFileExpandAmount(int expand)
  {
    UndoManager.getInstance().addCommand(this, new CutFileExpandCommand(this, expand));
  }
  
  /**
   * Sets the cut path for this image
   */
  public void setGeneratedCutFile(CutFile cutFile)
  {
    UndoManager.getInstance().addCommand(this, new CutPathCommand(this, cutFile));
  }
  
  /**
   * Sets the watermark.
   */
  public void setWatermark(Watermark watermark) {
  	synchronized (changeLock) {
  		this.watermark = watermark;
  	}
  }
  
  // -----------------------------------------------------------------------
  // ------------------------ Helper Methods -------------------------------
  // -----------------------------------------------------------------------
  
  /**
   * Returns the adjusted source image. If the resolution is not given, 
   * the internal version of the image will be used.
   */
  private ISourceImage getAdjustedSourceImage(ISourceImage sourceImage, Resolution resolution) {
    // If the target resolution is higher than the image's own resolution, the
    // color manipulation is applied before scaling; otherwise it is applied
    // last, after rotation.
    boolean performExpand = false;
    // When the target pixel area is larger than the image's own pixel area, colour manipulation
    // runs before upscaling so that fewer pixels are processed. Magnification appears on both
    // sides and cancels out. For example, a 300 dpi target with a 150 dpi image gives
    // performExpand true.
    if (resolution != null) {
      Resolution imageResolution = sourceImage.getResolution();
      performExpand = (this.magnification.getX() * resolution.getResX() * this.magnification.getY() * resolution.getResY()) 
        > (this.magnification.getX() * imageResolution.getResX() * this.magnification.getY() * imageResolution.getResY());
    }
    // Pipeline order: cut file, crop, then optional early colour, scale, cut expansion, weed
    // border, rotate and flip, then late colour. Crop must come before scale because crop is in
    // fractions of the source.
    ISourceImage image = sourceImage;
    synchronized (changeLock) {
	  // The cut file is attached before cropping so that the crop trims it along with the pixels.
	  if (this.generatedCutFile != null) {
	  	image = new JAISourceImage(image.getPlanarImage(), image.getSize(), this.generatedCutFile);
	  }
	  image = new CropSourceImage(image, this.crop, yesCacheHint);
	  
	  if (performExpand && (this.colorReplacement.size() > 0 || (this.ccData != null && this.ccData.hasCorrection()))) {
	  	image = new ColorManipSourceImage(image, this.colorReplacement, this.ccData, yesCacheHint);
	  }
	  // A target resolution means pixel-exact scaling; without one, the scaling uses the image's
	  // own resolution.
	  if (resolution != null) {
	    image = new PixelScaleSourceImage(image, this.magnification, resolution, yesCacheHint);
	  } else {
	    image = new ScaleSourceImage(image, this.magnification, yesCacheHint);
	  }
	  
	  // Expand the cut file, here.
	  image = new ExpandCutFileSourceImage(image, this.cutFileExpansion);
	  
	  // If the source has a border, remove it.
	  if (this.source.hasCutImageBorder()) {
	  	// hasCutImageBorder is read on the owning Source, so this fails when source is null.
	  	image = new CutWeedBorderSourceImage(image);
	  }
	  
	  image = new RotateFlipSourceImage(image, this.rotateAndFlip, yesCacheHint);
	  
	  // The mirror case of the early colour step: exactly one of the two colour branches runs.
	  if (performExpand == false && (this.colorReplacement.size() > 0 || (this.ccData != null && this.ccData.hasCorrection()))) {
	  	image = new ColorManipSourceImage(image, this.colorReplacement, this.ccData, yesCacheHint);
	  }
    } // End of synchronized block.
    // Cache this image.
    image = new CachingSourceImage(image);
    return image;
  }

  /**
   * Resets the color replacement data if its color space no longer matches
   * the color space of the loaded image.
   **/
  private void validateColorCorrection() {
  	synchronized (changeLock) {
	    // With no replacements there is no colour space to compare, so the method exits early.
	    if (this.colorReplacement.size() == 0) {
		    // There is no color replacement data, there is thus no problem.
		    return;
	    }
	    // Check the color space and reset the color 
	    ISourceImage image = this.createRendering(SourceRenderHint.PREVIEW, null, null);
	    // Falls back to the print rendering when no preview is loaded. createRendering wraps a
	    // null image too, so pl can still be null here.
	    PlanarImage pl = image.getPlanarImage();
	    if (pl == null) {
	      pl = this.createRendering(SourceRenderHint.PRINT, null, null).
	        getPlanarImage();
	    }
	    if (pl != null) {
		    // Check if the color space has changed. If yes, we have to reset
		    // the the color replacement data be cause they are then invalid.
		    ColorSpace oldCS = this.colorReplacement.get(0).getColorSpace();
		    ColorModel cm = pl.getColorModel();
		    ColorSpace newCS = cm.getColorSpace();
		    // Only the colour space type is compared (for example RGB against CMYK), not the full
		    // profile.
		    if (oldCS.getType() != newCS.getType()) {
		      // Reset the color replacement data. The values won't make sense 
		      // any more, now.
		      this.colorReplacement.removeAllElements();
		      // The list is already empty at this point, so this returns early and records no undo
		      // step.
		      this.setColorReplacementData(null, false);
		    }
	    } 
  	} // End of synchronized block.
  }
  
  /**
   * Adapts the given image dimension using the cropping and magnification.
   * 
   * @param dimension The base image dimension to adapt.
   * @return Returns the adjusted size.
   */
  private ImageDimension adjustSize(ImageDimension dimension) {
  	synchronized (changeLock) {
		  if (this.imageTemplate != null) {
		  	// The size of the image is determined from the image template.
		  	Resolution resolution = dimension.getResolution();
		  	// A template overrides crop, magnification and rotation completely; the size is the
		  	// template size in mm converted at the image resolution.
		  	dimension = new ImageDimension(resolution, resolution.mm2Pixels(this.imageTemplate.getSize()));
		  } else {
		    // Apply the crop settings.
		    if (this.crop.top != 0 || this.crop.left != 0 || this.crop.right != 1 || this.crop.bottom != 1) {
		      // NOTE: 1 - crop.bottom is the bottom crop amount and 1 - crop.right is the right crop amount.
		      double relativeHeight = 1 - ((1 - this.crop.bottom) + this.crop.top);
		      // For example, left 0.1 and right 0.9 give a width factor of 1 - (0.1 + 0.1) = 0.8.
		      double relativeWidth = 1 - ((1 - this.crop.right) + this.crop.left);
		      dimension = ImageDimension.calculateCropSize(dimension, relativeWidth, relativeHeight);
		    }
		    
		    // Apply the magnification.
		    if (this.magnification.isIdentity() == false) {
		      // Truncates to whole mm, so a 99.7 mm result becomes 99.
		      Dimension magDimension = 
		      	new Dimension((int)(dimension.getWidthmm() * this.magnification.getX()), (int)(dimension.getHeightmm() * this.magnification.getY()));
		      dimension = ImageDimension.calculateAdjustedSize(dimension, magDimension);
		    }
		    // Apply possible rotation.
		    if (rotateAndFlip.isRotated90_270()) {      
		      // Rotation is applied last, after crop and magnification, which work in image axes.
		      dimension = ImageDimension.calculateRotated90ImageDimension(dimension);
		    }
		  }
  	} // End of synchronized block.
    return dimension;
  }
  
  /**
   * @warning The method is intended for internal use as it might crash. Do not invoke
   * the method from an external client.
   */
  final void adjustMagnification(Magnification magnification) {
  	// Analyze whether we have to change the aspect ratio, and if yes, calculate the 
  	// (minor) change.
  	Point2D.Double newMagnification = new Point2D.Double(magnification.getX(), magnification.getY());
  	
  	synchronized (changeLock) {
	  	double relativeHeight = 1 - ((1 - this.crop.bottom) + this.crop.top);
	    double relativeWidth = 1 - ((1 - this.crop.right) + this.crop.left);
	  	// Fails when size is null; the axes are swapped so the minimum-size check runs in page
	  	// orientation.
	  	ImageDimension dimension = this.size;
			int w = 0;
			int h = 0;
	  	if (this.rotateAndFlip.isRotated90_270()) {
	  		w = dimension.getHeightmm();
	  		h = dimension.getWidthmm();
	  	} else {
	  		w = dimension.getWidthmm();
	  		h = dimension.getHeightmm();
	  	}
	  	
	  	// Apply the magnification settings to the size.
	  	int scaledWidth = (int)Math.round(magnification.getX() * w * relativeWidth);
	  	int scaledHeight = (int)Math.round(magnification.getY() * h * relativeHeight);
	  	
	  	/**
	  	 * @todo Use a more finegrained detection of invalid sizes or remove it
	  	 * completely.
	  	 */
	  	
      // Get the smallest image size from preferences.
      smallestImageSize = OnyxApp.getProperty("smallest_image_size", "1270");      
      
      // The preference may be a decimal text such as "1270.0". A value that is not numeric throws
      // NumberFormatException.
      int minWidth = Double.valueOf(smallestImageSize).intValue();
      int minHeight = Double.valueOf(smallestImageSize).intValue();
	  	
	  	// Adjust the magnification settings
      double correctionFactorX = 1;
      double correctionFactorY = 1;
	  	
	  	if (scaledWidth > 0 && scaledHeight > 0) {
        
        // Only enlarges, never shrinks. For example, a scaled width of 635 against a minimum of
        // 1270 gives a factor of 2.
        if (scaledWidth < minWidth || scaledHeight < minHeight) {
          if (scaledWidth < minWidth) {
            correctionFactorX = (double)minWidth / (double)scaledWidth;
          }
          if (scaledHeight < minHeight) {
            correctionFactorY = (double)minHeight / (double)scaledHeight;
          }
          
          if (this.allowDisproScaling) {
            newMagnification.x = newMagnification.x * correctionFactorX;
            newMagnification.y = newMagnification.y * correctionFactorY;
          } else {
            // Proportional mode uses the larger factor for both axes, so both reach the minimum
            // and the aspect ratio is kept.
            double correctionFactor = Math.max(correctionFactorX, correctionFactorY);
            newMagnification.x = newMagnification.x * correctionFactor;
            newMagnification.y = newMagnification.y * correctionFactor;
          }
	      }
	      
	    } else {
        // A zero or negative size, such as from a zero magnification or a collapsed crop, resets
        // the magnification to exactly the minimum. Division by zero is possible when w or the
        // crop factor is 0.
        if (scaledWidth <= 0) {
          newMagnification.x = (double)minWidth / (w * relativeWidth);
        }
        if (scaledHeight <= 0) {
          newMagnification.y = (double)minHeight / (h * relativeHeight);
        }
        
        if (this.allowDisproScaling == false) {
          newMagnification.x = Math.max(newMagnification.x, newMagnification.y);
          newMagnification.y = newMagnification.x;
        }
	    }
	  	
	  	// The magnification is always replaced with a new object, never changed in place.
	  	this.magnification = new Magnification(newMagnification.x, newMagnification.y);
  	} // End of synchronized block.
  	
    // Notifies outside the lock. The renderings are not refreshed here.
    notifyListeners(true, false);
  }
  
  public void notifyListeners(boolean layoutChanged, boolean imageContentChanged) {
    SourcePageChangeListener[] snapshot;
    synchronized (changeLock) {
    	// Determine a snapshot of the current set of listeners. This avoids
    	// concurrent modifications.
    	snapshot = listeners.toArray(new SourcePageChangeListener[listeners.size()]);
    }
    
		for(SourcePageChangeListener listener : snapshot) {
			if(listener != null)
				listener.sourcePageChanged(this, layoutChanged, imageContentChanged);
		}
	}
   
  /**
   * Checks to see if the image is rotated so that we can tile intelligently
   * and maintain the aspect ratio and other stuff 
   */
  public boolean isRotated() {
  	synchronized (changeLock) {
	    return this.rotateAndFlip.isRotated90_270();
  	}
  }
  
  /**
   * Checks to see if the image has a cut file
   */
  public boolean hasGeneratedCutFile() {
  	synchronized (changeLock) {
	    return (this.generatedCutFile != null);
  	}
  }

  /**
   * gets cut file
   */
  public CutFile getGeneratedCutFile() {
  	synchronized (changeLock) {
	    return this.generatedCutFile;
  	}
  }

  /**
   * Handles messages.
   */
	public void receiveMessage(Object sender, Message message) {
		if (message.type == AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED) {
			String currentSmall = OnyxApp.getProperty("smallest_image_size", "1270");

			// Re-checks only when the minimum has grown. The current magnification is passed in,
			// so it can only be enlarged to meet the new minimum.
			if(!currentSmall.equals(smallestImageSize)) {
				// If it's currently larger than our smallest size then resize up and save change
				if(Double.parseDouble(currentSmall) > Double.parseDouble(smallestImageSize)) {
					adjustMagnification(magnification);
				}
			}
		}
	}
}
