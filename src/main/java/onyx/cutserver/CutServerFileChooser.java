package onyx.cutserver;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

/**
 * File chooser used to select an SVG.  The main purpose of this class is to 
 * allow the user to select an ICutter along with the SVG.
 *
 */
@LanguageResourceKey("cutserver")
public class CutServerFileChooser extends JFileChooser {
	private static final long serialVersionUID = -672884517527912820L;
	private Component parent;
	/**
	 * Shared by every chooser and read once when the class loads; each approved open dialog
	 * updates it and the saved "job_browse_dir" property.
	 */
	private static String lastPath = OnyxApp.getProperty("job_browse_dir");
	
	/**
	 * Only this constructor opens in the last browsed directory; the others take their start
	 * location from the caller and leave parent null unless it is given.
	 */
	public CutServerFileChooser() {
		super(lastPath);
	}

	public CutServerFileChooser(Component parent, String s) {
		super(s);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, File f) {
		super(f);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, FileSystemView f) {
		super(f);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, File f, FileSystemView f1) {
		super(f, f1);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, String s, FileSystemView f1) {
		super(s, f1);
		this.parent = parent;
	}

	/**
	 * Show the dialog.
	 * @return true if the user selected a file to open; false otherwise.
	 */
    public boolean showOpenDialog() {
    	// Runs on every call, so each call replaces the filter and builds a new options panel,
    	// which reloads the cutter list.
    	setupOpenDialog();
    	
    	int result;
    	if ((result = super.showOpenDialog(parent)) == JFileChooser.APPROVE_OPTION) {
    		// With multi-selection on, only the primary selected file decides the remembered
    		// directory.
    		lastPath = getSelectedFile().getParent();
	    	OnyxApp.setProperty("job_browse_dir",lastPath);
    	}
    	
        if( result == JFileChooser.APPROVE_OPTION ) {
        	return true;
        }
        return false;
    }

    private CutServerFileChooser$OptionsPanel optionsPanel;
    
    /**
     * Do any app-specific initialization
     */
    private void setupOpenDialog() {
        setFileFilter( new CutServerFileChooser$SvgXmlFilter(this) );
        setAcceptAllFileFilterUsed( false );

        this.optionsPanel = new CutServerFileChooser$OptionsPanel(this, this);
        setAccessory( optionsPanel );

        setMultiSelectionEnabled( true );
	}

    
    /**
     * Callback used when the users hits the button other than cancel
     */
    public void approveSelection() {
    	// Reads the combo before the dialog closes, so getSelectedCutter and getSelectedCutterType
    	// hold the chosen entry once showOpenDialog returns true. Needs setupOpenDialog to have
    	// built optionsPanel first.
    	CutServerFileChooser$CutterListEntry lle = (CutServerFileChooser$CutterListEntry) optionsPanel.cutterCombo.getSelectedItem();
    	cutter = lle != null ? lle.cutter : null;
    	cutterType = lle != null ? lle.cutterType : null;
    	
    	super.approveSelection();
    }
    

    /**
     * Filled alongside the combo with its own entry objects; the selection is read from the combo,
     * not from this model.
     */
    DefaultListModel<CutServerFileChooser$CutterListEntry> listModel;
    public ICutter cutter;
    public ICutterType cutterType;

    
    /**
     * Call to get the cutter that was selected during the show dialog call
     */
    public ICutter getSelectedCutter() {
    	// Null until a selection has been approved; a later approval overwrites it.
    	return cutter;
    }
    
    /**
     * Call to get the cutterType that was selected during the show dialog call
     */
    public ICutterType getSelectedCutterType() {
    	return cutterType;
    }
    
    public static String getString(String id) {
    	return ResourceProvider.Factory.getInstance().getString(CutServerFileChooser.class, id);
    }

}
