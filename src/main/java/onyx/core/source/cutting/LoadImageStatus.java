package onyx.core.source.cutting;

import onyx.framework.activeobject.IStatusMessage;

/**
 * Status shown while the image of the page is loaded.
 */
class LoadImageStatus implements IStatusMessage {
	final LoadImageWorkerMessage owner;

	LoadImageStatus(LoadImageWorkerMessage owner) {
		this.owner = owner;
	}

	public String getStatusMessage() {
		return owner.generator.getString("loading_image");
	}
}
