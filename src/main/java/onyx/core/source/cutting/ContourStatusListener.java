package onyx.core.source.cutting;

import onyx.framework.activeobject.IStatusMessage;

/**
 * Status shown while the contours of the edges are traced.
 */
class ContourStatusListener implements IStatusMessage {
	final CutPathGenerator owner;

	ContourStatusListener(CutPathGenerator owner) {
		this.owner = owner;
	}

	public String getStatusMessage() {
		return owner.getString("tracing_contours");
	}
}
