/*
 * Menu panel that builds the five tabs of the printer capabilities editor and gives each table and
 * button to the owning ConfigurePrinterCapabilitiesPanel by assigning its fields. createPanels
 * first points the owner at the active printer and then builds the tabs in this order: sizes,
 * resolutions, dot patterns, ink configurations, processing options. createButtons adds the menu
 * labels in the same order, so index n of each refers to the same tab and to the TAB constant with
 * ordinal n. Selection listeners on the tables enable or disable the owner's buttons, and every
 * button click goes to the owner's actionPerformed.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.menupanel.MenuPanel;
import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.InkConfig;
import onyx.printer.PrinterCapabilities;

class PrinterCapabilitiesPanel extends MenuPanel {
	private static final long serialVersionUID = 4745735295918617856L;

	JPanel sizesPanel;
	JPanel resolutionPanel;
	JPanel patternsPanel;
	JPanel inksPanel;
	JPanel optionsPanel;

	/**
	 * The owner whose table, button and printer fields are filled in here.
	 */
	final ConfigurePrinterCapabilitiesPanel panel;
	
	PrinterCapabilitiesPanel(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel) {
		super();
		panel = configurePrinterCapabilitiesPanel;
	}

	@Override
	protected void createPanels() {
        // This must run before any table model is built, because the models read panel.printer in
        // their constructors.
        panel.printer = MediaManagerApp.getActivePrinter();
		sizesPanel = createSizesPanel();
		resolutionPanel = createResolutionPanel();
		patternsPanel = createPatternsPanel();
		inksPanel = createInksPanel();
		optionsPanel = createOptionsPanel();

		// The panel order must match the TAB ordinals and the label order in createButtons;
		// reordering one without the others would show the wrong tab.
		panels.add(sizesPanel);
		panels.add(resolutionPanel);
		panels.add(patternsPanel);
		panels.add(inksPanel);
		panels.add(optionsPanel);
	}
	
    private JPanel createSizesPanel()
    {
    	// The sizes tab only lists page sizes: it has no selection listener and no buttons.
    	ConfigurePrinterCapabilitiesPanel.PageSizeTableModel sizesModel = new ConfigurePrinterCapabilitiesPanel.PageSizeTableModel(panel);
        panel.sizesTable = new CheckBoxTable(sizesModel);
        panel.sizesTable.setIntercellSpacing(new Dimension(4, 2));
        panel.sizesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.sizesTable.setPreferredScrollableViewportSize(new Dimension(600, 500));
        panel.sizesTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        // Every table gets rows 4 pixels taller than the default, along with single selection and
        // odd-row shading.
        panel.sizesTable.setRowHeight(panel.sizesTable.getRowHeight() + 4);


        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(new JScrollPane(panel.sizesTable), BorderLayout.CENTER);

        return(pnl);
    }

	private JPanel createResolutionPanel() {
		ResolutionsTableModel resolutionTableModel = new ResolutionsTableModel(panel);
        panel.resolutionsTable = new CheckBoxTable(resolutionTableModel)
        {
			private static final long serialVersionUID = -8568571878726271913L;

			// Returns null when there is no tooltip, which leaves Swing's default position.
			// Otherwise the tip is placed at the top-left corner of the hovered cell.
			@Override
        	public Point getToolTipLocation(MouseEvent event)
        	{
				if (getToolTipText(event) == null)
				{
					return null;
				}
				
        		// place the tool tip at the top-left corner of the cell

        		int row = panel.resolutionsTable.rowAtPoint(event.getPoint());
        		int col = panel.resolutionsTable.columnAtPoint(event.getPoint());
        		Rectangle r = panel.resolutionsTable.getCellRect(row, col, false);
        		return r.getLocation();
        	}

        	// Gives a tooltip only for String cell values wider than their cell, measured with the
        	// table's current font. For example, a name 180 pixels wide in a 150-pixel cell gets
        	// the full text as its tip. The numeric resolution columns return rounded numbers
        	// rather than strings, so they never get one.
        	public String getToolTipText(MouseEvent event)
        	{
        		int row = rowAtPoint(event.getPoint());
        		int col = columnAtPoint(event.getPoint());
        		Object obj = getValueAt(row, col);
        		if (obj instanceof String)
        		{
        			String string = (String)obj;
        			Graphics2D g = (Graphics2D)getGraphics();
        			double width = g.getFont().getStringBounds(string, g.getFontRenderContext()).getWidth();
        			Rectangle r = getCellRect(row, col, false);
        			if (width > r.width)
        			{
        				return((String)string);
        			}
        		}
        		return(null);
        	}
        };
        panel.resolutionsTable.setIntercellSpacing(new Dimension(4, 2));
        panel.resolutionsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.resolutionsTable.setPreferredScrollableViewportSize(new Dimension(600, 500));
        panel.resolutionsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
        panel.resolutionsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        panel.resolutionsTable.setRowHeight(panel.resolutionsTable.getRowHeight()+4);

        // Each selection change passes the new row, or -1 when the selection is cleared, to the
        // owner's updateResolutionsButtons.
        panel.resolutionsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                int row = panel.resolutionsTable.getSelectedRow();
                panel.updateResolutionsButtons(row);
            }
        });

        panel.addResolutionButton = panel.createButton("add");
        // Add follows the printer's user-resolution ability, while edit and delete stay disabled
        // until a custom row is selected.
        panel.addResolutionButton.setEnabled(panel.variableResolutions);

        panel.editResolutionButton = panel.createButton("edit");
        panel.deleteResolutionButton = panel.createButton("delete");

        panel.resolutionButtonPanel = new JPanel();
        panel.resolutionButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
        panel.resolutionButtonPanel.setLayout(new StackedBorderLayout(5, 5));
        panel.resolutionButtonPanel.add(panel.addResolutionButton, "North");
        panel.resolutionButtonPanel.add(panel.editResolutionButton, "North");
        panel.resolutionButtonPanel.add(panel.deleteResolutionButton, "North");

        JPanel pnl = new JPanel(new StackedBorderLayout());
        pnl.add(new JScrollPane(panel.resolutionsTable), "Center");
        pnl.add(panel.resolutionButtonPanel, "EastTop");

        // The whole button column is hidden when the printer does not allow user resolutions.
        panel.resolutionButtonPanel.setVisible(panel.variableResolutions);

        return(pnl);
	}
	
	private JPanel createPatternsPanel() {
        DotPatternsTableModel patternsTableModel = new DotPatternsTableModel(panel);
        panel.patternsTable = new CheckBoxTable(patternsTableModel);
        panel.patternsTable.setIntercellSpacing(new Dimension(4, 2));
        panel.patternsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.patternsTable.setPreferredScrollableViewportSize(new Dimension(600, 500));
        panel.patternsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
        panel.patternsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        panel.patternsTable.setRowHeight(panel.patternsTable.getRowHeight()+4);

        panel.patternsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                int row = panel.patternsTable.getSelectedRow();
                panel.updateDotPatternsButtons(row);
            }
        });

        panel.addDotPatternButton = panel.createButton("add");
        // Add and OEM are enabled from the start, while edit and delete wait for a selection. The
        // owner's updateButtons decides whether the OEM button is visible at all.
        panel.addDotPatternButton.setEnabled(true);

        panel.editDotPatternButton = panel.createButton("edit");
        panel.deleteDotPatternButton = panel.createButton("delete");

        panel.oemButton = panel.createButton("oem_dot_pattern");
        panel.oemButton.setEnabled(true);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
        buttonPanel.setLayout(new StackedBorderLayout(5, 5));
        buttonPanel.add(panel.addDotPatternButton, "North");
        buttonPanel.add(panel.editDotPatternButton, "North");
        buttonPanel.add(panel.deleteDotPatternButton, "North");
        buttonPanel.add(panel.oemButton, "North");

        JPanel pnl = new JPanel(new StackedBorderLayout());
        pnl.add(new JScrollPane(panel.patternsTable), "Center");
        pnl.add(buttonPanel, "EastTop");

        return(pnl);
	}
	
	private JPanel createInksPanel() {

        // Create the InkConfigs table and the buttons that will be used with
        // it.
        InkConfigsTableModel inkConfigsModel = new InkConfigsTableModel(panel);
        panel.inksTable = new CheckBoxTable(inkConfigsModel);
        panel.inksTable.setIntercellSpacing(new Dimension(4, 2));
        panel.inksTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.inksTable.setPreferredScrollableViewportSize(new Dimension(600, 500));
        panel.inksTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
        panel.inksTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
        panel.inksTable.setRowHeight(panel.inksTable.getRowHeight()+4);

        // Read once when the tab is built; the listener below uses this captured value.
        boolean allowCustomInkConfigs = MediaManagerApp.getActivePrinter().hasAbility(PrinterCapabilities.SP_EDIT_USER_INK_CONFIGS);

        panel.inksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                int row;
                // With a row selected, new needs only the printer's custom ink ability. Edit and
                // delete also need bit 0x8000000 set in the process options of the first
                // configuration with that name. Clearing the selection disables all three buttons.
                if ((row = panel.inksTable.getSelectedRow()) != -1)
                {
                    String inkConfigName = (String)panel.inksTable.getModel().getValueAt(row, 1);

                    boolean allowDelete = false;
                    for (InkConfig config : MediaManagerApp.getActivePrinter().getAllInkConfigurations())
                    {
                        if (config.getName().equals(inkConfigName))
                        {
                            // Config is editable
                            allowDelete = (config.getProcessOptions() & 0x8000000) != 0;
                            break;
                        }
                    }

                    // Always enable 'new' from contextual menu, 
                    // only enable edit and delete if the config is editable
                    panel.newInkConfigButton.setEnabled(allowCustomInkConfigs);
                    panel.editInkConfigButton.setEnabled(allowCustomInkConfigs && allowDelete);
                    panel.deleteInkConfigButton.setEnabled(allowCustomInkConfigs && allowDelete);
                    
                }
                else
                {
                	panel.newInkConfigButton.setEnabled(false);
                    panel.editInkConfigButton.setEnabled(false);
                    panel.deleteInkConfigButton.setEnabled(false);
                }
            }
        });

        panel.inksTable.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent event)
            {
                // In keyTyped events the key code is VK_UNDEFINED, so the DEL character (127) is
                // what matches. It triggers the same confirm-and-delete path as the button, but
                // only while that button is enabled.
                if ((event.getKeyCode() == KeyEvent.VK_DELETE || event.getKeyChar() == (char)127) && panel.deleteInkConfigButton.isEnabled())
                {
                    panel.actionPerformed(new ActionEvent(panel.deleteInkConfigButton, 0, ""));
                }
            }
        });

        JPanel pnl = new JPanel(new StackedBorderLayout());
        pnl.add(new JScrollPane(panel.inksTable), "Center");

        // These buttons are created after the listener that refers to them. This works because the
        // listener reads the owner's fields only on later selection changes.
        panel.newInkConfigButton = panel.createButton("new_from_copy");
        panel.newInkConfigButton.setEnabled(false);

        panel.editInkConfigButton = panel.createButton("edit");
        panel.editInkConfigButton.setEnabled(false);

        panel.deleteInkConfigButton = panel.createButton("delete");
        panel.deleteInkConfigButton.setEnabled(false);

		// The ink buttons are always created and updated by the listener, but they are placed on
		// screen only when the security provider supports custom ink configurations.
		if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(
				ProfilerFeature.PROFILERFEATURE_CUSTOMINKCFG)) {
			
	        JPanel buttonPanel = new JPanel();
	        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
	        buttonPanel.setLayout(new StackedBorderLayout(5, 5));
	        buttonPanel.add(panel.newInkConfigButton, "North");
	        buttonPanel.add(panel.editInkConfigButton, "North");
	        buttonPanel.add(panel.deleteInkConfigButton, "North");
	        pnl.add(buttonPanel, "EastTop");
		}

    	return pnl;
	}

	/**
	 * The options tab has no buttons; its only edits are the checkboxes.
	 */
	private JPanel createOptionsPanel() {
		ProcOptionsTableModel procOptionsModel = new ProcOptionsTableModel(panel);
		panel.optionsTable = new CheckBoxTable(procOptionsModel);
		panel.optionsTable.setIntercellSpacing(new Dimension(4, 2));
		panel.optionsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel.optionsTable.setPreferredScrollableViewportSize(new Dimension(600, 500));
		panel.optionsTable.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(50);
		panel.optionsTable.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);
		panel.optionsTable.setRowHeight(panel.optionsTable.getRowHeight() + 4);

		JPanel pnl = new JPanel(new BorderLayout());
		pnl.add(new JScrollPane(panel.optionsTable), BorderLayout.CENTER);

		return (pnl);
	}

	/**
	 * Labels are added in the same order as createPanels adds its panels. Each label's text comes
	 * from StepUtils and its icon from the named image path.
	 */
	@Override
	protected void createButtons() {
		createLabel(StepUtils.getString("page_sizes"), getIcon("images/page_sizes.png"));		
		createLabel(StepUtils.getString("resolutions"), getIcon("images/resolutions.png"));
		createLabel(StepUtils.getString("dot_patterns"), getIcon("images/dot_patterns.png"));
		createLabel(StepUtils.getString("ink_configs"), getIcon("images/ink_types.png"));
		createLabel(StepUtils.getString("processing_options"), getIcon("images/processing_colors.png"));
	}

	
}
