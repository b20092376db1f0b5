/*
 * Text-only combo entry, used for the trailing chooser item; toString returns its label text.
 */
package onyx.mediamanager.steps;

import javax.swing.JLabel;

class LabelComboItem  extends JLabel implements FileComboEntry{
	private static final long serialVersionUID = 409375496299400775L;

	public LabelComboItem(String label) {
        super(label);
    }

    @Override
    public String toString() {
        return getText();
    }
}
