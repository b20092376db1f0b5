package onyx.core.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.FileType;
import onyx.framework.utils.ImageUtil;

/**
 * The AboutTab is an AdminTab which contains the about information for the
 * application.
 */
@LanguageResourceKey("core/admin")
public class AboutTab implements AdminTab
{
	/** Panel which is the UI for the AboutTab */
	protected JPanel mainPanel;

	/**
	 * Constructor for the AboutTab
	 */
	public AboutTab()
	{
		// load() is empty here, so calling it before the UI is built has no effect. Subclasses
		// that override it run before mainPanel exists.
		load();

		// Create and format the panel
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Get the splash screen from the customizer
		ImageIcon splash = Customizer.getInstance().getImage("application_splash_screen");

		// Get the name of the "about" file from the customizer
		String text = Customizer.getInstance().getTextFileName("about_file");
		// Two cases fall through to this branch: a missing file name, or one whose type FileType
		// does not support. Only a supported file name is loaded as an image.
		if (text == null || !FileType.isSupported(text))
		{
			if (splash != null)
			{
				JLabel aboutLabel = new JLabel(splash);
				mainPanel.add(aboutLabel, BorderLayout.CENTER);
			}
			else
			{
				JEditorPane about = new JEditorPane();
				about.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				HTMLEditorKit kit = new HTMLEditorKit();
				about.setEditorKit(kit);

				// text is either null or an unsupported file name at this point, so the editor
				// shows that name string itself and not the file's contents.
				about.setText(text);
				about.setEditable(false);

				JScrollPane pane;
				// Put the editor pane in a scroll pane.
				Dimension d = new Dimension(300, 300);
				pane = new JScrollPane(about);
				// Keeps the view scrolled to the top so the about text opens at its start, not its
				// end.
				pane.getVerticalScrollBar().setValue(0);
				pane.setSize(d);
				// The 300x300 preferred size goes on the outer panel. The scroll pane only fills
				// the space the panel is given.
				mainPanel.setPreferredSize(d);
				mainPanel.add(pane, BorderLayout.CENTER);
			}
		}
		else
		{
			// Load the about image from the customizer
			ImageIcon image = Customizer.getInstance().getImage("about_file", true);
			JLabel label = new JLabel(image);
			mainPanel.add(label, BorderLayout.CENTER);
		}

		// Add the version information to the bottom of the about panel.
		mainPanel.add(Box.createVerticalStrut(3));
		String versionString = getString("app_version");
		// Version label text is the localized "app_version" string, a space, then the application
		// version number.
		mainPanel.add(new JLabel(versionString + ' ' + OnyxApp.getVersionNumber()));
		mainPanel.add(new JLabel("Java VM: " + System.getProperty("java.version")));

	}

	/**
	 * Utility method to return the pretty string by getting the language
	 * resource based on this AboutTab.
	 * 
	 * @param key
	 *        Key to the string
	 * @return Language resource string
	 */
	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(AboutTab.class, key);
	}

	@Override
	public String getName()
	{
		return getString("about");
	}

	@Override
	public ImageIcon getImageIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/About.png");
	}

	@Override
	public void load()
	{
	}

	@Override
	public void reload()
	{
	}

	@Override
	public JComponent getUI()
	{
		return mainPanel;
	}

	@Override
	public void updateUnitsAndPrecision(boolean useCustomizerSettings, int precision)
	{
	}

	@Override
	public TabState save()
	{
		// The about tab never changes settings, so it never asks for a restart or a settings save.
		return new TabState(false, false);
	}

	@Override
	public void revert()
	{
	}
}
