package onyx.core.source.cutting;

import onyx.framework.activeobject.IStatusMessage;

/**
 * Status shown while the cut file is built from the traced paths.
 */
class ProcessCutFileStatus implements IStatusMessage {
	final ProcessCutFileWorkerMessage owner;

	ProcessCutFileStatus(ProcessCutFileWorkerMessage owner) {
		this.owner = owner;
	}

	public String getStatusMessage() {
		return owner.generator.getString("processing_cut_file");
	}
}
