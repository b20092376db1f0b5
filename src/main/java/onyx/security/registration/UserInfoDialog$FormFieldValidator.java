package onyx.security.registration;

import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * Validates the entry of a text field.
 * 
 */
class UserInfoDialog$FormFieldValidator {
	// text field being validated
	private JTextField textField;

	// regular expression to use as validation
	private Pattern validPattern;

	/**
	 * Constructor.
	 * 
	 * @param textField			text field to validate
	 */
	public UserInfoDialog$FormFieldValidator( JTextField textField ) {
		// With no pattern, isOK only checks the length, so a single space counts as filled in.
		this.textField = textField;

		validPattern = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param textField			text field to validate
	 * @param validPattern		expression to use as validation
	 */
	public UserInfoDialog$FormFieldValidator( JTextField textField, String validPattern ) {
		this.textField = textField;

		// The pattern is compiled once here. A malformed pattern throws at construction, not
		// during validation.
		this.validPattern = Pattern.compile(validPattern);
	}

	/**
	 * Determine if the current entry in field is ok.
	 * 
	 * @return true if value in field passes validation test
	 */
	public boolean isOK() {
		// This reads the field's current text every time, so the result tracks live edits.
		boolean result = true;

		// validate the data
		if (validPattern == null) {
		    // no pattern specified, so just check for length greater than 0
		    if (textField.getText().length() > 0) {
		        // For example, "" fails and " " passes.
		        result = true;
		    } else {
		        result = false;
		    }
		} else {
		    // match against regular expression pattern
		    result = validPattern.matcher(textField.getText()).matches();
		}

		return result;
	}
}
