/*
 * A modal, resizable dialog that shows a ConfigurePrinterCapabilitiesPanel opened on the given tab
 * and acts as its own button listener. Accepting saves the printer, if one was given, and closes
 * the dialog; cancelling closes it without saving.
 */
package onyx.mediamanager.controls;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.mediamanager.steps.ConfigurePrinterCapabilitiesPanel;
import onyx.printer.IPrinter;

@LanguageResourceKey("mediamanager/controls")
public class PrinterCapabilitiesDialog extends BasicDialog implements BasicDialog.DialogListener {

	private IPrinter printer;

	public PrinterCapabilitiesDialog(JComponent owner, IPrinter printer, ConfigurePrinterCapabilitiesPanel.TAB tab) {

		super(owner, true);
		this.printer = printer;
		setTitle(getString("configure_printer_capabilities"));
		setIconsOnButtons(false);
		setAcceptVisible(true);
		setDefaultButton(0);
		// Automatic disposal is off, so closing depends on accept and cancel calling dispose.
		setDisposeOnAction(false);
		setListener(this);
		setResizable(true);
		ConfigurePrinterCapabilitiesPanel panel = new ConfigurePrinterCapabilitiesPanel(tab);
		JPanel mainPan = new JPanel();
		mainPan.setLayout(new StackedBorderLayout());
		mainPan.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPan.add(panel);
		setView(mainPan);
	}

	public void accept() {
		// With a null printer, accept only closes the dialog.
		if (printer != null) {
			printer.save();
		}
		this.dispose();
	}

	public void cancel() {
		this.dispose();
	}

	/**
	 * No help is offered; the call does nothing.
	 */
	public void help() {
		return;
	}

	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(PrinterCapabilitiesDialog.class, key);
	}
}
