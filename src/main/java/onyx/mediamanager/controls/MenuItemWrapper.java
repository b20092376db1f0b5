package onyx.mediamanager.controls;

import javax.swing.JCheckBoxMenuItem;

/**************************************************
* Stores one item to be added to the ink restrictions gamut size and ink limit menu
 * in "InkRestrictionsEditor.configureSettingButton()"
 *
* An individual preset in "Common/InkTargets.Info" or a printer specific equivalent
**************************************************/
class MenuItemWrapper implements Comparable<MenuItemWrapper> {
	JCheckBoxMenuItem menuItem;
	private int index;
	String id;
	private boolean isEditable = false;
	final InkRestrictionsEditor editor;

	/**
	 * An index of -1 comes from a preset without a value attribute.
	 */
	public MenuItemWrapper(InkRestrictionsEditor editor, String name, String id, int index, boolean editable) {
		this.editor = editor;

		menuItem = new JCheckBoxMenuItem(name);
		menuItem.addActionListener(editor);

		this.index = index;
		this.id = id;
		isEditable = editable;
	}

	public boolean getEditable() {
		return isEditable;
	}

	@Override
	public int compareTo(MenuItemWrapper o) {
		if (this.index < o.index) {
			return -1;
		}
		else if (this.index > o.index) {
			return 1;
		}
		else {
			return 0;
		}
	}

	public String getId() {
		return id;
	}
}
