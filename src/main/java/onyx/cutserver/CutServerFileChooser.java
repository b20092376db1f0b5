/*
 * Shows a Swing open dialog that lists only .svg and .xml files and has a side panel with a combo
 * box of every cutter instance from every cutter type, so a job file and a cutter are picked
 * together. showOpenDialog installs the filter and a fresh OptionsPanel, then runs the dialog.
 * When the user approves, approveSelection copies the combo's entry into the public cutter and
 * cutterType fields before the dialog closes, and getSelectedCutter and getSelectedCutterType read
 * them back afterwards. The last approved folder is kept in a static field and in the
 * job_browse_dir app property, so a later chooser built with the no-argument constructor opens
 * there.
 */
package onyx.cutserver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;
import onyx.framework.controls.comboboxes.GenericComboBox;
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
	 * Read once when the class loads and shared by all instances. Each approved open updates it,
	 * so the no-argument constructor starts in the folder last used in this run, and the saved
	 * property carries that folder to the next run.
	 */
	private static String lastPath = OnyxApp.getProperty("job_browse_dir");
	
	/**
	 * Leaves parent null, so the dialog is shown without an owner component.
	 */
	public CutServerFileChooser() {
		super(lastPath);
	}

	public CutServerFileChooser(Component parent, String currentDirectoryPath) {
		super(currentDirectoryPath);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, File currentDirectory) {
		super(currentDirectory);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, FileSystemView fsv) {
		super(fsv);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
		this.parent = parent;
	}

	public CutServerFileChooser(Component parent, String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);
		this.parent = parent;
	}

	/**
	 * Show the dialog.
	 * @return true if the user selected a file to open; false otherwise.
	 */
    public boolean showOpenDialog() {
    	// Setup runs on every call, so each showing gets a new OptionsPanel whose combo is rebuilt
    	// from the current cutter list.
    	setupOpenDialog();
    	
    	int result;
    	if ((result = super.showOpenDialog(parent)) == JFileChooser.APPROVE_OPTION) {
    		// Keeps the folder of the selected file: choosing /jobs/a.svg stores /jobs, both in
    		// memory and as a property.
    		lastPath = getSelectedFile().getParent();
	    	OnyxApp.setProperty("job_browse_dir",lastPath);
    	}
    	
        if( result == JFileChooser.APPROVE_OPTION ) {
        	return true;
        }
        return false;
    }

    private OptionsPanel optionsPanel;
    
    /**
     * Do any app-specific initialization
     */
    private void setupOpenDialog() {
        // With the accept-all filter removed, SvgXmlFilter is the only filter, so the user cannot
        // switch to a view of other files.
        setFileFilter( new SvgXmlFilter(this) );
        setAcceptAllFileFilterUsed( false );

        this.optionsPanel = new OptionsPanel(this, this);
        setAccessory( optionsPanel );

        setMultiSelectionEnabled( true );
	}

    
    /**
     * Callback used when the users hits the button other than cancel
     */
    public void approveSelection() {
    	// Copies the selection before super.approveSelection closes the dialog, which is what lets
    	// getSelectedCutter return a value once showOpenDialog returns true. An empty combo sets
    	// both fields to null.
    	CutterListEntry lle = optionsPanel.cutterCombo.getSelectedItem();
    	cutter = lle != null ? lle.cutter : null;
    	cutterType = lle != null ? lle.cutterType : null;
    	
    	super.approveSelection();
    }
    

    /**
     * OptionsPanel replaces and fills this each time a panel is built, with its own entries for
     * the same cutters the combo shows.
     */
    DefaultListModel<CutterListEntry> listModel;
    /**
     * Only approveSelection writes these, so a cancelled dialog leaves them holding their previous
     * values.
     */
    public ICutter cutter;
    public ICutterType cutterType;

    
    /**
     * Call to get the cutter that was selected during the show dialog call
     */
    public ICutter getSelectedCutter() {
    	return cutter;
    }
    
    /**
     * Call to get the cutterType that was selected during the show dialog call
     */
    public ICutterType getSelectedCutterType() {
    	return cutterType;
    }
    
    /**
     * Looks up a localized string keyed by this class; OptionsPanel uses it for its border title.
     */
    public static String getString(String id) {
    	return ResourceProvider.Factory.getInstance().getString(CutServerFileChooser.class, id);
    }

	/**
	 * Pairs a cutter with the type it was listed under. toString returns the cutter's description,
	 * which is the text the combo displays.
	 */
	static class CutterListEntry {
		public ICutter cutter;
		public ICutterType cutterType;

		public CutterListEntry(ICutter cutter, ICutterType cutterType) {
			this.cutter = cutter;
			this.cutterType = cutterType;
		}
	
		public String toString() {
			return cutter.getDescription();
		}
	}

	static class OptionsPanel extends JPanel implements 
		ComponentListener, PropertyChangeListener {
		private static final long serialVersionUID = -92797314927892951L;
		GenericComboBox<CutterListEntry> cutterCombo;
		final CutServerFileChooser chooser;

		public OptionsPanel(CutServerFileChooser chooser, JFileChooser fc) {
			this.chooser = chooser;
			this.setLayout(new FlowLayout());
			TitledBorder border = BorderFactory.createTitledBorder(CutServerFileChooser.getString("select_cutter"));
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0), border));
			chooser.addComponentListener(this);
			fc.addPropertyChangeListener(this);

			chooser.listModel = new DefaultListModel<CutterListEntry>();
			chooser.listModel.clear();

			cutterCombo = new GenericComboBox<CutterListEntry>();
			cutterCombo.setFocusable(false);
			cutterCombo.setEnabled(true);
			CutProvider cutProvider = CutProvider.getInstance();
			// The provider's collection is copied into a raw list so it can be sorted by natural
			// ordering. Every type must therefore be mutually Comparable, or Collections.sort
			// throws ClassCastException.
			ArrayList cutterTypes = new ArrayList(cutProvider.getAllCutterTypes());
			Collections.sort(cutterTypes);
			for (Iterator<?> iter = cutterTypes.iterator(); iter.hasNext(); ) {
				ICutterType cutterType = (ICutterType) iter.next();
				for (Iterator<?> iterCutter = cutterType.getCutterInstances().iterator(); iterCutter.hasNext(); ) {
					ICutter cutter = (ICutter) iterCutter.next();
					// The list model and the combo each get a separate entry object for the same
					// cutter and type.
					chooser.listModel.addElement(new CutterListEntry(cutter, cutterType));
					cutterCombo.addItem(new CutterListEntry(cutter, cutterType));
				}
			}
		
			// Selects the first entry only when one exists. The frame exits at startup when there are no cutter
			// types, but a type with no instances still leaves the combo empty.
			if (cutterCombo.getItemCount() > 0) {
				cutterCombo.setSelectedIndex(0);
			}
		
			add(cutterCombo);
		}

		public void propertyChange(PropertyChangeEvent e) {
		}
	
		public Dimension getPreferredSize() {
		    // Width is the combo's width plus 14 pixels, with a floor of 150, and height is fixed
		    // at 150. A 100-wide combo gives 114, which is raised to 150; a 200-wide combo gives
		    // 214.
		    Dimension p = new Dimension(cutterCombo.getPreferredSize().width, 150);
		    p.width += 14;
	        if (p.width < 150) {
	            p.width = 150; 
	        }

		    return p;
	    }

	    public void componentHidden(ComponentEvent e) {
		}
		public void componentMoved(ComponentEvent e) {
		}
		public void componentResized(ComponentEvent e) {
		}
		public void componentShown(ComponentEvent e) {
		}
	}

	static class SvgXmlFilter extends FileFilter {
		final CutServerFileChooser chooser;

		SvgXmlFilter(CutServerFileChooser chooser) {
			this.chooser = chooser;
		}

		public boolean accept(File f) {
	    	// Directories always pass, so the user can still navigate into folders.
	    	if (f.isDirectory()) {
	    		return true;
	    	}
    	
	    	// Allow xml and svg files
	    	if (f.getAbsolutePath().endsWith(".xml")) {
				return true;
			}
	    	if (f.getAbsolutePath().endsWith(".svg")) {
				return true;
			}
	    	return false;
	    }
    
	    public String getDescription() {
	        return "SVG (*.svg), XML (*xml)";
	    }
	}
}
