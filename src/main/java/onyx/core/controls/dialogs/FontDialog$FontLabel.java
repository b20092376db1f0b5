package onyx.core.controls.dialogs;

import java.awt.Font;

/**
 * An entry of the font combo box: a font, shown by its name.
 */
class FontDialog$FontLabel {
	final FontDialog owner;
	final Font font;

	FontDialog$FontLabel(FontDialog owner, Font font) {
		this.owner = owner;
		this.font = font;
	}

	@Override
	public String toString() {
		return font.getFontName();
	}
}
