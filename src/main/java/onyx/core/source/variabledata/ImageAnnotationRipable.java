/*
 * Wraps one image file used as variable data in image annotations and serves it as stub, preview
 * and print images through an ImageLoader. The constructor reads the file's pixel size; no size
 * marks the file as vector data, and the loader is then only created once loadRipImages delivers
 * the first ripped image. Until a preview exists, callers get a shared placeholder. Each
 * loadRipImages call stores the image by rip type, updates the preview or print state and then
 * calls respond() on every registered listener.
 */
package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.process.RipRequest;
import onyx.core.process.RipStatus;
import onyx.core.source.BufferedSourceImage;
import onyx.core.source.ImageInfo;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourceImageProvider;
import onyx.core.sourceimage.ImageLoader;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.activeobject.IResponse;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * An image file used as variable data in image annotations.
 * 
 * Registered listeners are informed (through IResponse messages) when an
 * image for stub, preview or print has been loaded.
 * 
 *  Middleware tells this object to create preview and print images.
 */
public class ImageAnnotationRipable
implements IRipable, ISourceImageProvider
{
	/**
	 * Initializing this field also assigns noImageSourceImage, so the placeholder is built once
	 * per class and its size becomes the fallback rip size.
	 */
	private static final ImageDimension defaultSize = (noImageSourceImage = createPlaceholderImage()).getSize();

	/**
	 * Returned by getPreviewImage (and so by getStubImage) whenever no preview has been loaded,
	 * without cropping or scaling.
	 */
	private static final ISourceImage noImageSourceImage;

	private File file;

	/**
	 * Pixel size read from the file; null until loadRipImages supplies one if the file gave none.
	 */
	private ImageDimension imageSize;

	/**
	 * Holds the stub, preview and print images; null while the image size is unknown.
	 */
	private ImageLoader imageLoader;

	private transient ProcessState previewState;

	private transient ProcessState printState;

	/** Indicates whether the image is a vector image.
	 *  This is computed in the constructor. */
	private boolean isVector;

	/** List of listeners informed whenever a new image is loaded.
	 */
	private transient Collection<IResponse> imageChangedListeners;

	/**
	 * Not transient, so readResolve keeps the deserialized value.
	 */
	private RipStatus ripStatus;

	public ImageAnnotationRipable(String fName)
	{
		// Only the path is kept; toString and the factory's getVariableData give it back as the
		// variable data string.
		file = new File(fName);

		// read the image size from the file; no size means vector data
		imageSize = ImageInfo.getSize(file);

		// ImageInfo gives no size for vector files (or unreadable ones), which are then left to
		// the rip process.
		if (imageSize == null)
		{
			isVector = true;

			imageLoader = null;
		}
		else
		{
			isVector = false;

			imageLoader = new ImageLoader(imageSize);

			// When the application property is absent, the default "true" enables building a small
			// preview right away.
			boolean doPreview = Boolean.parseBoolean(OnyxApp.getProperty("variabledata_preview_new_images", "true"));
			if (doPreview)
			{
				try
				{
					final ISourceImage theImage = new JAISourceImage(file, imageSize);
					final ImageDimension dim = theImage.getSize();
					final PlanarImage pi = theImage.getPlanarImage();
					final double w = pi.getWidth() * dim.getDisplayScaleX();
					final double h = pi.getHeight() * dim.getDisplayScaleY();
					
					// The longer displayed side becomes 100 and the other keeps the aspect ratio;
					// e.g. w=400, h=200 gives scaleX=100, scaleY=50, and w=200, h=400 gives
					// scaleX=50, scaleY=100.
					final int scaleX, scaleY;
					
					// the longer side gets 100, the other side keeps the aspect ratio
					if (w > h)
					{
						scaleX = 100;						
						scaleY = (int) ((h*100)/w);
					}
					else
					{
						scaleX = (int) ((w*100)/h);
						scaleY = 100;
					}
					
					ISourceImage simg2 = SourceImageUtil.scale(theImage, scaleX, scaleY, null, null);
					
					// The scaled result is copied into a BufferedImage before both JAI images are
					// disposed.
					imageLoader.loadPreviewImage(new BufferedSourceImage(simg2.getPlanarImage().getAsBufferedImage(), simg2.getSize()));
					
					simg2.dispose();
					theImage.dispose();
				}
				catch (JAISourceImageException e)
				{
				}
			}
			
		}

		previewState = ProcessState.UNPROCESSED;
		printState = ProcessState.UNPROCESSED;

		imageChangedListeners = new LinkedList<IResponse>();
		ripStatus = new RipStatus();
	}

	/**
	 * Serialization hook: the transient states and listener list are not restored, so they are
	 * reset here; the file, size, loader and rip status come back from the stream.
	 */
	@SuppressWarnings("unused")
	private Object readResolve()
	{
		previewState = ProcessState.UNPROCESSED;
		printState = ProcessState.UNPROCESSED;

		imageChangedListeners = new LinkedList<IResponse>();
		return this;
	}

	// ---------- IRipable implementation --------------------------------------

	/** The variable data for an ImageAnnotation is a filename.
	 */
	@Override
	public File getInputFile()
	{
		return file;
	}

	/** Same as getInputFile().getPath().
	 */
	@Override
	public String toString()
	{
		if (file == null)
			return "";
		else
			return file.getPath();
	}

	@Override
	public ProcessState getPreviewState()
	{
		return previewState;
	}

	@Override
	public void setPreviewState(ProcessState state)
	{
		// A null state is ignored and the current state kept.
		if (state != null)
			previewState = state;
	}

	@Override
	public ProcessState getPrintState()
	{
		return printState;
	}

	public void addImageChangedListener(IResponse resp)
	{
		// Duplicates and null are rejected, so each listener is called at most once per load.
		if (resp != null && imageChangedListeners != null && !imageChangedListeners.contains(resp))
			imageChangedListeners.add(resp);
	}

	public void removeImageChangedListener(IResponse resp)
	{
		if (resp != null && imageChangedListeners != null && imageChangedListeners.contains(resp))
			imageChangedListeners.remove(resp);
	}

	private void notifyImageChangedListeners()
	{
		if (imageChangedListeners != null)
		{
			// Iterates over an array copy, so a listener may add or remove listeners inside
			// respond() without disturbing the loop.
			for(IResponse resp : imageChangedListeners.toArray(new IResponse[0]))
			{
				resp.respond();
			}
		}
	}

	@Override
	public void setRipProgress(RipStatus ripStatus)
	{
		this.ripStatus = ripStatus;
	}

	@Override
	public RipStatus getRipStatus()
	{
		return ripStatus;
	}

	@Override
	public ImageDimension getRipSize()
	{
		// if the image size is unknown (missing file or unknown format),
		// return a dummy size.
		if (imageSize == null)
			return defaultSize; 
		else 
			return imageSize;
	}

	@Override
	public boolean isVector()
	{
		return isVector;
	}

	@Override
	public boolean usesColorTable()
	{
		return true;
	}

	/** 
	 *  Return the default profiles/intents with all ICC profiles on.
	 */
	@Override
	public CCXData getCCXData()
	{
		return CCXData.default_AllICCsOn;
	}

	@Override
	public int[] getRipPageNums()
	{
		return new int[] {0};
	}

	@Override
	public void loadRipImages(final ISourceImage[] images, final int[] ripPageNums, final RipRequest.Type ripType)
	{
		// The rip always delivers exactly one image, matching the single page 0 from
		// getRipPageNums.
		assert images != null;
		assert images.length == 1;

		// for single-image variabledata, there is only a single image
		ISourceImage simg = images[0];

		// For files without a known size, the first delivered image defines imageSize and creates
		// the loader.
		if (imageSize == null || imageLoader == null)
		{
			imageSize = simg.getSize();
			imageLoader = new ImageLoader(imageSize);            
		}
		
		switch(ripType)
		{
		// Stub images change neither the preview nor the print state.
		case STUB:
		{
			imageLoader.loadStubImage(simg);
			break;
		}
		case PREVIEW:
		{
			imageLoader.loadPreviewImage(simg);
			previewState = ProcessState.PROCESSED_VALID;
			break;
		}
		// Every type other than STUB and PREVIEW is stored as the print image.
		default:
		{
			imageLoader.loadPrintImage(simg);
			printState = ProcessState.PROCESSED_VALID;
			break;
		}
		}

		// Listeners are called after every load, whatever the rip type.
		notifyImageChangedListeners();
	}

	@Override
	public boolean needsThumbnailRip()
	{
		return false;
	}

	/**
	 * Both flags are ignored; preview and print are always invalidated together.
	 */
	@Override
	public void invalidateImages(boolean thumbnail, boolean print)
	{
		previewState = ProcessState.PROCESSED_INVALID;
		printState = ProcessState.PROCESSED_INVALID;
	}

	/**
	 * Always true because getStubImage returns the preview or, failing that, the placeholder.
	 */
	@Override
	public boolean hasStubImage()
	{
		return true;
	}

	@Override
	public boolean hasPreviewImage()
	{
		return true;
	}

	@Override
	public boolean hasPrintImage()
	{
		if (imageLoader != null && imageLoader.hasPrintImage()) 
			return true;            
		else
			return false;
	}

	@Override
	public ISourceImage getStubImage(Resolution resolution, Rectangle crop)
	{
		return getPreviewImage(resolution, crop);
	}

	@Override
	public ISourceImage getPreviewImage(Resolution resolution, Rectangle crop)
	{
		// Crops first, then scales from the image's own resolution to the requested one; a null
		// resolution returns the cropped image unchanged.
		if (imageLoader != null && imageLoader.hasPreviewImage())
		{
			ISourceImage simg = imageLoader.getPreviewSourceImage();
			
			// apply cropping
			if (crop != null && simg != null)
			{
			  simg = new JAISourceImage(simg, crop);
			}		

			// apply scaling
          assert simg != null;
          if (resolution == null)
            return simg;
          
            RenderedOp img2 = JAICreator.createScaleOp(simg.getPlanarImage(), simg.getResolution(), resolution, null, null);
            return new JAISourceImage(img2, simg.getSize(), simg.getCutFile());
		}
		else
			return noImageSourceImage;
	}

	/**
	 * Needs a loader, so it is only valid once an image size is known; returns null when the
	 * loader holds no print image.
	 */
	@Override
	public ISourceImage getPrintImage(Resolution resolution, Rectangle crop)
	{
		ISourceImage simg = imageLoader.getPrintSourceImage();

		// apply cropping
		if (crop != null && simg != null)
		{
		  simg = new JAISourceImage(simg, crop);
		}		

		// apply scaling
		if (resolution != null && simg != null)
		{
		    RenderedOp img2 = JAICreator.createScaleOp(simg.getPlanarImage(), simg.getResolution(), resolution, null, null);
		    return new JAISourceImage(img2, simg.getSize(), simg.getCutFile());
		}
		else
		{
			return simg;
		}
	}


	/**
	 * Builds the image shown when no preview exists: the no_preview.png resource next to this
	 * class, or a drawn substitute.
	 */
	private static ISourceImage createPlaceholderImage()
	{
		URL previewImageURL = ImageAnnotationRipable.class.getResource("images/no_preview.png");

		BufferedImage noImageImage = null;

		if (previewImageURL != null)
		{
			try
			{
				noImageImage = ImageIO.read(previewImageURL);
			}
			catch (IOException e)
			{
			}
		}

		if (noImageImage != null)
		{
			// Redrawing the resource into an opaque onscreen image gives the placeholder a fixed
			// layout at screen resolution.
			BufferedImage source = ImageUtil.createOnscreenImage(noImageImage.getWidth(), noImageImage.getHeight(), Transparency.OPAQUE);
			Graphics2D sourceGraphics = source.createGraphics();

			sourceGraphics.drawRenderedImage(noImageImage, new AffineTransform());

			return new BufferedSourceImage(source, new ImageDimension(Resolution.getScreenResolution(), new Dimension(source.getWidth(), source.getHeight())));
		}
		else
		{
			// Fallback when the resource is missing or unreadable: a 50x50 white square with a
			// black border and both diagonals.
			BufferedImage source = ImageUtil.createOnscreenImage(50, 50, Transparency.OPAQUE);
			Graphics2D sourceGraphics = source.createGraphics();

			sourceGraphics.setColor(Color.WHITE);
			sourceGraphics.fillRect(0, 0, 50, 50);
			sourceGraphics.setColor(Color.BLACK);
			sourceGraphics.drawRect(0, 0, 49, 49);
			sourceGraphics.drawLine(0, 0, 49, 49);
			sourceGraphics.drawLine(0, 49, 49, 0);

			return new BufferedSourceImage(source, new ImageDimension(Resolution.getScreenResolution(), new Dimension(source.getWidth(), source.getHeight())));
		}
	}
}
