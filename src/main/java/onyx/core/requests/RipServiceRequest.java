package onyx.core.requests;

import java.io.File;

import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.printer.IMedia;
import onyx.printer.IMode;

/**
 * A request to rip one file. Its tree holds the RIP instructions (printer, media, mode, size,
 * input and output file).
 */
public class RipServiceRequest extends ServiceRequest implements IServiceRequest
{
	/**
	 * What the rip is for: a screen preview, or the image to print.
	 */
	public static enum RipType
	{
		PREVIEW,
		PROCESS
	}

	public final RipType ripType;

	private IMode mode;

	/**
	 * @param inputFile the file to rip, or null when a modifier sets it
	 * @param requestName the name of the request
	 * @param ripType what the rip is for
	 * @param response told when the rip is done, may be set later
	 */
	public RipServiceRequest(File inputFile, String requestName, RipType ripType, IResponse response)
	{
		super(requestName, response);
		this.ripType = ripType;
		if (inputFile != null)
			getTree().addNode("input_file", inputFile.getAbsolutePath());
	}

	public boolean isPreview()
	{
		return ripType == RipType.PREVIEW;
	}

	public void setMode(IMode mode)
	{
		this.mode = mode;
	}

	public IMedia getMedia()
	{
		return (mode == null) ? null : mode.getMedia();
	}
}
