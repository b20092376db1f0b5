package onyx.core.cutter;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourceImageProvider;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.ThresholdSourceImage;
import onyx.core.sourceimage.TransparencySourceImage;
import onyx.cutter.ICutterMark;
import onyx.framework.utils.Resolution;

/**
 * A cutter registration mark whose images are derived from a passed-in image.
 * If passed a custom cut mark instead, the same image will be used by the new
 * object.
 */
public class CustomCutMark implements ISourceImageProvider, ICutterMark {
	private ISourceImage sourceImage;
	private Collection <CustomCutMarkChangeListener> listeners;
	
	/**
	 * Custom-text message of this cut mark. This value can be used with a
	 * barcode cut mark. 
	 */
	protected String message;

	/**
	 * Creates a custom cut mark with the given image.
	 * 
	 * @param sourceImage
	 *            The image that this cut mark represents.
	 */
	public CustomCutMark(ISourceImage sourceImage) {
		// The listener list starts empty. The image may be null; the image getters below tolerate
		// that.
		this.sourceImage = sourceImage;
		listeners = new LinkedList <CustomCutMarkChangeListener>();
	}
	
	/**
	 * Creates a custom cut mark with another custom cut mark.
	 * 
	 * @param cutMark
	 *            The custom cut mark that this object will based on.
	 */
	public CustomCutMark(CustomCutMark cutMark) {
		// The new mark shares the same image object, but starts with no listeners and a null
		// message.
		this(cutMark.getISourceImage());
	}
	
	/**
	 * Changes the image this cut mark represents.
	 * 
	 * @param sourceImage
	 *            The image that this cut mark should represent.
	 */
	public void setISourceImage(ISourceImage sourceImage) {
		this.sourceImage = sourceImage;
		
		// The field is assigned before listeners are notified, so they see the new image.
		notifyListeners();
	}
	
	/**
	 * Retrieves the current image assigned to this cut mark.
	 * 
	 * @return The image the this cut mark represents.
	 */
	public ISourceImage getISourceImage() {
		return sourceImage;
	}
	
	/**
	 * Zoom changes are ignored.
	 */
	public void zoomChanged(double currentZoom) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.core.sourceimage.ISourceImageProvider#hasStubImage()
	 */
	@Override
	public boolean hasStubImage() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.core.sourceimage.ISourceImageProvider#hasPreviewImage()
	 */
	@Override
	public boolean hasPreviewImage() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterMark#hasPrintImage()
	 */
	@Override
	public boolean hasPrintImage() {
		return true;
	}
	
	/**
	 * @return the message of this cut mark
	 */
	public String getDescription() {
		return this.message;
	}
	
	/**
	 * @return the message of this cut mark
	 */
	public String getBarcodeMessage() {
		return message;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.core.sourceimage.ISourceImageProvider#getStubImage(onyx.framework.utils.Resolution, java.awt.Rectangle)
	 */
	@Override
	public ISourceImage getStubImage(Resolution resolution, Rectangle bounds) {
		ISourceImage retImage = sourceImage;
		// wrap image in a crop if applicable
		if ((bounds != null) && (retImage != null)) {
			// The crop is applied before thresholding, so crop coordinates refer to the
			// unprocessed image.
			retImage = new JAISourceImage(retImage, bounds);
		}
		// Threshold and transparency wrappers are applied whether or not an image is set; only the
		// crop checks for null.
		retImage = new ThresholdSourceImage(retImage, 0, 10);
		retImage = new TransparencySourceImage(retImage);
		return retImage;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.core.sourceimage.ISourceImageProvider#getPreviewImage(onyx.framework.utils.Resolution, java.awt.Rectangle)
	 */
	@Override
	public ISourceImage getPreviewImage(Resolution resolution2D,
			Rectangle cropRectangle) {
		ISourceImage retImage = sourceImage;
		// wrap image in a crop if applicable
		if ((cropRectangle != null) && (retImage != null)) {
			retImage = new JAISourceImage(retImage, cropRectangle);
		}
		// Same processing as the stub image, so preview and stub render identically.
		retImage = new ThresholdSourceImage(retImage, 0, 10);
		retImage = new TransparencySourceImage(retImage);
		return retImage;
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.cutter.ICutterMark#getPrintImage(onyx.framework.utils.Resolution, java.awt.Rectangle)
	 */
	@Override
	public ISourceImage getPrintImage(Resolution resolution2D,
			Rectangle cropRectangle) {
		ISourceImage retImage = sourceImage;
		// wrap image in a crop if applicable
		if ((cropRectangle != null) && (retImage != null)) {
			retImage = new JAISourceImage(retImage, cropRectangle);
		}
		// The print image gets the crop only, with no threshold or transparency, so print output
		// keeps the original tones.
		return retImage;
	}
	
	/**
	 * Add a CustomCutMarkChangeListener to the list of listeners listening for
	 * notifications when a setting is changed.
	 * @param listener listener for cut mark change
	 */
	public void addCustomCutMarkChangeListener(CustomCutMarkChangeListener
			listener) {
		// Duplicate adds are ignored, so each listener is called at most once per change.
		if (!listeners.contains(listener)) {this.listeners.add(listener);}
	}
	
	/**
	 * Remove a CustomCutMarkChangeListener from the list of listeners listening
	 * for notifications when a setting is changed.
	 * @param listener listener for cut mark change
	 */
	public void removeCustomCutMarkChangeListener(CustomCutMarkChangeListener
			listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Notify the registered cutter mark change listeners that the cutter mark
	 * changed.
	 */
	protected void notifyListeners() {
		// The snapshot is taken on the caller's thread. Adds or removes made during notification
		// therefore do not affect this round or disturb iteration over the LinkedList.
		final CustomCutMarkChangeListener[] listenersCopy =
				listeners.toArray(new CustomCutMarkChangeListener[0]);
		
		// Listeners are notified on a separate thread
		new Thread(new Runnable() {
			public void run() {
				for (CustomCutMarkChangeListener listener : listenersCopy) {
					// This runs on a fresh thread for every change. Listeners that update Swing
					// components must pass the work to the event thread themselves.
					listener.customCutMarkChanged();
				}
			}
		}).start();
	}
}
