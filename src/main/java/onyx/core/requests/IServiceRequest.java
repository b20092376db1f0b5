package onyx.core.requests;

import onyx.printer.IMedia;

/**
 * A service request made for a media.
 */
public interface IServiceRequest
{
	/** @return the media the request was made for */
	public IMedia getMedia();
}
