/*
 * Produces scaled source images for a rip request, either through a shared on-disk image cache or
 * by scaling the input file directly. The static block builds that cache under the temp directory
 * once per class load. If that fails, the cache stays null and process falls back to direct
 * scaling. After producing images, process notifies registered listeners with a RENDERING status.
 * It returns null on interruption, execution or image errors.
 */
package onyx.core.process;

import java.awt.Dimension;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.ScaleSourceImage;
import onyx.core.util.ImageCacheManager;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;

public class JAIRipService implements IRipService {

	private final RipRequest ripRequest;

	private final Vector<RipStatus.Listener> listeners;

	private static ImageCacheManager manager;

	/**
	 * A PersistenceException here leaves manager null, which sends every later process call down
	 * the uncached branch.
	 */
	static
	{
		try
		{
			File tempDir = new File(OnyxApp.getProperty("temp_dir"));
			File f = new File(tempDir, "jaiRips");
			f.mkdirs();
			manager = new ImageCacheManager(ImageCacheManager.ThumbnailType.TIFF, f, 2048);
		}
		catch (PersistenceException e)
		{
		}
	}

	public JAIRipService(RipRequest ripRequest) {
		this.ripRequest = ripRequest;
		this.listeners = new Vector<RipStatus.Listener>();
	}

	@SuppressWarnings("unchecked")
	public ISourceImage[] process()
	{
		try
		{
			if (ripRequest == null) return null;

			ISourceImage[] ripSrcImages = null;
			if (manager != null)
			{
				Dimension ripSize = ripRequest.getRipSize();
				int width = ripSize.width;
				int height = ripSize.height;
				Dimension d = new Dimension(width, height);
				// The cache hands back a Future; the get() below blocks the calling thread until
				// the cached images are ready.
				Future<ISourceImage[]> future = (manager.get(ripRequest.getInputFile(), d, null));

				if (future != null)
				{
					ripSrcImages = future.get();
					// The cache's images carry the thumbnail's resolution; they keep the file's
					// physical size, as the native rip's do.
					if (ripSrcImages != null && ripRequest.getOriginalSize() != null)
						for (int i = 0; i < ripSrcImages.length; i++)
							ripSrcImages[i] = new JAISourceImage(ripSrcImages[i].getPlanarImage(), ripRequest.getOriginalSize(), ripSrcImages[i].getCutFile());
				}
			}
			else
			{
				JAISourceImage sourceImage = new JAISourceImage(ripRequest.getInputFile());
				ImageDimension imgSize = sourceImage.getSize();
				// Scale factors map source pixels to the requested rip size. For example, a
				// 4000-pixel-wide image with a 1000-pixel rip width gives 0.25.
				float scaleWidth = (float) ripRequest.getRipSize().width / imgSize.getWidthPixels();
				float scaleHeight = (float) ripRequest.getRipSize().height / imgSize.getHeightPixels();
				Magnification m = new Magnification(scaleWidth, scaleHeight);
				// without a cache the scaled image is returned directly
				ripSrcImages = new ISourceImage[] { new ScaleSourceImage(sourceImage, m) };
			}

			// Listeners get one update with value 1, and only after images are produced; the
			// null-request and exception paths return before this loop.
			for (RipStatus.Listener listener : this.listeners)
			{
				listener.ripStatusUpdated(new RipStatus(RipStatus.State.RENDERING, 1));
			}

			// This can still be null when the cache returned no Future.
			return ripSrcImages;
		}
		catch (InterruptedException e)
		{
			return null;
		}
		catch (ExecutionException e)
		{
			return null;
		}
		catch (JAISourceImageException e)
		{
			return null;
		}
	}

	public void cancel()
	{

	}

	public void addStatusListener(RipStatus.Listener listener) {
		this.listeners.add(listener);
	}
}
