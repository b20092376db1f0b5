package onyx.keyviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The menus and the tool bar of the key viewer window. There is one per application; the first
 * call to getInstance names the window the commands act on.
 */
@LanguageResourceKey("keyviewer")
public class MenuManager implements ActionListener
{
	private static MenuManager instance;

	private final KeyViewerFrame frame;

	private JMenuBar menuBar;
	private JToolBar toolBar;

	private JMenuItem refreshItem, openItem, saveItem, printItem, emailItem, updateItem, c2vItem, exitItem, aboutItem;
	private JButton refreshButton, openButton, saveButton, printButton, updateButton, blinkButton;

	private MenuManager(KeyViewerFrame frame)
	{
		this.frame = frame;
		createMenuBar();
		createToolBar();
	}

	/**
	 * @param frame the key viewer window; only the first call's frame is used
	 */
	public static synchronized MenuManager getInstance(KeyViewerFrame frame)
	{
		if (instance == null)
		{
			instance = new MenuManager(frame);
		}
		return instance;
	}

	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(MenuManager.class, key);
	}

	private JMenuItem createItem(JMenu menu, String key)
	{
		JMenuItem item = new JMenuItem(getString(key));
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	private JButton createButton(String key)
	{
		JButton button = new JButton(getString(key));
		button.setFocusable(false);
		button.addActionListener(this);
		toolBar.add(button);
		return button;
	}

	private void createMenuBar()
	{
		menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu(getString("menu_file"));
		refreshItem = createItem(fileMenu, "refresh");
		fileMenu.addSeparator();
		openItem = createItem(fileMenu, "open_key_file");
		saveItem = createItem(fileMenu, "save_key_file");
		printItem = createItem(fileMenu, "print");
		emailItem = createItem(fileMenu, "email");
		fileMenu.addSeparator();
		exitItem = createItem(fileMenu, "exit");
		menuBar.add(fileMenu);

		JMenu licenseMenu = new JMenu(getString("menu_license"));
		updateItem = createItem(licenseMenu, "update_license");
		c2vItem = createItem(licenseMenu, "generate_c2v");
		menuBar.add(licenseMenu);

		JMenu helpMenu = new JMenu(getString("menu_help"));
		aboutItem = createItem(helpMenu, "about_app");
		menuBar.add(helpMenu);
	}

	private void createToolBar()
	{
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		refreshButton = createButton("refresh");
		openButton = createButton("open_key_file");
		saveButton = createButton("save_key_file");
		printButton = createButton("print");
		toolBar.addSeparator();
		updateButton = createButton("update_license");
		blinkButton = createButton("blink");
	}

	public JMenuBar getMenuBar()
	{
		return menuBar;
	}

	public JToolBar getToolBar()
	{
		return toolBar;
	}

	/**
	 * A licence can only be updated when a valid key was found.
	 */
	public void updateActivateButton()
	{
		boolean found = false;
		if (frame != null && frame.keyModelArray != null)
		{
			for (KeyModel model : frame.keyModelArray)
			{
				if (model != null && model.isValid())
				{
					found = true;
					break;
				}
			}
		}
		updateButton.setEnabled(found);
		updateItem.setEnabled(found);
		c2vItem.setEnabled(found);
	}

	/**
	 * @param enabled false while the selected key is blinking
	 */
	public void setBlinkButtonState(boolean enabled)
	{
		blinkButton.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (frame == null)
		{
			return;
		}
		if (source == refreshItem || source == refreshButton)
		{
			frame.refreshTree();
		}
		else if (source == openItem || source == openButton)
		{
			frame.openKey();
		}
		else if (source == saveItem || source == saveButton)
		{
			frame.saveKey();
		}
		else if (source == printItem || source == printButton)
		{
			frame.printKey();
		}
		else if (source == emailItem)
		{
			frame.emailKey();
		}
		else if (source == updateItem || source == updateButton)
		{
			frame.updateLicenseSwingWorker();
		}
		else if (source == c2vItem)
		{
			frame.generateC2VFileSwingWorker();
		}
		else if (source == blinkButton)
		{
			frame.blinkCurrentKey();
		}
		else if (source == aboutItem)
		{
			new KeyViewerAbout(frame).showDialog(true);
		}
		else if (source == exitItem)
		{
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}
	}
}
