/*
 * Gives a combo box whose selected item comes back typed as T, found through the selected index
 * instead of the untyped selection.
 */
package onyx.framework.controls.comboboxes;

import java.util.Vector;

import javax.swing.JComboBox;

public class GenericComboBox<T> extends JComboBox<T> {

	private static final long serialVersionUID = -677353522182024480L;

	public GenericComboBox() {
		super();
	}

	public GenericComboBox(T [] items) {
		super(items);
	}

	public GenericComboBox(Vector<T> items) {
		super(items);
	}

	@Override
	public T getSelectedItem() {
		// With nothing selected the index is -1, and getItemAt returns null for an out-of-range
		// index, so this yields null.
		return getItemAt(getSelectedIndex());
	}
	@Override
	public T getItemAt(int index) {
		return super.getItemAt(index);
	}

}
