package onyx.core.source.cutting;

import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Cancelling the status dialog stops the cut path generation.
 */
class StatusDialogListener implements DialogListener {
	final CutPathGeneratorStatusDialog dialog;
	final CutPathGenerator generator;

	StatusDialogListener(CutPathGeneratorStatusDialog dialog, CutPathGenerator generator) {
		this.dialog = dialog;
		this.generator = generator;
	}

	public void accept() {
	}

	public void cancel() {
		generator.cancelWorker();
	}

	public void help() {
	}
}
