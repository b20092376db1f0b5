/*
 * Builds a dialog that collects settings for an ink channel swatch print and submits them through
 * FlexInkConfigUtils.SubmitInkChannelSwatch. The media group list holds only groups named {Ink
 * Setup}. Choosing a group refills the media list, and choosing a media refills the mode list;
 * actionPerformed drives both, calling updateMedias and updateModes. A media is kept only when its
 * colour count matches that of the first entry in the ink config list passed in. On accept, the
 * chosen media, mode, page size, copies, orientation and check boxes become submission arguments,
 * a success or failure message is shown, and the dialog disposes itself; okPressed lets the caller
 * see that accept ran.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

import onyx.core.printer.PrintMethod;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PageSize;

@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkPrintSwatchDialog extends BasicDialog implements BasicDialog.DialogListener
{
	public FlexInkPrintSwatchDialog(Component parent, IPrinter printer, ArrayList<InkConfig> inkConfigList)
	{
		super(parent, true);
		this.printer = printer;
		this.inkConfigList = inkConfigList;

		// set dialog props
		setTitle(getString("print_ink_channel_swatch"));
		setIconsOnButtons(false);
		setResizable(false);
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// Because dispose-on-action is turned off, accept and cancel each end by calling dispose
		// themselves.
		setDisposeOnAction(false);
		setListener(this);

		mediaGroupCombo = new GenericComboBox<IMediaGroup>();
		for (IMediaGroup mg : printer.getMediaGroups())
		{
			// Only groups whose name equals {Ink Setup}, ignoring case, are offered; if none
			// match, the group list is empty and updateMedias leaves the media and mode lists
			// empty as well.
			if (mg.getName().compareToIgnoreCase("{Ink Setup}") == 0)
				mediaGroupCombo.addItem(mg);
		}
		// Picking the first group gives the updateMedias call at the end of the constructor a
		// group to read.
		if (mediaGroupCombo.getItemCount() > 0)
			mediaGroupCombo.setSelectedIndex(0);

		mediaCombo = new GenericComboBox<IMedia>();
		modeCombo = new GenericComboBox<IMode>();

		pageSizeCombo = new GenericComboBox<PageSize>();
		// Every page size the printer reports is listed, with no filtering.
		for (PageSize ps : printer.getAllPageSizes())
		{
			pageSizeCombo.addItem(ps);
		}

		// Copies start at 1 and range from 1 to 99 in steps of 1; accept reads the value back as
		// an Integer.
		copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));

		portraitButton = new JRadioButton(getString("portrait"));
		landscapeButton = new JRadioButton(getString("landscape"));

		ButtonGroup orientationButtonGroup = new ButtonGroup();
		orientationButtonGroup.add(portraitButton);
		orientationButtonGroup.add(landscapeButton);
		// Both buttons share one group, so only one orientation is selected at a time, and
		// landscape is the starting choice.
		landscapeButton.setSelected(true);

		printReflectedCB = new JCheckBox(getString("print_reflected"));
		printLabelCB = new JCheckBox(getString("print_label"));			
		
		// The listeners are attached after the group list has been filled and its first entry
		// selected, so that setup never reaches actionPerformed; the first refresh comes from the
		// explicit updateMedias call instead.
		mediaCombo.addActionListener(this);
		mediaGroupCombo.addActionListener(this);
		
		// build the panel of settings
		JPanel settingsPanel = new JPanel();

		settingsPanel.setLayout(new SpringLayout());
		settingsPanel.add(new JLabel(getString("media_group_colon")));
		settingsPanel.add(mediaGroupCombo);
		settingsPanel.add(new JLabel(getString("media_colon")));
		settingsPanel.add(mediaCombo);
		settingsPanel.add(new JLabel(getString("mode_colon")));
		settingsPanel.add(modeCombo);

		// The two struts fill a blank third row: three label/control pairs before them and two
		// after make 12 cells, exactly the 6 rows by 2 columns given to makeCompactGrid below, so
		// adding a control without a partner breaks that count.
		settingsPanel.add(Box.createVerticalStrut(5));
		settingsPanel.add(Box.createVerticalStrut(5));

		settingsPanel.add(new JLabel(getString("page_size_colon")));
		settingsPanel.add(pageSizeCombo);
		settingsPanel.add(new JLabel(getString("copies_colon")));
		settingsPanel.add(copiesSpinner);

		// Lay out the panel.
		SpringUtilities.makeCompactGrid(settingsPanel, 6, 2, // rows,cols
				0, 0, // initX, initY
				5, 5); // xPad, yPad
		
		// build the orientation panel
		JPanel orientationPanel = new JPanel();
		// The orientation buttons sit inside a titled border, with an extra empty 5-pixel inset on
		// the left.
		orientationPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("orientation")), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		orientationPanel.setLayout(new StackedBorderLayout(5, 0));
		orientationPanel.add(portraitButton, StackedBorderLayout.NORTH);
		orientationPanel.add(landscapeButton, StackedBorderLayout.NORTH);
		
		// assemble all the components in a panel
		JLabel toggleOrientationLbl = new JLabel(getString("print_flex_swatch_instructions"));

		JPanel panel = new JPanel();

		// Each component added with NORTH is stacked below the previous one, so the order of these
		// calls is the order on screen.
		panel.setLayout(new StackedBorderLayout(5,0));
		panel.add(toggleOrientationLbl, StackedBorderLayout.NORTH);
		panel.add(Box.createVerticalStrut(20), StackedBorderLayout.NORTH);
		panel.add(settingsPanel, StackedBorderLayout.NORTH);
		panel.add(Box.createVerticalStrut(10), StackedBorderLayout.NORTH);
		panel.add(orientationPanel, StackedBorderLayout.NORTH);
		panel.add(Box.createVerticalStrut(10), StackedBorderLayout.NORTH);
		panel.add(printReflectedCB, StackedBorderLayout.NORTH);
		panel.add(printLabelCB, StackedBorderLayout.NORTH);

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		setView(panel);	

		// Fills the media and mode lists for the group selected above; without this call both
		// lists would stay empty until the user changed the group.
		updateMedias();
	}
	
	
	/**
	 * Clears both lists, then refills the media list from the selected group's valid medias. It
	 * keeps only medias whose ink config has as many entries in its colour order as the first
	 * InkConfig in inkConfigList; for example, with a 6-colour first config, a 4-colour media is
	 * dropped. With no group, no valid medias or an empty inkConfigList, both lists stay empty and
	 * accept reports failure.
	 */
	private void updateMedias()
	{
		IMediaGroup mg;
		
		mediaCombo.removeAllItems();
		modeCombo.removeAllItems();
		
		mg = (IMediaGroup)mediaGroupCombo.getSelectedItem();
		if (mg != null)
		{
			Collection<IMedia> medias = mg.getValidMedias();
			if (medias.size() > 0)
			{
				if (inkConfigList.size() > 0)
				{
					int numColors = inkConfigList.get(0).getColorOrder().size();
					
					for (IMedia m : medias)
					{
						if (m.getInkConfig().getColorOrder().size() == numColors)
						{
							mediaCombo.addItem(m);
						}
					}
					
					if (mediaCombo.getItemCount() > 0)
						mediaCombo.setSelectedIndex(0);
					
					// Called directly rather than waiting for a selection event, so the mode list
					// is rebuilt every time the media list is.
					updateModes();
				}
			}
		}
	}

	/**
	 * Rebuilds the mode list from the selected media's valid modes and selects the first. With no
	 * media selected it returns without touching the list, which updateMedias has already emptied
	 * when it is the caller.
	 */
	private void updateModes()
	{
		IMedia selectedMedia;
		Collection<IMode> modes;
		
		selectedMedia = (IMedia)mediaCombo.getSelectedItem();
		if (selectedMedia != null)
		{
			modes = selectedMedia.getValidModes();

			modeCombo.removeAllItems();
			if (modes.size() > 0)
			{
				for (IMode m : modes)
				{
					modeCombo.addItem(m);
				}
				
				if (modeCombo.getItemCount() > 0)
					modeCombo.setSelectedIndex(0);
			}
		}
	}
	
	/**
	 * True once accept has run, whatever the outcome of the submission.
	 */
	public boolean okPressed()
	{
		return okPressed;
	}

	/**
	 * method - getString Just a shortcut eliminates typing classname parameter everytime.
	 */
	private String getString(String key)
	{
		// Strings are resolved against the runtime class rather than a fixed class literal.
		return ResourceProvider.Factory.getInstance().getString(this.getClass(),
		        key);
	}

	/**
	 * Refreshes the media and mode lists when the combo selections change; other actions go to the dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(mediaGroupCombo))
		{
			updateMedias();
		}
		else if (e.getSource().equals(mediaCombo))
		{
			updateModes();			
		}
		else
		{
			// Any other source goes to the base class's own handling.
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Reads the chosen settings, submits the swatch, reports the result and closes the dialog. With
	 * no media or mode selected, the failure message is shown and the dialog closes. A page size
	 * must be selected, since it is dereferenced without a check.
	 */
	public void accept()
	{
		String outputPath;
		String resolutionStr;
		double width;
		double height;
		String appHomeDir;
		int numColors;

		// Set before the selection check, so okPressed reports true even when nothing is
		// submitted.
		okPressed = true;
		// Output goes to the absolute path of the input folder that SPPrinter gives for this
		// printer's name.
		outputPath = SPPrinter.getInputFolder(printer.getName()).getAbsolutePath();
		IMedia media = (IMedia)mediaCombo.getSelectedItem();
		IMode mode = (IMode)modeCombo.getSelectedItem();
		if (media == null || mode == null)
		{
			new MessageDialog(getString("print_swatch_failed"), getString("print_ink_channel_swatch"), MessageDialog.ERROR_MESSAGE).setVisible(true);
			dispose();
			return;
		}
		int copies = ((Integer)copiesSpinner.getValue()).intValue();
		boolean reflectPrint = printReflectedCB.isSelected();
		boolean addLabel = printLabelCB.isSelected();
		// rotate90 is true for portrait and false for landscape.
		boolean rotate90 = portraitButton.isSelected();
		// The mode's resolution is passed by its name, as a string.
		resolutionStr = mode.getResolution().getName();
		
		// Each side of the page size's largest paper size is divided by 2540.0; for example, a
		// width of 25400 becomes 10.0.
		Dimension d = ((PageSize)pageSizeCombo.getSelectedItem()).getMaxPaperSize();
		width = (d.getWidth() / 2540.0);
		height = (d.getHeight() / 2540.0);

		appHomeDir = OnyxApp.getProperty("app_home_dir");
		numColors = 0;
		// numColors stays 0 when the ink config list is empty; otherwise it comes from the first
		// config's getNumColors.
		if (inkConfigList.size() > 0)
			numColors = inkConfigList.get(0).getNumColors();
			
		// printDirect is true only when the application's print method is PRINT_DIRECT.
		boolean printDirect = PrintMethod.getAppPrintMethod() == PrintMethod.PRINT_DIRECT;
		
		// The boolean result of the submission alone picks the success or failure message.
		if (FlexInkConfigUtils.SubmitInkChannelSwatch(appHomeDir, outputPath, this.printer.getName(), media.getNameWithMediaGroup(), mode.getName(), width, height, copies, reflectPrint, addLabel, rotate90, numColors, printDirect, resolutionStr))
		{
           new MessageDialog(getString("print_swatch_success"), getString("print_ink_channel_swatch"), MessageDialog.INFORMATION_MESSAGE).setVisible(true);
		}
		else
		{
            new MessageDialog(getString("print_swatch_failed"), getString("print_ink_channel_swatch"), MessageDialog.ERROR_MESSAGE).setVisible(true);	
		}
	    // The dialog closes after either message.
	    dispose();
	}

	/**
	 * Closes without submitting, so okPressed stays false.
	 */
	public void cancel()
	{
		dispose();
	}

	public void help()
	{

	}
	
	private IPrinter printer;
	/**
	 * Supplied by the caller; updateMedias and accept read only its first element.
	 */
	private ArrayList<InkConfig> inkConfigList;
	private GenericComboBox<IMediaGroup> mediaGroupCombo;
	private GenericComboBox<IMedia> mediaCombo;
	private GenericComboBox<IMode> modeCombo;
	private GenericComboBox<PageSize> pageSizeCombo;
	private JSpinner copiesSpinner;
	private JRadioButton portraitButton;
	private JRadioButton landscapeButton;
	private JCheckBox printReflectedCB;
	private JCheckBox printLabelCB;
	/**
	 * Becomes true on entry to accept and is never reset.
	 */
	private boolean okPressed = false;
}
