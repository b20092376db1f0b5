package onyx.core.source.cutting;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

import onyx.core.cutfile.CutFile;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * Shows the generated cut file. Changing an option builds the cut file again from the traced
 * paths; accepting puts the cut file on the source page, cancelling drops it.
 */
class CutPathGeneratorDisplayCutDialog extends BasicDialog implements BasicDialog.DialogListener {

	final CutPathGenerator generator;
	private final CutPreviewPanel previewPanel;
	private CutFile cutfile;

	public CutPathGeneratorDisplayCutDialog(CutPathGenerator generator, CutFile cutfile) {
		super(OnyxApp.getOwningFrame(), false);
		this.generator = generator;
		this.cutfile = cutfile;
		this.previewPanel = new CutPreviewPanel(this, cutfile);

		setView(previewPanel);
		setTitle(generator.getString("gen_display_tab_title"));
		setAcceptVisible(true);
		setCancelVisible(true);
		setCancelText(generator.getString("cancel"));
		setPosition(WindowPosition.CENTERWINDOW);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		setListener(this);
		pack();
		Dimension size = getSize();
		setSize(new Dimension(Math.max(size.width, 550), Math.max(size.height, 650)));
	}

	/**
	 * Builds the cut file again from the traced paths with the current options, then shows it.
	 */
	final void reprocessCutFile() {
		if (generator.paths == null) {
			return;
		}
		final CutFile newCutFile = new CutFile();
		ProcessCutFileWorkerMessage message = new ProcessCutFileWorkerMessage(generator, newCutFile, generator.paths,
				generator.removeInnerPaths);
		generator.worker = new Worker(message, new IResponse() {
			public void respond() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cutfile = newCutFile;
						previewPanel.setCutFile(newCutFile);
					}
				});
			}
		});
	}

	public void accept() {
		generator.acceptedCutFile = cutfile;
		generator.sourcePage.setGeneratedCutFile(cutfile);
	}

	public void cancel() {
		generator.acceptedCutFile = null;
	}

	public void help() {
	}
}
