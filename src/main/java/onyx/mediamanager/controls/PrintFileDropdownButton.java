/*
 * A drop-down button, labelled with the localized "print_image" text, whose attached popup menu
 * starts with no items.
 */
package onyx.mediamanager.controls;

import javax.swing.JPopupMenu;

import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("mediamanager/controls")
public class PrintFileDropdownButton extends DropDownButtonMenu
{
	private static String getString(String key)
	{
		// Looks the key up against this class, so the text comes from the resources tied to it.
		return ResourceProvider.Factory.getInstance().getString(PrintFileDropdownButton.class, key);
	}
	private static final long serialVersionUID = 1642007595501806924L;

	public PrintFileDropdownButton()
	{
		super(getString("print_image"), null);
		// The popup is created empty here; any entries must be added to it later.
		setMenu(new JPopupMenu());
	}
}
