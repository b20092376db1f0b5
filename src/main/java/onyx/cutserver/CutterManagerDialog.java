/*
 * Dialog on the frame returned by OnyxApp.getOwningFrame that hosts the cutter management panel
 * built by CutProvider, with an accept button and no cancel button. The accept, cancel and help
 * handlers are empty, so the dialog adds no behaviour of its own when closed.
 */
package onyx.cutserver;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.cutter.CutProvider;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

@LanguageResourceKey("cutserver")
public class CutterManagerDialog extends BasicDialog  implements DialogListener {
	
	public CutterManagerDialog() {
		super(OnyxApp.getOwningFrame(), true);
		setTitle(ResourceProvider.Factory.getInstance().getString(CutterManagerDialog.class, "manage_cutters"));
		this.setListener(this);
		this.setAcceptVisible(true);
		this.setCancelVisible(false);
		this.setCloseOperation(2);
		this.setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		
		JPanel panel = new JPanel();
		panel.setLayout(new StackedBorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The embedded view is whatever CutProvider builds for MANAGEMENT_UI; the second argument
		// is passed as null.
		JComponent mp = CutProvider.getInstance().createProxy(CutProvider.MANAGEMENT_UI, null);
		panel.add(mp);
		this.setView(panel);
	}

	public void accept() {
	}

	public void cancel() {
	}

	public void help() {
	}
}
