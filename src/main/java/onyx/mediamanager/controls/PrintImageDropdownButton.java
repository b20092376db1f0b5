package onyx.mediamanager.controls;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.labels.SourceImageLabel;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.SourceImageUtil;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintSettings;
import onyx.printer.IMode;
import onyx.printer.PageSize;

@LanguageResourceKey("mediamanager/controls")
public class PrintImageDropdownButton extends DropDownButtonMenu implements ActionListener
{
	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(PrintImageDropdownButton.class, key);
	}
	private static final long serialVersionUID = 2698469960884682663L;
	private boolean printImmediately;
	private JCheckBoxMenuItem optionsMenuItem;
	private JCheckBoxMenuItem immediateMenuItem;
	private PrintImageUser user;
	private ImageProducer imageProducer;
	private PrintOptionsDialog dialog;
	
	/**
	 * Enables/disables profiles from showing up in the dialog
	 */
	private boolean enableProfiles = true;

	public PrintImageDropdownButton(PrintImageUser user)
	{
		this(user, getString("print_image"), null);
	}
	
	public PrintImageDropdownButton(PrintImageUser user, String text)
	{
		this(user, text, null);
	}
	
	public PrintImageDropdownButton(PrintImageUser user, String text, ImageProducer imageProducer)
	{
		super(text, null);
		this.user = user;
		this.imageProducer = imageProducer;
		
		// Setup the mode drop down menu
		JPopupMenu menu = new JPopupMenu();

		// Create the menu check boxes
		optionsMenuItem = new JCheckBoxMenuItem(getString("print_after_reviewing"));
		optionsMenuItem.setSelected(true);
		optionsMenuItem.addActionListener(this);
		menu.add(optionsMenuItem);

		immediateMenuItem = new JCheckBoxMenuItem(getString("print_immediately"));
		immediateMenuItem.addActionListener(this);
		menu.add(immediateMenuItem);
		
		// The group makes the two print modes mutually exclusive; reviewing is the default.
		ButtonGroup group = new ButtonGroup();
		group.add(optionsMenuItem);
		group.add(immediateMenuItem);
		
		setMenu(menu);
		setOpaque(false);
		
		addActionListener(this);
	}
	
	public void setEnableProfiles(boolean state)
	{
		enableProfiles = state;
		// A dialog already open takes the new setting too; later dialogs get it in start.
		if(dialog != null)
		{
			dialog.setEnableProfiles(state);
		}
	}
	
	public void start()
	{	
		// Get the current mode and go looking for the correct image
		IMode mode = user.getMode();
		
		if(mode == null)
		{
			ErrorLog.getInstance().logError("Unable to get mode for print");
			return;
		}
		
		Resolution res = mode.getResolution();
		ISourceImage source = user.getImage(res);
		ImageDimension size = null;
		
		if(source != null)
		{
			// Keep the full size of the image for the dialog
			size = source.getSize();
			
			// Save some memory by using an image scaled to fit 200x200
			res = SourceImageUtil.scale(source, 200, 200, null, null).getSize().getResolution();

			source = user.getImage(res);
		}
		
		PageSize pageSize = user.getPageSize();
		
		SourceImageLabel label = new SourceImageLabel(user.getImageName(), "");
		label.setFontSize(6);
		label.setMode(mode);

		// Bring up the print options dialog
		if(user.getImageFile() == null)
		{
			dialog = new PrintOptionsDialog(source, size, label, pageSize, mode);
		}
		else
		{
			// Show a wait cursor while the dialog loads the file
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			dialog = new PrintOptionsDialog(imageProducer, user.getImageFile(), label, pageSize, mode);
			setCursor(Cursor.getDefaultCursor());
		}
		
		dialog.setEnableProfiles(enableProfiles);
		
		// Immediate printing still falls back to the dialog when the size does not fit, so the
		// user can correct it.
		if(printImmediately && dialog.isSizeValid())
		{
			user.startPrint(dialog.getPrintSettings());
		}
		else
		{
			dialog.showDialog(true);

			// If we had an accepted print job setup, start the print with its settings
			if(dialog.acceptPressed())
			{
				user.startPrint(dialog.getPrintSettings());
			}
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Menu items only switch the mode; any other source is the button itself and starts
		// printing.
		if(e.getSource().equals(immediateMenuItem))
		{
			printImmediately = true;
		}
		else if(e.getSource().equals(optionsMenuItem))
		{
			printImmediately = false;
		}
		else
		{
			start();
		}
	}
	
	public void setImageProducer(ImageProducer producer)
	{
		imageProducer = producer;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Printing disabled application-wide keeps the button disabled whatever the caller asks.
		super.setEnabled(enabled && MediaManagerApp.isPrintingEnabled());
	}
	
	@Override
	public boolean isEnabled()
	{
		if(super.isEnabled() && MediaManagerApp.isPrintingEnabled())
		{
			return true;
		}
		return false;
	}
	
	/** Get the number of copies chosen in the print options dialog
	 */
	public int getCopies()
	{
		// Throws NullPointerException if start has never created a dialog.
		return dialog.getCopies();
	}

	public interface PrintImageUser
	{
		/**
		 * Start the print job
		 */
		void startPrint(PrintSettings settings);
		
		/**
		 * Get an ISourceImage of the current image from the user
		 */
		ISourceImage getImage(Resolution res);
		
		/**
		 * Optional file the user is printing
		 */
		File getImageFile();
		
		/**
		 * Get the IMode for the print job
		 */
		IMode getMode();

		/**
		 * Get the PageSize desired by the user
		 */
		PageSize getPageSize();
		
		/**
		 * Get the name of the image to be printed.
		 */
		String getImageName();
	}
}
