package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Rectangle;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.ImageFit;
import onyx.framework.utils.Customizer;

/**
 * Modal editor that writes back into the given properties only when accept is pressed.
 */
public class BarcodeEditDialog extends BasicDialog implements BasicDialog.DialogListener {

	private BarcodeAnnotationProperties parentProperties;
	private BarcodeEditDialog$BarcodeEditPanel mainPanel;
	private boolean acceptPressed;

	public BarcodeEditDialog(
		BarcodeAnnotationProperties properties, String title, String sample) {
		super(true);
		this.parentProperties = properties;
		// The panel edits its own copy, so cancelling leaves the caller's properties untouched.
		mainPanel = new BarcodeEditDialog$BarcodeEditPanel(parentProperties, sample);
		setView(mainPanel);
		if (title != null) {
			setTitle(title);
		}
		setResizable(false);
		pack();

		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		setButtonPanelColor( Customizer.getInstance().getColor("desktop_color") );
		setListener(this);

	}

	public boolean acceptPressed() {
		return acceptPressed;
	}

	public void accept() {
		parentProperties.setProperties(mainPanel.getProperties());
		// The reference is dropped after writing so a later accept or cancel cannot alter the
		// properties again.
		parentProperties = null;
		acceptPressed = true;
		dispose();
	}

	public void cancel() {
		parentProperties = null;
		acceptPressed = false;
		dispose();
	}

	public void help() {
	}

	/**
	 * Standalone preview of the dialog with a 6000 x 2000 mm placement stretched to fill.
	 */
	public static void main(String[] args) {
		BarcodeAnnotationProperties properties = new BarcodeAnnotationProperties();
		properties.setPlacement(new Rectangle( new Dimension(6000, 2000)));
		properties.setFit(ImageFit.BOTH);
		BarcodeEditDialog dialog = new BarcodeEditDialog(properties, "TestDialog", "0123456789");
		dialog.setPosition(BasicDialog.WindowPosition.CENTER);
		dialog.showDialog(true);
	}
}
