package onyx.core.admin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.KeyInputPanel;
import onyx.framework.utils.ImageUtil;

/**
 * Admin tab showing the keyboard shortcuts of the application.
 */
@LanguageResourceKey("core/admin")
public class ShortcutsTab implements AdminTab
{
	private KeyInputPanel mainPanel;

	public ShortcutsTab()
	{
		mainPanel = new KeyInputPanel();
	}

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	public String getName()
	{
		return getString("keyboard_shortcuts");
	}

	public ImageIcon getImageIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/Shortcuts.png");
	}

	public void load()
	{
	}

	/**
	 * The bindings may have changed since the panel was made, so it is made again.
	 */
	public void reload()
	{
		mainPanel = new KeyInputPanel();
	}

	public JComponent getUI()
	{
		return mainPanel;
	}

	public void updateUnitsAndPrecision(boolean useCustomizerSettings, int precision)
	{
	}

	/**
	 * The panel only shows the shortcuts, so nothing is changed.
	 */
	public TabState save()
	{
		return new TabState(false, false);
	}

	public void revert()
	{
	}
}
