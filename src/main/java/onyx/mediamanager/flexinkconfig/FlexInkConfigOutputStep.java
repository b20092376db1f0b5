package onyx.mediamanager.flexinkconfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.EditVarDotCurves;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.FlexInkChannelsTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.BasicWizardManager;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.IWizardManager;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo;
import onyx.printer.VarDotChannel;

/**
 * Step for setting up process to output channel and output to process channel mappings.
 */
@LanguageResourceKey("mediamanager/flexinkconfig")
public class FlexInkConfigOutputStep extends BasicStep implements ActionListener, ListSelectionListener {
	/**
	 * Display names indexed by ink level id: 0 dark, 1 medium, 2 light, 3 light-light.
	 * OutputChannel.toString and ProcessTableModel.getColumnName index into this list, so the
	 * order must stay as it is.
	 */
	ArrayList<String> inkLevelNames;

	// list of defined Ink Configs
	ArrayList<InkConfig> inkConfigs;

	// channel lists
	ArrayList<FlexInkConfigOutputStep$OutputChannel> outputChannelList;
	/**
	 * A channel's position in this list is the processChannelId that OutputChannel refers to. The
	 * first cs.getNumComponents() entries are color space components and the rest are spots. In
	 * outputChannelList, position i is output channel i + 1.
	 */
	ArrayList<FlexInkConfigOutputStep$ProcessChannel> processChannelList;

	// labels
	private JLabel nameLabel;
	private JButton printSwatchButton;
	  
	// up and down buttons
	private JButton moveUpBtn;
	private JButton moveDownBtn;
	
	// output table
	JTable outputTable;
	FlexInkConfigOutputStep$OutputTableModel outputTableModel;

	// output table channel and level combo boxes
	ArrayList<GenericComboBox<FlexInkConfigOutputStep$OutputChannel>> channelComboList = new ArrayList<GenericComboBox<FlexInkConfigOutputStep$OutputChannel>>();
	/**
	 * Indexed by output table row. initUI creates 12 of each, so the output table can only give an
	 * editor to the first 12 rows.
	 */
	ArrayList<DefaultCellEditor> channelEditorList = new ArrayList<DefaultCellEditor>();

	// process table
	JTable processTable;
	FlexInkConfigOutputStep$ProcessTableModel processTableModel;
	
	// checkbox to allow empty channels
	private JCheckBox allowEmptyCB;
	
	// warning labels and text areas
	private JPanel processChannelErrorPanel;
	private JTextArea processChannelErrorTextArea;
	private JLabel processChannelErrorLabel;
	private JPanel multipleChannelErrorPanel;
	private JTextArea multipleChannelErrorTextArea;
	private JLabel multipleChannelErrorLabel;
	
	// combo box combo lists for process levels
	ArrayList<ArrayList<JComboBox<Object>>> levelComboList = new ArrayList<ArrayList<JComboBox<Object>>>();
	/**
	 * The outer index is the ink level (0..3) and the inner index is the process table row.
	 * Process table column c uses entry c - 1. setInkConfigs rebuilds the inner lists.
	 */
	ArrayList<ArrayList<DefaultCellEditor>> levelEditorList = new ArrayList<ArrayList<DefaultCellEditor>>();

	// variable dot step
	private StepProgressPanel vardotStepPanel;
	private GenericComboBox<FlexInkConfigOutputStep$VarDotLevel> vardotCombo;
	private JButton vardotConfigBtn;
	
	/**
	 * Rebound on every getInstance call, because the step instance outlives each wizard.
	 */
	FlexInkConfigWizard flexWizard;
	
	/**
	 * When true, setInkConfigs loads the existing printer ink settings once and then clears this
	 * flag.
	 */
	private boolean firstTime;
    
    /**
     * One step is shared by all wizards. Its UI is built only on the first getInstance call.
     */
    @GuardedBy("FlexInkConfigOutputStep") private static FlexInkConfigOutputStep instance = null;
	
	/**
	 * Returns the shared step instance, bound to the given wizard
	 */
    public static synchronized FlexInkConfigOutputStep getInstance(IWizard wizard)
	{
		if (instance == null) {
			instance = new FlexInkConfigOutputStep(wizard);
			// This must be set before initUI, because the table models created there ask
			// flexWizard for the ink level count.
			instance.flexWizard = (FlexInkConfigWizard) wizard;
			instance.initUI();
		} else {
			// Later calls only rebind the wizard. The UI and the channel lists keep their previous
			// state until setInkConfigs refreshes them.
			instance.wizard = wizard;
	    }
		instance.flexWizard = (FlexInkConfigWizard) wizard;
		
		return instance;
	};

	/**
	 * Private so that getInstance is the only way to get the step.
	 */
	private FlexInkConfigOutputStep(IWizard newWizard) {
		super(newWizard, null);
	}
	
	/**
	 * Sets whether this is the first time through the step, so the existing ink settings are loaded when editing
	 * @param value - if is first time
	 */
	public void setFirstTime(boolean value) {
		firstTime = value;
	}
	
	/**
	 * Initialize the UI
	 */
    private void initUI()
	{
		topics.clear();
		topics.add(new FlexInkChannelsTopic());

		focusableComponents.clear();

		// The insertion order defines the ink level ids. See inkLevelNames.
		inkLevelNames = new ArrayList<String>();
		inkLevelNames.add(getString("dark"));
		inkLevelNames.add(getString("medium"));
		inkLevelNames.add(getString("light"));
		inkLevelNames.add(getString("light_light"));

		outputChannelList = new ArrayList<FlexInkConfigOutputStep$OutputChannel>();
		processChannelList = new ArrayList<FlexInkConfigOutputStep$ProcessChannel>();

		// main UI panel
		stepUI = new TransPanel();
		stepUI.setLayout(new StackedBorderLayout(5, 10));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

		JPanel tempPanel;
		
		// config name row
		nameLabel = new JLabel();
		JPanel configNamePanel = new JPanel();
		configNamePanel.setLayout(new StackedBorderLayout(5, 5));
		configNamePanel.add(new JLabel(getString("ink_config_name_colon")), "West");
		configNamePanel.add(nameLabel, "West");

		// swatch button panel
		StepProgressPanel printPanel = new StepProgressPanel(1, getString("print_flex_swatch"));
		printPanel.setOptional(true, WizardUtils.OptionalSymbol.NONE);
		printSwatchButton = new JButton(getString("print_swatch"));
		printSwatchButton.addActionListener(this);
		// setInkConfigs enables this only when the ink setup media group has a matching valid
		// media.
		printSwatchButton.setEnabled(false);
		printPanel.addTop(printSwatchButton);

		// step progress panels
		StepProgressPanel inkOutputPanel = new StepProgressPanel(1, getString("assign_output_to_process"));

		// one combo box list and editor list per ink level
		for (int i = 0; i < 4; i++) {
			// There is one list per possible ink level, matching the four inkLevelNames. They stay
			// empty until setInkConfigs fills them.
			levelComboList.add(new ArrayList<JComboBox<Object>>());
			levelEditorList.add(new ArrayList<DefaultCellEditor>());
		}
		
		final FlexInkConfigOutputStep$ColorCellRenderer processRenderer = new FlexInkConfigOutputStep$ColorCellRenderer(this);
		final FlexInkConfigOutputStep$ColorCellEditor processEditor = new FlexInkConfigOutputStep$ColorCellEditor(this);
		final FlexInkConfigOutputStep$NumberCellRenderer numberRenderer = new FlexInkConfigOutputStep$NumberCellRenderer(this);
		
		// process channel table
		processTable = new JTable() {
			private static final long serialVersionUID = 8542446806839685434L;

			// Column 0 shows the process channel color. The level columns show the one-based
			// output numbers assigned to them.
			public TableCellRenderer getCellRenderer(int row, int col)
			{
				// first column is the color
				if (col == 0)
					return processRenderer;
				else
					return numberRenderer;
			}
			
			public TableCellEditor getCellEditor(int row, int col)
			{
				if (col == 0)
					return processEditor;
				else 
				{
					// One editor per level column and process row. These exist only after
					// setInkConfigs has filled levelEditorList.
					return (TableCellEditor) levelEditorList.get(col - 1).get(row);
				}
			}	
			
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					private static final long serialVersionUID = -3760163980097001154L;  // added to remove warning

					// The tooltip shows the model's column name for the column under the pointer.
					// The view index is mapped to the model index first.
					public String getToolTipText(MouseEvent e) {
						java.awt.Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return dataModel.getColumnName(realIndex);
					}
				};
			}

			public Component prepareEditor(TableCellEditor anEditor, int row, int col) 
			{
				if (col > 0)
				{
					// Combo item 0 is "not used" and item i + 1 is output channel i + 1, so the
					// list index is shifted by one. If no output matches, the combo keeps its
					// previous selection.
					JComboBox cb = (JComboBox) levelComboList.get(col - 1).get(row);
					
					for (int i = 0; i < outputChannelList.size(); i++)
					{
						FlexInkConfigOutputStep$OutputChannel oc = outputChannelList.get(i);
						// find the output channel assigned to this process channel and level,
						// and select its index
						if (oc.processChannelId == row && oc.inkLevelId == (col - 1))
						{
							// plus one for empty element
							cb.setSelectedIndex(i + 1);
							break;
						}
					}
					
					return cb;
				}
				return super.prepareEditor(anEditor, row, col);
			}
		};
		processTableModel = new FlexInkConfigOutputStep$ProcessTableModel(this);
		processTable.setModel(processTableModel);
		processTable.setIntercellSpacing(new Dimension(4, 2));
		// Single selection, because the level editors and color editor each act on one row.
		processTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		processTable.setRowHeight(20);
		processTable.getTableHeader().setReorderingAllowed(false);
		
		// allow empty channels check box
		allowEmptyCB = new JCheckBox(getString("allow_empty_channel"));
		allowEmptyCB.setSelected(false);
		allowEmptyCB.setOpaque(false);
		allowEmptyCB.addActionListener(this);

		// ink process channel assignment warning labels
		JLabel warningLabel = new JLabel();

		processChannelErrorTextArea = new JTextArea();
		processChannelErrorTextArea.setFocusable(false);
		processChannelErrorTextArea.setAlignmentY(0.0f);
		processChannelErrorTextArea.setAlignmentX(0.0f);
		processChannelErrorTextArea.setFont(warningLabel.getFont().deriveFont(warningLabel.getFont().getSize()));
		processChannelErrorTextArea.setForeground(Color.red);
		processChannelErrorTextArea.setOpaque(false);
		processChannelErrorTextArea.setEnabled(true);
		processChannelErrorTextArea.setEditable(false);
		processChannelErrorTextArea.setLineWrap(true);
		processChannelErrorTextArea.setWrapStyleWord(true);
		processChannelErrorTextArea.setText("");
		
		processChannelErrorLabel = new JLabel(ImageUtil.createImageIcon(this.getClass(), "images/red_warning_small.png"));
		
		// ink output channel assignment warning labels
		multipleChannelErrorTextArea = new JTextArea();
		multipleChannelErrorTextArea.setFocusable(false);
		multipleChannelErrorTextArea.setAlignmentY(0.0f);
		multipleChannelErrorTextArea.setAlignmentX(0.0f);
		multipleChannelErrorTextArea.setFont(warningLabel.getFont().deriveFont(warningLabel.getFont().getSize()));
		multipleChannelErrorTextArea.setForeground(Color.red);
		multipleChannelErrorTextArea.setOpaque(false);
		multipleChannelErrorTextArea.setEnabled(true);
		multipleChannelErrorTextArea.setEditable(false);
		multipleChannelErrorTextArea.setLineWrap(true);
		multipleChannelErrorTextArea.setWrapStyleWord(true);
		multipleChannelErrorTextArea.setText("");
		
		multipleChannelErrorLabel = new JLabel(ImageUtil.createImageIcon(this.getClass(), "images/red_warning_small.png"));
		
		// add error text and labels to panels for showing and hiding
		JPanel processChannelErrorContainerPanel = new JPanel();
		processChannelErrorContainerPanel.setOpaque(false);
		processChannelErrorContainerPanel.setLayout(new StackedBorderLayout(5, 5));

		processChannelErrorPanel = new JPanel();
		processChannelErrorPanel.setOpaque(false);
		// Hidden until validateInkConfig finds unassigned process channels.
		processChannelErrorPanel.setVisible(false);
		processChannelErrorPanel.setLayout(new StackedBorderLayout(5, 5));
		processChannelErrorPanel.add(processChannelErrorLabel, "WestTop");
		processChannelErrorPanel.add(processChannelErrorTextArea);

		multipleChannelErrorPanel = new JPanel();
		multipleChannelErrorPanel.setOpaque(false);
		// Hidden until validateInkConfig finds an output assignment used more than once.
		multipleChannelErrorPanel.setVisible(false);
		multipleChannelErrorPanel.setLayout(new StackedBorderLayout(5, 5));
		multipleChannelErrorPanel.add(multipleChannelErrorLabel, "WestTop");
		multipleChannelErrorPanel.add(multipleChannelErrorTextArea);

		processChannelErrorContainerPanel.add(processChannelErrorPanel, "North");
		processChannelErrorContainerPanel.add(multipleChannelErrorPanel, "North");
	
		tempPanel = new JPanel();
		tempPanel.setOpaque(false);
		tempPanel.setLayout(new StackedBorderLayout(5, 5));
		tempPanel.add(new JScrollPane(processTable));
		tempPanel.add(allowEmptyCB, "South");
		tempPanel.add(processChannelErrorContainerPanel, "South");
		inkOutputPanel.add(tempPanel);

		// ink assignment panels
		StepProgressPanel inkAssignmentPanel = new StepProgressPanel(2, getString("assign_process_to_output"));
		inkAssignmentPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);

		// up arrow button
		moveUpBtn = new JButton();
		moveUpBtn.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/up.png"));
		moveUpBtn.setPressedIcon(ImageUtil.createImageIcon(this.getClass(), "images/upPressed.png"));
		moveUpBtn.setBorderPainted(false);
		moveUpBtn.setBorder(BorderFactory.createEmptyBorder());
		moveUpBtn.setContentAreaFilled(false);
		moveUpBtn.setFocusPainted(false);
		moveUpBtn.addActionListener(this);
		// Enabled by valueChanged only when the selected row can move.
		moveUpBtn.setEnabled(false);
		moveUpBtn.setToolTipText(getString("move_up"));

		// down arrow button
		moveDownBtn = new JButton();
		moveDownBtn.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/down.png"));
		moveDownBtn.setPressedIcon(ImageUtil.createImageIcon(this.getClass(), "images/downPressed.png"));
		moveDownBtn.setBorderPainted(false);
		moveDownBtn.setBorder(BorderFactory.createEmptyBorder());
		moveDownBtn.setContentAreaFilled(false);
		moveDownBtn.setFocusPainted(false);
		moveDownBtn.addActionListener(this);
		moveDownBtn.setEnabled(false);
		moveDownBtn.setToolTipText(getString("move_down"));

		// one combo box and cell editor per output table row
		for (int i = 0; i < 12; i++) {
			// create combo boxes
			final GenericComboBox cb = new GenericComboBox();
			cb.addActionListener(this);
			cb.setMaximumRowCount(10);
			
			cb.addFocusListener(new FocusAdapter() {
				// Committing the edit on focus loss sends the combo's choice to
				// OutputTableModel.setValueAt, so the user does not need to press Enter.
				public void focusLost(FocusEvent evt) {
					// if combo box is currently being edited
					if (outputTable.isEditing()) {
						// if the combo box is active
						if (((DefaultCellEditor) outputTable.getCellEditor()).getComponent().equals(cb)) {
							// deactivate it
							outputTable.getCellEditor().stopCellEditing();
						}
					}
				}
			});
			
			channelComboList.add(cb);
			
			DefaultCellEditor editor = new DefaultCellEditor(cb);
			// A single click opens the combo.
			editor.setClickCountToStart(1);
			channelEditorList.add(editor);
		}
		
		final FlexInkConfigOutputStep$ProcessCellRenderer outputRenderer = new FlexInkConfigOutputStep$ProcessCellRenderer(this);

		// ink assignment output channels table
		outputTable = new JTable() {
			private static final long serialVersionUID = 3747687025683432169L;

			public TableCellRenderer getCellRenderer(int row, int col)
			{
				if (col == 1)
					return outputRenderer;
				else
					return super.getCellRenderer(row, col);
			}
			
			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					private static final long serialVersionUID = -2507914803997233098L; // get rid of eclipse warning

					public String getToolTipText(MouseEvent e) {
						java.awt.Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index).getModelIndex();
						return dataModel.getColumnName(realIndex);
					}
				};
			}
			
			public TableCellEditor getCellEditor(int row, int col)
			{
				if (col == 1)
				{
				    // Each row has its own combo, so each row keeps its own selection.
				    return (TableCellEditor) channelEditorList.get(row);
				}
				else
				{
					return super.getCellEditor(row, col);
				}
			}	
			
			public Component prepareEditor(TableCellEditor anEditor, int row, int col) 
			{
				if (col == 1)
				{
					GenericComboBox cb = channelComboList.get(row);
					FlexInkConfigOutputStep$OutputChannel oc = outputChannelList.get(row);

					// Combo items are fresh OutputChannel objects, so they are matched by ids
					// rather than by identity.
					for (int i = 0; i < cb.getItemCount(); i++)
					{
						FlexInkConfigOutputStep$OutputChannel oc2 = (FlexInkConfigOutputStep$OutputChannel) cb.getItemAt(i);
						// select the matching index
						if (oc2.getChannelId() == oc.getChannelId() && oc2.getInkLevelId() == oc.getInkLevelId())
						{
							cb.setSelectedIndex(i);
							break;
						}
					}
					
					return cb;
				}
				return super.prepareEditor(anEditor, row, col);
			}
		};
		
		outputTable.getSelectionModel().addListSelectionListener(this);
		
		outputTableModel = new FlexInkConfigOutputStep$OutputTableModel(this);
		outputTable.setModel(outputTableModel);
		outputTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		outputTable.setIntercellSpacing(new Dimension(4, 2));
		outputTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		outputTable.setRowHeight(20);
		outputTable.getTableHeader().setReorderingAllowed(false);
		    
		// sizing code
		TableColumn column;
		TableCellRenderer headerRenderer;
		column = outputTable.getColumnModel().getColumn(0);
		headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null)
			headerRenderer = outputTable.getTableHeader().getDefaultRenderer();

		Object headerValue = column.getHeaderValue();

		int headerWidth = headerRenderer.getTableCellRendererComponent(outputTable, headerValue, false, false,
		        0, 0).getPreferredSize().width + 5;

		// Column 0 width is the larger of 100 px and the header text width plus 5. For example, a
		// 70 px header gives 100.
		int width = Math.max(100, headerWidth);
		outputTable.getTableHeader().setResizingColumn(column);

		column.setPreferredWidth(width);
		column.setWidth(width);
		    
		// left panel with display order buttons
		JPanel displayButtonPanel = new JPanel();
		displayButtonPanel.setOpaque(false);
		displayButtonPanel.setLayout(new StackedBorderLayout());
		// A strut the height of the table header lines the up button up with the first table row.
		displayButtonPanel.add(Box.createVerticalStrut(outputTable.getTableHeader().getPreferredSize().height), "North");
		displayButtonPanel.add(moveUpBtn, "North");
		displayButtonPanel.add(Box.createVerticalStrut(5), "North");
		displayButtonPanel.add(moveDownBtn, "North");

		tempPanel = new JPanel();
		tempPanel.setOpaque(false);
		tempPanel.setLayout(new StackedBorderLayout(5, 5));
		tempPanel.add(displayButtonPanel, "WestTop");
		tempPanel.add(new JScrollPane(outputTable));
		inkAssignmentPanel.add(tempPanel);
		
		// variable dot step
		vardotStepPanel = new StepProgressPanel(-1, getString("variable_dot_setup"));
		vardotStepPanel.setOptional(true, WizardUtils.OptionalSymbol.BLACK_DIAMOND);

		// variable dot levels combo box
		vardotCombo = new GenericComboBox<FlexInkConfigOutputStep$VarDotLevel>();
		// Default choices only. setInkConfigs replaces them with the level counts found in the ink
		// configs.
		vardotCombo.addItem(new FlexInkConfigOutputStep$VarDotLevel(this, 1, getString("level_1")));
		vardotCombo.addItem(new FlexInkConfigOutputStep$VarDotLevel(this, 3, getString("level_3")));
		vardotCombo.addItem(new FlexInkConfigOutputStep$VarDotLevel(this, 7, getString("level_7")));
		
		// make combo box a little wider
		Dimension comboSize = vardotCombo.getPreferredSize();
		// Ensures a width of at least 100 px.
		comboSize.width = Math.max(100, comboSize.width);
		vardotCombo.setPreferredSize(comboSize);
		vardotCombo.addActionListener(this);
		
		// launch var dot editor button
		vardotConfigBtn = new JButton("...");
		vardotConfigBtn.setToolTipText(getString("configure_vardot"));
		// shrink button so right and left margin is only two pixels
		Insets insets = vardotConfigBtn.getMargin();
		insets.right = 2;
		insets.left = 2;
		vardotConfigBtn.setMargin(new Insets(insets.top, insets.left, insets.bottom, insets.right));
		vardotConfigBtn.addActionListener(this);
		
		vardotStepPanel.addTop(vardotCombo);
		vardotStepPanel.addTop(vardotConfigBtn);
		
		// step containers
		JPanel stepContainer = new JPanel();
		// The two assignment panels sit side by side in equal halves.
		stepContainer.setLayout(new GridLayout(1, 2, 5, 5));
		stepContainer.add(inkOutputPanel);
		stepContainer.add(inkAssignmentPanel);

		// Overall step rows
		stepUI.add(configNamePanel, "NorthLeft");
		stepUI.add(printPanel, "North");
		stepUI.add(stepContainer, "Center");
		stepUI.add(vardotStepPanel, "South");
	}

    @Override
	public boolean saveChanges()
	{
		// Nothing to persist here, so this always reports success.
		return true;
	}
	
	/**
	 * Validate the inks configuration and fill out description text
	 */
	private boolean validateInkConfig()
	{
		// initial error flags
		boolean processChannelsMissing = false;
		boolean multipleChannelsMissing = false;
		String processChannelMissingText = "";
		String multipleChannelsMissingText = getString("channels_multiple_assigned");

		// check for unassigned process channels
		if (!allowEmptyCB.isSelected()) {
			processChannelMissingText = getString("channels_not_assigned") + " ";
		
			for (FlexInkConfigOutputStep$ProcessChannel pc : processChannelList) {
				boolean missing = true;
				// search output list for process channel
				for (FlexInkConfigOutputStep$OutputChannel oc : outputChannelList) 
				{
					// indexOf finds the channel itself, because ProcessChannel uses identity
					// equality. The index found is the channel's id.
					if (oc.processChannelId == processChannelList.indexOf(pc))
					{
						missing = false;
						break;
					}
				}
	
				// if missing add process channel name to text string
				if (missing) {
					if (processChannelsMissing)
					{
						processChannelMissingText = processChannelMissingText + ", ";
					}
					else
					{
						// The first name gets an extra leading space and later names get ", ". For
						// example, missing Cyan and Spot 1 gives prefix + "  Cyan, Spot 1".
						processChannelMissingText = processChannelMissingText + " ";
					}
					processChannelsMissing = true;
					processChannelMissingText = processChannelMissingText + pc.getName();
				}
			}
		}		

		// check for multiple assigned output channels
		HashSet<FlexInkConfigOutputStep$OutputChannel> set = new HashSet<FlexInkConfigOutputStep$OutputChannel>();
		HashSet<FlexInkConfigOutputStep$OutputChannel> errorSet = new HashSet<FlexInkConfigOutputStep$OutputChannel>();
		for (FlexInkConfigOutputStep$OutputChannel oc : outputChannelList){
			// skip empty channel indicators
			if (oc.processChannelId == -1 || oc.processChannelId == -2)
				continue;
			
			// if we have seen it already and have not added it to the error list
			if (set.contains(oc) && !errorSet.contains(oc)) {
				// add to error set so we do not flag it again
				errorSet.add(oc);
				
				// add error output name to text string, and record that an error was found
				if (multipleChannelsMissing)
				{
					multipleChannelsMissingText = multipleChannelsMissingText + ", ";
				}
				else
				{
					multipleChannelsMissingText = multipleChannelsMissingText + " ";
				}
				multipleChannelsMissing = true;
	
				multipleChannelsMissingText = multipleChannelsMissingText
				        + this.outputTableModel.getValueAt(outputChannelList.indexOf(oc), 1);
			}
	
			// add it to main set
			set.add(oc);
		}

		// process channel error label and text area
		if (processChannelsMissing) {
			// if changed, change text
			if (processChannelErrorTextArea.getText().compareTo(processChannelMissingText) != 0)
				processChannelErrorTextArea.setText(processChannelMissingText);
			
			processChannelErrorPanel.setVisible(true);
		} else {
			processChannelErrorPanel.setVisible(false);
		}

		// multiple channels error label and text area
		if (multipleChannelsMissing) {
			// if changed, change text
			if (multipleChannelErrorTextArea.getText().compareTo(multipleChannelsMissingText) != 0)
				multipleChannelErrorTextArea.setText(multipleChannelsMissingText);
				
			multipleChannelErrorPanel.setVisible(true);
			
		} else {
			multipleChannelErrorPanel.setVisible(false);
		}

		// change state of next button
		IWizardManager iwm = this.flexWizard.getWizardManager();

		// Only BasicWizardManager supports this call. The last flag follows the unassigned-channel
		// check alone, so duplicate outputs do not disable it.
		if (iwm instanceof BasicWizardManager) {
			BasicWizardManager bwm = (BasicWizardManager) iwm;
			bwm.enableNavigationButtons(true, true, true, !processChannelsMissing);
		}
		
		// return true if process channels are unassigned
		return processChannelsMissing;
	}
	
	/**
	 * Called when the inks configuration has changed externally
	 * @param nameOnly
	 */
	public void setInkConfigs(ArrayList<InkConfig> inkConfigsList, boolean nameOnly)
	{
	    int k, i;
		// stays 1 unless an ink config with variable dot levels is found
		k = 1;
		// Stored before anything else, because OutputTableModel.getRowCount reads it.
		this.inkConfigs = inkConfigsList;

		if (nameOnly)
		{
			// just set the name
			nameLabel.setText(flexWizard.getInkConfigName());
		}
		else if (inkConfigsList.size() > 0)
		{
			// color info
			ColorInfo colorInfo = flexWizard.getColorInfo();

			// get number of ink levels in current config
			int numInkLevels = flexWizard.getNumInkLevels();
			
			int numSpot = flexWizard.getNumSpots();

			// reset the name label from Print Assistant
			nameLabel.setText(flexWizard.getInkConfigName());

			// remove all items from the process and output channel arrays
			processChannelList.clear();
			// Channel objects are recreated below. Any OutputChannel references held elsewhere
			// stop being part of this step.
			outputChannelList.clear();

			// remove all items from all combo boxes
			Iterator it = channelComboList.iterator();
			while (it.hasNext()) {
				GenericComboBox cb = (GenericComboBox) it.next();
				cb.removeAllItems();
			}

			// cancel all cell editors
			if (outputTable.isEditing())
				outputTable.getCellEditor().cancelCellEditing();
			outputTableModel.fireTableDataChanged();
			// A new model is set instead of firing a data change, because the column count can
			// change with the ink level count. setModel rebuilds the columns.
			processTableModel = new FlexInkConfigOutputStep$ProcessTableModel(this);
			processTable.setModel(processTableModel);

			// do resizing
			TableColumn column;
			TableCellRenderer headerRenderer;
			column = processTable.getColumnModel().getColumn(0);
			headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null)
				headerRenderer = processTable.getTableHeader().getDefaultRenderer();

			Object headerValue = column.getHeaderValue();

			int headerWidth = headerRenderer.getTableCellRendererComponent(processTable, headerValue, false,
			        false, 0, 0).getPreferredSize().width + 5;
			// Column 0 is at least 120 px wide.
			int width = Math.max(120, headerWidth);
			processTable.getTableHeader().setResizingColumn(column);
			processTable.doLayout();
			column.setPreferredWidth(width);
			column.setWidth(width);
			    
			// fill output channels
			OnxColorSpace cs = (OnxColorSpace) colorInfo.getCompatibleColorSpace();
			it = channelComboList.iterator();
			while (it.hasNext()) {
				GenericComboBox<FlexInkConfigOutputStep$OutputChannel> cb = (GenericComboBox<FlexInkConfigOutputStep$OutputChannel>) it.next();
				// Every output combo starts with empty (-1) and solid fill (-2). Then comes one
				// item per process channel and level, in channel-major order. So (i, j) sits at
				// index 2 + i * numInkLevels + j. For example, with 2 levels, Magenta light (1, 1)
				// is at index 5.
				cb.addItem(new FlexInkConfigOutputStep$OutputChannel(this, -1, -1));
				cb.addItem(new FlexInkConfigOutputStep$OutputChannel(this, -2, -2));
			}

			// fill process channels and combo boxes
			int num = cs.getNumComponents() + numSpot;
			for (i = 0; i < num; i++) {
				// for the process levels
				for (int j = 0; j < numInkLevels; j++) {
					// for output channels
					it = channelComboList.iterator();
					while (it.hasNext()) {
						GenericComboBox cb = (GenericComboBox) it.next();
						cb.addItem(new FlexInkConfigOutputStep$OutputChannel(this, i, j));
					}
				}

				// add currently processed channel
				processChannelList.add(new FlexInkConfigOutputStep$ProcessChannel(this, i));
			}

			if (inkConfigs != null && inkConfigs.size() > 0)
			{
				InkConfig tempInkConfig = inkConfigs.get(0);
				// One output row per color order entry of the first config. Every row starts as
				// empty.
				for (i = 0; i < tempInkConfig.getColorOrder().size(); i++)
				{
					outputChannelList.add(new FlexInkConfigOutputStep$OutputChannel(this, -1, -1));
				}
			}
			
			for (int j = 0; j < 4; j++)
			{
				// All four levels are rebuilt, even when fewer are in use, so that column c - 1
				// always has one combo per process row.
				levelComboList.get(j).clear();
				levelEditorList.get(j).clear();
				for (i = 0; i < cs.getNumComponents() + numSpot; i++)
				{
					final JComboBox comboBox = new JComboBox();
					comboBox.addActionListener(this);
					comboBox.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent evt) {
							// if combo box is currently being edited
							if (processTable.isEditing()) {
								// if the combo box is active
								if (((DefaultCellEditor) processTable.getCellEditor()).getComponent()
								        .equals(comboBox)) {
									// deactivate it
									processTable.getCellEditor().stopCellEditing();
								}
							}
						}
					});
					
					// first element always empty
					comboBox.addItem(getString("not_used_bracket"));
					
					// number of output channels comes from the first ink config
					InkConfig tempInkConfig = inkConfigs.get(0);
					
					// add each output channel number
					for (int l = 0; l < tempInkConfig.getColorOrder().size(); l++)
					{
						// Items are one-based output numbers. ProcessTableModel.setValueAt turns
						// value k into outputChannelList index k - 1.
						comboBox.addItem(l + 1);
					}
					levelComboList.get(j).add(comboBox);
					levelEditorList.get(j).add(new DefaultCellEditor(comboBox));
				}
			}

			// The listener is detached while the items change, so removeAllItems and addItem do
			// not trigger actionPerformed each time. It is called once explicitly after
			// reattaching.
			vardotCombo.removeActionListener(this);
			vardotCombo.removeAllItems();
			
			// add variable dot levels options based on current set of ink configs
			Vector<Integer> varDotLevelsFound = new Vector<Integer>();
			for (InkConfig ic: inkConfigsList) {
				// A config with no variable dot levels counts as 1. Each distinct count is added
				// once, in the order it is first seen.
				int levels = 1;
				
				// find  levels for this ink config
				if (ic.getVarDotLevels() != null) {
					levels = ic.getVarDotLevels().length;
				}
				
				// if is unique
				if (!varDotLevelsFound.contains(levels)) {
					varDotLevelsFound.add(levels);
					
					String label;
					label = String.format(getString("level_format"), levels);
					vardotCombo.addItem(new FlexInkConfigOutputStep$VarDotLevel(this, levels, label));
					
					if (levels > 1) {
						k = 0;
					}
				}
			}
			
			vardotCombo.addActionListener(this);
			actionPerformed(new ActionEvent(vardotCombo, 0, null));
			
			boolean isEnabled = false;
			// The swatch button is enabled only by the first media in the "{Ink Setup}" group
			// whose color order length matches the output count. That media decides even if it has
			// no valid modes.
			for (IMediaGroup mg : MediaManagerApp.getActivePrinter().getMediaGroups()) {
				if (mg.getName().compareToIgnoreCase("{Ink Setup}") == 0) {
					for (IMedia media : mg.getValidMedias()) {
						if (media.getInkConfig().getColorOrder().size() == outputChannelList.size()) {
							if (media.getValidModes().size() > 0) {
								isEnabled = media.isValid();
							}
							break;
						}
					}
				}
			}
			printSwatchButton.setEnabled(isEnabled);
			
			// Existing settings are loaded only on the first pass when editing, then firstTime is
			// cleared below.
			if (firstTime && flexWizard.isEditing()) {
				// first time in the wizard so we are editing the current printer ink settings
				InkConfig ic = inkConfigsList.get(0);
				MLInfo mlInfo = ic.getMLInfo();
				ArrayList<MLInfo.Channel> presentChannel = mlInfo.getChannelsPresent();
				// set process channel options
				for (MLInfo.Channel channel:presentChannel) {
					// The present channels must be in the same order as processChannelList. Only
					// spot channels, at index cs.getNumComponents() or above, carry alias, Lab,
					// RGB and opacity.
					int index = presentChannel.indexOf(channel);
					if (index >= cs.getNumComponents()) {
						FlexInkConfigOutputStep$ProcessChannel processChannel = processChannelList.get(index); 
						
						// set alias
						String alias = channel.getAlias();
						if (alias != null && alias.length() > 0) {
							processChannel.setAlias(alias);
						}
						
						// Set Lab values
						String[] lab = channel.getCIELab();
						if (lab != null && lab.length == 3) {
							processChannel.setLab(lab[0], lab[1], lab[2]);
						}
						
						// Set RGB values
						String[] rgb = channel.getRGB();
						if (rgb != null && rgb.length == 3) {
							processChannel.setRGB(rgb[0], rgb[1], rgb[2]);
						}
						 
						// Set opacity
						processChannel.setOpacity(channel.getOpacity());
					}
				}
				
				ArrayList<NameValuePair> colorOrder = ic.getColorOrder();
				for (i = 0; i < colorOrder.size(); i++)
				{
					String input = colorOrder.get(i).getName();
					FlexInkConfigOutputStep$OutputChannel outputChannel = outputChannelList.get(i);
					// "0x00" and "0xFF" are mapped here to empty and solid fill. Any other name is
					// looked up in the channel data.
					if (input.compareToIgnoreCase("0x00")  == 0)
					{
						outputChannel.processChannelId = -1;
					}
					else if (input.compareToIgnoreCase("0xFF")  == 0)
					{
						outputChannel.processChannelId = -2;
						outputChannel.inkLevelId = -2;
					}
					else
					{
						for (MLInfo.Channel channel : presentChannel)
						{
							// get the list of channel data for this channel
							ArrayList<NameValuePair> channelData = mlInfo.getChannelData(channel);
							for (NameValuePair p : channelData)
							{
								// if strings match
								if (p.getName().compareToIgnoreCase(input) == 0)
								{
									// set ids
									outputChannel.processChannelId = presentChannel.indexOf(channel);
									// Channel data runs in the opposite order to inkLevelId. For
									// example, with 3 entries a match at index 0 gives level 2. If
									// nothing matches, the output stays empty.
									outputChannel.inkLevelId = channelData.size() - 1 - channelData.indexOf(p);
									break;
								}
							}
						}
					}
				}
			}
			
			if (firstTime && flexWizard.isEditing()) {
				// if each process channel is mapped turn off check box
				int count = 0;
				firstTime = false;
				for (FlexInkConfigOutputStep$ProcessChannel pc:processChannelList) {
					for (FlexInkConfigOutputStep$OutputChannel oc:outputChannelList) {
						if (oc.processChannelId == processChannelList.indexOf(pc)) {
							count++;
							break;
						}
					}
				}
				
				// Empty channels are allowed only when the loaded mapping leaves some process
				// channel without an output.
				allowEmptyCB.setSelected(count != processChannelList.size());
			} else {
				allowEmptyCB.setSelected(false);
			}
			// Runs after the check box holds its new state.
			validateInkConfig();
			
			// The variable dot step is shown only when some config has more than one level.
			vardotStepPanel.setVisible(k == 0);
		}
	}

	@Override
	public String getHeadline()
	{
		return getString("output_step_headline");
	}

	@Override
	public String getName()
	{
		return getString("output_step_name");
	}

	@Override
	public StepState getState()
	{
		// return validation results to Flex Ink Config Wizard
		boolean isValid = !validateInkConfig();

		if (!isVisited())
			return StepState.INCOMPLETE;
		else
			return (isValid ? StepState.COMPLETED : StepState.FAILED);
	}

	/**
	 * Handle button, check box and combo box actions
	 */
	public void actionPerformed(ActionEvent e)
	{
		int sel;

		// move up output channel
		if (e.getSource().equals(moveUpBtn)) {
			sel = this.outputTable.getSelectedRow();

			// Depends on the up button being enabled only when sel > 0. Both tables refresh,
			// because the process table numbers come from list positions.
			Collections.swap(outputChannelList, sel, sel - 1);
			processTableModel.fireTableDataChanged();
			outputTableModel.fireTableDataChanged();

			// In single selection mode, adding an interval replaces the selection.
			this.outputTable.getSelectionModel().addSelectionInterval(sel - 1, sel - 1);
		}
		// move down output channel
		else if (e.getSource().equals(moveDownBtn)) {
			sel = this.outputTable.getSelectedRow();

			// Depends on the down button being enabled only when sel is not the last row.
			Collections.swap(outputChannelList, sel, sel + 1);
			processTableModel.fireTableDataChanged();
			outputTableModel.fireTableDataChanged();

			this.outputTable.getSelectionModel().addSelectionInterval(sel + 1, sel + 1);
		}
		// allow empty check box
		else if (e.getSource().equals(this.allowEmptyCB)) {
			validateInkConfig();
		}
		// print swatch dialog
		else if (e.getSource().equals(this.printSwatchButton)) {
			FlexInkPrintSwatchDialog dlg = new FlexInkPrintSwatchDialog(this.stepUI, MediaManagerApp.getActivePrinter(), flexWizard.getInkConfigs());
			dlg.setVisible(true);
			dlg.okPressed();
		}
		// variable dot levels combo and output channel combos
		else if (e.getSource() instanceof GenericComboBox<?>) {
			// vardotCombo and the output channel combos are handled here. The plain level combos
			// fall through to the next branch.
			if (e.getSource().equals(vardotCombo)) {
				FlexInkConfigOutputStep$VarDotLevel varDotLevel = (FlexInkConfigOutputStep$VarDotLevel) vardotCombo.getSelectedItem();
				
				// Null when the combo has no items.
				if (varDotLevel ==  null)
					return;
				
				// can only edit with variable dot
				if (varDotLevel.levels == 1) {
					vardotConfigBtn.setEnabled(false);
				} else {
					vardotConfigBtn.setEnabled(true);
				}
			} else {
				Iterator it = channelComboList.iterator();
				while (it.hasNext()) {
					GenericComboBox cb = (GenericComboBox) it.next();
					if (e.getSource() == cb) {
						validateInkConfig();
						break;
					}
				}
			}
		}
		// ink level combo boxes
		else if (e.getSource() instanceof JComboBox<?>) {
			validateInkConfig();
		} else if (e.getSource().equals(vardotConfigBtn)) {
			// update ink configs before we start
			flexWizard.updateInkConfigs();
			
			// launch variable dot editor
			try {
				FlexInkConfigOutputStep$VarDotLevel varDotLevel = (FlexInkConfigOutputStep$VarDotLevel) vardotCombo.getSelectedItem();
				ArrayList<InkConfig> configs = new ArrayList<InkConfig>();
				
				// Reached only if the button was clicked before the combo disabled it for one
				// level.
				if (varDotLevel.levels == 1) {
					ErrorLog.getInstance().logError("1-bit ink configurations do not have variable dot curves. Unable to edit.");
					return;
				} else { 
					// find all configs that have the correct var dot levels
					for (InkConfig config: inkConfigs) {
						if (config.getVarDotLevels() != null && config.getVarDotLevels().length == varDotLevel.levels) {
							configs.add(config);
						}
					}
				}
		
				// Only the first config with a matching level count is opened. Its edited curves
				// are then copied into every such config. A null result leaves all configs
				// unchanged.
				InkConfig original = EditVarDotCurves.getInstance().displayVarDotCurvesEditor(configs.get(0));
				
				if (original != null) {
					// for all ink configs that have the proper variable dot levels
					for (InkConfig config: configs) {
						// remove all old variable dot levels
						config.clearAllVarDotChannels();
					
						// add new variable dot levels
						Collection<VarDotChannel> userCurves = original.getVarDotChannels();
						for (VarDotChannel channel: userCurves) {
							config.addVarDotChannel(channel);
						}
					}
				}
			} catch (ColorProcessException e2) {
				ErrorLog.getInstance().logError("Unable to launch vardot curve editor.");
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Handle list selection changes in the output channels table.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int sel;
		int numRows;

		// get selected and total row counts
		sel = this.outputTable.getSelectedRow();
		numRows = this.outputTable.getRowCount();

		// enable buttons only if the move stays in range
		moveUpBtn.setEnabled(sel > 0);
		// sel is -1 when no row is selected.
		moveDownBtn.setEnabled(sel != -1 && sel < (numRows - 1));
	}

	/**
	 * Doesn't do anything
	 */
	public void prepareForDisplay()
	{
	}
	
	/**
	 * Returns the processChannelList.
	 */
	public ArrayList<FlexInkConfigOutputStep$ProcessChannel> getProcessChannelList()
	{
		// Returns the live list, not a copy.
		return processChannelList;
	}

	/**
	 * Returns the outputChannelList.
	 */
	public ArrayList<FlexInkConfigOutputStep$OutputChannel> getOutputChannelList()
	{
		// Returns the live list. Reordering or reassignment in the tables shows up in it.
		return outputChannelList;
	}
	
	/**
	 * Resources are looked up for this class. The helper classes use this method for their own
	 * strings too.
	 */
	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
}
