package onyx.core.cutter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.process.ProcessState;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ImageLoader;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.ThresholdSourceImage;
import onyx.core.sourceimage.TransparencySourceImage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A basic implementation of a cutter mark that gets its image data from an
 * image resource that is copied to a temporary file.
 */
public abstract class CutterRegistrationMark extends SourceCutMark {
	static {
	    /*
	     * Initialize the annotator operator when the class is loaded.
	     */
	    AnnotatorDescriptor.initialize();
	}

	/**
	 * The delegate that this object reports to that will handle any
	 * asynchronous requests.
	 */
	protected IActiveObjectDelegate activeDelegate;
	
	/**
	 * A delegate that handles the loading and rescaling of the image
	 * data for this cutter mark.
	 */
	protected ImageLoader imageLoader;
	
	/**
	 * The path to the image data for this mark.
	 */
	protected String inputPath;
	
	protected ProcessState previewState;
	protected ProcessState printState;
	
	protected ProcessState stubState;    // not currently used
	
	/**
	 * The size of this cut mark
	 */
	protected ImageDimension size;
	
	/**
	 * Whether or not this mark can be placed on the cutter by the user.
	 */
	protected boolean isUserPlaceable;
	
	/**
	 * The ISourceImage returned when getPreviewImage is called.
	 */
	private ISourceImage previewImage;
	
	/**
	 * The ISourceImage returned when getStubImage is called.
	 */
	private ISourceImage stubImage;
	
	private RipStatus ripStatus;

	/**
	 * Default constructor for a CutterRegistrationMark.
	 */
	private CutterRegistrationMark() {
	    // This is shared setup for the public constructor. stubState is not set here and stays
	    // null.
	    activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		previewState = ProcessState.UNPROCESSED;
		printState = ProcessState.UNPROCESSED;
		isUserPlaceable = false;
		previewImage = null;
		stubImage = null;
		ripStatus = new RipStatus();
	}
	
	/**
	 * Constructs a new cutter registration mark with the given resource
	 * data representing the black & white layer that is written out during
	 * cut.
	 * 
	 * @param layerImageResource
	 *            The resource data representing the black & white layer
	 *            that is written out during cut.
	 * @param dimension
	 *            The dimensions of the cutter registration mark
	 * @param userPlacement
	 *            Whether or not the cutter registration mark can be
	 *            placed on the cutter by the user.
	 */
	public CutterRegistrationMark(String layerImageResource,
	        ImageDimension dimension, boolean userPlacement) {
		this();
		
		File tmp = null;
		if ((layerImageResource != null) && !layerImageResource.equals("")) {
			InputStream input = getClass().getResourceAsStream(layerImageResource);
			// The temporary file is named after this object's hash code in hex and placed in the
			// configured temp_dir.
			String filename = Integer.toHexString(hashCode());
			tmp = new File(OnyxApp.getProperty("temp_dir"), filename);
			FileUtils.write(input, tmp);
		}
		// A null or empty resource name, or a failed write, leaves inputPath null. The error is
		// logged rather than thrown, and getInputFile then returns null.
		if ((tmp != null) && tmp.exists()) {
			inputPath = tmp.getAbsolutePath();
		} else {
			ErrorLog.getInstance().logError(getClass()
			        + ": Image Resource could not be dumped to disk - "
			        + layerImageResource);
			inputPath = null;
		}
		
		size = dimension;
		// size must be assigned first, because the loader is built from it.
		imageLoader = new ImageLoader(size);
		isUserPlaceable = userPlacement;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.core.sourceimage.ISourceImageProvider#hasStubImage()
	 */
	@Override
	public boolean hasStubImage() {
		return imageLoader.hasStubImage();
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.core.sourceimage.ISourceImageProvider#hasPreviewImage()
	 */
	@Override
	public boolean hasPreviewImage() {
		return imageLoader.hasPreviewImage();
	}
	
	/**
	 * @see onyx.core.process.IRipable#getPreviewState()
	 */
	@Override
	public ProcessState getPreviewState() {
		return previewState;
	}
	
	/**
	 * @see onyx.core.process.IRipable#setPreviewState(onyx.core.process.ProcessState)
	 */
	@Override
	public void setPreviewState(ProcessState state) {
		previewState = state;
	}
	
	/**
	 * @see onyx.core.process.IRipable#getPrintState()
	 */
	@Override
	public ProcessState getPrintState() {
		return printState;
	}
	
	/**
	 * @see onyx.core.process.IRipable#setRipProgress(onyx.core.process.RipStatus)
	 */
	@Override
	public void setRipProgress(RipStatus status) {
		ripStatus = status;
	}
	
	/**
	 * @see onyx.core.process.IRipable#getRipStatus()
	 */
	@Override
	public RipStatus getRipStatus() {
		return ripStatus;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterMark#hasPrintImage()
	 */
	@Override
	public boolean hasPrintImage() {
		return imageLoader.hasPrintImage();
	}
	
	/**
	 * Retrieves the stub image corresponding to this cut mark.
	 * 
	 * @param resolution
	 *            The object that describes the dots-per-inch and scaling
	 *            modes that are necessary.
	 * @param croparea
	 *            The rectangle describing the portion of this cut mark the
	 *            user wishes to obtain the image for.
	 * @return The ISourceImage that represents this cut mark data at the
	 *         specified resolution and crop rectangle.
	 */
	@Override
	public ISourceImage getStubImage(Resolution resolution, Rectangle croparea) {
		// The stub is built from the stub source, or from the preview source while no stub has
		// been loaded. The cached stub is rebuilt only when the requested resolution differs from
		// the cached one.
		if (!imageLoader.hasStubImage() && !imageLoader.hasPreviewImage())
			return null;
		
		if ((stubImage == null)
		        || !stubImage.getResolution().equals(resolution)) {
			stubImage = new PixelScaleSourceImage(imageLoader.hasStubImage()
			        ? imageLoader.getStubSourceImage() : imageLoader.getPreviewSourceImage(), new Magnification(),
			        resolution);
		}
		ISourceImage retImage = stubImage;
		
		// Threshold and transparency are rewrapped around the cached scaled image on every call.
		// The crop comes last, so its coordinates are in scaled pixels.
		retImage = new ThresholdSourceImage(retImage, 0, 10);
		retImage = new TransparencySourceImage(retImage);

        if (croparea != null) {
			retImage = new JAISourceImage(retImage, croparea);
		}

		return retImage;
	}
	
	/**
	 * Retrieves the image corresponding to this cut mark for previewing
	 * purposes.
	 * 
	 * @param resolution
	 *            The object that describes the dots-per-inch and scaling
	 *            modes that are necessary.
	 * @param croparea
	 *            The rectangle describing the portion of this cut mark the
	 *            user wishes to obtain the image for.
	 * @return The ISourceImage that represents this cut mark data at the
	 *         specified resolution and crop rectangle.
	 */
	@Override
	public ISourceImage getPreviewImage(Resolution resolution,
	        Rectangle croparea) {
		if (!imageLoader.hasPreviewImage())
			return null;
		
		// Same resolution-keyed cache as the stub. invalidateImages clears it so the next call
		// rebuilds it.
		if ((previewImage == null)
		        || !previewImage.getResolution().equals(resolution)) {
			previewImage = new PixelScaleSourceImage(
			        imageLoader.getPreviewSourceImage(), new Magnification(),
			        resolution);
		}
		ISourceImage retImage = previewImage;
		
	    retImage = new ThresholdSourceImage(retImage, 0, 10);
		retImage = new TransparencySourceImage(retImage);

        if (croparea != null) {
			retImage = new JAISourceImage(retImage, croparea);
		}

		return retImage;
	}
	
	/**
	 * Retrieves the image corresponding to this cut mark for printing
	 * purposes.
	 * 
	 * @param resolution
	 *            The object that describes the dots-per-inch and scaling
	 *            modes that are necessary.
	 * @param croparea
	 *            The rectangle describing the portion of this cut mark the
	 *            user wishes to obtain the image for.
	 * @return The ISourceImage that represents this cut mark data at the
	 *         specified resolution and crop rectangle.
	 */
	@Override
	public ISourceImage getPrintImage(Resolution resolution, Rectangle croparea) {

	    // The print image is not cached and not thresholded. It is scaled only when a resolution
	    // is given, and the crop is applied after scaling.
	    ISourceImage retImage = imageLoader.getPrintSourceImage();

	    if (resolution != null) {
            retImage = new PixelScaleSourceImage(retImage, new Magnification(), resolution);
	    }
	    if ((croparea != null) && (retImage != null)) {
            retImage = new JAISourceImage(retImage, croparea);
		}

		return retImage;
	}
	
	/**
	 * Loads the stub image data from the file indicated. If called off the
	 * active object's thread, the request is queued instead.
	 * 
	 * @param inputFile
	 *            The image file to load.
	 * @param response
	 *            Response object with callback activated when the image
	 *            has finished being loaded (possibly null).
	 */
	public void loadStubFile(final File inputFile, final IResponse response) {
	    // True means the call was queued for the active object's thread. The queued runnable
	    // re-enters this method, which then falls through to the actual load.
	    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
	        @Override
	        public void performAction() {
	            loadStubFile(inputFile, response);
	        }
	    })) {
	        return;
	    }
	    
	    // Wraps the response so the loader can always invoke a callback even when the caller
	    // passed null.
	    IResponse callback = new IResponse() {
	        @Override
	        public void respond() {
	            if (response != null) {
                    response.respond();
	            }
		}
		};
		imageLoader.loadStubFile(inputFile, callback);
	}
	
	/**
	 * Loads the preview image data from the file indicated. If called off the
	 * active object's thread, the request is queued instead.
	 * 
	 * @param inputFile
	 *            The image file to load.
	 * @param response
	 *            Response object with callback activated when the image
	 *            has finished being loaded (possibly null).
	 */
	public void loadPreviewFile(final File inputFile, final IResponse response) {
	    // Same queue-or-run pattern as loadStubFile.
	    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
	        @Override
	        public void performAction() {
	            loadPreviewFile(inputFile, response);
	        }
	    })) {
	        return;
	    }
	    
	    IResponse callback = new IResponse() {
	        @Override
	        public void respond() {
	            if (response != null) {
                    response.respond();
	            }
	        }
		};
		imageLoader.loadPreviewFile(inputFile, callback);
	}
	
	/**
	 * Loads the print image data from the file indicated. If called off the
	 * active object's thread, the request is queued instead.
	 * 
	 * @param inputFile
	 *            The image file to load.
	 * @param response
	 *            Response object with callback activated when the image
	 *            has finished being loaded (possibly null).
	 */
	public void loadPrintFile(final File inputFile, final IResponse response) {
	    // Same queue-or-run pattern as loadStubFile.
	    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
	        @Override
	        public void performAction() {
	            loadPrintFile(inputFile, response);
	        }
	    })) {
	        return;
	    }
	    
	    IResponse callback = new IResponse() {
	        @Override
	        public void respond() {
	            if (response != null) {
                    response.respond();
	            }
	        }
		};
		imageLoader.loadPrintFile(inputFile, callback);
	}
	
	/**
	 * Determines whether or not this cut mark can be placed on the
	 * cutter by the user.
	 * 
	 * @return true if the mark can be placed by the user, false
	 *         otherwise
	 */
	public boolean isUserPlaceable() {
		return isUserPlaceable;
	}
	
	/**
	 * Sets whether or not this cut mark can be placed by the user.
	 * 
	 * @param userPlacement
	 *            true if the user is allowed to place the mark, false
	 *            otherwise
	 */
	public void setUserPlaceable(boolean userPlacement) {
		isUserPlaceable = userPlacement;
	}

	/**
	 * Retrieves the cut data for the layer, which is represented as a
	 * cutfile object.
	 * 
	 * @return The cut data as a cutfile object.
	 */
	public CutFile getCutData() {
		CutFile cutData = new CutFile();
		// A single registration mark placed at the origin.
		CutRegMark mark = new CutRegMark(0, 0, "onyx");
		cutData.addRegistrationMark(mark);
		
		return cutData;
	}
	
	/**
	 * Retrieves the size of this cutter mark.
	 * 
	 * @return A Dimension object describing the size of this cutter
	 *         mark, in mm
	 */
	public Dimension getSize() {
		// Returned in mm, while getRipSize returns the full ImageDimension.
		return new Dimension(size.getWidthmm(), size.getHeightmm());
	}
	
	// --------------------------------------------------------------------
	// IRipable methods
	// --------------------------------------------------------------------
	
	/**
	 * @see onyx.core.process.IRipable#getInputFile()
	 */
	@Override
	public File getInputFile() {
		if (inputPath == null) {
			return null;
		}
		return new File(inputPath);
	}
	
	/**
	 * @see onyx.core.process.IRipable#getRipSize()
	 */
	@Override
	public ImageDimension getRipSize() {
		return size;
	}
	
	/**
	 * @see onyx.core.process.IRipable#isVector()
	 */
	@Override
	public boolean isVector() {
		return false;
	}
	
	/**
	 * @see onyx.core.process.IRipable#usesColorTable()
	 */
	@Override
	public boolean usesColorTable() {
		return false;
	}
	
	/**
	 * @see onyx.core.process.IRipable#getCCXData()
	 */
	@Override
	public CCXData getCCXData() {
		return CCXData.default_AllICCsOn;
	}
	
	/**
	 * @see onyx.core.process.IRipable#getRipPageNums()
	 */
	@Override
	public int[] getRipPageNums() {
		// A single page 0, matching the one-element array loadRipImages expects.
		return new int[] {0};
	}
	
	/**
	 * Loads the rip data returned from a process rip.
	 * 
	 * @param imagelist
	 *            An array with a single ISourceImage element.
	 * @param pagenums
	 *            An array with a single 0 element.
	 * @param type
	 *            type of image loaded
	 */
	@Override
	public void loadRipImages(ISourceImage[] imagelist, int[] pagenums,
	        RipRequest.Type type) {
		// Make sure we're passed the correct data
		assert(imagelist != null);
		// Assertions run only when enabled. Without them, an empty array fails on the index below
		// instead.
		assert(imagelist.length == 1);

		// Store the image and update the state information
		switch (type) {
			case STUB:
				// Loading a stub image changes no process state.
				imageLoader.loadStubImage(imagelist[0]);
				stubImage = null;
				break;
	
			case PREVIEW:
				imageLoader.loadPreviewImage(imagelist[0]);
				previewState = ProcessState.PROCESSED_VALID;
				break;
	
			// Any type other than STUB or PREVIEW is treated as a print image.
			default: // PRINT
				imageLoader.loadPrintImage(imagelist[0]);
				printState = ProcessState.PROCESSED_VALID;
				break;
		}
		
		// Let everyone know that we've got rip data now
		Messenger.publish(this,
				new CutterRegistrationMarkChangedMessage(this));
	}
	
	/**
	 * Will invalidate the preview and print rip data associated with
	 * this cutter registration mark. If invalidateStub is false, stub image
	 * will not be invalidated.
	 * 
	 * @param notifyListeners
	 *            Should the listeners be notified of the invalidation state?
	 * @param invalidateStub
	 *            true to invalidate the stub image
	 */
	@Override
	public void invalidateImages(boolean notifyListeners,
	        boolean invalidateStub) {
		// Both states become PROCESSED_INVALID. The preview cache is dropped, while the stub cache
		// is kept unless requested.
		previewState = ProcessState.PROCESSED_INVALID;
		printState = ProcessState.PROCESSED_INVALID;
		previewImage = null;
		if (invalidateStub) {
			stubImage = null;
		}
		if (notifyListeners) {
			Messenger.publish(this,
					new CutterRegistrationMarkChangedMessage(this));
		}
	}
	
	/**
	 * @see onyx.core.process.IRipable#needsThumbnailRip()
	 */
	@Override
	public boolean needsThumbnailRip() {
		return false;
	}

}
