package onyx.core.source.template;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/template")
public class TemplateManagerDialog extends BasicDialog implements BasicDialog.DialogListener
{
	/**Maximum width in pixels of the template placement panel. */
	private static final int MAX_PREVIEW_WIDTH = 800;

	/**Maximum height in pixels of the template placement panel. */
	private static final int MAX_PREVIEW_HEIGHT = 300;

	/**
	 * Smallest size allowed for templates and cells,
	 * read from the "smallest_image_size" property.
	 */
	static final int smallestSizeMM = Double
			.valueOf(
					OnyxApp.getProperty("smallest_image_size", "1270"))
					.intValue();

	/**Provider to load, create or modify templates. */
	ITemplateProvider templateProvider;

	/**Dialog's main panel. */
	TemplateManagerPanel mainPanel;

	/**True if dialog was exited by accept, otherwise false.*/
	private boolean acceptPressed = false;
	
	/**
	 * Construct with string resources.
	 * @param templateName name of the template to select
	 * @param templateProvider provider of the templates
	 */
	public TemplateManagerDialog(String templateName, ITemplateProvider templateProvider)
	{
		// The dialog is modal; control returns to the caller only after dispose, so callers read
		// acceptPressed() afterwards.
		super(true);
		assert(templateProvider != null);
		this.templateProvider = templateProvider;
		mainPanel = new TemplateManagerPanel(this);

		// Closing the window goes through the same unsaved-changes prompt as the cancel button, so
		// edits are not silently dropped.
		setWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent windowEvent)
			{
				// cancel() asks once and keeps the dialog open when the user cancels the save prompt.
				cancel();
			}
		});

		setView(mainPanel);
		setTitle(getString("template_manager"));

		setResizable(false);
		pack();

		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
		// Buttons must not dispose the dialog themselves; cancel() may decide to keep it open when
		// the user backs out of the save prompt.
		setDisposeOnAction(false);
		setCloseOperation(0);

		setListener(this);

		// A null or unknown name leaves the first template, which loadCombo selected during panel
		// construction, in place.
		mainPanel.templateSelectionPanel.selectTemplate(templateName);
	}

	/**
	 * Accept button action.
	 */
	@Override
	public void accept()
	{
		// Set before saving so the flag is already true if saving triggers further events.
		acceptPressed = true;
		// Accept saves unconditionally, without asking, unlike cancel and window closing.
		mainPanel.templateSelectionPanel.saveTemplate();
		dispose();
	}

	/**
	 * Cancel button action.
	 */
	@Override
	public void cancel()
	{
		// Cancel keeps the dialog open when the user cancels the save prompt.
		if(checkSaveToProceed())
		{
			acceptPressed = false;
			dispose();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.framework.ui.BasicDialog.DialogListener#help()
	 */
	@Override
	public void help()
	{
	}

	/**
	 * Gives the status of the accept button.
	 *
	 * @return the status of the accept button.
	 */
	public boolean acceptPressed()
	{
		return acceptPressed;
	}

	/**
	 * Looks up a localized string for this dialog.
	 *
	 * @param key
	 *            key to be looked up in resource file.
	 *
	 * @return Returns the string matching the passed key.
	 */
	static String getString(final String key)
	{
		return ResourceProvider.Factory.getInstance().getString(TemplateManagerDialog.class, key);
	}

	/**
	 * Loads an icon relative to this dialog.
	 *
	 * @param str
	 *            icon path
	 *
	 * @return Returns the icon with the passed path.
	 */
	static ImageIcon getIcon(final String str)
	{
		return ImageUtil.createImageIcon(TemplateManagerDialog.class, str);
	}

	/**
	 * Asks the user to save the current image template (the one being modified in the
	 * { @link TemplateManagerDialog }) then execute { @link ITemplateProvider ::saveTemplate(IImageTemplate template) }
	 *
	 * @return <code>false</code> if the user pressed cancel
	 * <code>true</code> otherwise, even if the user pressed save and templateProvider.saveTemplate(...) returned null
	 */
	private boolean checkSaveToProceed()
	{
		return mainPanel.templateSelectionPanel.checkSaveToProceed();
	}

	/**
	 * Test main.
	 *
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args)
	{
		// Test entry point only; the provider reads templates from a fixed local directory.
		ITemplateProvider templateProvider = new XMLFileTemplateProvider("F:\\temp\\templates");
		TemplateManagerDialog dialog = new TemplateManagerDialog(null, templateProvider);
		dialog.setPosition(WindowPosition.CENTER);
		dialog.showDialog(true);
	}
}
