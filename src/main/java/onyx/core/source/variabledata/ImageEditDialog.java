package onyx.core.source.variabledata;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;

/**
 * Dialog to edit the placement and fit of an image annotation.
 */
public class ImageEditDialog extends BasicDialog implements BasicDialog.DialogListener {
	/** Properties to extract data from */
	private ImageAnnotationProperties parentProperties;

	/** The actual gui panel */
	private ImageEditPanel mainPanel;

	/** Flag if the user pressed ok or not */
	private boolean acceptPressed;

	/**
	 * Constructor. Takes the info from the parent and shows the given image as sample.
	 * 
	 * @param imageProperties The properties from the parent
	 * @param title The title of the dialog
	 * @param previewRip The image to display
	 */
	public ImageEditDialog(ImageAnnotationProperties imageProperties,
			String title, ImageAnnotationRipable previewRip) {
		super(true);
		parentProperties = imageProperties;

		// The panel edits its own copy of the properties, so the parent is untouched until accept
		// copies the result back.
		mainPanel = new ImageEditPanel(parentProperties, previewRip);
		setView(mainPanel);

		if (title != null) {
			setTitle(title);
		}

		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);

		setButtonPanelColor(Customizer.getInstance().getColor(
				"desktop_color"));

		setListener(this);
		pack();
	}

	/**
	 * True only after accept ran; stays false if the dialog was cancelled or closed any other way.
	 */
	public boolean acceptPressed() {
		return acceptPressed;
	}

	@Override
	public void accept() {
		parentProperties.setProperties(mainPanel.getProperties());
		parentProperties = null;

		acceptPressed = true;
		dispose();
	}

	@Override
	public void cancel() {
		parentProperties = null;

		acceptPressed = false;
		dispose();
	}

	@Override
	public void help() {
	}
}
