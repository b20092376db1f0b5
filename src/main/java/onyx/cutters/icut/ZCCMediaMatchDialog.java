/*
 * Lets the user pair each printer media from the local repository with a ZCC mode name, and saves
 * those pairings. The constructor initialises the shared SystemRepository with a URI built from
 * the local host name. setupUI then finds the media folder, either from a saved text file or
 * through a one-time folder chooser, loads or creates the match tree and builds three chained
 * combo boxes. Choosing a printer refills the media groups, choosing a group refills the media,
 * and choosing a media looks up its node in the match tree and shows its ZCC name. The update
 * button edits that node in place, accept writes the whole tree back, and the updating flag keeps
 * refills from re-entering actionPerformed.
 */
package onyx.cutters.icut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import onyx.cutters.languages.zcc.CutFileZCCUtils;
import onyx.cutters.languages.zcc.MediaMatchZCCUtils;
import onyx.cutters.languages.zcc.ZCCMediaGroupInfo;
import onyx.cutters.languages.zcc.ZCCMediaInfo;
import onyx.cutters.languages.zcc.ZCCMediaMatch;
import onyx.cutters.languages.zcc.ZCCPrinterInfo;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.LayoutUtil;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;
import onyx.printer.impl.basic.BasicPrinterFactory;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;

// TODO: Updating cutter fails if no printer, group, or media is selected (null)

public class ZCCMediaMatchDialog extends BasicDialog
	implements ChangeListener, BasicDialog.DialogListener
{

	private JPanel content;
	
	private GenericComboBox<IPrinter> printerCombo;
	private JLabel printerLabel;
	
	private JLabel mediaGroupLabel;
	private GenericComboBox<IMediaGroup> mediaGroupCombo;

	private GenericComboBox<IMedia> mediaCombo;
	private JLabel mediaLabel;
	private JButton updateButton;
	
	private JLabel ZCCmediaSelected;

	/**
	 * Set while a combo is being refilled; actionPerformed ignores events while it is true, so
	 * selection changes caused by removeAllItems and addItem do not start nested refills.
	 */
	private boolean updating = false;

	/**
	 * Static, so all instances share the repository reference stored by the most recent
	 * constructor.
	 */
	private static SystemRepository systemRepo;

	private Collection<PrinterRepository> printers;


    /**
     * Absolute path of the media folder; it starts empty and is filled by getFolderLocation.
     */
    public String MediaDirectoryName = "";
	
	/**
	 * ZCC name last chosen in ZCCMediaSelectDialog; it is passed back to that dialog as the preset
	 * on the next press of the update button.
	 */
	public String SelectedMediaName;


	/**
	 * Resolved against the working directory, e.g. a working directory of /opt/app/bin gives
	 * /opt/app/bin/../Settings; the locale file lives in its CutServerAppData subfolder.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
    private static final String APP_DATA_STORE  = "CutServerAppData";
	
	// Keep track of the current choice
	
	private String currentPrinterName = "";
	/**
	 * Holds only the text inside angle brackets when the group name has them, so it can be
	 * compared against mediaGroupName in the match tree.
	 */
	private String currentMediaGroupName = "";
	private String currentMediaName = "";
	
	/**
	 * Head of the match tree: a linked list of printers, each holding a linked list of media
	 * groups, each holding a linked list of media.
	 */
	private ZCCMediaMatch match = null;
	/**
	 * Match-tree node for the media now shown; the update button writes the chosen ZCC name into
	 * it, and accept saves it with the tree.
	 */
	private ZCCMediaInfo currentSelectedMedia = null;

	private MediaMatchZCCUtils MediaMatch = null;
	
//	 ============================================================
//	 Public Functions
//	 ============================================================

	/**
	 * @param parent The parent component.
	 */
	
	public ZCCMediaMatchDialog(Component parent, boolean modal, ZCCCutterSetting setting) {
		super(parent, modal);

		ErrorLog.getInstance().logDebug("get REPOSITORY directory");
		// Repository root comes from the application property, falling back to ../db.
		String rootDir = OnyxApp.getProperty("repository_dir", "../db");
		String host = null;
		URI uri = null;
		
//		Determine available printers and get access to them.
		ErrorLog.getInstance().logDebug("Enter Try block");
		
		try {
			ErrorLog.getInstance().logDebug("get hostName");
			host = InetAddress.getLocalHost().getHostName();
			ErrorLog.getInstance().logDebug("hostName = " + host);
			// Every character other than an ASCII letter, digit, hyphen or dot becomes a hyphen,
			// e.g. LAB PC_1 becomes LAB-PC-1.
			host = host.replaceAll("[^a-zA-Z0-9-.]", "-");  // TODO: this may not be unique enough
			ErrorLog.getInstance().logDebug("hostName = " + host);
			uri = new URI("repo", host, null, null);
			ErrorLog.getInstance().logDebug("host creating successful");
		} catch (UnknownHostException e1) {
			ErrorLog.getInstance().logDebug("hit UnknownHostException");
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			ErrorLog.getInstance().logDebug("hit URISyntaxException");
			ErrorLog.getInstance().logError("Can not create a URI with the host name: " + host);
			ErrorLog.getInstance().logError(e1.getMessage());

			// If the cleaned host name still fails URI syntax, the fixed host unknown-host is
			// tried instead.
			try {
				ErrorLog.getInstance().logDebug("create a fixed URI that won't be unique");
				host = "unknown-host";
				ErrorLog.getInstance().logDebug("hostName = " + host);
				uri = new URI("repo", host, null, null);
				ErrorLog.getInstance().logDebug("host creating successful");
			} catch (URISyntaxException e) {
				ErrorLog.getInstance().logDebug("hit 2nd URISyntaxException");
				ErrorLog.getInstance().logError("Can not create a URI with the host name: " + host);
				JOptionPane.showMessageDialog(this.parent,
						"Can not create a URI with the host name: " + host, "Error", JOptionPane.INFORMATION_MESSAGE);
				ErrorLog.getInstance().logError(e1.getMessage());

			}
		}
		ErrorLog.getInstance().logDebug("SystemRepository.initialize(");
		// Runs whichever branch above was taken; after an UnknownHostException, uri is still null
		// when it is passed here.
		SystemRepository.initialize(new File(rootDir), uri, null);
		ErrorLog.getInstance().logDebug("SystemRepository.getInstance().setPrinterFactory");
		SystemRepository.getInstance().setPrinterFactory(new BasicPrinterFactory());
		ErrorLog.getInstance().logDebug("SystemRepository.getInstance().enableFileMonitor(false)");
		SystemRepository.getInstance().enableFileMonitor(false);
		ErrorLog.getInstance().logDebug("systemRepo = SystemRepository.getInstance()");
		systemRepo = SystemRepository.getInstance();
	
		ErrorLog.getInstance().logDebug("setupUI()");
        setupUI();
	}

	// ============================================================
	// Private Functions
	// ============================================================

	private void setupUI()
	{
		ErrorLog.getInstance().logDebug(" in setupUI()");

		setAcceptVisible(true);
		setCancelVisible(true);
		setHelpVisible(false);
		setDefaultButton(0);
		setListener(this);

//		Get currently available printers in the system
		printers = SystemRepository.getInstance().getPrinters();

		try {
			ErrorLog.getInstance().logDebug(" MediaDirectoryName=getFolderLocation();");
			// getFolderLocation returns an empty string if the user cancels the chooser; an I/O
			// error shows a message and returns before any widget or view is built.
			MediaDirectoryName = getFolderLocation();

		} catch (IOException ex) {

			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
			JOptionPane.showMessageDialog(this.parent,
					CutFileZCCUtils.class + ": I/O Error.", "Error", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		ErrorLog.getInstance().logDebug(" MediaMatch = new MediaMatchZCCUtils();");
		MediaMatch = new MediaMatchZCCUtils();
		
		ErrorLog.getInstance().logDebug(" match = MediaMatch.loadMediaMatch(MediaDirectoryName, printers);");
		// Reads the saved pairings from the media folder against the current printer list; a null
		// result leads to the branch below.
		match = MediaMatch.loadMediaMatch(MediaDirectoryName, printers);

		if (match == null) {
			//No match file exists. Create one from scratch
			ErrorLog.getInstance().logDebug(" //No match file exists. Create one from scratch");
			// A fresh match file is written from the printer list and then read back, so match
			// holds what is now on disk.
			MediaMatch.writeMatch(MediaDirectoryName, printers);
			
			ErrorLog.getInstance().logDebug(" match = MediaMatch.readMediaMatch();");
			match = MediaMatch.readMediaMatch();
			ErrorLog.getInstance().logDebug(" success");
		}		

//		Create the Combo Boxes
		ErrorLog.getInstance().logDebug(" //Create the Combo Boxes");
		
		printerCombo = new GenericComboBox<IPrinter>();
		printerCombo.setFocusable(false);
		// Caps the combo at the preferred size measured before any items are added.
		printerCombo.setMaximumSize(printerCombo.getPreferredSize());
		printerLabel = new JLabel(ZCCCutter.getString("printer"));
		printerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		mediaGroupCombo = new GenericComboBox<IMediaGroup>();
		mediaGroupCombo.setFocusable(false);
		mediaGroupLabel = new JLabel(ZCCCutter.getString("media_group"));
		mediaGroupLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		mediaCombo = new GenericComboBox<IMedia>();
		mediaCombo.setFocusable(false);
		mediaCombo.setMaximumSize(mediaCombo.getPreferredSize());
		mediaLabel = new JLabel(ZCCCutter.getString("media"));
		mediaLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		ZCCmediaSelected = new JLabel("");
		ZCCmediaSelected.setAlignmentX(Component.CENTER_ALIGNMENT);
		ZCCmediaSelected.setBackground(Customizer.getInstance().getColor("desktop_color"));
		
//		Populate the Combo Boxes
		ErrorLog.getInstance().logDebug(" updatePrinterCombo");
		// Filled before the listeners are attached below, so the first selections never reach
		// actionPerformed; the refill chain itself sets the current names and the shown ZCC name.
		updatePrinterCombo();

//		Wire-up the Combo Boxes
		printerCombo.addActionListener(this);
		mediaCombo.addActionListener(this);
		mediaGroupCombo.addActionListener(this);
		
		updateButton = new JButton(ZCCCutter.getString("update_match"));
		updateButton.addActionListener(this);
		updateButton.setAlignmentX(Component.CENTER_ALIGNMENT);


		setTitle(ZCCCutter.getString("media_match_dialog_title"));

		String inst = "<center>" + ZCCCutter.getString("line_instructions0") + "<br>" 
						+ ZCCCutter.getString("line_instructions1") + "<br>" 
						+ ZCCCutter.getString("line_instructions2") + "<br>" 
						+ ZCCCutter.getString("line_instructions3") + "<br>" 
						+ ZCCCutter.getString("line_instructions4") + "<br>" 
						+ ZCCCutter.getString("line_instructions5") + "<br>" 
	                    + "<br></center>";
		inst = HTMLWrapper.wrap(inst);
		JLabel instructions = new JLabel(inst);
		
		instructions.setBackground(Customizer.getInstance().getColor("desktop_color"));
		instructions.setOpaque(true);


		instructions.setAlignmentY(Component.CENTER_ALIGNMENT);
		Dimension prefSize = instructions.getPreferredSize();
		instructions.setHorizontalAlignment(SwingConstants.CENTER);
		// Adds 25 pixels on each side and 30 in height to the text's own size, then fixes minimum,
		// preferred and maximum to that size so the box layout keeps it.
		prefSize.width += 2*25;
		prefSize.height += 30;
		instructions.setPreferredSize(prefSize);
		instructions.setMaximumSize(prefSize);
		instructions.setMinimumSize(prefSize);

		JPanel instructPanel = new JPanel();
		instructPanel.setLayout(new BoxLayout(instructPanel, BoxLayout.X_AXIS));
		instructPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		instructPanel.setOpaque(false);
		instructPanel.add(Box.createHorizontalStrut(20));
		instructPanel.add(instructions);
		instructPanel.add(Box.createHorizontalStrut(20));
		
		
		JPanel mediaPanel = new JPanel();
		mediaPanel.setBorder(getTitledBorder(ZCCCutter.getString("onyx_media")));
		mediaPanel.setLayout(new SpringLayout());
		mediaPanel.add(printerLabel);
		mediaPanel.add(printerCombo);
		mediaPanel.add(mediaGroupLabel);
		mediaPanel.add(mediaGroupCombo);
		mediaPanel.add(mediaLabel);
		mediaPanel.add(mediaCombo);
		// Six rows in one column put each label above its combo, with 5-pixel starting offsets and
		// 3-pixel gaps.
		LayoutUtil.makeCompactGrid(mediaPanel, 6, 1, 5, 5, 3, 3);
		
		JPanel zccMediaPanel = new JPanel();
		zccMediaPanel.setBorder(getTitledBorder(ZCCCutter.getString("zund_media_name")));

		zccMediaPanel.setLayout(new BoxLayout(zccMediaPanel, BoxLayout.Y_AXIS));
		zccMediaPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		zccMediaPanel.setOpaque(false);
		zccMediaPanel.add(ZCCmediaSelected);
		zccMediaPanel.add(Box.createVerticalStrut(5));
		zccMediaPanel.add(updateButton);
		zccMediaPanel.add(Box.createVerticalStrut(1));

		content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setOpaque(false);

		content.add(Box.createVerticalStrut(10));
		content.add(instructPanel);
		content.add(Box.createVerticalStrut(5));
		content.add(mediaPanel);
		content.add(Box.createVerticalStrut(5));
		content.add(zccMediaPanel);
		
		setView(content);
		setAcceptVisible(true);

	}

/*********************************************************************************************************************/
// Event handling
//

	public void actionPerformed(ActionEvent event)
	{

		// Events raised while a combo is being refilled are dropped here.
		if(updating) return;
	
//		Check for changes in the combo boxes.
		
		if(printerCombo == event.getSource())
		{
			// A new printer restarts the chain: updateMediaGroupCombo refills the groups, which
			// refills the media and then the ZCC name.
			currentPrinterName = printerCombo.getSelectedItem().getName();
			updateMediaGroupCombo();
		}
		else if(mediaGroupCombo == event.getSource()) 
		{
			currentMediaGroupName = mediaGroupCombo.getSelectedItem().getName();
			if (currentMediaGroupName.contains("<"))
			{
			// Keeps only the text between the first '<' and the first '>', e.g. Vinyl <Gloss>
			// becomes Gloss.
			currentMediaGroupName = currentMediaGroupName.substring(currentMediaGroupName.indexOf('<')+1, currentMediaGroupName.indexOf('>'));	
			}
			updateMediaCombo();
		}
		else if(mediaCombo == event.getSource())
		{
			currentMediaName = mediaCombo.getSelectedItem().getName();
			updateZCCMatchName();
		}
		else if (updateButton == event.getSource())
		{
			// Opens the selector preset with the last chosen name. Only when OK is pressed does
			// the new name replace it, get written into the current match node if one was found,
			// and appear in the label.
			ZCCMediaSelectDialog dlg = new ZCCMediaSelectDialog(this.parent, true, SelectedMediaName);
			dlg.setVisible(true);
			if (dlg.okPressed()) 
			{
				SelectedMediaName = dlg.SelectedMediaName;
				if (currentSelectedMedia != null)
				{
					currentSelectedMedia.ZCCModeName = SelectedMediaName;
				}
				ZCCmediaSelected.setText(SelectedMediaName);
			}
		}
		else
		{
			// Any other source goes to BasicDialog's own handler.
			super.actionPerformed(event);
		}
	}
	
	public void stateChanged(ChangeEvent event)
	{

	}

	private Border getTitledBorder(String labelText)
	{
		return BorderFactory.createCompoundBorder(
				new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), labelText),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}


	private void updatePrinterCombo()
	{
		ErrorLog.getInstance().logDebug("  in UpdatePrinterCombo");
		
		updating = true;
		
		printerCombo.removeAllItems();
		for (PrinterRepository repo : printers)
		{
			// A new IPrinter is created from each repository entry on every refill.
			IPrinter printer = repo.createPrinter();
			ErrorLog.getInstance().logDebug("  add " + printer);
			printerCombo.addItem(printer);
		}

		printerCombo.repaint();
		// The first printer added is taken as the selection; with no printers the selected item is
		// null and the other combos are left empty.
		if (printerCombo.getSelectedItem() == null)
		{
			updating = false;
			return;
		}
		currentPrinterName = printerCombo.getSelectedItem().getName();
		
		// The flag is cleared before the next refill, which sets it again for itself.
		updating = false;

		updateMediaGroupCombo();

	}


	private void updateMediaGroupCombo()
	{
		ErrorLog.getInstance().logDebug("   in UpdateMediaGroupCombo");

		updating = true;
		
		mediaGroupCombo.removeAllItems();
		// Groups come from the printer now selected in the combo, not from currentPrinterName.
		Collection<IMediaGroup> mgroups = printerCombo.getSelectedItem().getMediaGroups();
		for(IMediaGroup mediaGroup : mgroups) 
		{
			// Groups without media are left out, so every listed group has at least one media to
			// fill the next combo.
			if(!mediaGroup.getAllMedias().isEmpty())
			{
				mediaGroupCombo.addItem(mediaGroup);
				ErrorLog.getInstance().logDebug("    add " + mediaGroup);
			}
		}
	
		mediaGroupCombo.repaint();
		if (mediaGroupCombo.getSelectedItem() == null)
		{
			// With no group to choose, the media combo is emptied too, but the current names and
			// the ZCC label keep their previous values.
			mediaCombo.removeAllItems();
			updating = false;
			return;
		}
        currentMediaGroupName = mediaGroupCombo.getSelectedItem().getName();
        if (currentMediaGroupName.contains("<"))
		{
		currentMediaGroupName = currentMediaGroupName.substring(currentMediaGroupName.indexOf('<')+1, currentMediaGroupName.indexOf('>'));	
		}
		updating = false;

		updateMediaCombo();
	}


	private void updateMediaCombo()
	{
		ErrorLog.getInstance().logDebug("    in UpdateMediaCombo");

		updating = true;
		
		mediaCombo.removeAllItems();
		Collection<IMedia> medias = mediaGroupCombo.getSelectedItem().getAllMedias();
		for(IMedia media : medias) 
		{
			if(!media.getAllModes().isEmpty()) //Skip media without any available modes.
			{
				media.getPageSizes();
				mediaCombo.addItem(media);
				ErrorLog.getInstance().logDebug("    add " + media);
			}
		}
        mediaCombo.repaint();

        // Only a non-empty media list updates the media name and the ZCC label; otherwise their
        // previous values remain.
        if (mediaCombo.getSelectedItem() != null)
        {
        currentMediaName = mediaCombo.getSelectedItem().getName();
        updateZCCMatchName();
        }
		
		// updating stays true through updateZCCMatchName as well.
		updating = false;

	}

	private void updateZCCMatchName()
	{
	
		ErrorLog.getInstance().logDebug(" in UpdateZCCMatchName");
		// Walks the three linked levels by exact, case-sensitive name: printer, then media group,
		// then media. The label and currentSelectedMedia change only when all three are found; on
		// any miss, both keep their previous values.
		if (match != null) {
			ZCCPrinterInfo printerTemp = match.printer;
			//Search through printers
			while (printerTemp != null) {
				if (currentPrinterName.equals(printerTemp.printerName))
				{
					break;
				}
				printerTemp = printerTemp.next;
			}

//Found printer with matching names
			if (printerTemp != null) {
				ZCCMediaGroupInfo matchGroupTemp = printerTemp.MediaGroup;
//				Search through media groups
				while (matchGroupTemp !=null) {	
					if (currentMediaGroupName.equals(matchGroupTemp.mediaGroupName)) {
						break;
					}
					matchGroupTemp = matchGroupTemp.next;
				}

//Found media group with matching names
				if (matchGroupTemp != null) {
					ZCCMediaInfo matchMediaTemp = matchGroupTemp.Media;
//					Search through media
					while (matchMediaTemp != null) {
						if (currentMediaName.equals(matchMediaTemp.mediaName)) {
							break;
						}
						matchMediaTemp = matchMediaTemp.next;
					}
//Found Zund Media Name
					if (matchMediaTemp != null) {
							ZCCmediaSelected.setText(matchMediaTemp.ZCCModeName);
							currentSelectedMedia = matchMediaTemp;
					}
				}
			}			
		}
		ErrorLog.getInstance().logDebug(" end UpdateZCCMatchName");

	}


	/**
	 * Determines whether two Printers are the same or not.
	 * 
	 * @param a The first Printer.
	 * @param b The second Printer.
	 * @return True if the printers are the same.
	 */
	private boolean equals(IPrinter a, IPrinter b)
	{
		// Printers count as equal when their names compare equal; both arguments must be non-null.
		if (a.getName().compareTo(b.getName()) == 0) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Determines whether two MediaGroups are the same or not.
	 * 
	 * @param a The first MediaGroup.
	 * @param b The second MediaGroup.
	 * @return True if the media groups are the same.
	 */
	private boolean equals(IMediaGroup a, IMediaGroup b)
	{
		if( a != null && b != null)
		{
			// Groups need the same printer (compared by name) and the same name; a null on either
			// side gives false.
			if (!equals(a.getPrinter(), b.getPrinter())) return false;
			if (a.getName().compareTo(b.getName()) == 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines whether two Media are the same or not.
	 * 
	 * @param a The first Media.
	 * @param b The second Media.
	 * @return True if the Media are the same.
	 */
	private boolean equals(IMedia a, IMedia b)
	{
		if (a!=null && b!= null) {
			// Media compare through their groups first, so two media match only when the printer,
			// group and media names all agree.
			if (!equals(a.getMediaGroup(), b.getMediaGroup())) return false;
			if (a.getName().compareTo(b.getName()) == 0)
			{
				return true;
			}
		
		}
		return false;
	}


	protected String getFolderLocation() throws IOException {
		ErrorLog.getInstance().logDebug(" in getFolderLocation");
		File file;
		// The saved path is kept in Settings/CutServerAppData/ZCCLocale.txt, under the parent of
		// the working directory.
		File appdata = new File(ROOT_DATA_STORE, APP_DATA_STORE);
		file = new File(appdata, "ZCCLocale.txt");

		// Without the file, the user picks a folder once and the choice is saved; later calls read
		// the saved path instead of asking again.
		if (!file.exists())
		{
			File directory = new File(MediaDirectoryName);

			JFileChooser fc = new JFileChooser(directory);
			fc.setDialogTitle(ZCCCutter.getString("media_location_title"));
			// Multi-selection is enabled, but only the first selected folder is used.
			fc.setMultiSelectionEnabled(true);
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setFileFilter(new DirectoryFilter());
			fc.setAcceptAllFileFilterUsed(false);
			int retVal = fc.showOpenDialog(this.parent);
			
			if (retVal == JFileChooser.APPROVE_OPTION)
			{
				// createNewFile does not create parent folders, so CutServerAppData must already
				// exist under Settings.
				file.createNewFile();
				// get an output stream writer and write the media directory to Settings/CutServerAppData/ZCCLocale.txt
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");

				// The chosen path is kept both in the field and in the file, written as UTF-8.
				MediaDirectoryName = fc.getSelectedFiles()[0].getAbsoluteFile().getAbsolutePath();
				osw.write(MediaDirectoryName);

				// Closing the writer flushes the buffered bytes to the file before the inner
				// streams are closed.
				osw.close();
				bos.close();
				fos.close();
				return MediaDirectoryName;
			}
			else
				return "";
		}
		else
		{
			// At most 1024 bytes are read in a single call. The whole buffer is decoded as UTF-8,
			// as it was written, and trimmed, so any unused zero bytes are stripped when the string
			// is built.
			byte[] buffer = new byte[1024];
			InputStream in = null;
			try
			{
				in = new FileInputStream(file);
				int read = in.read(buffer);
				if (read < 0)
				{
					// An empty file only logs a warning, and processing continues.
					ErrorLog.getInstance().logWarning("Nothing read from ZCCLocale file: " + file);
				}

				return new String(buffer, "UTF-8").trim();
			}
			catch (IOException e)
			{
				// I/O errors are passed up to setupUI, which reports them; the finally block
				// closes the stream in either case.
				throw e;
			}
			finally
			{
				in.close();
			}
		}
	}
	
	public void accept()
    	{
			// Saves the whole match tree, including any ZCC names changed through the update
			// button; cancel does nothing, so the file keeps whatever was last written.
			MediaMatch.writeMatch(match);
    	}

	public void cancel()
	{
	}

	public void help()
	{
		
	}
	
	/**
	 * Used by the folder chooser so that only directories can be listed and selected.
	 */
	public class DirectoryFilter extends FileFilter {

		// Accepts only directories.
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			return ZCCCutter.getString("filter_dirs_only");
		}
	}
}
