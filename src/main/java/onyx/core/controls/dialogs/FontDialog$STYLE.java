package onyx.core.controls.dialogs;

/**
 * This annotation has no effect on an enum, since enums are serializable by name.
 */
@SuppressWarnings("serial")
public enum FontDialog$STYLE {
	/**
	 * Labels are read from the dialog's resource bundle when the enum class is first loaded, so
	 * later locale changes are not reflected in them.
	 */
	NONE(FontDialog.getString("none")),
	BOLD(FontDialog.getString("bold")),
	ITALICS(FontDialog.getString("italics")),
	BOLD_ITALICS(FontDialog.getString("bold_italics"));
	
	private String text;
	
	private FontDialog$STYLE(String text) {
		this.text = text;
	}
	
	public final String toString() {
		return text;
	}
}
