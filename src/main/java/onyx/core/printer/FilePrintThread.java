/*
 * Prints to a TIFF file on disk and tracks progress for on-screen proxies. doService and
 * cancelService queue themselves with the active-object delegate and return when it accepts the
 * message. doService resolves the output path, possibly through a save dialog, builds a tiled CMYK
 * rendering of the printable image and passes it to an ImageStore whose status messages reach
 * FilePrintStatusListener. That listener and FilePrintProxy read and write progress,
 * display_string, timeElapsed and request directly.
 */
package onyx.core.printer;

import onyx.printer.PrintUtils;
import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import onyx.core.requests.FilePrintServiceRequest;
import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.media.ImageStore;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.TimeElapsed;

public class FilePrintThread implements IPrintService, IVisualProxyProvider
{
	private final IActiveObjectDelegate activeDelegate;

	VisualProxyManager proxyManager;

	/**
	 * Percent complete, 0–100; written by the status listener, read by proxies and the time
	 * estimates.
	 */
	float progress = 0f;

	TimeElapsed timeElapsed;

	private long timeRemaining, timeChecked;

	private ImageStore imageStore;

	/**
	 * Current request; each doService replaces it, and cancelService and the listener act on it.
	 */
	FilePrintServiceRequest request;
	
	private final String printing_to_disc = getString("printing_to_disc_message");
	
	final String write_failed = getString("write_failed");
	
	String display_string;

	public FilePrintThread()
	{
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
	}

	public void doService(final PrintServiceRequest request)
	{
		// If the delegate accepts the message, this call returns and performAction later calls
		// doService again; the body below runs only in a call where queueActiveMethod returns
		// false.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{

			public void performAction()
			{
				FilePrintThread.this.doService(request);
			}
		}))
		{
			return;
		}

		if (request instanceof FilePrintServiceRequest)
		{
			this.request = (FilePrintServiceRequest) request;
		}
		else
		{
			String outputPath = getOutputPath();
			// No path means the dialog was cancelled or an overwrite declined; the state listener
			// is cancelled and the response answered only when a response exists.
			if (outputPath == null)
			{
				IResponse response = request.getResponse();
				if (response != null)
				{
					if (request.stateListener != null)
						request.stateListener.cancelState();
					response.respond();
				}
				return;
			}
			this.request = new FilePrintServiceRequest(request, outputPath);
		}
		
		display_string = printing_to_disc;

		timeElapsed = new TimeElapsed(false);
		progress = 0f;
		// Proxies are reset to the printing message and zero progress before the image work below
		// starts.
		proxyManager.updateProxies();

		PlanarImage image = this.request.printable.getPrintImage();

		ImageDimension imgDim = new ImageDimension(this.request.printable.getPrintResolution(), new Dimension(image.getWidth(), image.getHeight()));

		final int TILE_SIZE = 64;
		ImageLayout imgLayout = new ImageLayout();
		// Output is 8-bit-per-component CMYK in 64 by 64 tiles, rendered through a cache named
		// PrintCache sized 128 * 1024 * 1024.
		ColorModel colorModel = new ComponentColorModel(new CMYKColorSpace(), false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		imgLayout.setColorModel(colorModel);
		imgLayout.setSampleModel(colorModel.createCompatibleSampleModel(TILE_SIZE, TILE_SIZE));

		RenderingHints renderingHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imgLayout);

		CacheManager.createCache("PrintCache", 128 * 1024 * 1024);
		renderingHints.add(CacheManager.getCacheHint("PrintCache"));

		ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
		pb.setSource(image, 0);

		RenderedOp output = JAI.create("Annotator", pb, renderingHints);

		// Started just before the store is created, so both remaining-time estimates measure from
		// here.
		timeElapsed.startTime();
		imageStore = new ImageStore(output, imgDim, new File(this.request.path), new IStatusListener[]
		{new FilePrintStatusListener(this)});
	}

	public void cancelService()
	{

		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{

			public void performAction()
			{
				FilePrintThread.this.cancelService();
			}
		}))
		{
			return;
		}

		// Each step is null-guarded because cancelService can run before any doService has set
		// these fields.
		if (imageStore != null)
		{
			imageStore.cancel();
		}
		if (timeElapsed != null)
		{
			timeElapsed.stopTime();
		}
		if (request != null)
		{
			if (request.stateListener != null)
				request.stateListener.cancelState();
		}

	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		return proxyManager.addProxy(new FilePrintProxy(this));
	}

	private String getOutputPath()
	{
		String browse_method_path = OnyxApp.getProperty("print_method_path", OnyxApp.getProperty("browse_dir", new File(".").getAbsolutePath()));

		JFileChooser fileChooser = new JFileChooser(new File(browse_method_path));
		fileChooser.setSelectedFile(new File("output.tif"));
		fileChooser.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				// Matches .tif and .tiff in any letter case and keeps directories listed for
				// navigation.
				if (pathname.getName().toLowerCase().endsWith(".tiff") || pathname.getName().toLowerCase().endsWith(".tif") || pathname.isDirectory())
				{
					return true;
				}
				return false;
			}

			@Override
			public String getDescription()
			{
				return "TIFF Image";
			}
		});

		if (fileChooser.showSaveDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION)
		{
			if (fileChooser.getSelectedFile().exists())
			{
				ConfirmDialog dlg = new ConfirmDialog(true, PrintUtils.getString("overwrite_title"), PrintUtils.getString("overwrite_message"), false);
				dlg.showDialog(true);
				if (dlg.yesPressed() == false)
				{
					return null;
				}
			}
			String selectedPath = fileChooser.getSelectedFile().getPath();
			// Stores the chosen file path for the next save dialog to start from.
			OnyxApp.setProperty("print_method_path", selectedPath);
			return selectedPath;
		}
		else
		{
			return null;
		}
	}

	// Estimated time left from elapsed time and progress; -1 until the estimate is meaningful
	final long calculateRemainingMilliseconds()
	{
		if (timeElapsed == null)
			return -1;

		long currentTime = System.currentTimeMillis();
		// Waits 7.5 seconds, longer than the proxy's two, and uses the same 5 percent progress
		// threshold.
		if ((currentTime - timeElapsed.getStartTime()) < 7500)
			return -1;

		if (progress < 5.0)
			return -1;

		double remaining_ms = ((currentTime - timeElapsed.getStartTime()) / progress) * (100 - progress);
		
		// The cached value is refreshed at most every two seconds and returned unchanged in
		// between, without the proxy's countdown: 30000 ms elapsed at progress 40 gives 30000 / 40
		// * 60 = 45000 ms.
		if (timeChecked == 0 || (currentTime - timeChecked) > 2000 || timeRemaining <= 0)
		{
			timeChecked = currentTime;
			timeRemaining = (long) remaining_ms;
		}

		return timeRemaining;
	}

	static String getString(String key)
	{
		return PrintUtils.getString(key);
	}
}
