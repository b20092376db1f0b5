package onyx.core.requests;

/**
 * A print request whose image is written to a file.
 */
public class FilePrintServiceRequest extends PrintServiceRequest
{
	/** The path of the file to write. */
	public final String path;

	/**
	 * Makes a file request from a print request.
	 * @param request the print request, whose printable, listeners and instructions are taken over
	 * @param path the path of the file to write
	 */
	public FilePrintServiceRequest(PrintServiceRequest request, String path)
	{
		super(request.getName(), request.getResponse(), request.printable, request.stateListener, request.printSettings);
		getTree().addTree(request.getTree());
		this.path = path;
	}
}
