package onyx.mediamanager.screenpattern;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IPrinter;

/*
 * OemDotPatternDlg.java
 *
 * Shows and asks for input of the oem dot pattern.
 *
 */
public class OemDotPatternDlg extends BasicDialog implements DialogListener
{
	private JPanel mainPanel;
	private IPrinter printer;
	private OEMDotPattern oemDotPattern; 
	
	private JComboBox<String> dpList;
	private boolean  okPressed = false;
  
    /**
     * Constructor.
     * @param parent The parent component.
     */
	public OemDotPatternDlg(Component parent)
	{
		super(parent, true);
		dpList = null;
		initialize();
	}

    /**
     * Get the oem dot pattern selected by the user
     * @return the oem dot pattern selected by the user
     */
    public OEMDotPattern getSelectedDotPattern()
    {
    	return oemDotPattern;
    }
	
    // Initialize the dlg.
    ////////////////////////////////////////////////////////////////////////////
    private void initialize()
    {
    	// Get the active printer
    	printer = MediaManagerApp.getActivePrinter();
    	
    	// Create the OEM dot pattern object
    	oemDotPattern = new OEMDotPattern(printer); 
    	
    	setAcceptVisible(true);
    	setCancelVisible(true);
    	setHelpVisible(false);
    	setIconsOnButtons(false);
    	setListener(this);
    	// Accept and cancel dispose the dialog themselves, so the base dialog must not dispose it
    	// on a button action.
    	setDisposeOnAction(false);
    	
		// Create the main panel
    	mainPanel = new JPanel();
    	mainPanel.setLayout( new StackedBorderLayout() );
    	mainPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    	setView(mainPanel);
    	
    	JPanel oemPanel = createOemPanel();
    	mainPanel.add(oemPanel, "CenterNonStretched");

    	// Compute minimum width to fit the title
		String title = ResourceProvider.Factory.getInstance().getString( 
			ScreenPatternDlg.class, "oem_dot_pattern_selection" );
    	setTitle(title);
		// The dialog must already have a native peer here, because getGraphics returns null before
		// that and the next line would then throw.
		Graphics graphics = getDialog().getGraphics();
		FontMetrics fm = graphics.getFontMetrics();
		Rectangle2D titleBounds = fm.getStringBounds(title, graphics);
		
		// The minimum size is the bigger of the below or 200 pixels
		Dimension oemPanelSize = oemPanel.getPreferredSize();
		Dimension dlgSize      = getDialog().getSize();
				
		// The dialog widens to fit the dot pattern list, then the title plus 50 pixels of room for
		// the frame buttons, and never drops below 200 pixels. For example, a 120 pixel title
		// gives at least 170, which the 200 floor then raises.
		dlgSize.width = Math.max(dlgSize.width, oemPanelSize.width);
		dlgSize.width = Math.max(dlgSize.width, (int)titleBounds.getWidth()+50);
		int minDlgWidth = 200;
		dlgSize.width = Math.max(minDlgWidth, dlgSize.width);
		getDialog().setSize(new Dimension(dlgSize.width, dlgSize.height));
    }

	// Creates the panel for the oem dot pattern 
    // ///////////////////////////////////////////////////////////////////////////////////////////	
    private JPanel createOemPanel()
    {
    	JPanel oemPanel = new JPanel();
    	oemPanel.setLayout(new StackedBorderLayout());
    	oemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	
    	Vector dotPatterns = new Vector();
    	IPrinter printer = MediaManagerApp.getActivePrinter();
    	dotPatterns.addAll(oemDotPattern.getDotPatternNames(printer));
    	dpList = new JComboBox<String>(dotPatterns);
    	Dimension d = dpList.getPreferredSize();
    	// Adds 20 pixels to the preferred width so the longest pattern name is not clipped beside
    	// the drop-down arrow.
    	d.width += 20;
    	dpList.setPreferredSize(d);
    	
    	// With no patterns for the printer, OK is disabled and the pattern object is released at
    	// once, so accept never runs on an empty list.
    	if (!oemDotPattern.hasDotPatterns(printer) || dotPatterns.size() == 0)
    	{
    		super.enableAcceptButton(false);
    		oemDotPattern.finalize();
    	}
    	
    	oemPanel.add(dpList);
    	
    	return oemPanel;
    }
    
    /**
     * Get the okPressed flag
     */
	public boolean okPressed()
    {
        return okPressed;
    }
    
    /**
     * Notification of the Ok button pressed.
     */
    public void accept()
    {
    	// An empty list leaves the name and option unset, yet OK still counts as pressed.
    	if (dpList != null && dpList.getItemCount() > 0)
    	{
    		// Set the oem dot pattern selected by the user
    		int index = dpList.getSelectedIndex();
    		// The option is looked up by the list index, so the list order must match the order
    		// used by getOption.
    		oemDotPattern.setOemNameString(dpList.getSelectedItem().toString());
    		String option = oemDotPattern.getOption(MediaManagerApp.getActivePrinter(), index);
    		oemDotPattern.setOemOptionString(option);
    	}
    	
        okPressed = true;
        dispose();
        // Cleanup runs after dispose, whichever button closed the dialog.
        oemDotPattern.clean();
    }
    
    /**
     * Notification of the Cancel button pressed.
     */
    public void cancel()
    {
        okPressed = false;
        dispose();
        oemDotPattern.clean();
    }

    /**
     * Notification of the Help button pressed.
     */
    public void help()
    {
        // Help is hidden in this dialog; if it is ever invoked it acts like cancel.
        cancel();
    }
}
