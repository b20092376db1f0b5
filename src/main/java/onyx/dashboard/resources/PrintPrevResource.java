package onyx.dashboard.resources;

import java.io.File;

import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.PrintPrevUtil;

import org.restlet.data.MediaType;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ServerResource;

/**
 * Serves a print preview for one printer and device, either as a "1"/"0" availability flag or as
 * the JPEG itself.
 */
public class PrintPrevResource extends ServerResource
{
	@Override
	protected Representation get()
	{
		String printerIdStr = EncodingUtils.decode((String)this.getRequest().getAttributes().get("printerid"));
		String deviceIdStr = EncodingUtils.decode((String)this.getRequest().getAttributes().get("deviceid"));
		
		String has_preview = HTTPUtils.getParameter(getRequest(), "haspreview");
		// Any non-empty haspreview value selects the flag answer, even "0" or "false".
		if (has_preview != null && has_preview.length() > 0)
		{
			// Return 1 or 0 indicating if the specified print preview is available or not
			String retval = PrintPrevUtil.hasPrintPreview(printerIdStr, deviceIdStr) ? "1" : "0";
			return new StringRepresentation(retval);
		}

		// Return a jpeg file of the print preview, or nothing if it's not available
		File previewFile = PrintPrevUtil.getPrintPreviewFile(printerIdStr, deviceIdStr);
		if (previewFile != null)
		{
			return new FileRepresentation(previewFile, MediaType.IMAGE_JPEG);
		}

		// A null representation gives the client an empty response when no preview file exists.
		return null;
	}	
}
