package onyx.cutserver;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import onyx.framework.controls.autocomplete.AutoCompleteDictionary;
import onyx.framework.controls.autocomplete.AutoCompleteTextField;
import onyx.framework.controls.autocomplete.DefaultDictionary;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/***
 * <p><b>ScanDialog</b> provides the user with a barcode entry area that accepts one of the given file names.</p>
 */
@LanguageResourceKey("cutserver")
public class ScanDialog extends BasicDialog implements BasicDialog.DialogListener {
	//
	// Members
	//
	
	private AutoCompleteTextField 	textField;
	/**
	 * Set only when the input matched a file name. Cancel leaves it false.
	 */
	private boolean					acceptPressed	= false;
	private ArrayList<String>		fileNames;
	private String					acceptedText	= null;
	
	//
	// Public methods
	//
	
	/***
	 * Constructor
	 * @param fileNames file names used by the dictionary
	 */
	public ScanDialog(ArrayList<String> fileNames) {
		super(OnyxApp.getOwningFrame(),true);
		
		this.fileNames = fileNames;
		// Sorts the caller's list in place, so the caller sees the new order.
		Collections.sort(this.fileNames);
		
		// set dialog properties
		
		this.setTitle(getString("scan"));
		this.setAcceptVisible(true);
		this.setCancelVisible(true);
		this.setAcceptText(getString("ok"));
		this.setCancelText(getString("cancel"));
		this.setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		this.setDefaultButton(0);
		// The dialog stays open after accept, so an invalid scan can be retried; accept and cancel
		// close it themselves.
		this.setDisposeOnAction(false);
		this.setListener(this);
		
		// build dialog layout
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),BorderFactory.createEmptyBorder(10,10,10,10)));
		mainPanel.setOpaque(false);
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
		AutoCompleteDictionary dictionary = new DefaultDictionary();
		for (String fileName : fileNames) {
			dictionary.addEntry(fileName);
		}
		textField = new AutoCompleteTextField(15,dictionary);
		mainPanel.add(new JLabel(getString("scan_instructions")));
		mainPanel.add(textField);
		
		//	set dialog's view
		
		this.setView(mainPanel);
	}
	
	//
	// Private methods
	//
	
	/***
	 * Queries the string table
	 * @param key string to retrieve
	 * @return localized representation of the string
	 */
	private String getString(String key) {
		return(ResourceProvider.Factory.getInstance().getString(this.getClass(), key));
	}
	
	//
	// Implementation of Listener
	//
	
	/***
	 * Reacts a the user pressing on the accept button
	 */
	public void accept() {		
		// get user input
		
		String inputText = this.getInputText();
		String letterStripped = null;
		// One trailing b, B, t or T may be dropped. For example "JOB12T" also matches a file named
		// "job12". An exact match against all names is tried first.
		if (inputText.endsWith("b") || inputText.endsWith("B") || inputText.endsWith("t") || inputText.endsWith("T")) {
			letterStripped = inputText.substring(0,inputText.length()-1);
		}
		
		// determine if the input text is a valid one
		
		for (int pass = 0; pass < 2; pass++) {
			for (String fileName : fileNames) {
				boolean accepted = false;
				if (pass==0 && fileName.equalsIgnoreCase(inputText)) {
					accepted = true;
					// The matched input keeps the user's case, not the case of the file name.
					acceptedText = inputText;
				} else if (pass==1 && letterStripped!=null && fileName.equalsIgnoreCase(letterStripped)) {
					accepted = true;
					acceptedText = letterStripped;
				}
				if (accepted) {
					acceptPressed = true;
					this.dispose();
					return;
				}
			}
		}
		
		// at this point, the text entered is invalid
		
		MessageDialog dlg = new MessageDialog(getString("invalid_barcode_msg"),getString("invalid_barcode"),MessageDialog.ERROR_MESSAGE);
		dlg.showDialog(true);
		// The text is selected so the next scan replaces it.
		textField.selectAll();
	}

	/***
	 * Reacts to the user pressing on the cancel button
	 */
	public void cancel() {
		this.dispose();
	}

	public void help() {
		// no op.
	}
	
	//
	// Public methods
	//
	
	/***
	 * Gets the text entered by the user
	 * @return text
	 */
	public String getInputText() {
		return(textField.getText());
	}
	
	/***
	 * Gets the text selected by the user
	 * @return text
	 */
	public String getAcceptedText() {
		// The assert only fires with assertions enabled. Without them, a caller that skipped
		// acceptPressed gets the raw input text back.
		assert(acceptedText!=null);
		if (acceptedText!=null) {
			return(acceptedText);
		}
		return(this.getInputText());
	}
	
	/***
	 * Determines if the user hit OK when leaving the dialog
	 * @return <code>true</code> if OK; <code>false</code> if cancel
	 */
	public boolean acceptPressed() {
		return(acceptPressed);
	}
}
