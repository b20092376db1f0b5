package onyx.core.page;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.process.PreviewRIPProvider;
import onyx.core.process.PrintRIPProvider;
import onyx.core.requests.IServiceRequestModifier;
import onyx.core.requests.RipServiceRequest;
import onyx.core.requests.RipServiceRequest.RipType;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.cutfile.ICutFile;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.MethodRequestBase;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.FileNameCreator;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * This class is not intended to be a subobject, but a super object for all
 * other registration marks.
 */
@LanguageResourceKey("core/page")
public abstract class RegistrationMark implements IMark {
	/**
	 * Active Object Support
	 */
	protected IActiveObjectDelegate activeDelegate = ActiveObjectDelegate.getActiveDelegate();

	/**
	 * Mark's resources & dimensions
	 */
	protected String inputResource;
	protected Resolution inputResolution;
	protected File sourceImageFile;
	protected ImageDimension sourceImageDimension;
	/**
	 * Provided references to the fully processed images
	 */
	protected JAISourceImage previewImage;
	protected JAISourceImage printImage;
	protected RenderedOp printImageOp;
	/**
	 * Scanline data
	 */
	protected int scanlineSize;
	/**
	 * Copy of the preview image displayed by the proxies.
	 */
	protected BufferedImage displayImage;
	/**
	 * The current zoom level. Needed to determine if the display requires
	 * scaling as well.
	 */
	protected double currentZoom = 1.0;
	/**
	 * Responses for prepare to print requests
	 */
	protected ArrayList<IResponse> printPrepareResponses = new ArrayList<IResponse>();
	/**
	 * Current Print Rip State
	 */
	private PrintRipState printRipState = PrintRipState.UNPREPARED;
	/**
	 * Request modifier that RIP provider requires.
	 */
	private IServiceRequestModifier serviceRequestModifier = null;

	/**
	 * VisualProxy support
	 */
	protected VisualProxyManager proxyManager = new VisualProxyManager();

	/**
	 * Initialises the state shared by all constructors.
	 */
	private RegistrationMark() {
		previewImage = null;
		printImage = null;
		displayImage = null;
	}

	/**
	 * This function saves the image contained in the given resource to a
	 * temporary location, and then submits it to the rip server.
	 * 
	 * @param inputResource
	 *            the location of the input resource
	 * @param dimension
	 *            the dimensions of the image
	 */
	protected RegistrationMark(String inputResource, ImageDimension dimension,
			IServiceRequestModifier serviceRequestModifier) {
		this();

		this.inputResource = inputResource;
		this.sourceImageDimension = dimension;
		this.serviceRequestModifier = serviceRequestModifier;

		// The resource is loaded relative to this class, so a leading slash makes it an absolute
		// classpath path.
		InputStream source = RegistrationMark.class.getResourceAsStream(inputResource);

		// To request the image to be RIPed, we must create a RIPRequest
		// and submit it to the RIP server.
		
		String hexName = Integer.toHexString(this.hashCode());
		// The temp file is named after this object's identity hash code in hex, so two live marks
		// rarely share a file, but the name is not guaranteed to be unique.
		sourceImageFile = new File(OnyxApp.getProperty("temp_dir") + File.separator + hexName);

		FileUtils.write(source, sourceImageFile);

		// The preview rip is requested from the constructor, so a subclass's own fields are not
		// yet set when modifyServiceRequest runs for it.
		ripPreviewImage();
	}

	/**
	 * Get the dimensions of the image.
	 * 
	 * @return the dimensions of the image.
	 */
	protected ImageDimension getSizeImage() {
		return sourceImageDimension;
	}

	@Override
	public void modifyServiceRequest(ServiceRequest request) {
		// Without a modifier, the request is left untouched and carries no size or file nodes.
		if (request == null || this.serviceRequestModifier == null) {
			return;
		}

		this.serviceRequestModifier.modifyServiceRequest(request);

		if (request instanceof RipServiceRequest) {
			DataTree tree = request.getTree();

			// Preview images are ripped at screen resolution.
			if (((RipServiceRequest) request).ripType == RipType.PREVIEW) {
				// A preview is sized at screen resolution, so a mark 10 mm wide at about 3.78
				// px/mm asks for 37 or 38 pixels, depending on how mm2PixelsX rounds.
				tree.addNode("width", "" + Resolution.getScreenResolution().mm2PixelsX(sourceImageDimension.getWidthmm()));
				tree.addNode("height", "" + Resolution.getScreenResolution().mm2PixelsY(sourceImageDimension.getHeightmm()));
			} else {
				tree.addNode("width", ""
						+ serviceRequestModifier.getRipResolution().mm2PixelsX(sourceImageDimension.getWidthmm()));
				tree.addNode("height", ""
						+ serviceRequestModifier.getRipResolution().mm2PixelsY(sourceImageDimension.getHeightmm()));
			}

			tree.addNode("input_file", sourceImageFile.getAbsolutePath());
			// Each request gets its own output name from the temp file's name, so a print rip does
			// not overwrite the preview rip.
			tree.addNode("output_file", OnyxApp.getProperty("temp_dir") + File.separator
					+ FileNameCreator.getUniqueID(new File(this.sourceImageFile.getName())) + ".tiff");
		}
	}

	@Override
	public ICutFile getCutData() {
		CutFile markFile = new CutFile();
		markFile.addRegistrationMark(new CutRegMark(0, 0, "Onyx"));
		return markFile;
	}

	@Override
	public Dimension getSize() {
		ImageDimension imgDimension = getSizeImage();

		return new Dimension(imgDimension.getWidthmm(), imgDimension.getHeightmm());
	}

	@Override
	public byte[] getScanLine(int lineNum, Resolution resolution, byte[] buffer) {
		// Past the last row, an empty array marks the end of the image, and any buffer passed in
		// is ignored.
		if (lineNum >= printImageOp.getHeight()) {
			return new byte[0];
		}

		Rectangle rect = new Rectangle(0, lineNum, printImageOp.getWidth(), 1);

		Raster raster = printImageOp.getData(rect);

		// The bounds are read back from the raster, so the buffer size and the copy both use the
		// area actually returned rather than the area asked for.
		rect = raster.getBounds();

		if (buffer == null) {
			// A buffer is allocated only when none is given. A buffer passed in must hold at least
			// width times the number of data elements per pixel.
			buffer = new byte[rect.width * rect.height * raster.getSampleModel().getNumDataElements()];
		}

		raster.getDataElements(rect.x, rect.y, rect.width, rect.height, buffer);

		return buffer;
	}

	@Override
	public void initScanlines(int lineNum, Resolution resolution) {

	}

	@Override
	public void setZoom(final double zoom) {
		// If the call is queued to the active object's thread, it returns here. Otherwise it is
		// already on that thread and sets the zoom directly.
		if (activeDelegate.queueActiveMethod(new MethodRequestBase<Void>() {
			@Override
			public Void call() {
				currentZoom = zoom;
				return null;
			}
		})) {
			return;
		}

		currentZoom = zoom;
	}

	@Override
	public double getZoom() {
		return currentZoom;
	}

	@Override
	public void prepareToPrint(final IResponse response) {
		if (activeDelegate.queueActiveMethod(new MethodRequestBase<Void>() {
			@Override
			public Void call() {
				prepareToPrint(response);
				return null;
			}
		})) {
			return;
		}

		// In the COMPLETE state, callers are answered at once. In UNPREPARED, one rip is started.
		// In RIPPING, callers only wait, so concurrent requests share a single rip.
		if (printRipState == PrintRipState.COMPLETE) {
			response.respond();
		} else if (printRipState == PrintRipState.UNPREPARED) {
			printRipState = PrintRipState.RIPPING;

			ripPrintImage();
			printPrepareResponses.add(response);
		} else if (printRipState == PrintRipState.RIPPING) {
			printPrepareResponses.add(response);
		}
	}

	@Override
	public void finishPrint() {
		if (activeDelegate.queueActiveMethod(new MethodRequestBase<Void>() {
			@Override
			public Void call() {
				finishPrint();
				return null;
			}
		})) {
			return;
		}

		if (printImage != null) {
			File f = printImage.getFile();
			if (f != null) {
				// The ripped print file is kept until the JVM exits, and finishPrint never deletes
				// it. The next prepareToPrint rips again.
				f.deleteOnExit();
			}
		}
		// Going back to UNPREPARED makes the next print rip a fresh image.
		printRipState = PrintRipState.UNPREPARED;
	}

	/**
	 * Requests that the preview version of the mark be ripped.
	 */
	protected void ripPreviewImage() {
		final RipServiceRequest request = new RipServiceRequest(null, getString("registration_mark"), RipType.PREVIEW,
				null);
		request.setResponse(new IResponse() {
			public void respond() {
				ripComplete(request);
			}
		});

		modifyServiceRequest(request);

		// Obtain RIP provider & queue RIP request.
		PreviewRIPProvider ripProvider = PreviewRIPProvider.getInstance();
		ripProvider.requestRip(request);

	}

	/**
	 * Requests that the print version of the mark be ripped.
	 */
	protected void ripPrintImage() {
		final RipServiceRequest request = new RipServiceRequest(null, getString("registration_mark"), RipType.PROCESS,
				null);
		request.setResponse(new IResponse() {
			public void respond() {
				ripComplete(request);
			}
		});

		modifyServiceRequest(request);

		PrintRIPProvider ripProvider = PrintRIPProvider.getInstance();
		ripProvider.requestRip(request);
	}

	/**
	 * Assumes ownership of the ripped image, depending on the type of rip. A
	 * preview request is shown on screen, a processing request is held for
	 * printing.
	 * 
	 * @param request
	 *            the RIP request corresponding to the completed job.
	 */
	protected void ripComplete(final RipServiceRequest request) {
		if (activeDelegate.queueActiveMethod(new MethodRequestBase<Void>() {
			@Override
			public Void call() {
				ripComplete(request);
				return null;
			}
		})) {
			return;
		}

		// Both preview and print results are found through the output_file node that
		// modifyServiceRequest set on this request.
		File ripFile = new File(request.getTree().getNodeValue("output_file"));

		try {
			if (request.isPreview()) {
				this.previewImage = new JAISourceImage(ripFile, sourceImageDimension);
				createDisplayImage();
			} else {
				this.printImage = new JAISourceImage(ripFile, sourceImageDimension);

				Resolution printResolution = serviceRequestModifier.getRipResolution();
				final int width = printResolution.mm2PixelsX(getSizeImage().getWidthmm());
				final int height = printResolution.mm2PixelsY(getSizeImage().getHeightmm());

				printImageOp = JAICreator.createScaleOp(printImage.getPlanarImage(), width, height, null, null);
				scanlineSize = printImageOp.getWidth() * printImageOp.getSampleModel().getNumDataElements();
				// COMPLETE is set only when the print image loads. If loading fails, the state
				// returns to UNPREPARED, so the next prepareToPrint call starts a new rip.
				printRipState = PrintRipState.COMPLETE;
			}
		} catch (JAISourceImageException e) {
			e.printStackTrace();
			if (!request.isPreview()) {
				printRipState = PrintRipState.UNPREPARED;
			}
		}

		// Pending print responses are answered only once the print image has loaded.
		if (printRipState == PrintRipState.COMPLETE) {
			for (IResponse response : printPrepareResponses) {
				response.respond();
			}

			printPrepareResponses.clear();
		}

		// Update proxies so they will reflect the fact that retrieving a
		// scanline and painting will now have something to do.
		proxyManager.updateProxies();
	}

	/**
	 * Creates the image displayed by the proxies from the preview image.
	 */
	private void createDisplayImage() {
		if (this.previewImage == null) {
			return;
		}

		BufferedImage sourceImage = this.previewImage.getBufferedImage();

		// Drawing the preview into a fresh onscreen image keeps the proxies independent of the JAI
		// image while they paint.
		BufferedImage bufImage = ImageUtil.createOnscreenImage(sourceImage.getWidth(), sourceImage.getHeight(),
				sourceImage.getTransparency());
		bufImage.createGraphics().drawImage(sourceImage, new AffineTransform(), null);

		displayImage = bufImage;
	}

	/**
	 * Creates a proxy component that displays this mark.
	 */
	public JComponent createProxy(UIProperty property, UIType type) {
		MarkProxy proxy = new MarkProxy(this);
		return proxyManager.addProxy(proxy);
	}

	/**
	 * Obtain a localized string from "core/page" bundle
	 */
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(RegistrationMark.class, key);
	}

}
