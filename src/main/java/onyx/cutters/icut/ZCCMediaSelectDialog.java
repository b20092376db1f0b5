package onyx.cutters.icut;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import onyx.cutters.languages.zcc.CutFileZCCUtils;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

/**
 * Dialog for selecting a Zund media from the media folder.
 */
public class ZCCMediaSelectDialog extends BasicDialog 
    implements ChangeListener, BasicDialog.DialogListener
{
	private JPanel content;
	private JButton updateButton;
	private JComboBox<String> ZCCmediaCombo;
	private boolean okPressed = false;
	public String MediaDirectoryName;
	public String SelectedMediaName = "";
	private File currentDir;

	/**
	 * Resolves to a Settings folder beside the process working directory, so the stored media
	 * folder depends on where the application is started from.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator
			+ "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";


	/**
     * Constructor
     * @param parent the parent component of the dialog
     * @param modal indicate if run modal
     * @param selectedMedia the name of the previously selected media
     */
    public ZCCMediaSelectDialog(Component parent, boolean modal, String selectedMedia)
    {
        super(parent, modal);

      	this.SelectedMediaName = selectedMedia;
      	this.MediaDirectoryName = "";

        setupUI();
    }

    /**
     * To setup sub UI elements and hook it onto panel
     */
    private void setupUI()
    {
		setAcceptVisible(true);
        setCancelVisible(true);
        setHelpVisible(false);
        setDefaultButton(0);

        setListener(this);

		updateButton = new JButton(ZCCCutter.getString("setting_update_media"));
		updateButton.addActionListener(this);

		JPanel mediaPanel = new JPanel();
        mediaPanel.setBorder(getTitledBorder(ZCCCutter.getString("zund_media_name")));
		mediaPanel.setLayout(new SpringLayout());
		mediaPanel.setOpaque(false);

		ZCCmediaCombo = new JComboBox<String>();
		try {
			MediaDirectoryName = getFolderLocation();
			// With no stored folder the user is asked to choose one at once; otherwise the list is
			// filled from the stored folder without a prompt.
			importFolder(MediaDirectoryName.isEmpty());
		} catch (IOException e) {
			ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
			// On a read failure the combo stays empty; the update button still lets the user
			// choose a folder.
		}

		ZCCmediaCombo.addActionListener(this);
		mediaPanel.add(ZCCmediaCombo);
		
        mediaPanel.add(Box.createVerticalStrut(5));
		mediaPanel.add(updateButton);

        LayoutUtil.makeCompactGrid(mediaPanel, 3, 1, 5, 5, 3, 3);

        setTitle(ZCCCutter.getString("media_match_dialog_title"));

        content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setOpaque(false);

        content.add(Box.createVerticalStrut(10));
        content.add(mediaPanel);

        // add content panel to dialog
        setView(content);
    }

    /**
     * To act on ui events raised by the user in the dialog
     * @param e object representing the action event that occurred
     */
    public void actionPerformed(ActionEvent e)
    {	
		// The update button re-prompts for the folder; every event, including combo changes, still
		// goes on to the default dialog handling.
		if (e.getSource() == updateButton) {
			try {
				importFolder(true);
				
			} catch (IOException ex) {
				ErrorLog.getInstance().logError(CutFileZCCUtils.class + ": I/O Error.");
				return;
			}
		}

        // let dialog perform default action
        super.actionPerformed(e);
    }

    /**
     * Coming from ChangeListener interface.
     * @param e object representing the change event that occurred
     */
    public void stateChanged(ChangeEvent e)
    {
		// Do nothing for now.
	}

    /**
     * To get a titled border to be plugged into a panel.
     * @param title the title of the border
     * @return Border
     */
    private Border getTitledBorder(String title)
    {
        return BorderFactory.createCompoundBorder(
            new TitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Get the stored media folder location.
     * @return the folder path, or an empty string if none is stored
     * @throws IOException
     */
    protected String getFolderLocation() throws IOException
    {
        // The same file is written by importFolder, which stores the absolute path chosen in the
        // chooser.
        File localeFile = new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "ZCCLocale.txt");
        if (!localeFile.exists())
        {
        	return "";
        } else
        {
        	InputStream in = null;
        	try
        	{
        		byte buf[] = new byte[1024];
        		in = new FileInputStream(localeFile);
        		// Only the first 1024 bytes are read, so a longer path is cut short. A short read
        		// leaves zero bytes in the buffer, and trim removes them together with surrounding
        		// whitespace.
        		if(in.read(buf) <= 0)
        			ErrorLog.getInstance().logWarning("Unable to read ZCCLocale file: " +  localeFile);

        		// Decoded as UTF-8, as importFolder writes it.
        		return new String(buf, "UTF-8").trim();
        	} finally
        	{
        		if (in != null)
        			in.close();
        	}
        }
    }

    /**
     * Fill the media list from the xml files in the media folder.
     * @param select whether to let the user choose the folder first
     * @throws IOException
     */
    protected void importFolder(boolean select) throws IOException
    {
    	int fileCount;
    	// With an empty name this is a relative File, which the chooser treats as its default
    	// start directory.
    	currentDir = new File(MediaDirectoryName);
    	if (select) {
	        JFileChooser fileChooser = new JFileChooser(currentDir);
	        fileChooser.setDialogTitle(ZCCCutter.getString("media_location_title"));
	        fileChooser.setMultiSelectionEnabled(true);
	        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	        fileChooser.setFileFilter(new DirectoryFilter());
	        fileChooser.setAcceptAllFileFilterUsed(false);
	        // Cancelling the chooser leaves the combo, the stored folder and MediaDirectoryName
	        // unchanged.
	        int returnVal = fileChooser.showOpenDialog(this.parent);
	        if (returnVal == JFileChooser.APPROVE_OPTION)
	        {
	        	File localeFile = new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "ZCCLocale.txt");
	        	// Creating the file needs the Settings and CutServerAppData folders to exist
	        	// already; if they do not, an IOException reaches the caller.
	        	localeFile.createNewFile();
	        	FileOutputStream outputStream = new FileOutputStream(localeFile);
	            BufferedOutputStream stream = new BufferedOutputStream(outputStream);
	            OutputStreamWriter w = new OutputStreamWriter(stream, "UTF-8");
	            File selectedFiles[] = fileChooser.getSelectedFiles();
	            // Multi-selection is enabled, but only the first chosen folder is used and stored.
	            currentDir = selectedFiles[0].getAbsoluteFile();
	            MediaDirectoryName = currentDir.getAbsolutePath();
	            w.write(MediaDirectoryName);
	            w.close();
	            stream.close();
	            outputStream.close();

		        File[] mediaList = selectedFiles[0].listFiles();
			    // listFiles returns null for a folder that cannot be listed, which leaves the
			    // list empty.
			    fileCount = (mediaList != null) ? mediaList.length : 0;
			    ZCCmediaCombo.removeAllItems();
			    for (int i = 0; i < fileCount; i++) {
					String name = mediaList[i].getName ();
					// Matches ".xml" anywhere in the name, so "a.xml.bak" is listed as "a"; the
					// name is cut at the first match.
					int sufPos = name.indexOf(".xml");
					if(!name.isEmpty() && sufPos >= 0)
					{
						String SelectString = name.substring(0, sufPos);
						ZCCmediaCombo.addItem(SelectString);
						// A null preselection picks each entry in turn as it is added, so the last
						// matching file ends up selected and remembered.
						if (SelectedMediaName == null) {
							// Nothing selected as default, nothing user selected
							ZCCmediaCombo.setSelectedIndex(ZCCmediaCombo.getItemCount() - 1);
							SelectedMediaName = ZCCmediaCombo.getSelectedItem().toString();
						} else if (!SelectedMediaName.isEmpty()) {
							// Matched previous selected media, set it as previous
							if (SelectedMediaName.equals(SelectString))
								ZCCmediaCombo.setSelectedIndex(ZCCmediaCombo.getItemCount() - 1);
						}
					}
			    }

				// This vector is never filled, so the message below is not shown.
				Vector<String> duplicateDirVector = new Vector <String>();
	            if (duplicateDirVector.size() > 0)
	            {
	                String dupItems = "";
	                for (String name : duplicateDirVector)
	                {
	                    dupItems += "\n\t\t" + name;
	                }
	                JOptionPane.showMessageDialog(this.parent,
	                		ZCCCutter.getString("popup_dup_folder_text") + dupItems,
	                		ZCCCutter.getString("popup_dup_folder_title"), JOptionPane.INFORMATION_MESSAGE);
	            }
	        }
    	} else {
        	File mediaList[] = currentDir.listFiles ();
        	fileCount = 0;
        	if (mediaList != null)
        		fileCount = mediaList.length;
		    ZCCmediaCombo.removeAllItems();
		    // The earlier selection is restored when it is found; otherwise the combo keeps its
		    // default of the first item.
		    for (int i = 0; i < fileCount; i++) {
				String name = mediaList[i].getName ();
				if(!name.isEmpty())
				{
					int sufPos = name.indexOf(".xml");
					if (sufPos >= 0) {
						String SelectString = name.substring(0, name.indexOf(".xml"));
						ZCCmediaCombo.addItem(SelectString);
						if (SelectedMediaName != null && SelectedMediaName.equals(SelectString))
							ZCCmediaCombo.setSelectedIndex(ZCCmediaCombo.getItemCount() - 1);
					}
				}
		    }

			Vector<String> duplicateDirVector = new Vector <String>();
	        if (duplicateDirVector.size() > 0)
	        {
	            String dupItems = "";
	            for (String name : duplicateDirVector)
	            {
	                dupItems += "\n\t\t" + name;
	            }
	            JOptionPane.showMessageDialog(this.parent,
	            		ZCCCutter.getString("popup_dup_folder_text") + dupItems,
	            		ZCCCutter.getString("popup_dup_folder_title"), JOptionPane.INFORMATION_MESSAGE);
	        }
    	}
    }

    /**
    * Filtering class for selecting directories only.
    */
    public class DirectoryFilter extends FileFilter
    {
        public boolean accept(File f)
        {
            // Files are rejected so that only folders appear in the chooser.
            if (f.isDirectory())
            {
                return true;
            }
            return false;
        }

        public String getDescription()
        {
            return ZCCCutter.getString("filter_dirs_only");
        }
    }

	/**
	* To perform the accept button operation
	*/
	public void accept()
	{
		okPressed = true;
		// Keeps the earlier name if the folder held no .xml files and nothing is selected.
		Object selectedItem = ZCCmediaCombo.getSelectedItem();
		if (selectedItem != null)
			SelectedMediaName = selectedItem.toString();
	}

	/*
	* To perform the cancel button operation
	*/
	public void cancel()
	{

	}

	/**
	* To perform the help button operation
	*/
	public void help()
	{

	}

	/**
	* Whether or not the OK button was pressed
	* @return boolean
	*/
	public boolean okPressed()
	{
		return okPressed;
	}
}
