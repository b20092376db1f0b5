package onyx.core.source.cutting;

import onyx.framework.activeobject.IResponse;

/**
 * When the image is loaded, edge detection starts.
 */
class LoadImageCallback implements IResponse {
	final CutPathGenerator generator;

	LoadImageCallback(CutPathGenerator generator) {
		this.generator = generator;
	}

	public void respond() {
		generator.detectEdges();
	}
}
