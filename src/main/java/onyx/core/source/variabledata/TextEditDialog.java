package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Rectangle;

import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;

/**
 * Dialog to edit the text properties of a text annotation.
 */
public class TextEditDialog extends BasicDialog implements BasicDialog.DialogListener {
	/** Properties to extract data from */
	private TextAnnotationProperties parentProperties;
	
	/** The actual gui panel */
	private TextEditDialog$TextEditPanel mainPanel;

	/** Flag if the user pressed ok or not */
	private boolean acceptPressed;

	/**
	 * Constructor. Takes the info from the parent and creates a template, sets
	 * the given string as sample text
	 * 
	 * @param textProperties The properties from the parent
	 * @param title The title of the dialog
	 * @param sampleText The sample text to display
	 */
	public TextEditDialog(TextAnnotationProperties textProperties,
			String title, String sampleText) {
		super(true);
		parentProperties = textProperties;
		
		// The panel edits its own copy of the properties, so the parent is untouched until accept
		// copies the result back.
		mainPanel = new TextEditDialog$TextEditPanel(parentProperties, sampleText);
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
	 * Get the created properties
	 * 
	 * @return Returns the new properties
	 */
	public TextAnnotationProperties getProperties() {
		return mainPanel.getProperties();
	}

	/**
	 * Set the fit button to have only the given option enabled, ie: disable
	 * all other options
	 * 
	 * @param fit The only one that should be enabled
	 */
	public void setOnlyEnableItem(ParagraphAnnotation.Fit fit) {
		mainPanel.setOnlyEnabledItem(fit);
	}
	
	/**
	 * True only after accept ran; stays false if the dialog was cancelled or closed any other way.
	 */
	public boolean acceptPressed() {
		return acceptPressed;
	}

	@Override
	public void accept() {
		// Copy the edited values into the caller's object before dropping the reference; after
		// this the dialog no longer holds the parent.
		parentProperties.setProperties(mainPanel.getProperties());
		parentProperties = null;
		
		acceptPressed = true;
		dispose();
	}

	@Override
	public void cancel() {
		// Cancel drops the parent reference without copying anything, so the caller's properties
		// keep their original values.
		parentProperties = null;
		
		acceptPressed = false;
		dispose();		
	}

	@Override
	public void help() {
	}
	
	/**
	 * Main test method
	 * 
	 * @param args Not used
	 */
	public static void main(String[] args) {
		TextAnnotationProperties prop = new TextAnnotationProperties();
		prop.placement = new Rectangle(new Dimension(6000, 2000));
		prop.placeFit = ParagraphAnnotation.Fit.WrapX;
		TextEditDialog d = new TextEditDialog(prop, "TestDialog", "Test text");
		d.setPosition(BasicDialog.WindowPosition.CENTER);
		d.showDialog(true);
	}
}
