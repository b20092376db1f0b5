/*
 * Shows a modal list of ICC option sets for one CMM type and lets the user create, edit and delete
 * them, each stored as a .xml file. loadOptions either shows a list it is given or, when given
 * null, scans folders for .xml files and builds ONYX or LOGO option objects. Every successful
 * create, edit or delete ends with loadOptions(null), so the list is rebuilt from disk. The
 * selection drives setButtons, and the buttons and double-clicks route through actionPerformed and
 * editOptions to the OnyxICCOptionsDlg or LogoICCOptionsDlg editors.
 */
package onyx.mediamanager.controls;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.utils.ICCOptions;
import onyx.mediamanager.utils.LogoICCOptions;
import onyx.mediamanager.utils.OnyxICCOptions;
import onyx.printer.CMMType;
import onyx.printer.IPrinter;

import org.apache.commons.vfs.FileObject;

@LanguageResourceKey("mediamanager/controls")
public class ICCOptionsManager extends BasicDialog implements
		ActionListener, MouseListener, ListSelectionListener 
{
    private JButton newButton = null;
    private JButton editButton = null;
    private JButton deleteButton = null;
    private JList<ICCOptions> optionsList = null;
    private CMMType cmmType = null;
	private Profile profile = null;
    
	/**
	 * A null options list makes the dialog scan the folders itself. cmmType must not be null,
	 * because its label and every branch in loadOptions read it; profile supplies the swatch
	 * settings for ONYX options.
	 */
	public ICCOptionsManager(JComponent owner, CMMType cmmType, Profile profile, Vector<ICCOptions> options)
	{
		super(owner, true);
		this.cmmType = cmmType;
		this.profile = profile;
		
        setTitle(getString("icc_options_manager"));
        setIconsOnButtons(false);
        setAcceptVisible(true);
        setCancelVisible(false);
        setDefaultButton(0);
        setDisposeOnAction(true);
        setResizable(true);
        
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        StackedBorderLayout stackedBorderLayout = new StackedBorderLayout(5,5);
        panel.setLayout(stackedBorderLayout);    
        
        setView(panel);
        
        JScrollPane sp = null;
        {
            optionsList = new JList<ICCOptions>();
            optionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            optionsList.addListSelectionListener(this);
            optionsList.addMouseListener(this);        	
        	sp = new JScrollPane(optionsList);
        	sp.setPreferredSize(new Dimension(250,150));
        }
        
        JPanel buttonPanel = null;
        {
        	newButton = new JButton(getString("new_elipses"));
        	newButton.addActionListener(this);
        	editButton = new JButton(getString("edit_elipses"));
        	editButton.addActionListener(this);
        	deleteButton = new JButton(getString("delete"));
        	deleteButton.addActionListener(this);

        	buttonPanel = new JPanel();
        	buttonPanel.setLayout(new StackedBorderLayout());
        	buttonPanel.add(newButton, "North");
        	buttonPanel.add(Box.createVerticalStrut(5), "North");
        	buttonPanel.add(editButton, "North");
        	buttonPanel.add(Box.createVerticalStrut(15), "North");
        	buttonPanel.add(deleteButton, "North");
        }
        
        panel.add(new JLabel(cmmType.toString()), "North");
        panel.add(sp);
        panel.add(buttonPanel, "EastTop");
        loadOptions(options);
        setButtons();
	}

	/**
	 * For ONYX, the active printer's repository location for "iccoptions" is scanned first, when
	 * there is a printer and it returns a file. The absolute ICCOptions.path folder is scanned
	 * after it, and folders that do not exist are skipped. The wait cursor is shown during the
	 * scan and the previous cursor is put back afterwards.
	 */
	public void loadOptions(Vector<ICCOptions> options)
	{
		if(options == null)
		{
			options = new Vector<ICCOptions>();		
			
			Cursor wait = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			ArrayList<File> paths = new ArrayList<File>();
			
			if(cmmType.equals(CMMType.ONYX)) {
				IPrinter printer = MediaManagerApp.getActivePrinter();
				if( printer != null) {
					FileObject file = printer.getRepository().getDefaultFile(null, "iccoptions");
					if(file != null)  {
						paths.add(new File(file.getName().getPath()));
					}
				}
			} 
			paths.add(new File(ICCOptions.path).getAbsoluteFile());
			
			
			for(File pt : paths) {
				if(pt.exists())
				{						
					int colors = 0;
					boolean multiColor = false;
					int spotColors = 0;
					int selectedColors = 0;
					int selectedSpotColors = 0;
					OnyxICCOptions owwner = null;
					try {
						// The swatch counts are read from the current profile once per folder.
						// They are then copied onto every ONYX option loaded from that folder, so
						// the values saved in each file are replaced. If reading fails, the trace
						// is printed and the counts stay 0 and false.
						if(cmmType.equals(CMMType.ONYX)) {
							owwner = OnyxICCOptions.createFromXML( profile.getSwatchOptions());
							colors = owwner.colors;
							selectedColors = owwner.selectedColors;
							multiColor = owwner.multiColor;
							spotColors = owwner.spotColors;
							selectedSpotColors = owwner.selectedSpotColors;
						}
					} catch (ColorProcessException e1) {
						e1.printStackTrace();
					}
					
					// listFiles returns null for a path that is not a readable directory, which
					// this check skips.
					File files[] = pt.listFiles();
					if(files != null)
					{
						for(int i=0; i<files.length; i++)
						{
							// Only names ending in ".xml" with that exact case are read. Files
							// whose createFromFile returns null are left out, and CMM types other
							// than ONYX and LOGO add nothing.
							if(files[i].getName().endsWith(".xml"))
							{					
								if(cmmType.equals(CMMType.ONYX)) {
									
									OnyxICCOptions onyxOptions = null;
									if((onyxOptions = OnyxICCOptions.createFromFile(files[i])) != null)
									{
										onyxOptions.colors = colors;
										onyxOptions.selectedColors = selectedColors;
										onyxOptions.spotColors = spotColors;
										onyxOptions.selectedSpotColors = selectedSpotColors;
										onyxOptions.multiColor = multiColor;
										
										options.add(onyxOptions);
									}
								} else if(cmmType.equals(CMMType.LOGO))	{
									LogoICCOptions logoOptions = null;
									if((logoOptions = LogoICCOptions.createFromFile(files[i])) != null) 									{
										options.add(logoOptions);
									}
								}
							}
						}
					}
				}
			}
	        optionsList.setListData(options);

			setCursor(wait);
		}
		else
		{
			optionsList.setListData(options);
		}
	}
	
	/**
	 * On OK, the edited options are saved as ICCOptions.path + name + ".xml", so that path is used
	 * as a directory prefix. If the original is not read-only and its name changed, its old file
	 * in ICCOptions.path is deleted, which turns the save into a rename. A name that differs only
	 * in letter case counts as unchanged; on a case-insensitive file system, deleting then would
	 * remove the file just written. A read-only original is never deleted, so editing it saves a
	 * copy.
	 */
	private void editOptions(ICCOptions optn)
	{
		if(optn instanceof OnyxICCOptions) {
			OnyxICCOptionsDlg dlg = new OnyxICCOptionsDlg(getDialog(), profile, (OnyxICCOptions)optn, true, true);
			dlg.setVisible(true);
			if(dlg.okPressed())	{
				OnyxICCOptions newOptions = dlg.getOptions();
				newOptions.save(new File(ICCOptions.path + newOptions.name + ".xml"));
				File file = null;
				if(!optn.readOnly && optn.name.compareToIgnoreCase(newOptions.name) != 0)
				{
					if((file = new File(ICCOptions.path + optn.name + ".xml")).exists())
					{
						file.delete();
					}	
				}

				loadOptions(null);
			}
		} else if(optn instanceof LogoICCOptions) {
			LogoICCOptionsDlg dlg = new LogoICCOptionsDlg(getDialog(), profile, (LogoICCOptions)optn, true );
			dlg.setVisible(true);
			if(dlg.okPressed())	{
				LogoICCOptions newOptions = dlg.getOptions();
				newOptions.save(new File(ICCOptions.path + newOptions.name + ".xml"));
				File file = null;
				
				if( !optn.readOnly && optn.name.compareToIgnoreCase(newOptions.name) != 0 ) {
					if((file = new File(ICCOptions.path + optn.name + ".xml")).exists())
					{
						file.delete();
					}	
				}

				loadOptions(null);
			}
		}
	}
	/**
	 * Edit needs any selection; Delete also needs the selected options not to be read-only.
	 */
	private void setButtons()
	{
		boolean blEdit = false;
		boolean blDelete = false;
		ICCOptions optn = optionsList.getSelectedValue();
		if(optn != null)
		{
			blEdit = true;
			blDelete = !optn.readOnly;
		}
		
		editButton.setEnabled(blEdit);
		deleteButton.setEnabled(blDelete);
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// A new ONYX set starts with the profile's current swatch counts; if reading them fails,
		// the defaults stay. Cancelling the editor saves nothing.
		if(ev.getSource().equals(newButton)){
			if(cmmType == CMMType.ONYX) {
				OnyxICCOptions donor = new OnyxICCOptions();
				try {
					OnyxICCOptions owner = OnyxICCOptions.createFromXML(profile.getSwatchOptions());
					donor.colors = owner.colors;
					donor.selectedColors = owner.selectedColors;
					donor.multiColor = owner.multiColor;
					donor.spotColors = owner.spotColors;
					donor.selectedSpotColors = owner.selectedSpotColors;
				} catch (ColorProcessException e) {
					e.printStackTrace();
				}
				
				OnyxICCOptionsDlg dlg = new OnyxICCOptionsDlg(getDialog(), profile, donor, true, true);
				dlg.setVisible(true);
				if(dlg.okPressed())	{
					OnyxICCOptions optn = dlg.getOptions();
					File file = new File(ICCOptions.path + optn.name + ".xml");
					optn.save(new File(file.getAbsolutePath()));
					loadOptions(null);
				}
			} else if(cmmType == CMMType.LOGO) {
				LogoICCOptionsDlg dlg = new LogoICCOptionsDlg(getDialog(), profile, new LogoICCOptions(), true);
				dlg.setVisible(true);
				if(dlg.okPressed())	{
					LogoICCOptions optn = dlg.getOptions();
					File file = new File(ICCOptions.path + optn.name + ".xml");
					optn.save(new File(file.getAbsolutePath()));
					loadOptions(null);
				}
			}
		}
		else if(ev.getSource().equals(editButton)) {
			ICCOptions optn = optionsList.getSelectedValue();
			if(optn != null)
			{
				editOptions(optn);
			}
		}
		else if(ev.getSource().equals(deleteButton))
		{
			// Delete is enabled only while something is selected, and this lookup depends on that.
			// Only the file in ICCOptions.path is removed; the list is reloaded even when no such
			// file exists.
			String name = optionsList.getSelectedValue().name;
			File file = new File(ICCOptions.path + name + ".xml");
			if((file = new File(file.getAbsolutePath())).exists())
			{
				file.delete();
			}	
			loadOptions(null);
		}
		else
			super.actionPerformed(ev);
	}
	@Override
	public void valueChanged(ListSelectionEvent ev) {
		setButtons();
	}
	@Override
	public void mouseClicked(MouseEvent ev) {
		// A double-click opens the editor for the selected entry, the same as Edit.
		if(ev.getClickCount() == 2)
		{
			ICCOptions optn = optionsList.getSelectedValue();
			if(optn != null)
				editOptions(optn);
		}
		
	}
	@Override
	public void mouseEntered(MouseEvent ev) {}
	@Override
	public void mouseExited(MouseEvent ev) {}
	@Override
	public void mousePressed(MouseEvent ev) {}
	@Override
	public void mouseReleased(MouseEvent ev) {}

    /**
     * Static, so the constructor can fetch localized text keyed to this class.
     */
    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(ICCOptionsManager.class,
																key);
    }	
}
