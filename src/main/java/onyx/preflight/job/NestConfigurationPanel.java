/*
 * Lets the user choose a printer, cutter, media group, media, mode and page size, and shows a
 * print/cut button with the progress of a running job. A combo change reaches actionPerformed,
 * which writes the choice into printerSettings. It then refills the dependent combos from the top
 * down (printer, media group, media, mode and page size), reads back the selections they settled
 * on, and passes a new PrinterSettings to the PageManager. In the other direction, updateProxy
 * pulls settings from the PageManager, checks them through the setDeviceInfo chain and refills
 * every combo. The shared updating flag keeps the combos' own events from feeding back during
 * these refills. The inner ProgressPanel reads the PageManager's print-cut status and swaps
 * between idle, working and error layouts, polling on a timer only while a job runs.
 */
package onyx.preflight.job;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import onyx.core.printer.PrinterSettings;
import onyx.core.printservice.PrintService;
import onyx.core.thumbnails.ThumbnailManager;
import onyx.cutter.CutListChangedMessage;
import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.messages.LicenseExpiredMessage;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.security.registration.messages.RegistrationCompleteMessage;

/**
 * {@code NestConfigurationPanel} is a panel for selecting
 * printer and cutter settings.
 */
public class NestConfigurationPanel extends JPanel 
	implements ActionListener, ISubscriber, IVisualProxy
{
	private static final long serialVersionUID = 4980144044976676839L;
	/**
	 * Text of the no-cutter row: a CutterListEntry holding a null cutter returns it from toString.
	 */
	static final String NO_CUTTER_ENTRY = getString("no_cutter");

	/**
	 * Null until the first updateProxy call; the combo handlers write each selection into this
	 * object, and updateProxy replaces it with the PageManager's instance.
	 */
	private PrinterSettings printerSettings;
	/**
	 * The selected cutter, or null for no cutter; updateCutterCombo and setCutter clear it when
	 * the cutter is no longer offered by CutProvider.
	 */
	ICutter cutter;
	private GenericComboBox<IPrinter> printerCombo;
	private JLabel printerLabel;
	private GenericComboBox<CutterListEntry> cutterCombo;
	private JLabel cutterLabel;
	private GenericComboBox<IMediaGroup> mediaGroupCombo;
	private JLabel mediaGroupLabel;
	private GenericComboBox<IMedia> mediaCombo;
	private JLabel mediaLabel;
	private GenericComboBox<IMode> modeCombo;
	private JLabel modeLabel;
	private GenericComboBox<PageSize> pageSizeCombo;
	private JLabel pageSizeLabel;
	private ExpandButton expandButton;
	/**
	 * Read from the "nest_panel_expanded" application property and flipped by the expand button;
	 * true gives three-row groups, false gives one row per group.
	 */
	boolean expanded;
	private static final int MIN_PANEL_WIDTH = 200;
	private JPanel printerGroupPanel;
	private JPanel mediaGroupPanel;
	private ProgressPanel printProgressPanel;
	/**
	 * Re-entry guard: refilling a combo fires action events, so this is set while the code itself
	 * rebuilds combos; actionPerformed and updateProxy return at once while it is true.
	 */
	boolean updating;
	
	/**
	 * Stays false until the first updateProxy call has finished; that first call also rebuilds the
	 * group panels.
	 */
	private boolean constructed = false;

	PageManager pageManager;
	/**
	 * Set by a LicenseExpiredMessage and never cleared in this class; while true,
	 * ProgressPanel.update disables print and cut.
	 */
	boolean licenseExpired = false;
	
	/**
	 * Builds the UI first and then subscribes to cut-list, registration and license messages, all
	 * of which receiveMessage handles.
	 */
	public NestConfigurationPanel(PageManager pageManager)
	{
		this.pageManager = pageManager;
		initializeUI();
		Messenger.subscribe(this, CutListChangedMessage.MESSAGE_CUT_LIST_CHANGED);
		Messenger.subscribe(this, RegistrationCompleteMessage.MESSAGE_REGISTRATION_COMPLETE);
		Messenger.subscribe(this, LicenseExpiredMessage.MESSAGE_LICENSE_EXPIRED);
	}
	
	private void initializeUI()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		// Boolean.valueOf yields true only for "true", ignoring case, so a missing property gives
		// true and any other text gives false.
		expanded = Boolean.valueOf(OnyxApp.getProperty("nest_panel_expanded", "true"));
		
		expandButton = new ExpandButton(Customizer.getInstance().getColor("toolbar_color"), expanded);
		expandButton.setFocusable(false);
		expandButton.addActionListener(this);
		
		// Column for the expand button, kept vertically centered by glue above and below it.
		JPanel panel = new JPanel();
		panel.setBorder(null);
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// add glue to expand button to vertical center

		panel.add(Box.createVerticalGlue());
		panel.add(expandButton);
		panel.add(Box.createVerticalGlue());

		//
		// Printer combo box

		printerCombo = new GenericComboBox<IPrinter>();
		printerCombo.addActionListener(this);
		printerCombo.setFocusable(false);
		// Caps the printer combo at the preferred size measured here, before any printer is added.
		printerCombo.setMaximumSize(printerCombo.getPreferredSize());

		printerLabel = new JLabel(getString("printer"));
		printerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		//
		// Cutter combo box

		cutterCombo = new GenericComboBox<CutterListEntry>();
		cutterCombo.addActionListener(this);
		cutterCombo.setFocusable(false);

		cutterLabel = new JLabel(getString("cutter"));
		cutterLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		//
		// Media group combo box

		mediaGroupCombo = new GenericComboBox<IMediaGroup>();
		mediaGroupCombo.addActionListener(this);
		mediaGroupCombo.setFocusable(false);

		mediaGroupLabel = new JLabel(getString("media_group"));
		mediaGroupLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		//
		// Media combo box

		mediaCombo = new GenericComboBox<IMedia>();
		mediaCombo.addActionListener(this);
		mediaCombo.setFocusable(false);
		mediaCombo.setMaximumSize(mediaCombo.getPreferredSize());

		mediaLabel = new JLabel(getString("media"));
		mediaLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		//
		// Mode combo box

		modeCombo = new GenericComboBox<IMode>();
		modeCombo.addActionListener(this);
		modeCombo.setFocusable(false);

		modeLabel = new JLabel(getString("mode"));
		modeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		//
		// Page Size combo box

		pageSizeCombo = new GenericComboBox<PageSize>();
		pageSizeCombo.addActionListener(this);
		pageSizeCombo.setFocusable(false);

		pageSizeLabel = new JLabel(getString("page_size"));
		pageSizeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		//
		// Printer panel
		
		printerGroupPanel = new JPanel(new SpringLayout());
		printerGroupPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		
		//
		// Media group panel
		
		mediaGroupPanel = new JPanel(new SpringLayout());
		mediaGroupPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		// The group panels are filled before their minimum sizes are read below, so the grid has
		// real contents to measure.
		addPanelsForExpanded();
		
		// Forces the minimum width to 200 while keeping the measured height; for example, a
		// minimum of 150x60 becomes 200x60.
		Dimension d = printerGroupPanel.getMinimumSize();
		if (d.width != MIN_PANEL_WIDTH)
		{
			d.width = MIN_PANEL_WIDTH;
			printerGroupPanel.setMinimumSize(d);
		}

		d = mediaGroupPanel.getMinimumSize();
		if (d.width != MIN_PANEL_WIDTH)
		{
			d.width = MIN_PANEL_WIDTH;
			mediaGroupPanel.setMinimumSize(d);
		}

		// From left to right: expand column, printer group, media group and progress panel,
		// separated by 5-pixel struts.
		add(panel);
		add(Box.createHorizontalStrut(5));
		add(printerGroupPanel);
		add(Box.createHorizontalStrut(5));
		add(mediaGroupPanel);
		add(Box.createHorizontalStrut(5));
		// Created last because ProgressPanel reads owner fields such as expanded and pageManager.
		printProgressPanel = new ProgressPanel(this);
		add(printProgressPanel);
		setOpaque(false);
		
	}
	
	/**
	 * Capture action events for device settings and update
	 * values in properties.
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Events fired by combos this class is refilling arrive here too; returning early stops
		// half-built selections from being written back and stops recursion into the handlers.
		if (updating) return;
		updating = true;
		
		// Cutter change: a null selection, the no-cutter row or a plain String all map to no
		// cutter, and a CutterListEntry supplies its own cutter.
		if (ae.getSource() == cutterCombo)
		{
			Object obj = cutterCombo.getSelectedItem();
			ICutter selectedCutter = null;
			if (obj == null || obj.toString() == NO_CUTTER_ENTRY || obj instanceof String)
			{
				selectedCutter = null;
			}
			else if (obj instanceof CutterListEntry)
			{
				selectedCutter = ((CutterListEntry)obj).cutter;
			}
			
			cutter = selectedCutter;
			// Rebuilding the list reselects the chosen cutter, or clears cutter when it is no
			// longer listed.
			updateCutterCombo();
			// After the cutter goes to the PageManager, the print button menu is rebuilt, because
			// print-and-cut depends on cutter constraints.
			pageManager.setDeviceConstraints(cutter);
			printProgressPanel.updatePrintButton(); // update print & print/cut enabled state
		}
		else if (ae.getSource() == printerCombo) 
		{
			// The printer is stored first so that updatePrinterCombo keeps it selected. The
			// cascade then refills each dependent combo, keeping the stored value when it is still
			// offered and otherwise falling back to the first entry. The selections it settled on
			// are copied back into printerSettings.
			printerSettings.setPrinter(printerCombo.getSelectedItem());
			updatePrinterCombo();
			printerSettings.setMediaGroup(mediaGroupCombo.getSelectedItem());
			printerSettings.setMedia(mediaCombo.getSelectedItem());
			printerSettings.setMode(modeCombo.getSelectedItem());
			printerSettings.setPageSize(pageSizeCombo.getSelectedItem());
			// Rebuilds the group panels with the new combo contents.
			addPanelsForExpanded();
			// Passes a new PrinterSettings built from the current one, not the panel's own
			// instance.
			pageManager.setDeviceConstraints(new PrinterSettings(printerSettings));
		} // end if
		
		else if (ae.getSource() == mediaGroupCombo) 
		{
			// Same pattern one level down: the printer stays as it is, and media, mode and page
			// size are refilled and read back.
			printerSettings.setMediaGroup(mediaGroupCombo.getSelectedItem());
			updateMediaGroupCombo();
			printerSettings.setMedia(mediaCombo.getSelectedItem());
			printerSettings.setMode(modeCombo.getSelectedItem());
			printerSettings.setPageSize(pageSizeCombo.getSelectedItem());
			addPanelsForExpanded();
			pageManager.setDeviceConstraints(new PrinterSettings(printerSettings));
		} // end if
		
		else if (ae.getSource() == mediaCombo) 
		{
			// Both mode and page size are listed per media, so both are refilled and read back.
			printerSettings.setMedia(mediaCombo.getSelectedItem());
			updateMediaCombo();
			printerSettings.setMode(modeCombo.getSelectedItem());
			printerSettings.setPageSize(pageSizeCombo.getSelectedItem());
			addPanelsForExpanded();
			pageManager.setDeviceConstraints(new PrinterSettings(printerSettings));
		} // end if
		
		else if (ae.getSource() == modeCombo) 
		{
			// Only the mode list is refilled; the page size is listed per media, not per mode, so
			// it is left as it is.
			printerSettings.setMode(modeCombo.getSelectedItem());
			updateModeCombo();
			pageManager.setDeviceConstraints(new PrinterSettings(printerSettings));
		} // end if
		
		else if (ae.getSource() == pageSizeCombo) 
		{
			// Page size has no dependent combos, so storing it and passing it on is enough.
			printerSettings.setPageSize(pageSizeCombo.getSelectedItem());
			pageManager.setDeviceConstraints(new PrinterSettings(printerSettings));
		} // end if
		
		else if (ae.getSource() == expandButton)
		{
			// The toggle is saved as an application property, and the progress panel is forced to
			// rebuild because its layout also depends on expanded.
			expanded = !expanded;
			OnyxApp.setProperty("nest_panel_expanded", Boolean.toString(expanded));
			expandButton.setExpanded(expanded);
			addPanelsForExpanded();
			printProgressPanel.update(true);
		}
		
		updating = false;
	}
	
	/**
	 * Add the display panels based on the current settings
	 * of whether the panel is expanded.
	 * 
	 */
	final void addPanelsForExpanded()
	{
		// Collapsed: each group panel shows a single label/combo pair in a 1x2 grid, with padding
		// of 8 horizontally and 10 vertically.
		if (!expanded)
		{
			printerGroupPanel.removeAll();
			printerGroupPanel.add(printerLabel);
			printerGroupPanel.add(printerCombo);

			SpringUtilities.makeCompactGrid(printerGroupPanel, 1, 2, 0, 0, 8, 10);

			mediaGroupPanel.removeAll();
			mediaGroupPanel.add(mediaLabel);
			mediaGroupPanel.add(mediaCombo);
		
			SpringUtilities.makeCompactGrid(mediaGroupPanel, 1, 2, 0, 0, 8, 10);
		}
		else
		{
			printerGroupPanel.removeAll();
			// A fresh SpringLayout replaces the old one before children are added again, so
			// constraints from the previous grid do not carry over.
			printerGroupPanel.setLayout(new SpringLayout());
			printerGroupPanel.add(printerLabel);
			printerGroupPanel.add(printerCombo);
			// Six components are added either way, so the 3x2 grid below always has exactly six
			// cells. When cutting is not licensed, the cutter row goes last and is hidden.
			if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT))
			{
				printerGroupPanel.add(cutterLabel);
				printerGroupPanel.add(cutterCombo);
				printerGroupPanel.add(mediaGroupLabel);
				printerGroupPanel.add(mediaGroupCombo);
				cutterLabel.setVisible(true);
				cutterCombo.setVisible(true);
			}
			else
			{
				printerGroupPanel.add(mediaGroupLabel);
				printerGroupPanel.add(mediaGroupCombo);
				printerGroupPanel.add(cutterLabel);
				printerGroupPanel.add(cutterCombo);
				cutterLabel.setVisible(false);
				cutterCombo.setVisible(false);
			}

			// Three rows of two columns: printer, then the cutter and media-group rows in the
			// order chosen above.
			SpringUtilities.makeCompactGrid(printerGroupPanel, 3, 2, 0, 0, 8, 5);

			// The media panel holds the media, mode and page-size rows.
			mediaGroupPanel.removeAll();
			mediaGroupPanel.setLayout(new SpringLayout());
			mediaGroupPanel.add(mediaLabel);
			mediaGroupPanel.add(mediaCombo);
			mediaGroupPanel.add(modeLabel);
			mediaGroupPanel.add(modeCombo);
			mediaGroupPanel.add(pageSizeLabel);
			mediaGroupPanel.add(pageSizeCombo);
		
			SpringUtilities.makeCompactGrid(mediaGroupPanel, 3, 2, 0, 0, 8, 5);
		}
		// updateUI reinstalls the look-and-feel delegate, which revalidates and repaints the panel
		// after its children were swapped.
		updateUI();
	}
	
	/**
	 * Update the cutter combo box.
	 * 
	 */
	final void updateCutterCombo()
	{
		// The list always starts with the no-cutter row, followed by every instance of every
		// cutter type. The row whose cutter equals this.cutter is selected. For example, after a
		// cutter is removed from the cut list, no row matches and the field becomes null.
		cutterCombo.removeAllItems();
		Collection<ICutterType> cutterTypes = CutProvider.getInstance().getAllCutterTypes();
		
		cutterCombo.addItem(new CutterListEntry(null));
		CutterListEntry currentListEntry = null;
		for (ICutterType type : cutterTypes)
		{
			// This loop variable hides the field, so the comparison below uses this.cutter
			// explicitly.
			for (ICutter cutter : type.getCutterInstances())
			{
				CutterListEntry entry = new CutterListEntry(cutter);
				if (cutter.equals(this.cutter))
				{
					currentListEntry = entry;
				}
				cutterCombo.addItem(entry);
			}
		}
		
		if (currentListEntry != null)
		{
			cutterCombo.setSelectedItem(currentListEntry);
		}
		else
		{
			// Clearing the field keeps it consistent with the no-cutter row being selected.
			cutter = null;
			cutterCombo.setSelectedItem(NO_CUTTER_ENTRY);
		}
		
		cutterCombo.repaint();
	}
	
	/**
	 * Update the printer combo box.
	 * 
	 */
	private void updatePrinterCombo()
	{
		// Lists every printer and selects the stored one, or the first printer when the stored one
		// is not listed. With no printers at all, iterator().next() throws NoSuchElementException.
		printerCombo.removeAllItems();
		Collection<IPrinter> printers = PrinterSettings.getAllPrinters();
	
		for (IPrinter printer : printers)
		{
			printerCombo.addItem(printer);
		} // end for
		
		IPrinter printer = printerSettings.getPrinter();
		if (!printers.contains(printer))
		{
			printer = printers.iterator().next();
		}
		printerCombo.setSelectedItem(printer);
	
		// updateMediaGroupCombo already refills media and mode; these calls run them again in
		// order, and page size is refilled only here and in updateMediaCombo.
		updateMediaGroupCombo();
		updateMediaCombo();
		updateModeCombo();
		updatePageSizeCombo();

		printerCombo.repaint();
	
	}
	
	/**
	 * Update the media group combo box.
	 * 
	 */
	private void updateMediaGroupCombo()
	{
		mediaGroupCombo.removeAllItems();
		// Only groups that contain at least one media are listed. The stored group is matched by
		// printer name plus group name rather than by identity, so an equivalent instance from a
		// refreshed printer still matches.
		Collection<IMediaGroup> mediaGroups = printerCombo.getSelectedItem().getMediaGroups();
	
		for (IMediaGroup group : mediaGroups)
		{
			IMediaGroup g = group;
			if (!g.getAllMedias().isEmpty())
			{
				mediaGroupCombo.addItem(g);
			}
		}
	
		IMediaGroup mediaGroup = printerSettings.getMediaGroup();
		IMediaGroup g = null;
		// Both the match and the first-entry fallback scan the complete mediaGroups collection
		// returned by the printer.
		for (IMediaGroup group : mediaGroups)
		{
			if (equals(group, mediaGroup))
			{
				g = group;
				break;
			}
		}
		if (g == null)
		{
			g = mediaGroups.iterator().next();
		}
	
		mediaGroupCombo.setSelectedItem(g);
	
		updateMediaCombo();
		updateModeCombo();
	
		mediaGroupCombo.repaint();
	}
	
	/**
	 * Update the media combo box.
	 * 
	 */
	private void updateMediaCombo()
	{
		mediaCombo.removeAllItems();
		// Only media with at least one mode are listed; matching follows the group and printer
		// name chain through equals.
		Collection<IMedia> medias = mediaGroupCombo.getSelectedItem().getAllMedias();
	
		for (IMedia media : medias)
		{
			IMedia m = media;
			if (!m.getAllModes().isEmpty())
			{
				m.getPageSizes();
				mediaCombo.addItem(m);
			}
		}
	
		IMedia media = printerSettings.getMedia();
		IMedia m = null;
		for (IMedia media2 : medias)
		{
			if (equals(media2, media))
			{
				m = media2;
				break;
			}
		}
		if (m == null)
		{
			m = medias.iterator().next();
		}
	
		mediaCombo.setSelectedItem(m);
	
		updateModeCombo();
		updatePageSizeCombo();
	
		mediaCombo.repaint();
	}
	
	/**
	 * Update the mode combo box.
	 * 
	 */
	private void updateModeCombo()
	{
		modeCombo.removeAllItems();
		// Lists the modes of the selected media and selects the stored mode when equals finds it
		// by media chain and name, otherwise the first mode.
		Collection<IMode> modes = mediaCombo.getSelectedItem().getAllModes();
	
		for (IMode mode : modes)
		{
			modeCombo.addItem(mode);
		}
	
		IMode mode = printerSettings.getMode();
		IMode m = null;
		for (IMode mode2 : modes)
		{
			if (equals(mode2, mode))
			{
				m = mode2;
				break;
			}
		}
		if (m == null)
		{
			m = modes.iterator().next();
		}
		
		modeCombo.setSelectedItem(m);
	
		modeCombo.repaint();
	}
	
	/**
	 * Update the page size combo box.
	 * 
	 */
	private void updatePageSizeCombo()
	{
		pageSizeCombo.removeAllItems();
		// Page sizes are matched with contains, which relies on PageSize equality. When the stored
		// size is not offered, the printer's default page size is used, and if that is null, the
		// first listed size.
		Collection<PageSize> pageSizes = mediaCombo.getSelectedItem()
				.getPageSizes();
	
		for (PageSize pageSize : pageSizes)
		{
			pageSizeCombo.addItem(pageSize);
		}
	
		PageSize pageSize = printerSettings.getPageSize();
		if (!pageSizes.contains(pageSize))
		{
			pageSize = printerSettings.getPrinter().getDefaultPageSize();
			if (pageSize == null)
			{
				pageSize = pageSizes.iterator().next();
			}
		}
	
		pageSizeCombo.setSelectedItem(pageSize);
	
		pageSizeCombo.repaint();
	}
	
	/**
	 * Return the localized string for the key.
	 * 
	 * @param key the localized string key
	 * @return the localized string for the key
	 */
	static String getString(String key)
	{
		// Also used during class initialization to set NO_CUTTER_ENTRY, so JobUtil must be able to
		// resolve keys by then.
		return JobUtil.getString(key);
	}
	
	/**
	 * Return the panel.
	 * 
	 * @return the device combo panel
	 */
	@Override
	public JComponent getComponent()
	{
		return this;
	}
	
	/**
	 * Update the nest settings and progress from the page manager.
	 * 
	 */
	@Override
	public void updateProxy(Object object)
	{
		// Compares each field of the PageManager's settings with the current ones; the first call,
		// or any difference, triggers a full refresh. A cutter change is only detected while a
		// cutter is selected here, so going from none to a cutter alone leaves updatedComponents
		// false.
		if (updating) return;

		boolean updatedComponents = false;

		PrinterSettings settings = pageManager.getPrinterSettings();
		ICutter newCutter = pageManager.getCutter();
		if (printerSettings == null)
		{
			updatedComponents = true;
		}
		else if (!settings.getPrinter().equals(printerSettings.getPrinter()))
		{
			updatedComponents = true;
		}
		else if (!settings.getMediaGroup().equals(printerSettings.getMediaGroup()))
		{
			updatedComponents = true;
		}
		else if (!settings.getMedia().equals(printerSettings.getMedia()))
		{
			updatedComponents = true;
		}
		else if (!settings.getMode().equals(printerSettings.getMode()))
		{
			updatedComponents = true;
		}
		else if (!settings.getPageSize().equals(printerSettings.getPageSize()))
		{
			updatedComponents = true;
		}
		else if (cutter != null && !cutter.equals(newCutter))
		{
			updatedComponents = true;
		}

		if (updatedComponents)
		{
			updating = true;
			// Takes the PageManager's instance and corrects it in place through setDeviceInfo,
			// then rebuilds every combo while updating suppresses their events.
			printerSettings = settings;
			cutter = newCutter;
			setDeviceInfo(printerSettings, cutter);
			updatePrinterCombo();
			updateCutterCombo();
			pageManager.setDeviceConstraints(cutter);
			// The constructor laid out the panels while the combos were still empty, so the first
			// refresh lays them out again.
			if (!constructed)
			{
				addPanelsForExpanded();
			}
			updating = false;
		}

		// Runs on every call, even when the settings did not change, so the print button state
		// follows tile count and job status.
		printProgressPanel.update(false);
		if (!constructed)
		{
			constructed = true;
		}
	} // end method
	
	/**
	 * Update the display device info.
	 * 
	 * @param settings the printer settings
	 * @param cutter the cutter
	 */
	private void setDeviceInfo(PrinterSettings settings, ICutter cutter)
	{
		// Note order of these calls is important, do not change.

		setPrinter(settings.getPrinter());
		// Each setter reads the level stored just before it: media groups come from the printer,
		// media from the group, and modes and page sizes from the media.
		setMediaGroup(settings.getMediaGroup());
		setMedia(settings.getMedia());
		setMode(settings.getMode());
		setPageSize(settings.getPageSize());
		setCutter(cutter);
	}
	
	@Override
	public void receiveMessage(Object source, Message message)
	{
		// Message types are compared by reference. The cut-list update is posted to the Swing
		// event thread because it rebuilds combos, while the other two messages update the
		// progress panel on the delivering thread.
		if (message.type == CutListChangedMessage.MESSAGE_CUT_LIST_CHANGED)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// Suppresses the action events fired while the cutter combo is refilled.
					updating = true;
					updateCutterCombo();
					addPanelsForExpanded();
					pageManager.setDeviceConstraints(cutter);
					updating = false;
				}
			});
		}
		else if (message.type == RegistrationCompleteMessage.MESSAGE_REGISTRATION_COMPLETE)
		{
			printProgressPanel.update(false);
			printProgressPanel.updatePrintButton();
		}
		else if (message.type == LicenseExpiredMessage.MESSAGE_LICENSE_EXPIRED)
		{
			licenseExpired = true;
			printProgressPanel.update(false);
		}
	}
	
	/**
	 * With no printers, the printer is set to null; otherwise the given printer is kept if it is
	 * listed, and the first printer is used if not.
	 */
	private void setPrinter(IPrinter printer)
	{
		Collection<IPrinter> printers = PrinterSettings.getAllPrinters();
		if (printers == null || printers.isEmpty())
		{
			printerSettings.setPrinter(null);
		}
		else if (!printers.contains(printer) && !printers.isEmpty())
		{
			printerSettings.setPrinter(printers.iterator().next());
		}
		else
		{
			printerSettings.setPrinter(printer);
		}
	}

	/**
	 * Membership uses hasItem, which compares names, rather than contains. When it matches, the
	 * passed object is stored, not the listed one.
	 */
	private void setMediaGroup(IMediaGroup mediaGroup)
	{
		Collection<IMediaGroup> mediaGroups = printerSettings.getPrinter().getMediaGroups();
		if (mediaGroups == null || mediaGroups.isEmpty())
		{
			printerSettings.setMediaGroup(null);
		}
		else if (!hasItem(mediaGroups, mediaGroup) && !mediaGroups.isEmpty())
		{
			printerSettings.setMediaGroup(mediaGroups.iterator().next());
		}
		else
		{
			printerSettings.setMediaGroup(mediaGroup);
		}
	}

	private void setMedia(IMedia media)
	{
		Collection<IMedia> medias = printerSettings.getMediaGroup().getAllMedias();
		if (medias == null || medias.isEmpty())
		{
			printerSettings.setMedia(null);
		}
		else if (!hasItem(medias, media) && !medias.isEmpty())
		{
			printerSettings.setMedia(medias.iterator().next());
		}
		else
		{
			printerSettings.setMedia(media);
		}
	}

	private void setMode(IMode mode)
	{
		// The chosen mode is also passed to ThumbnailManager, except in the branch where there are
		// no modes.
		Collection<IMode> modes = printerSettings.getMedia().getAllModes();
		if (modes == null || modes.isEmpty())
		{
			printerSettings.setMode(null);
		}
		else if (!hasItem(modes, mode) && !modes.isEmpty())
		{
			printerSettings.setMode(modes.iterator().next());
			ThumbnailManager.setMode(printerSettings.getMode());
		}
		else
		{
			printerSettings.setMode(mode);
			ThumbnailManager.setMode(mode);
		}
	}

	private void setPageSize(PageSize pageSize)
	{
		// Falls back to the printer's default page size, without checking it against pageSizes,
		// and then to the first listed size.
		Collection<PageSize> pageSizes = printerSettings.getMedia().getPageSizes();
		if (pageSizes == null || pageSizes.isEmpty())
		{
			printerSettings.setPageSize(null);
		}
		else if (!pageSizes.contains(pageSize) && !pageSizes.isEmpty())
		{
			PageSize p = printerSettings.getPrinter().getDefaultPageSize();
			if (p == null)
			{
				p = pageSizes.iterator().next();
			}
			printerSettings.setPageSize(p);
		}
		else
		{
			printerSettings.setPageSize(pageSize);
		}
	}

	/**
	 * Keeps the cutter only if some cutter type currently lists an equal instance; otherwise, and
	 * when no cutters exist at all, the field becomes null.
	 */
	private void setCutter(ICutter cutter)
	{
		if (cutter == null)
		{
			this.cutter = null;
		}
		else
		{
			Collection<ICutterType> cutterTypes = new LinkedList<ICutterType>(
				CutProvider.getInstance().getAllCutterTypes());
		
			Collection<ICutter> cutters = new LinkedList<ICutter>();
			for (ICutterType cutterType : cutterTypes)
			{
				cutters.addAll(cutterType.getCutterInstances());
			}
			if (cutters.isEmpty() || !cutters.contains(cutter))
			{
				this.cutter = null;
			}
			else
			{
				this.cutter = cutter;
			}
		}
	}

	/**
	 * Printers are equal when their names compare equal, which is an exact, case-sensitive match;
	 * there is no null check at this level.
	 */
	private boolean equals(IPrinter printer1, IPrinter printer2)
	{
		if (printer1.getName().compareTo(printer2.getName()) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Either side being null gives false, so a null stored selection never matches and callers
	 * fall back to the first entry.
	 */
	private boolean equals(IMediaGroup mediaGroup1, IMediaGroup mediaGroup2)
	{
		if (mediaGroup1 == null || mediaGroup2 == null)
		{
			return false;
		}
		if (!equals(mediaGroup1.getPrinter(), mediaGroup2.getPrinter()))
		{
			return false;
		}
		if (mediaGroup1.getName().compareTo(mediaGroup2.getName()) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Media are equal only when their groups, and so their printers, are equal by name, and their
	 * own names match.
	 */
	private boolean equals(IMedia media1, IMedia media2)
	{
		if (media1 == null || media2 == null)
		{
			return false;
		}
		if (!equals(media1.getMediaGroup(), media2.getMediaGroup()))
		{
			return false;
		}
		if (media1.getName().compareTo(media2.getName()) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Mode equality runs the whole chain: for example, two modes both named "Draft" on media from
	 * different groups are not equal.
	 */
	private boolean equals(IMode mode1, IMode mode2)
	{
		if (mode1 == null || mode2 == null)
		{
			return false;
		}
		if (!equals(mode1.getMedia(), mode2.getMedia()))
		{
			return false;
		}
		if (mode1.getName().compareTo(mode2.getName()) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Linear scan using the name-based equals, so it can match an equivalent object that is not
	 * the same instance.
	 */
	private boolean hasItem(Collection<IMediaGroup> mediaGroups, IMediaGroup group)
	{
		for (IMediaGroup g : mediaGroups)
		{
			if (equals(g, group))
			{
				return true;
			}
		}
		return false;
	}

	private boolean hasItem(Collection<IMedia> medias, IMedia media)
	{
		for (IMedia m : medias)
		{
			if (equals(m, media))
			{
				return true;
			}
		}
		return false;
	}

	private boolean hasItem(Collection<IMode> modes, IMode mode)
	{
		for (IMode m : modes)
		{
			if (equals(m, mode))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * ProgressPanel.update calls this with false while a job is processing, printing or cutting;
	 * the expand button is not affected.
	 */
	final void enableComponents(boolean enabled)
	{
		printerCombo.setEnabled(enabled);
		printerLabel.setEnabled(enabled);
		cutterCombo.setEnabled(enabled);
		cutterLabel.setEnabled(enabled);
		mediaGroupLabel.setEnabled(enabled);
		mediaGroupCombo.setEnabled(enabled);
		mediaCombo.setEnabled(enabled);
		mediaLabel.setEnabled(enabled);
		modeCombo.setEnabled(enabled);
		modeLabel.setEnabled(enabled);
		pageSizeCombo.setEnabled(enabled);
		pageSizeLabel.setEnabled(enabled);
	}
	
	/**
	 * Wraps a cutter so that the combo shows its description, with a null cutter standing for no
	 * cutter. equals is not overridden, so selection relies on the entry object created in the
	 * same refill pass.
	 */
	static class CutterListEntry
	{
		public ICutter cutter;
		
		public CutterListEntry(ICutter cutter)
		{
			this.cutter = cutter;
		}
		
		@Override
		public String toString()
		{
			if (cutter == null)
			{
				return NO_CUTTER_ENTRY;
			}
			return cutter.getDescription();
		}
		
	}

	/**
	 * Panel showing the print/cut button and the progress of a running job.
	 */
	class ProgressPanel extends JPanel implements ActionListener
	{
		private static final long serialVersionUID = 8505925091515406060L;

		/**
		 * The progress bar runs from 0 to 1000, giving 0.1% resolution for a status progress
		 * between 0 and 1.
		 */
		private static final int PROGRESS_MAX = 1000;
		
		/**
		 * Localized once per panel; TIME_FORMAT receives minutes and seconds, and SECONDS_FORMAT
		 * receives seconds only.
		 */
		private final String CALCULATING_STRING = getString("calculating");
		private final String SECONDS_FORMAT = getString("seconds_format");
		private final String TIME_FORMAT = getString("time_format");
		private final String DONE_STRING = getString("done");
		
		// =========================================================================
		//  members
		// =========================================================================

		JButton errorButton;
		JButton cancelButton;
		JProgressBar progressBar;
		JLabel processingLabel;
		JLabel printingLabel;
		JLabel cuttingLabel;
		JLabel timeRemainingLabel;
		
		/**
		 * Drop-down action button; currentItem is the menu item whose action a click on the main
		 * button runs.
		 */
		DropDownButtonMenu printButton;
		JMenuItem printMenuItem;
		JMenuItem printCutMenuItem;
		JMenuItem cutMenuItem;
		JMenuItem currentItem;
		
		/**
		 * Polls the status every 500 ms. It is stopped by the idle and error layouts and restarted
		 * by the working layout, so it ticks only while a job runs.
		 */
		private Timer timer;
		/**
		 * Time at which the current working state began; the remaining-time estimate is measured
		 * from it.
		 */
		private long updateStartTime;
		/**
		 * The state last laid out; it starts null, so the first update always builds a layout.
		 */
		private PrintCutStatus.State currentUIState = null;

		final NestConfigurationPanel owner;
		
		// =========================================================================
		//  constructor/destructor and initialization
		// =========================================================================
		
		/**
		 * Create the progress panel.
		 * 
		 */
		public ProgressPanel(NestConfigurationPanel owner)
		{
			super();
			this.owner = owner;
			initializeUI();
		}
		
		/**
		 * Initialize the user interface components.
		 * 
		 */
		private void initializeUI()
		{
			setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
			
			// error panel UI

			errorButton = new JButton(JobUtil.getString("ok"));
			errorButton.addActionListener(this);
			errorButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			errorButton.setFocusPainted(false);

			// progress panel UI
			
			cancelButton = new JButton(JobUtil.getString("cancel"));
			cancelButton.addActionListener(this);
			cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			cancelButton.setFocusPainted(false);

			// Both buttons take the wider of the two preferred widths, so the cancel and OK
			// buttons occupy the same width.
			Dimension preferredSize = errorButton.getPreferredSize();
			Dimension size = preferredSize;
			size.width = Math.max(preferredSize.width, cancelButton.getPreferredSize().width);
			
			cancelButton.setPreferredSize(size);
			cancelButton.setMaximumSize(size);
			cancelButton.setMinimumSize(size);
			cancelButton.setSize(size);

			errorButton.setPreferredSize(size);
			errorButton.setMaximumSize(size);
			errorButton.setMinimumSize(size);
			errorButton.setSize(size);

			progressBar = new JProgressBar(0, PROGRESS_MAX);
			progressBar.setStringPainted(true);
			
			processingLabel = new JLabel(getString("job_ripping"));
			printingLabel = new JLabel(getString("job_printing"));
			cuttingLabel = new JLabel(getString("job_cutting"));
			
			// The three status labels are sized to the widest one so that switching phases does
			// not shift the progress bar.
			preferredSize = processingLabel.getPreferredSize();
			size = preferredSize;
			size.width = Math.max(size.width, printingLabel.getPreferredSize().width);
			size.width = Math.max(size.width, cuttingLabel.getPreferredSize().width);
			
			processingLabel.setSize(size);
			processingLabel.setPreferredSize(size);
			processingLabel.setMinimumSize(size);
			processingLabel.setMaximumSize(size);

			printingLabel.setSize(size);
			printingLabel.setPreferredSize(size);
			printingLabel.setMinimumSize(size);
			printingLabel.setMaximumSize(size);

			processingLabel.setSize(size);
			cuttingLabel.setPreferredSize(size);
			cuttingLabel.setMinimumSize(size);
			cuttingLabel.setMaximumSize(size);

			timeRemainingLabel = new JLabel("");
			
			// print menu
			
			printMenuItem = new JMenuItem(JobUtil.getString("print"), 
				ImageUtil.createImageIcon(getClass(), "images/print_small.png"));
			printMenuItem.addActionListener(this);
			
			printCutMenuItem = new JMenuItem(JobUtil.getString("print_and_cut"), 
				ImageUtil.createImageIcon(getClass(), "images/print_and_cut_small.png"));
			printCutMenuItem.addActionListener(this);
			
			cutMenuItem = new JMenuItem(JobUtil.getString("cut"), 
				ImageUtil.createImageIcon(getClass(), "images/cut_med.png"));
			cutMenuItem.addActionListener(this);
			
			// updatePrintButton fills the menu and chooses the current item before the margins are
			// adjusted.
			printButton = new DropDownButtonMenu(null);
			updatePrintButton();
			
			Insets insets = printButton.getInsets();
			// Zeroes the vertical margins and keeps the horizontal insets.
			Insets newInsets = new Insets(0, insets.left, 0, insets.right);
			printButton.setMargin(newInsets);
			printButton.addActionListener(this);
			printButton.setFocusPainted(false);
			
			// add timer to update status
			timer = new Timer(500, new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					update(false);
				}
			});
			timer.start();
			
		} // end method
		
		/**
		 * Shows the item's icon and text on the main button; nothing happens when the item is
		 * already current.
		 */
		private void setCurrentItem(JMenuItem item)
		{
			if (currentItem != item)
			{
				currentItem = item;
				printButton.setIcon(currentItem.getIcon());
				printButton.setText(currentItem.getText());
			}
		}
		
		/**
		 * Set the visibility of the tile cut panels based on the state of the printing
		 * process. If the user is currently printing or cutting, the corresponding
		 * status panel is shown. Otherwise, the error panel will be shown if an
		 * error occurred. Otherwise the print panel is shown.
		 * 
		 */
		public synchronized void update(boolean force)
		{
			// Synchronized on the panel so that timer ticks and calls from updateProxy or messages
			// do not interleave. Printing needs tiles and an enabled print service, cutting also
			// needs cutter constraints, and an expired license blocks both.
			boolean canPrint = canPrint() && !owner.licenseExpired;
			boolean canCut = canCut() && !owner.licenseExpired;

			// For example, canPrint true and canCut false enables the button and the print item
			// but disables print-and-cut and cut.
			printButton.setEnabled(canPrint || canCut);
			printMenuItem.setEnabled(canPrint);
			printCutMenuItem.setEnabled(canPrint && canCut);
			cutMenuItem.setEnabled(canCut);
			
			// update user interface
			
			PrintCutStatus printCutStatus = owner.pageManager.getPrintCutStatus();
			
			switch (printCutStatus.state)
			{
			case PROCESSING:
			case PRINTING:
			case CUTTING:
				doWorkingLayout(printCutStatus, force);
				updateWorkProgress(printCutStatus);
				owner.enableComponents(false);
				break;
				
			case PROCESSING_ERROR:
			case PRINTING_ERROR:
			case CUTTING_ERROR:
				doErrorLayout(printCutStatus, force);
				owner.enableComponents(true);
				break;
				
			// The job is cancelled before a modal error dialog is shown on the grandparent
			// component. The key "out_of_mem", matched ignoring case, is replaced by two localized
			// warnings. The layout is not changed in this case.
			case ERROR_WITH_MSG:
				// tell the user that something went wrong
				
				String errorMsg = printCutStatus.errorMessage;

				// cancel the print job 
				owner.pageManager.cancelPrintCut();				

				if (errorMsg.compareToIgnoreCase("out_of_mem") == 0)
				{
					String msg = "";
					msg += getString("warning_corrupted_output");
					msg += " ";
					msg += getString("warning_contact_service_for_jvm");
					JOptionPane.showMessageDialog(getParent().getParent(), msg, getString("error"),
							JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(getParent().getParent(), errorMsg, getString("error"),
							JOptionPane.ERROR_MESSAGE);

				}
				break;
				
			// IDLE and any state not listed above both use the idle layout.
			case IDLE:
			default:
				doIdleLayout(printCutStatus, force);
				owner.enableComponents(true);
				break;
			}
			
		} // end method
		
		/**
		 * Determine the appropriate state for the print button dropdown control.
		 * 
		 */
		public void updatePrintButton()
		{
			// Builds a new popup on every call, based on license checks rather than job state.
			// Print appears when printing is licensed, print-and-cut when both are allowed, and
			// cut when cutting is allowed or printing is not, so the menu always has at least one
			// item. For example, if only printing is licensed the menu is [print]; if neither is,
			// it is [cut].
			JPopupMenu menu = new JPopupMenu();
			
			boolean enablePrint = isPrintingAllowed();
			boolean enableCut = isCuttingAllowed();
			boolean foundCurrent = false;
			
			if (enablePrint) 
			{
				menu.add(printMenuItem);
				printMenuItem.setEnabled(true);
				
				if (printMenuItem.equals(currentItem))
				{
					foundCurrent = true;
				}
			}
			
			if (enablePrint && enableCut)
			{
				menu.add(printCutMenuItem);
				printCutMenuItem.setEnabled(true);
				if (printCutMenuItem.equals(currentItem))
				{
					foundCurrent = true;
				}
			}
			
			if (enableCut || !enablePrint)
			{
				menu.add(cutMenuItem);
				cutMenuItem.setEnabled(true);
				if (cutMenuItem.equals(currentItem))
				{
					foundCurrent = true;
				}
			}
			
			// If the previous choice is no longer in the menu, the first item becomes current.
			if (!foundCurrent && menu.getComponentCount() > 0)
			{
				setCurrentItem((JMenuItem)menu.getComponent(0));
			}
			
			// When both are allowed, print-and-cut always becomes current, replacing any choice
			// the user made earlier.
			if (enablePrint && enableCut)
			{
				setCurrentItem(printCutMenuItem);
			}
				
			printButton.setMenu(menu);
		}
		
		/**
		 * Update the user interface to indicate the system is currently idle.
		 * 
		 * @param printCutStatus the current print-cut status
		 */
		private void doIdleLayout(PrintCutStatus printCutStatus, boolean force)
		{
			// Rebuilds only when forced or on leaving another state, centering the print button
			// with glue; the start time is reset and polling stops.
			if (force || (currentUIState != printCutStatus.state))
			{
				removeAll();

				JPanel controlPanel = new JPanel();
				controlPanel.setOpaque(false);

				controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
				controlPanel.add(Box.createHorizontalGlue());
				controlPanel.add(printButton);
				controlPanel.add(Box.createHorizontalGlue());

				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				add(Box.createVerticalGlue());
				add(controlPanel);
				add(Box.createVerticalGlue());

				validate();
				repaint();

				currentUIState = PrintCutStatus.State.IDLE;
				updateStartTime = System.currentTimeMillis();
			}
			timer.stop();
		} // end method
		
		/**
		 * Update the user interface to indicate the system is working.
		 * 
		 * @param printCutStatus the current print-cut status
		 */
		private void doWorkingLayout(PrintCutStatus printCutStatus, boolean force)
		{
			// The start time resets on entering each working state, so for example going from
			// PROCESSING to PRINTING restarts the estimate for the new phase; a forced rebuild
			// alone keeps it.
			if (currentUIState != printCutStatus.state)
			{
				updateStartTime = System.currentTimeMillis();
			}
			
			if (force || (currentUIState != printCutStatus.state))
			{
				removeAll();
				setLayout(new SpringLayout());

				switch (printCutStatus.state)
				{
				case PROCESSING:
					add(processingLabel);
					break;
				case PRINTING:
					add(printingLabel);
					break;
				case CUTTING:
					add(cuttingLabel);
					break;
				default:
					add(new JLabel());
					break;
				}

				// Expanded: a 3x2 grid with the status label and bar, "remaining" and the time,
				// then a blank cell and cancel. Collapsed: status, bar and cancel in one row.
				if (owner.expanded)
				{
					add(progressBar);
					add(new JLabel(getString("remaining")));
					JPanel panel = new JPanel();
					panel.setOpaque(false);
					panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
					panel.add(Box.createHorizontalGlue());
					panel.add(timeRemainingLabel);
					add(panel);
					add(new JLabel(""));
					panel = new JPanel();
					panel.setOpaque(false);
					panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
					panel.add(Box.createHorizontalGlue());
					panel.add(cancelButton);
					add(panel);
					
					SpringUtilities.makeCompactGrid(this, 3, 2, 0, 0, 8, 6);
				}
				else
				{
					add(progressBar);
					add(cancelButton);
					
					SpringUtilities.makeCompactGrid(this, 1, 3, 0, 0, 8, 10);
				}

				validate();
				repaint();

				currentUIState = printCutStatus.state;
			}
			// Restarted so that the status keeps being polled while work runs.
			timer.start();
		} // end method
		
		private void updateWorkProgress(PrintCutStatus printCutStatus)
		{
			// Clamps progress to 0..1000; for example, 0.4237 gives 423 with the text "42%".
			int value = Math.min(Math.max(0, (int) (printCutStatus.progress * PROGRESS_MAX)), PROGRESS_MAX);
			progressBar.setValue(value);
			progressBar.setString((int)(printCutStatus.progress * 100) + "%");
			// Below 0.5% progress no estimate is made, which avoids dividing elapsed time by a
			// tiny fraction. Elapsed time divided by progress gives the projected total, which is
			// scaled by the part still to do. For example, 30000 ms at 0.25 gives a total of
			// 120000 and 90000 ms left, shown as 1 minute 30 seconds.
			if (printCutStatus.progress > 0.005)
			{
				float remaining = 1 - printCutStatus.progress;
				long timeRemaining = (long)((System.currentTimeMillis() - updateStartTime) / printCutStatus.progress);
				timeRemaining = (long)((float)timeRemaining * remaining);
				// Both minutes and seconds are zero only when less than a second remains, which
				// shows DONE_STRING.
				long minutes = (timeRemaining / 1000 / 60 > 0) ? timeRemaining / 1000 / 60 : 0;
				long seconds = timeRemaining / 1000 % 60;
				String timeRemainingStr = "";
				if (minutes > 0)
					timeRemainingStr = String.format(TIME_FORMAT, minutes, seconds);
				else if (seconds > 0)
					timeRemainingStr = String.format(SECONDS_FORMAT, seconds);
				else
				{
					timeRemainingStr = DONE_STRING;
				}
				timeRemainingLabel.setText(timeRemainingStr);
			}
			else
			{
				timeRemainingLabel.setText(CALCULATING_STRING);

			}
		}
		
		/**
		 * Update the user interface to indicate an error has occurred.
		 * 
		 * @param printCutStatus the current print-cut status
		 */
		private void doErrorLayout(PrintCutStatus printCutStatus, boolean force)
		{

			// The status label starts from the state's error text and is replaced by the status
			// error message when that message is non-empty.
			if (currentUIState != printCutStatus.state) updateStartTime = System.currentTimeMillis();
			if (force || (currentUIState != printCutStatus.state))
			{
				removeAll();

				JLabel statusLabel = null;
				JLabel statusLabel2 = null;
				
				if (printCutStatus.errorMessage != null)
				{
					statusLabel2 = new JLabel(printCutStatus.errorMessage);
					statusLabel2.setAlignmentX(Component.CENTER_ALIGNMENT);
				}

				switch (printCutStatus.state)
				{
				case PROCESSING_ERROR:
					statusLabel = new JLabel(getString("error_occurred_processing"));
					break;
				case PRINTING_ERROR:
					statusLabel = new JLabel(getString("error_occurred_printing"));
					break;
				case CUTTING_ERROR:
					statusLabel = new JLabel(getString("error_occurred_cutting"));
					break;
				default:
					statusLabel = new JLabel(getString("ERROR"));
					break;
				}
				
				if (printCutStatus.errorMessage != null && !printCutStatus.errorMessage.isEmpty())
				{
					statusLabel = new JLabel(printCutStatus.errorMessage);
				}
				statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

				// Collapsed: a 1x3 grid, where an empty JPanel fills the first cell when there is
				// no second label, so the grid always has three children.
				if (!owner.expanded)
				{
					setLayout(new SpringLayout());
					if (statusLabel2 != null)
					{
						add(statusLabel);
						add(statusLabel2);
					}
					else
					{
						add(new JPanel());
						add(statusLabel);
					}
					add(errorButton);
					SpringUtilities.makeCompactGrid(this, 1, 3, 0, 0, 8, 10);
				}
				else
				{
					setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
					add(Box.createVerticalGlue());
					add(statusLabel);
					if (statusLabel2 != null)
					{
						add(Box.createVerticalStrut(5));
						add(statusLabel2);
					}
					add(Box.createVerticalStrut(15));
					add(errorButton);
					add(Box.createVerticalGlue());
				}

				validate();
				repaint();

				currentUIState = printCutStatus.state;
			}
			// Polling stops, so the error layout stays until the OK button is pressed or another
			// update arrives.
			timer.stop();
		}

		/**
		 * Capture action events on the progress buttons.
		 * 
		 */
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// The main button runs the current item: startPrintCut receives the print and cut
			// flags, with print-only as (true, false), print-and-cut as (true, true) and cut-only
			// as (false, true).
			if (ae.getSource() == printButton)
			{
				if (currentItem == printMenuItem)
				{
					owner.pageManager.startPrintCut(true, false);
				}
				else if (currentItem == printCutMenuItem)
				{
					owner.pageManager.startPrintCut(true, true);
				}
				else if (currentItem == cutMenuItem)
				{
					owner.pageManager.startPrintCut(false, true);
				}
			}
			
			// Picking a menu item only makes it current; the job starts on the next click of the
			// main button.
			if (ae.getSource() == printMenuItem)
			{
				setCurrentItem(printMenuItem);
			}
			else if (ae.getSource() == printCutMenuItem)
			{
				setCurrentItem(printCutMenuItem);
			}
			else if (ae.getSource() == cutMenuItem)
			{
				setCurrentItem(cutMenuItem);
			}
			else if (ae.getSource() == cancelButton)
			{
				owner.pageManager.cancelPrintCut();
				return;
			}
			else if (ae.getSource() == errorButton)
			{
				// The OK button on the error layout calls startPrintCut with both flags false.
				owner.pageManager.startPrintCut(false, false);
				return;
			}
		} // end method
		
		/**
		 * Return true if the tiles can be printed.
		 * 
		 * @return true if the tiles can be printed
		 */
		private boolean canPrint()
		{
			// Printing needs at least one tile and an enabled print service; canCut adds a check
			// for cutter constraints.
			if (owner.pageManager.getTileCount() > 0)
			{
				if (PrintService.getInstance().isPrintingEnabled())
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Return true if the tiles can be cut.
		 * 
		 * @return true if the tiles can be cut
		 */
		private boolean canCut()
		{
			if (canPrint())
			{
				// check if cutter constraints are set
				if (owner.pageManager.getCutterConstraints() != null)
				{
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Return true if printing is allowed by the license.
		 * 
		 * @return true if printing is allowed, false otherwise
		 */
		private boolean isPrintingAllowed()
		{
			// Unlike canPrint, this checks only the license; its result decides which menu items
			// exist, not whether they are enabled.
			return OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRINT);
		}

		/**
		 * Return true if cutting is allowed by the license.
		 * 
		 * @return true if cutting is allowed, false otherwise
		 */
		private boolean isCuttingAllowed()
		{
			return OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT) &&
					owner.pageManager.getCutterConstraints() != null;
		}
		
	} // end class

} // end class
