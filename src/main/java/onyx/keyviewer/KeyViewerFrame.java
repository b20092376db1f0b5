/*
 * Main window that shows up to eight license keys as tabs, each tab a KeyTree built over a
 * KeyModel. It acts on the key in the selected tab: refresh, license update, print, save, open a
 * key file, email, C2V generation and blinking. The parallel arrays keyModelArray and keyTreeArray
 * share slot indexes with the tab order, and every loop over them treats the first null as the
 * end. Long work runs in a SwingWorker or thread while KeyGlassPane covers the window, and the
 * finishing step rebuilds trees and tabs. Opening the window triggers the first refresh; closing
 * it stops blinking and, through FrameCloser, shuts the app down.
 */
package onyx.keyviewer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.email.MapiMail;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("keyviewer")
public class KeyViewerFrame extends JFrame implements WindowListener
{
	private static final long serialVersionUID = 6406147957486020424L;
	
	/**
	 * Capacity of both key arrays and the limit passed to KeyModel.getAllAvailableKeys. Tab
	 * indexes at or above it are treated as having no key.
	 */
	final int maxKeyNum = 8;
	
	MenuManager menuManager;
	KeyViewerApp app;

	/**
	 * Tree per slot. refreshTree's done step replaces the whole array, and openKey adds to the
	 * first free slot.
	 */
	KeyTree[] keyTreeArray;
	/**
	 * Model per slot. Once updateTabs has run, index i matches tab i, which is how every action
	 * maps the selected tab to its key.
	 */
	KeyModel[] keyModelArray;

	private String title = "ONYX Key Viewer";

	KeyGlassPane glassPane;
    private JPanel mainPanel;
    JTabbedPane tabbedPane;
    /**
     * Display name of the tab that was selected before a refresh. updateTabs reselects the tab
     * whose name equals it, so an empty string reselects nothing.
     */
    String lastSelectedKey; //remember user selection

    public KeyViewerFrame(KeyViewerApp app, GraphicsConfiguration gc)
    {
    	super(gc);
        this.app = app;

        glassPane = new KeyGlassPane(this);
        this.setGlassPane(glassPane);
        
        String beta = Customizer.getInstance().getString("Beta");
        // The case-sensitive compare adds the suffix only for exactly "Yes"; a missing or
        // different value leaves the title as is.
        if (beta != null && beta.compareTo("Yes") == 0)
			title += " (Beta)";        

        this.setTitle(title);
        this.setSize(FramePlacement.defaultFrameSize);
        this.setLocation(KeyViewerApp.getStartingLocation());
		List<Image> icons = new ArrayList<Image>();
		// Two icon sizes let the platform pick the better fit for each place it shows the icon.
		icons.add(ImageUtil.createImageIcon(this.getClass(), "images/icon_16.png").getImage());
		icons.add(ImageUtil.createImageIcon(this.getClass(), "images/icon_32.png").getImage());
        this.setIconImages(icons);

        FramePlacement.trackFramePlacement(this);

        // Disposing rather than exiting fires windowClosed, which FrameCloser turns into an
        // application shutdown. The frame's own listener handles the opening and closing events.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.addWindowListener(new FrameCloser(this));
        this.addWindowListener(this);
        
        OnyxApp.setOwningFrame(this);
        
        // Both arrays start all null, so until the first refresh every action finds no key.
        keyTreeArray = new KeyTree[maxKeyNum];
        keyModelArray = new KeyModel[maxKeyNum];

        //initialize once
        menuManager = MenuManager.getInstance(this);
        // The menu bar and toolbar come from the MenuManager obtained with this frame; other
        // methods here ask for the instance with null.
        this.setJMenuBar(menuManager.getMenuBar());
        mainPanel = new JPanel();
        mainPanel.setLayout(new StackedBorderLayout());
        mainPanel.add(menuManager.getToolBar(), BorderLayout.NORTH);
        tabbedPane = new JTabbedPane();
        mainPanel.add(tabbedPane);
		tabbedPane.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Keeps the blink toolbar button in step with the selected tab. It is set
					// false only when that tab's key can blink and is blinking now. An empty
					// selection (-1), an empty slot or a non-blinking key sets it true.
					int pos = ((JTabbedPane) e.getSource()).getSelectedIndex();
					if(pos >= 0 && keyModelArray[pos] != null && keyModelArray[pos].isAbleToBlink() && keyModelArray[pos].isOnBlinking())
						menuManager.setBlinkButtonState(false);
					else
						menuManager.setBlinkButtonState(true);
				}
			}
		);
		
        // Starts with the single placeholder tab; real keys appear after windowOpened calls
        // refreshTree.
        initialDefaultTabs();
        lastSelectedKey = "";
        this.setContentPane(mainPanel);
    }

    public void refreshTree()
    {
    	// Reloads all keys off the event thread and rebuilds the tabs. Blinking is stopped and the
    	// overlay shown first. The worker then records the selected tab name and queries the keys.
    	// done() runs on the event thread: it builds a fresh tree per non-null model, swaps the
    	// tabs, hides the overlay and updates the activate button.
    	stopBlinkingAllKeys();
    	glassPane.setVisible(true);
    	glassPane.setLabel(this.getString("refreshing"));
    	
    	SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {
    	    @Override
    		public Boolean doInBackground() throws InterruptedException {
    	    	// Short pause before reading the key list. An interrupt ends the background step
    	    	// early, leaving the old models in place, and done() still runs.
    	    	Thread.sleep(100);
    			lastSelectedKey = getLastSelectedKey();
    	    	refreshKeyModel();
    			return true;
    	    }
    	    @Override
    	    protected void done() {
    	    	// A new array drops every previous tree, including ones added by openKey, matching
    	    	// the model array that refreshKeyModel replaced.
    	    	keyTreeArray = new KeyTree[maxKeyNum];
    	    	for(int i=0; i<maxKeyNum && keyModelArray[i] != null; i++) {
    	    		keyTreeArray[i] = new KeyTree();
    	    		keyTreeArray[i].refreshTree(keyModelArray[i]);
    	    	}
    	    	updateTabs();
    	    	glassPane.setVisible(false);
    	    	MenuManager.getInstance(null).updateActivateButton();
            }
    	};
    	worker.execute();
    }
    
    public void refreshKeyModel(){
    	// Replaces the model array wholesale with the keys found, passing maxKeyNum as the limit,
    	// so any key file opened earlier is no longer in it.
    	keyModelArray = KeyModel.getAllAvailableKeys(maxKeyNum);
    }
    
	private String getDialogString(String key){
		// Chooser captions are read from KeyFileChooser's resource bundle, not from this frame's.
		return  ResourceProvider.Factory.getInstance().getString(KeyFileChooser.class, key);
	}
	
	final String getLastSelectedKey(){
		// Returns the selected tab's key name, or an empty string when the index is past the
		// arrays or the slot is empty, as with the placeholder tab.
		String name = "";
		if(tabbedPane.getSelectedIndex() < maxKeyNum && keyModelArray[tabbedPane.getSelectedIndex()] != null)
			name = keyModelArray[tabbedPane.getSelectedIndex()].getDisplayName();
		return name;
	}
	
	private void initialDefaultTabs()
	{
		//add an empty tab
		tabbedPane.removeAll();
		// The placeholder tab shows an empty tree and is titled with the no-key string.
		JScrollPane treeScrollPane = new JScrollPane(new KeyTree(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabbedPane.add(treeScrollPane, this.getString("no_key_found"));
		// Clearing the remembered name means a later rebuild reselects nothing.
		lastSelectedKey = "";
		// updateUI reapplies the look and feel to the panel after its tabs changed.
		mainPanel.updateUI();
	}
	
	final void updateTabs(){
		// Falls back to the placeholder when slot 0 has no tree. Otherwise it rebuilds one tab per
		// tree in slot order and reselects the tab named like lastSelectedKey. Example: if B was
		// selected among A, B and C, the second tab is selected again. If two keys share that
		// name, the later one wins.
		if(keyTreeArray[0] == null)
			initialDefaultTabs();
		else{
			tabbedPane.removeAll();
			for(int i=0; i<maxKeyNum && keyTreeArray[i] != null; i++){
				JScrollPane treeScrollPane = new JScrollPane(keyTreeArray[i], JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				tabbedPane.add(treeScrollPane, keyModelArray[i].getDisplayName());
				if(keyModelArray[i].getDisplayName().equals(lastSelectedKey))
					tabbedPane.setSelectedComponent(treeScrollPane);
			}
		}
		mainPanel.updateUI();
	}

	public void updateLicenseSwingWorker()
	{
    	// Runs updateLicense(null) in a worker while the overlay is shown. done() hides the
    	// overlay and updates the activate button.
    	glassPane.setVisible(true);
    	glassPane.setLabel(this.getString("updating_license"));
    	
    	SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {
    	    @Override
    		public Boolean doInBackground()  {
    	    	updateLicense(null);
    			return true;
    	    }

    	    @Override
    	    protected void done() {
    	    	glassPane.setVisible(false);
    	    	MenuManager.getInstance(null).updateActivateButton();
    	    }
    	};
    	worker.execute();
	}

	public void updateLicense(File file)
	{
		//check current selected Key
		if(tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null){
		    MessageDialog dlg = new MessageDialog(this.getString("no_key_data_message"), this.getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}
		KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];

		if(file == null){
			// Captions are put into UIManager before the chooser is created, so it is built with
			// the localized strings.
			UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
			UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
			UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
			UIManager.put("FileChooser.openButtonText", getDialogString("open"));
			UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
			UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
			//check user selected file
			KeyFileChooser chooser = new KeyFileChooser();
			int result = chooser.showOpenDialog(this, this.getString("open_update_key_file"), "key;v2c", this.getString("key_update_files"));
			if (result == JFileChooser.APPROVE_OPTION)
				file = chooser.getSelectedFile();
		}
		//do update
		if(file != null){
			LicenseError error = keyModel.updateLicense(file);
			// Only the explicit success value counts; a null error is treated as failure.
			if(error != null && error.equals(LicenseError.LICENSE_ERR_SUCCESS)){
				//success
				refreshTree();
			    MessageDialog dlg = new MessageDialog(this.getString("key_update_success"), "", JOptionPane.PLAIN_MESSAGE);
			    dlg.showDialog(this, true);
			}else{
				String msg = String.format(this.getString("key_update_failed"), keyModel.getKeyTypeInStr(), keyModel.getSerialIdInDec(), error == null ? "unknown" : error.toString());
			    MessageDialog dlg = new MessageDialog(msg, "", JOptionPane.ERROR_MESSAGE);
			    dlg.showDialog(this, true);
			}
		}
	}
	
	//*** Print key file
	public void printKey(){
		//check current selected key
		if(tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null){
		    MessageDialog dlg = new MessageDialog(this.getString("no_key_data_message"), this.getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}
		
		// Prints the selected key, using its KeyModel as the Printable and the window title as the
		// job name. An invalid model gets the no-key message instead. Printing happens only if the
		// user confirms the print dialog; a PrinterException is logged and reported.
		KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];

		PrinterJob job;
		if(keyModel.isValid()){
			job = PrinterJob.getPrinterJob();
			job.setPrintable(keyModel);
			job.setJobName(title);
		} else {
		    MessageDialog dlg = new MessageDialog(this.getString("no_key_data_message"), this.getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
			return;
		}
		
		if(job.printDialog()){
			try{
				job.print();
			}catch(PrinterException e){
				ErrorLog.getInstance().logError("PrinterException: " + e.getMessage());
			    MessageDialog dlg = new MessageDialog(this.getString("print_error_message"), this.getString("print_error"), JOptionPane.ERROR_MESSAGE);
			    dlg.showDialog(this, true);
				return;
			}
		}
	}

	//*** save Main Key file
	public void saveKey(){
		//check current selected key
		if(tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null){
		    MessageDialog dlg = new MessageDialog(this.getString("no_key_data_message"), this.getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}

		KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];
		
		// The default name is the serial number with hyphens removed plus .keyfile, or
		// KeyFile.keyfile when the serial is null or empty. Example: serial 12-34-56 gives
		// 123456.keyfile.
		String defaultName = "KeyFile";
		if(keyModel.isValid()){
			String serialNum = KeyViewerUtil.getSerialNumber(keyModel.getKeyRoot());
			if(serialNum != null && serialNum.length() != 0) defaultName = serialNum;
			defaultName = defaultName.replace("-", "");
			defaultName += ".keyfile";
		} else {
		    MessageDialog dlg = new MessageDialog(this.getString("no_key_data_message"), this.getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}

		//check user selected file
		UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
		// Save-dialog captions go into UIManager before the chooser is built.
		UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
		UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
		UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
		UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
		UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));
		KeyFileChooser chooser = new KeyFileChooser();
		File currentDir = chooser.getCurrentDirectory();
	    // The suggested file sits in the chooser's current directory.
	    File defaultFile = new File(currentDir + File.separator + defaultName);
		chooser.setSelectedFile(defaultFile);
		int result = chooser.showSaveDialog(this, this.getString("save_key_file"), "keyfile", this.getString("key_files"));
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			KeyWriter writer = new KeyWriter(keyModel.getKeyRoot());
			// KeyWriter writes the key root; a false result is the only failure signal and shows
			// the write error.
			if (!writer.write(file)){
			    MessageDialog dlg = new MessageDialog(this.getString("key_write_error_message"), this.getString("key_write_error"), JOptionPane.ERROR_MESSAGE);
			    dlg.showDialog(this, true);
		    }
		}
	}

	//*** utility to load KeyFile in a separate thread
	public void openKey()
	{
		// Lets the user open a saved key file and adds it as a new tab. The chooser runs on the
		// calling thread, while parsing and building the tab run on a separate thread with the
		// overlay shown.
		UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
		UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
		UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
		UIManager.put("FileChooser.openButtonText", getDialogString("open"));
		UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
		UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
		//check user selected file
		KeyFileChooser chooser = new KeyFileChooser();
		int result = chooser.showOpenDialog(this, this.getString("open_key_file"), "keyfile", this.getString("key_files"));
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		
		// Declared final so the anonymous Runnable can capture them.
		final File selectedFile = chooser.getSelectedFile();
		final KeyReader reader = new KeyReader();
		
		glassPane.setVisible(true);
    	glassPane.setLabel(this.getString("opening_file"));

		// Since this task could take a long time, make sure it's off the event dispatch thread.
		Thread tester = new Thread(new Runnable() {
			public void run() {
				// A parse failure shows the invalid-file message and adds no tab.
				if(!reader.parse(selectedFile)) {
				    MessageDialog dlg = new MessageDialog(getString("invalid_key_file_message"), getString("invalid_key_file"), JOptionPane.ERROR_MESSAGE);
				    dlg.showDialog(KeyViewerFrame.this, true);
				}
				else {
					//append the file path to the first item's name; the tab keeps the plain name
					KeyItem rootItem = reader.getKey();
					// The tab is named after the first child of the parsed root. For the four
					// localized hardware and software type names, the item itself also gets the
					// absolute path appended while the tab keeps the plain name. Example: type
					// name T opened from /keys/a.keyfile shows "T : /keys/a.keyfile" in the tree
					// and "T" on the tab. With no children the tab name stays empty.
					String tabName = "";
					if(rootItem != null && rootItem.getKeyItems() != null && rootItem.getKeyItems().size() > 0){
						KeyItem item = rootItem.getKeyItems().get(0);
						tabName = item.getName();
						if(tabName.compareTo(getString("hasp4_hardware")) == 0 
								|| tabName.compareTo(getString("haspsrm_hardware")) == 0 
								|| tabName.compareTo(getString("haspsrm_software")) == 0 
								|| tabName.compareTo(getString("haspsrm_network")) == 0
								){
							item.setName(tabName + " : " + selectedFile.getAbsolutePath());
						}
					}
					//create user file model
					KeyModel keyModel = new KeyModel();
					KeyTree keyTree = new KeyTree();
					keyModel.setKey(reader.getKey());
					keyModel.setDisplayName(tabName);
					keyTree.refreshTree(keyModel);
					//insert as user file
					int emptyIndex = 0;
					for(; keyModelArray[emptyIndex] != null; emptyIndex++);
					keyModelArray[emptyIndex] = keyModel;
					keyTreeArray[emptyIndex] = keyTree;
					updateTabs();
					// Tabs follow slot order, so the last tab is the one just added.
					tabbedPane.setSelectedIndex(tabbedPane.getComponentCount() - 1);
				}
		    	// Reached on both the failure and success paths, so the overlay is always removed.
		    	glassPane.setVisible(false);
			}
		});
		tester.start();
	}
	
	public void emailKey() {
		//check current selected key
		if(tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null){
		    MessageDialog dlg = new MessageDialog(this.getString("no_key_data_message"), this.getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}

		KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];
		
		// Same naming rule as saveKey, but the extension is added later so the numbered suffix can
		// go before it.
		String defaultName = "KeyFile";
		if(keyModel.isValid()){
			String serialNum = KeyViewerUtil.getSerialNumber(keyModel.getKeyRoot());
			if(serialNum != null && serialNum.length() != 0) defaultName = serialNum;
			defaultName = defaultName.replace("-", "");
		} else {
		    MessageDialog dlg = new MessageDialog(this.getString("no_key_data_message"), this.getString("no_key_data"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}

		//find a free file name in the working directory
		String currentDir = System.getProperty("user.dir");
		File file= new File(currentDir + File.separator + defaultName + ".keyfile");
		int i = 0;
		// Appends _1, _2 and so on until a name is free, so an existing file is never overwritten.
		// Example: with 123456.keyfile and 123456_1.keyfile present, 123456_2.keyfile is used.
		while (file.exists()){
			i++;
			file = new File(currentDir + File.separator + defaultName + "_" + i + ".keyfile");
		}
		
		KeyWriter writer = new KeyWriter(keyModel.getKeyRoot());
		if (!writer.write(file)){
		    MessageDialog dlg = new MessageDialog(this.getString("key_write_error_message"), this.getString("key_write_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
	    }else if (file.exists()){
			// The wait cursor covers the blocking send call and is reset after either result.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if(MapiMail.sendMail(this.getString("email_subject"), this.getString("email_message"), file.getPath())){
				MessageDialog dlg = new MessageDialog(this.getString("email_send_success"), "", JOptionPane.INFORMATION_MESSAGE);
				dlg.setVisible(true);
			}else{
				MessageDialog dlg = new MessageDialog(this.getString("email_send_error"), this.getString("email_error"), JOptionPane.ERROR_MESSAGE);
				dlg.setVisible(true);
			}
			this.setCursor(Cursor.getDefaultCursor());
		}
		// Also runs after a failed write, when the file may not exist.
		file.delete();
	
	}
	
	//return string using the calling class resource bundle
	final String getString(String key)
	{
		// Looks the key up under this.getClass(), so a subclass would read its own bundle.
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	
	public void generateC2VFileSwingWorker()
	{
    	// Worker wrapper for generateC2VFile, with the same overlay and activate-button handling
    	// as updateLicenseSwingWorker.
    	glassPane.setVisible(true);
    	glassPane.setLabel(this.getString("generating_c2v"));
    	
    	SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {
    	    @Override
    		public Boolean doInBackground()  {
    	    	generateC2VFile();
    			return true;
    	    }

    	    @Override
    	    protected void done() {
    	    	glassPane.setVisible(false);
    	    	MenuManager.getInstance(null).updateActivateButton();
    	    }
    	};
    	worker.execute();
	}

	public void generateC2VFile(){
		//check current selected Key
		if(tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null){
		    MessageDialog dlg = new MessageDialog(this.getString("cannot_generate_c2v_no_key"), this.getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}
		KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];
		if(!keyModel.isValid()){
		    MessageDialog dlg = new MessageDialog(this.getString("cannot_generate_c2v_invalid"), this.getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}
		if(keyModel.getKeyType().equals(LicenseProvider.LICENSEPROVIDER_HASP4)){
		    MessageDialog dlg = new MessageDialog(this.getString("cannot_generate_c2v_hasp4"), this.getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}
		if(!keyModel.isAbleToBlink()){
			// The serial is shown in brackets only when known, for example "(123456)"; otherwise
			// the format gets an empty string.
			String extraInfo = "";
			if(!keyModel.getSerialIdInDec().isEmpty())
				extraInfo = "(" + keyModel.getSerialIdInDec() + ")";
			String msg = String.format(this.getString("cannot_generate_c2v"), keyModel.getKeyTypeInStr(), extraInfo);
		    MessageDialog dlg = new MessageDialog(msg, this.getString("generate_c2v_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}

		KeyFileChooser chooser = new KeyFileChooser();
		File currentDir = chooser.getCurrentDirectory();
	    File defaultFile = new File(currentDir + File.separator + keyModel.getSerialIdInDec() + ".c2v");
		chooser.setSelectedFile(defaultFile);
		int result = chooser.showSaveDialog(this, this.getString("save_key_file"), "c2v", this.getString("encrypted_key_file"));
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			//check file
			if(!file.getAbsolutePath().toLowerCase().endsWith(".c2v")){
				String name = file.getAbsolutePath() + ".c2v";
				file = new File(name);
			}
			LicenseError error = keyModel.generateC2VFile(file);
			// Only the explicit success value counts; a null error is reported as "unknown".
			if(error != null && error.equals(LicenseError.LICENSE_ERR_SUCCESS)){
				//success
				String msg = String.format(this.getString("encrypted_key_file_generation_success"), keyModel.getKeyTypeInStr(), keyModel.getSerialIdInDec(), file.getAbsolutePath());
			    MessageDialog dlg = new MessageDialog(msg, "", JOptionPane.PLAIN_MESSAGE);
			    dlg.showDialog(this, true);
			}else{
				String msg;
				if(error == null)
					msg = String.format(this.getString("encrypted_key_file_generation_failed"), keyModel.getKeyTypeInStr(), keyModel.getSerialIdInDec(), "unknown");
				else
					msg = String.format(this.getString("encrypted_key_file_generation_failed"), keyModel.getKeyTypeInStr(), keyModel.getSerialIdInDec(), error.toString());
			    MessageDialog dlg = new MessageDialog(msg, "", JOptionPane.ERROR_MESSAGE);
			    dlg.showDialog(this, true);
			}
		}
	}
	
	public void blinkCurrentKey(){
		//check current selected Key
		if(tabbedPane.getSelectedIndex() >= maxKeyNum || keyModelArray[tabbedPane.getSelectedIndex()] == null){
		    MessageDialog dlg = new MessageDialog(this.getString("cannot_blink_key"), this.getString("blink_key_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}
		KeyModel keyModel = keyModelArray[tabbedPane.getSelectedIndex()];
		if(!keyModel.isAbleToBlink() || keyModel.getSerialIdInDec().isEmpty()){
		    MessageDialog dlg = new MessageDialog(this.getString("cannot_blink_key"), this.getString("blink_key_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		    return;
		}
		
		try {
			// On success the button follows the new state, as in the tab listener: false while the
			// key blinks, true otherwise.
			if(keyModel.doBlink(false)){
				//if success it will always have the opposite previous state
				menuManager.setBlinkButtonState(!keyModel.isOnBlinking());
			}
		} catch (Exception e) {
			String msg;
			// The message key is chosen from isOnBlinking at the time of the exception and is
			// followed by the decimal serial.
			if(keyModel.isOnBlinking()) msg = this.getString("fail_blink_key") + " " +keyModel.getSerialIdInDec();
			else msg = this.getString("fail_stop_blink_key") + " " +keyModel.getSerialIdInDec();
		    MessageDialog dlg = new MessageDialog(msg, this.getString("blink_key_error"), JOptionPane.ERROR_MESSAGE);
		    dlg.showDialog(this, true);
		}
	}

	public void stopBlinkingAllKeys(){
		// Calls doBlink(true) on each loaded key that can blink and has a serial. Exceptions are
		// caught per key so the loop still reaches the rest. Afterwards the button is reset to
		// true, its not-blinking state.
		for(int i=0; i<maxKeyNum && keyModelArray[i] != null; i++){
			if(keyModelArray[i].isAbleToBlink() && !keyModelArray[i].getSerialIdInDec().isEmpty()){
				try {
					keyModelArray[i].doBlink(true);
				} catch (Exception e) {
				}
			}
		}
		menuManager.setBlinkButtonState(true);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		// The first display of the window triggers the initial key load.
		refreshTree();
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
    	// Blinking is stopped while the window is closing, before disposal fires windowClosed and
    	// FrameCloser shuts the app down.
    	stopBlinkingAllKeys();
	}
	
	@Override
	public void windowClosed(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowActivated(WindowEvent e) {
		// Redraws the window whenever it becomes active.
		repaint();
	}
	@Override
	public void windowDeactivated(WindowEvent e) {}

}
