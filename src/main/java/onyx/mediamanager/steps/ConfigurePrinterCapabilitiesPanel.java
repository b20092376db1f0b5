/*
 * Builds the editor for the active printer's capabilities as five tabs: page sizes, resolutions,
 * dot patterns, ink configurations and processing options. Each tab holds a CheckBoxTable whose
 * model reads from and writes to the shared printer object. PrinterCapabilitiesPanel creates the
 * tables and buttons and assigns them to this panel's package-private fields, so those fields hold
 * nothing useful until that panel is built. Button clicks arrive in actionPerformed, which opens a
 * dialog or changes the printer, then calls updateTable to rebuild every tab, restore the selected
 * one and save. The globalUpdate flag lets a table model hold back per-row saves during a
 * select-all or select-none.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.menupanel.MenuPanel;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddResolutionDialog;
import onyx.mediamanager.flexinkconfig.FlexInkConfigWizard;
import onyx.mediamanager.screenpattern.OemDotPatternDlg;
import onyx.mediamanager.screenpattern.ScreenPatternDlg;
import onyx.printer.DotPattern;
import onyx.printer.IDotPattern;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.printer.PrinterCapabilities;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;

public class ConfigurePrinterCapabilitiesPanel extends JPanel implements ActionListener {

	/**
	 * Constant order matches the order in which PrinterCapabilitiesPanel.createPanels adds its
	 * panels, because tabs are selected by ordinal(); for example, RESOLUTIONS has ordinal 1 and
	 * picks the second panel.
	 */
	public enum TAB {
		SIZES,
		RESOLUTIONS,
		DOTPATTERNS,
		INKCONFIGS,
		OPTIONS
	}

	private static final long serialVersionUID = -7784674804625251730L;
	/**
	 * Current menu panel. It is replaced by a new instance on every updateTable call, so any
	 * reference to it or to the tables inside it is stale after a refresh.
	 */
	private MenuPanel table;

	/**
	 * PrinterCapabilitiesPanel.createPanels sets this to the active printer each time the menu is
	 * built, and every table model reads it while it is constructed.
	 */
	IPrinter printer;

	JPanel resolutionButtonPanel;

	/**
	 * These buttons are assigned by PrinterCapabilitiesPanel as it builds each tab and are
	 * compared by identity in actionPerformed.
	 */
	JButton addResolutionButton;
	JButton editResolutionButton;
	JButton deleteResolutionButton;
	JButton addDotPatternButton;
	JButton editDotPatternButton;
	JButton deleteDotPatternButton;
	JButton newInkConfigButton;
	JButton editInkConfigButton;
	JButton deleteInkConfigButton;
	
	JButton oemButton;
	
	/**
	 * Assigned while PrinterCapabilitiesPanel builds its tabs; each refresh replaces them with new
	 * tables and models.
	 */
	CheckBoxTable sizesTable;
	CheckBoxTable resolutionsTable;
	CheckBoxTable patternsTable;
	CheckBoxTable inksTable;
	CheckBoxTable optionsTable;

	/**
	 * A table model sets this to true while a global selection runs, so each saveChanges call
	 * returns without saving; the model clears it and then saves once.
	 */
	boolean globalUpdate = false;
	/**
	 * Filled by updateAdminSettings and read by PageSizeTableModel to choose centimetres or inches
	 * and the number of decimals.
	 */
	boolean metric;
	int precision;
	/**
	 * True when the printer allows user resolutions. It decides whether the resolution add button
	 * is enabled and whether the resolution button column is shown at all.
	 */
	boolean variableResolutions;

	/**
	 * Reads the printer and its resolution ability before creating the menu panel, because the
	 * table models built during that step read both fields. A null tab opens the page sizes tab.
	 */
	public ConfigurePrinterCapabilitiesPanel(TAB tab) {
		printer = MediaManagerApp.getActivePrinter();
		variableResolutions = printer.hasAbility(PrinterCapabilities.SP_ALLOW_USER_RESOLUTIONS);
		setOpaque(false);
		setLayout(new StackedBorderLayout());
		table = new PrinterCapabilitiesPanel(this);
		table.setMaximumSize(table.getPreferredSize());
		updateButtons();
		add(table);
		setMaximumSize(getPreferredSize());
		updateAdminSettings();

		if (tab != null) {
			table.setSelectedMenu(tab.ordinal());
		} else {
			table.setSelectedMenu(TAB.SIZES.ordinal());
		}

	}

    /**
     * Buttons start disabled and send their clicks to actionPerformed; callers enable the ones
     * that must be active at once.
     */
    final JButton createButton(String key)
    {
        JButton button = new JButton(getString(key));
        button.setOpaque(false);
        button.setEnabled(false);
        button.addActionListener(this);

        return(button);
    }

    /**
     * Dispatches on the event source by identity. Every branch that changes the printer ends in
     * updateTable, which rebuilds the tables and saves the printer.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Add Resolution Button
        if (event.getSource() == addResolutionButton)
        {
            // The table is refreshed whatever the dialog's outcome, whereas adding a dot pattern
            // refreshes only when OK is pressed.
            AddResolutionDialog dlg = new AddResolutionDialog(table, printer);
            dlg.setVisible(true);
            updateTable();
        }

        else if (event.getSource() == addDotPatternButton)
        {
            ScreenPatternDlg dlg = new ScreenPatternDlg(table);
            dlg.setVisible(true);
            if (dlg.okPressed())
            {
                updateTable();
            }
        }

        // Edit Resolution Button
        else if (event.getSource() == editResolutionButton)
        {
            ResolutionsTableModel resModel = (ResolutionsTableModel)resolutionsTable.getModel();

            int row = resolutionsTable.getSelectedRow();
            if (row >= 0)
            {
                ResData curResData = resModel.getResolutionAt(row);
                // Only custom resolutions open the editor; when a built-in resolution is selected,
                // the click does nothing.
                if (curResData.isCustom())
                {
                    AddResolutionDialog dlg = new AddResolutionDialog(table, printer, curResData);
                    dlg.setVisible(true);

                    updateTable();
                }
            }
        }

        // Edit Dot Pattern Button
        else if (event.getSource() == editDotPatternButton)
        {
            // Column 1 of the patterns model holds the IDotPattern object itself, which may be a
            // DotPattern or a ScreenSetup.
            IDotPattern value = (IDotPattern)((DotPatternsTableModel)patternsTable.getModel()).getValueAt(patternsTable.getSelectedRow(), 1);
            
            if (value instanceof DotPattern)
            {
                DotPattern currentPattern = (DotPattern)value;
                // The dialog works on a clone, so cancelling leaves the printer's pattern
                // untouched. On OK the original is removed and the edited clone is added in its
                // place.
                DotPattern editPattern = (DotPattern)currentPattern.clone();
    
                ScreenPatternDlg dlg = new ScreenPatternDlg(table, editPattern);
                dlg.setVisible(true);
                
                if (dlg.okPressed())
                {
                    printer.removeDotPattern(currentPattern);
                    printer.addDotPattern(editPattern);
                    
                    updateTable();
                }
            }
            else if (value instanceof ScreenSetup)
            {
                ScreenSetup currentSetup = (ScreenSetup)value;
                ScreenSetup editSetup = (ScreenSetup)currentSetup.clone();

                // The screen setup dialog receives both the original setup and the clone, and only
                // the clone is added back on OK.
                ScreenPatternDlg dlg = new ScreenPatternDlg(table, currentSetup, editSetup);
                dlg.setVisible(true);

                if (dlg.okPressed())
                {
                    printer.removeScreenSetup(currentSetup);
                    printer.addScreenSetup(editSetup);
                    
                    updateTable();
                }
            }
        }

        // Delete Resolution Button
        else if (event.getSource() == deleteResolutionButton)
        {
            int answer = JOptionPane.showConfirmDialog(this, getString("delete_resolution_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
            if (answer == JOptionPane.OK_OPTION)
            {
                ResolutionsTableModel resModel = (ResolutionsTableModel)resolutionsTable.getModel();

                int row = resolutionsTable.getSelectedRow();
                if (row >= 0)
                {
                    ResData curResData = resModel.getResolutionAt(row);
                    // Even after the user confirms, a built-in resolution is left in place and the
                    // table is not refreshed.
                    if (curResData.isCustom())
                    {
                        printer.removeResData(curResData);
                        updateTable();
                    }
                }
            }
        }

        // Delete Dot Pattern Button
        else if (event.getSource() == deleteDotPatternButton)
        {
            int answer = JOptionPane.showConfirmDialog(this, getString("delete_dotpattern_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
            if (answer == JOptionPane.OK_OPTION)
            {
                IDotPattern value = (IDotPattern)((DotPatternsTableModel)patternsTable.getModel()).getValueAt(patternsTable.getSelectedRow(), 1);
                
                // DotPattern and OEMDotPattern both go through removeDotPattern, while a
                // ScreenSetup needs removeScreenSetup. The table is refreshed even when the value
                // matches none of the three types.
                if (value instanceof DotPattern)
                {
                    printer.removeDotPattern(value);
                }
                else if (value instanceof OEMDotPattern)
                {
                    printer.removeDotPattern(value);
                }
                else if (value instanceof ScreenSetup)
                {
                    ScreenSetup currentSetup = (ScreenSetup)value;
                    printer.removeScreenSetup(currentSetup);
                }

                updateTable();
            }
        }

        // OEM Dot Pattern button
        else if (event.getSource() == oemButton)
        {
            OemDotPatternDlg dlg = new OemDotPatternDlg(table);
            dlg.setVisible(true);
            if (dlg.okPressed())
            {
                OEMDotPattern selected = dlg.getSelectedDotPattern();
                // When OK is pressed with no pattern chosen, nothing is added but the table is
                // still refreshed.
                if (selected != null)
                {
                    printer.addDotPattern(selected);
                }
                updateTable();
            }
            dlg.dispose();
        }

        // New Ink Configuration Button
        else if (event.getSource() == newInkConfigButton)
        {
        	// The wizard runs inside the Worker's performWork with the UI locked. The response
        	// callback is empty, so nothing runs after the work except the finally block.
        	new Worker(new IWorkMessage() {
				@Override
				public void performWork(Worker activeObject) {
					MediaManagerApp.setUILocked(true);		
					try {
			        int row = inksTable.getSelectedRow();
			        // The selected row's configuration name is passed to the wizard with false as
			        // the last argument; the edit branch below passes true.
			        String inkConfig = (String)inksTable.getModel().getValueAt(row, 1);
					FlexInkConfigWizard dlg = new FlexInkConfigWizard(SwingUtilities.windowForComponent(newInkConfigButton), inkConfig, false);
					dlg.displayUI();
		            if (dlg.inkConfigsCreated())
		            {
		                updateTable();
		            }
					} finally {
		            // The UI is unlocked even if displayUI or updateTable throws.
		            MediaManagerApp.setCurrentWorkflow(null);		    
					MediaManagerApp.setUILocked(false);
					}
				}
			},
        	new IResponse() {
				
				@Override
				public void respond() {				
				}
			});        	
        }
        
        // Edit Ink Configuration Button
        else if (event.getSource() == editInkConfigButton)
        {
        	new Worker(new IWorkMessage() {
				@Override
				public void performWork(Worker activeObject) {
					MediaManagerApp.setUILocked(true);		
					try {
			        int row = inksTable.getSelectedRow();
			        String inkConfig = (String)inksTable.getModel().getValueAt(row, 1);
					FlexInkConfigWizard dlg = new FlexInkConfigWizard(SwingUtilities.windowForComponent(editInkConfigButton), inkConfig, true);
					dlg.displayUI();
		            if (dlg.inkConfigsCreated())
		            {
		                updateTable();
		            }
					} finally {
		            MediaManagerApp.setCurrentWorkflow(null);		    
					MediaManagerApp.setUILocked(false);
					}
				}
        	}, 
        	new IResponse() 
        	{
				
				@Override
				public void respond() {
				}			
			});
       }

        // Delete Ink Configuration Button
        else if (event.getSource() == deleteInkConfigButton)
        {
            // The configuration is disabled, then removed, and only then is the table rebuilt and
            // saved.
            int answer = JOptionPane.showConfirmDialog(this, getString("delete_inkconfig_warning"), getString("delete_warning"), JOptionPane.OK_CANCEL_OPTION);
            if (answer == JOptionPane.OK_OPTION)
            {
                InkConfigsTableModel tableModel = ((InkConfigsTableModel)inksTable.getModel());
                String inkConfig = (String)tableModel.getValueAt(inksTable.getSelectedRow(), 1);

                printer.enableInkConfiguration(inkConfig, false);
                printer.removeInkConfiguration(inkConfig);
                
                updateTable();
            }
        }
    }

    final String getString(String key)
    {
        return(StepUtils.getString(key));
    }
    
	/**
	 * Recomputes whether user resolutions are allowed and shows or hides the resolution button
	 * column, then rebuilds the tables and saves through updateTable.
	 */
	public void setPrinter(IPrinter printer) {
		this.printer = MediaManagerApp.getActivePrinter();
		this.variableResolutions = printer.hasAbility(PrinterCapabilities.SP_ALLOW_USER_RESOLUTIONS);
		resolutionButtonPanel.setVisible(variableResolutions);
		updateTable();
		updateButtons();
	}

	/**
	 * Precision defaults to 1 decimal place, and a non-numeric value makes parseInt throw
	 * NumberFormatException. Metric is on only when the property is exactly "true".
	 */
	public void updateAdminSettings() {
		precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
		metric = OnyxApp.getProperty("metric", "false").equals("true");
		validate();
	}

	/**
	 * Rebuilds the menu panel from scratch so that every table model reads the printer again,
	 * keeps the user on the same tab, and saves the printer unless a global selection is running.
	 */
	final void updateTable() {
		int selectedItem = table.getSelectedMenu();
		// The old panel is removed before the new one is added, so the container holds a single
		// menu panel.
		remove(table);
		table = new PrinterCapabilitiesPanel(this);
		updateButtons();
		add(table);
		validate();
		repaint();
		table.setSelectedMenu(selectedItem);
		saveChanges();
	}
	
	/**
	 * Shows the OEM dot pattern button only when the active printer has OEM dot patterns; with no
	 * printer, the button's visibility is left unchanged.
	 */
	private void updateButtons() {
		if (printer != null) {					
			OEMDotPattern pattern = new OEMDotPattern(printer);
			if (pattern.hasDotPatterns(MediaManagerApp.getActivePrinter())) {
				oemButton.setVisible(true);				
			} else {
				oemButton.setVisible(false);
			}
		}
	}

    /**
     * The resolutions selection listener calls this with -1 when nothing is selected. Add depends
     * only on the printer's user-resolution ability. Edit and delete are enabled only for a
     * selected custom resolution on such a printer; for example, a selected built-in resolution
     * gives add enabled and edit and delete disabled.
     */
    final void updateResolutionsButtons(int selectedRow)
    {
        ResolutionsTableModel resModel = (ResolutionsTableModel)resolutionsTable.getModel();

        ResData curResData = null;
        if (selectedRow >= 0)
        {
            curResData = resModel.getResolutionAt(selectedRow);
        }

        boolean editable = false;
        if (curResData != null)
        {
            if (variableResolutions)
            {
                editable = curResData.isCustom();
            }
        }

        addResolutionButton.setEnabled(variableResolutions);
        editResolutionButton.setEnabled(editable);
        deleteResolutionButton.setEnabled(editable);
    }

    /**
     * OEM patterns can be deleted but not edited. A pattern whose isEditable is false gets neither
     * button, and with no selection both are disabled.
     */
    final void updateDotPatternsButtons(int selectedRow)
    {
        if (selectedRow != -1)
        {
            Object value = patternsTable.getModel().getValueAt(selectedRow, 1);
            IDotPattern pattern = (IDotPattern)value;
            editDotPatternButton.setEnabled(pattern.isEditable() && !(pattern instanceof OEMDotPattern));
            deleteDotPatternButton.setEnabled(pattern.isEditable());
        }
        else
        {
            editDotPatternButton.setEnabled(false);
            deleteDotPatternButton.setEnabled(false);
        }
    }

	/**
	 * Gives the existing tables fresh models without rebuilding the panel. setModel recreates a
	 * table's columns, so the 50-pixel cap on the checkbox column is applied again for every table
	 * except the sizes table, which has no such column. If no printer can be found, nothing
	 * changes.
	 */
	public void prepareForDisplay() {

		if (printer == null) {
			printer = MediaManagerApp.getActivePrinter();
		}
		if (printer != null) {

			if (table instanceof PrinterCapabilitiesPanel) {
				sizesTable.setModel(new PageSizeTableModel(this));

				resolutionsTable.setModel(new ResolutionsTableModel(this));
				resolutionsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);

				patternsTable.setModel(new DotPatternsTableModel(this));
				patternsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);

				inksTable.setModel(new InkConfigsTableModel(this));
				inksTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);

				optionsTable.setModel(new ProcOptionsTableModel(this));
				optionsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);

				table.updateUI();

			}
			updateButtons();
		}
	}

	/**
	 * Returns false without saving while a global selection is running. Otherwise it shows the
	 * wait cursor during printer.save, restores the previous cursor and returns true.
	 */
	public boolean saveChanges() {

		if (globalUpdate) {
			return false;
		}
		Cursor oldcursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		printer.save();

		setCursor(oldcursor);
		return true;
	}

	/**
	 * Read-only table of the printer's page sizes, sorted by PageSize's natural order; with no
	 * printer it has no rows. Column 0 returns the PageSize object, whose toString the default
	 * renderer displays, and columns 1 and 2 return formatted width and height strings.
	 */
	static class PageSizeTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = -6768511348213763259L;
		private ArrayList<PageSize> pageSizes;
	    private final static int COL_NAME = 0;
	    private final static int COL_WIDTH = 1;
	    private final static int COL_HEIGHT = 2;

	    private String[] columnNames;

	    final ConfigurePrinterCapabilitiesPanel panel;

	    public PageSizeTableModel(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel)
	    {
	        super();
        
	        panel = configurePrinterCapabilitiesPanel;
        
	        columnNames = new String[] { panel.getString("page_size_name"), panel.getString("physical_width"), panel.getString("physical_height") };
	        if (panel.printer != null)
	        {
	            pageSizes = new ArrayList<PageSize>(panel.printer.getAllPageSizes());
	        }
	        if (panel.printer != null && pageSizes != null)
	            Collections.sort(pageSizes);
	    }

    
	    @Override
	    public String getColumnName(int columnIndex)
	    {
	        return columnNames[columnIndex];
	    }

	    @Override
	    public int getColumnCount()
	    {
	        return columnNames.length;
	    }

	    @Override
	    public int getRowCount()
	    {
	        if (pageSizes != null)
	            return pageSizes.size();
	        else
	            return 0;
	    }

	    @Override
	    public boolean isCellEditable(int row, int col)
	    {
	        return false;
	    }

	    @Override
	    public Object getValueAt(int rowIndex, int columnIndex)
	    {
	        // The precision is built into the format string. For example, precision 2 gives "%.02f
	        // %s", which formats 21.59 with "cm" as "21.59 cm".
	        String format = "%.0" + panel.precision + "f %s";
	        Object val = null;

	        switch (columnIndex)
	        {
	        case COL_WIDTH:
	        case COL_HEIGHT:
	            StringBuffer sbuf = new StringBuffer();
	            Formatter fmt = new Formatter(sbuf);
	            double value;
	            String units;
	            if (panel.metric)
	            {
	                // Sizes are in hundredths of a millimetre; division by 1000 is done in floating
	                // point, so the fraction is kept. For example, 21590 gives 21.59 cm.
	                value = (double)(columnIndex == COL_WIDTH ? pageSizes.get(rowIndex).getPaperSize().width/1000.0 : pageSizes.get(rowIndex).getPaperSize().height/1000.0);
	                units = "cm";
	            }
	            else
	            {
	                // In imperial mode the size goes through mm2inches and gets a double-quote
	                // inch mark as its unit.
	                value = UnitConvert.mm2inches(columnIndex == COL_WIDTH ? pageSizes.get(rowIndex).getPaperSize().width : pageSizes.get(rowIndex).getPaperSize().height);
	                units = "\"";
	            }
	            fmt.format(format, value, units);
	            fmt.close();
	            val = sbuf.toString();
	            break;
	        // Column 0 and any unrecognised column index return the PageSize object itself.
	        case COL_NAME:
	        default:
	            val = pageSizes.get(rowIndex);
	            break;
	        }
	        return val;
	    }


	 }
}
