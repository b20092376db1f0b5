package onyx.core.source.cutting;

import onyx.framework.activeobject.IStatusMessage;

/**
 * Status shown while the edges of the image are detected.
 */
class EdgeStatusListener implements IStatusMessage {
	final CutPathGenerator owner;

	EdgeStatusListener(CutPathGenerator owner) {
		this.owner = owner;
	}

	public String getStatusMessage() {
		return owner.getString("detecting_edges");
	}
}
