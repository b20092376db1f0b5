package onyx.core.process;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.media.jai.RenderedOp;

import onyx.core.requests.RipServiceRequest;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.concurrency.NamedThreadFactory;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.JAICreator;

/**
 * Runs rip service requests, at most limit of them at a time. The request's tree holds the RIP
 * instructions; the ripped image is written to its "output_file" and the request's response is
 * told when the rip has ended.
 */
public class RIPProvider
{
	/**
	 * What the provider rips for.
	 */
	public static enum RIPType
	{
		RIP_PREVIEW,
		RIP_PRINT
	}

	private final RIPType type;

	private final ExecutorService executor;

	protected RIPProvider(RIPType type, int limit)
	{
		this.type = type;
		this.executor = (limit > 0) ? Executors.newFixedThreadPool(limit, new NamedThreadFactory("RIPProvider " + type + " Thread")) : null;
	}

	/**
	 * Queues a request; its response is told when the rip has ended.
	 */
	public void requestRip(final RipServiceRequest request)
	{
		if (executor == null)
		{
			// no rip is licensed: the request ends without an image
			ErrorLog.getInstance().logError("No RIP available for " + type);
			respond(request);
			return;
		}
		executor.execute(new Runnable() {
			public void run()
			{
				try
				{
					if (RipManager.useJavaRip())
						ripJava(request.getTree());
					else
						ripNative(request.getTree());
				}
				catch (RIPException e)
				{
					ErrorLog.getInstance().logError(e.toString());
				}
				finally
				{
					respond(request);
				}
			}
		});
	}

	private static void respond(RipServiceRequest request)
	{
		IResponse response = request.getResponse();
		if (response != null)
			response.respond();
	}

	/**
	 * Hands the instructions to the native RIP.
	 */
	private static void ripNative(DataTree instructions) throws RIPException
	{
		byte[] data;
		try
		{
			ByteArrayDO byteArray = new ByteArrayDO();
			instructions.storeDataTree(byteArray, new XMLDataTreeStrategy());
			data = byteArray.getByteArray();
		}
		catch (IOException e)
		{
			throw new RIPException(e.toString());
		}
		RipObject ripObject = new RipObject(null);
		ripObject.startRIP(data);
		ripObject.closeRIP();
	}

	/**
	 * Rips the input file with the Java ripper: the image is read, scaled to the requested pixel
	 * size and written as TIFF to the output file.
	 */
	private static void ripJava(DataTree instructions) throws RIPException
	{
		String input = instructions.getNodeValue("input_file");
		String output = instructions.getNodeValue("output_file");
		if (input == null || output == null)
			throw new RIPException("RIP request without input or output file");
		try
		{
			JAISourceImage image = new JAISourceImage(new File(input));
			RenderedOp ripped = JAICreator.createScaleOp(image.getPlanarImage(),
					Integer.parseInt(instructions.getNodeValue("width")),
					Integer.parseInt(instructions.getNodeValue("height")), null, null);
			if (!ImageIO.write(ripped, "tiff", new File(output)))
				throw new RIPException("No TIFF writer for " + output);
		}
		catch (NumberFormatException e)
		{
			throw new RIPException(e.toString());
		}
		catch (JAISourceImageException e)
		{
			throw new RIPException(e.toString());
		}
		catch (IOException e)
		{
			throw new RIPException(e.toString());
		}
	}
}
