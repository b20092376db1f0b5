package onyx.core.requests;

import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.utils.Resolution;

/**
 * Adds the current printer settings to a service request at the last moment before it runs.
 */
public interface IServiceRequestModifier
{
	/** Adds the settings to the request. */
	public void modifyServiceRequest(ServiceRequest request);

	/** @return the resolution to rip at */
	public Resolution getRipResolution();

	/** Takes the time the request was queued at. */
	public void onQueueTimeUpdated(long timestamp);

	/** @return the time the request was queued at */
	public long getQueueTime();

	/** Told when the media of a request has changed. */
	public void onMediaUpdated(IServiceRequest request);
}
