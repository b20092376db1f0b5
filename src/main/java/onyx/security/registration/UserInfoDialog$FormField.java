package onyx.security.registration;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Extend JTextField to decorate with required text label.
 * 
 */
class UserInfoDialog$FormField extends JTextField {
    private static final long serialVersionUID = -5260231983734825268L;

    // true if the user is required to enter a value
	public boolean isRequired;

	// label to display next to this text field
	private JLabel requiredLabel;

	// handles formatting errors in field
	private UserInfoDialog$FormFieldValidator errorHandler;

	/**
	 * Constructor to create an empty, non-required field with no validation.
	 */
	public UserInfoDialog$FormField() {
		// An optional field gets neither a validator nor an asterisk, so validateInput always
		// passes for it.
		this(false, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param isRequired    true if user is required to provide a value
	 * @param validPattern  pattern expected in text field
	 */
	public UserInfoDialog$FormField( boolean isRequired, String validPattern ) {
		super();

		this.isRequired = isRequired;

		// set up error handler if required
		if (this.isRequired) {
			// Required fields show an asterisk that validateInput later colors red or black.
			requiredLabel = new JLabel("*");

			// can be null or of zero length, and everything works out properly
			if (validPattern == null) {
			    // A null pattern is treated exactly like an empty one.
			    validPattern = "";
			}

		    if (validPattern.length() == 0) {
	            // With no pattern, the validator only checks that the text is not empty.
	            this.errorHandler = new UserInfoDialog$FormFieldValidator(this);
	        } else {
	            // The pattern must match the whole entry, not just part of it.
	            this.errorHandler = new UserInfoDialog$FormFieldValidator(this, validPattern);
	        }
		} else {
			// Optional fields still get an empty label, so every row has three cells for the grid
			// layout.
			requiredLabel = new JLabel();

			errorHandler = null;
		}

		// set larger width so that default size fits entry with ease
		Dimension size = getPreferredSize();
        // Only the width is fixed. The height stays at the look-and-feel default.
        size.width = 250;
        setPreferredSize(size);
	}

	/**
	 * @return label for required field
	 */
	public JLabel getRequiredLabel() {
		return requiredLabel;
	}

	/**
	 * @return true if entry supplied by user passes validation
	 */
	public boolean validateInput() {
		boolean isOK = true;

		// For an optional field, or one with no validator, the label is left untouched and true is
		// returned.
		if (isRequired) {
			if (errorHandler != null) {
				if (!errorHandler.isOK()) {
					isOK = false;

					// Red marks a failed required field. Black restores it once the entry passes.
					requiredLabel.setForeground(Color.RED);
				} else {
					requiredLabel.setForeground(Color.BLACK);
				}
			}
		}

		return isOK;
	}
}
