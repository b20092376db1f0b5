package onyx.mediamanager.controls;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import onyx.core.labels.SourceImageLabel;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintSettings;
import onyx.printer.IMode;
import onyx.printer.PageSize;

@LanguageResourceKey("mediamanager/controls")
public class PrintOptionsDialog extends BasicDialog {
	
	/**
	 * Routes the dialog buttons: accept records the choice before hiding, cancel only hides, so
	 * acceptPressed() stays false after a cancel.
	 */
	class ButtonHandler implements DialogListener {

		ButtonHandler() {
		}

		public void accept() {
			// Set before hiding so a caller blocked on this modal dialog reads true once
			// showDialog returns.
			acceptPressed = true;
			showDialog(false);
		}

		public void cancel() {
			showDialog(false);
		}

		public void help() {
		}
	}
	
	/**
	 * Implements listener that processes image size invalidation messages.
	 */
	private class PrintableHandler implements PrintOptionsPanel.Listener {

		/**
		 * Enables / disables accept button.
		 * 
		 * @param value
		 *            boolean that tells if image size is valid or not
		 */
		public void setImageSizeValid(boolean value) {
			// Guards against a call before initUI has created the accept button.
			if (accept != null) {
				accept.setEnabled(value);
			}
		}
	}

	private PrintOptionsPanel panel;
	JButton accept;
	/**
	 * Only ButtonHandler.accept sets this; nothing in this class resets it to false.
	 */
	boolean acceptPressed = false;

	/**
	 * Constructor that creates print dialog from source image, image dimension and label.
	 * 
	 * @param imgData
	 *            source image that should be printed
	 * @param metrics
	 *            is the image size
	 * @param label
	 *            is the source image label
	 * @param size
	 *            is the page size object
	 * @param mode
	 *            is the corresponding mode
	 */
	public PrintOptionsDialog(ISourceImage imgData, ImageDimension metrics, SourceImageLabel label, PageSize size,
			IMode mode) {
		super(OnyxApp.getOwningFrame(), true);
		// Runs before the panel is built, so the accept button already exists when the panel
		// starts reporting size validity.
		initUI();
		panel = new PrintOptionsPanel(new PrintableHandler(), imgData, metrics, label, size, mode);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setView(panel);
	}

	/**
	 * Standard constructor
	 * 
	 * @param theFile
	 *            is the image file to be printed
	 * @param label
	 *            is the source image label
	 * @param size
	 *            is the page size object
	 * @param mode
	 *            is the corresponding mode
	 */
	public PrintOptionsDialog(File theFile, SourceImageLabel label, PageSize size, IMode mode) {
		super(OnyxApp.getOwningFrame(), true);
		initUI();
		panel = new PrintOptionsPanel(new PrintableHandler(), theFile, label, size, mode);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setView(panel);
	}

	/**
	 * Constructor that creates dialog for an image provided by an image producer.
	 * 
	 * @param producer
	 *            is the producer of the image that needs to be printed
	 * @param file
	 *            is the image file
	 * @param label
	 *            is the source image label
	 * @param size
	 *            is the page size object
	 * @param mode
	 *            is the corresponding mode
	 */
	public PrintOptionsDialog(ImageProducer producer, File file, SourceImageLabel label, PageSize size, IMode mode) {
		super(OnyxApp.getOwningFrame(), true);
		initUI();
		panel = new PrintOptionsPanel(new PrintableHandler(), producer, file, label, size, mode);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setView(panel);
	}

	private void initUI() {
		setIconsOnButtons(false);
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// Buttons hide the dialog instead of disposing it, so the panel can still be read for
		// settings and copies after it closes.
		setDisposeOnAction(false);
		setTitle(getString("print_image"));
		// The accept button reuses the title text, so it reads as the print action.
		accept = new JButton(getString("print_image"));
		setAcceptButton(accept);
		setListener(new ButtonHandler());
	}

	public boolean acceptPressed() {
		return acceptPressed;
	}

	/**
	 * Obtains PrintSettings object associated with this dialog
	 * 
	 * @return settings object
	 */
	public PrintSettings getPrintSettings() {
		// Wraps the live panel, so the settings reflect the panel's current values.
		return new BasicPrintSettings(panel);
	}

	/**
	 * Provides number of copies to be printed
	 */
	public int getCopies() {
		return panel.getCopies();
	}

	/**
	 * Enables or disables profiles in the options panel
	 * 
	 * @param value
	 *            is true if profiles enabled
	 */
	public void setEnableProfiles(boolean value) {
		panel.setEnableProfiles(value);
	}

	public boolean isSizeValid() {
		return panel.isSizeValid();
	}

	@Override
	public void showDialog(boolean show) {
		// Syncs the accept button with the current size before showing, in case no validity event
		// has arrived yet.
		accept.setEnabled(isSizeValid());
		// An invalid image keeps the dialog from opening at all; acceptPressed then stays false.
		if (!panel.isImageValid())
			show = false;
		super.showDialog(show);
	}

	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(PrintOptionsDialog.class, key);
	}

}
