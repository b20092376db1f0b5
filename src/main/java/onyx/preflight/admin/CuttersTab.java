/*
 * Builds the cutter admin tab, which has a device-management panel filled by the cut provider's
 * management UI and a settings panel with a sort-paths checkbox, an optional cut-to-cutserver
 * checkbox, and a cut-path prefix field with a gear button. The constructor calls load first so
 * the widgets start from the stored application properties. save writes back only the values that
 * differ from those cached fields, and reports a change when the set of cutters differs too.
 * revert pushes the cached values back into the widgets. The gear button opens
 * EditCutPathPrefixesDialog and copies its semicolon-joined result into the prefix field.
 */
package onyx.preflight.admin;

import static onyx.framework.security.Definitions.LayoutFeature.LAYOUTFEATURE_CUT_TO_CUTSERVER;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("preflight/admin")
public class CuttersTab implements ActionListener, AdminTab {

	private JPanel mainPanel;
	private boolean initialized = false;

	private JPanel devicePanel;
	
	private JCheckBox cutToCutServerCheckBox;
	private JCheckBox sortCutPathsCheckBox;
	private JTextField cutPathPrefixField;
	private JButton editCutPathPrefixesBtn;
	
	private boolean cutToCutServer=false;
	private boolean sortCutPaths;
	private String cutPathPrefix;
	/**
	 * Snapshot of the cutters taken by load, revert or reload; save compares the provider's
	 * current cutters against it but does not refresh it, so a cutter change keeps being reported
	 * until one of those three runs.
	 */
	Collection<ICutter> cutters;
	
	public CuttersTab() {
		// Must run before the widgets are built, because they are initialised from the fields load
		// fills.
		load();
		Border pad = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		TitledBorder deviceBdr = BorderFactory.createTitledBorder(this.getString("device_management"));
		TitledBorder sideBdr = BorderFactory.createTitledBorder(this.getString("settings"));
		CompoundBorder devCompoundBdr = BorderFactory.createCompoundBorder(deviceBdr, pad);
		CompoundBorder sideCompoundBdr = BorderFactory.createCompoundBorder(sideBdr, pad);
		mainPanel = new JPanel(new StackedBorderLayout());
		mainPanel.setBorder(pad);

		// device panel
		devicePanel = new JPanel();
		devicePanel.setBorder(devCompoundBdr);
		devicePanel.setLayout(new BoxLayout(devicePanel, BoxLayout.Y_AXIS));
		updateDevicePanel();
		
		
		// settings panel
		JPanel settingsPanel = new JPanel(new StackedBorderLayout());
		settingsPanel.setBorder(sideCompoundBdr);
		
		if(!initialized) {
			sortCutPathsCheckBox = new JCheckBox(this.getString("sort_cut_paths"));
			sortCutPathsCheckBox.setFocusable(false);
			sortCutPathsCheckBox.setSelected(sortCutPaths);
			
			
			cutToCutServerCheckBox = new JCheckBox(this.getString("cut_to_cutserver"));
			cutToCutServerCheckBox.setFocusable(false);
			cutToCutServerCheckBox.setSelected(cutToCutServer);

		}
		
		JPanel prefixPanel;
		prefixPanel = new JPanel();
		prefixPanel.setLayout(new StackedBorderLayout(5,5));
		
		JLabel prefLabel = new JLabel(this.getString("cut_path_prefix"));
		
		if(!initialized) {
			cutPathPrefixField = new JTextField(30);
			cutPathPrefixField.setText(cutPathPrefix);
			Dimension size;
			// The field keeps its preferred 30-column width but its minimum height, and all four
			// sizes are pinned to that so the layout cannot stretch it vertically.
			size = cutPathPrefixField.getPreferredSize();
			size.height = cutPathPrefixField.getMinimumSize().height;
			cutPathPrefixField.setSize(size);
			cutPathPrefixField.setPreferredSize(size);
			cutPathPrefixField.setMaximumSize(size);
			cutPathPrefixField.setMinimumSize(size);
			
			editCutPathPrefixesBtn = new JButton();
			editCutPathPrefixesBtn.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/Gear.png"));
			editCutPathPrefixesBtn.setFocusable(false);
			
			size = editCutPathPrefixesBtn.getPreferredSize();
			// The button is made two pixels taller than the field's preferred height so the two
			// line up in the prefix row.
			size.height = cutPathPrefixField.getPreferredSize().height+2;
			editCutPathPrefixesBtn.setPreferredSize(size);
			editCutPathPrefixesBtn.addActionListener(this);
			
		}
		
		prefixPanel.add(prefLabel, "West");
		prefixPanel.add(cutPathPrefixField, "West");
		prefixPanel.add(editCutPathPrefixesBtn, "West");
		settingsPanel.add(sortCutPathsCheckBox, "NorthLeft");
		
		// The cut-to-cutserver checkbox is only shown when the security provider supports that
		// layout feature; it is still created, and save and revert still use it, so its stored
		// value stays as loaded when hidden.
		if ( OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LAYOUTFEATURE_CUT_TO_CUTSERVER) )
			settingsPanel.add(cutToCutServerCheckBox, "NorthLeft");
		settingsPanel.add(Box.createVerticalStrut(5), "North");
		settingsPanel.add(prefixPanel, "North");

		// add panels...
		mainPanel.add(devicePanel, "North");
		mainPanel.add(settingsPanel, "North");

	}

	private void updateDevicePanel() {
		// Children are replaced with a fresh management proxy, and validate and repaint are needed
		// for an already displayed container to lay out and show the new child.
		devicePanel.removeAll();
		devicePanel.add(CutProvider.getInstance().createProxy(CutProvider.MANAGEMENT_UI, UIType.UI_NORMAL));
		devicePanel.validate();
		devicePanel.repaint();
	}

	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	public String getName() {
		return this.getString("cutter_options");
	}

	public ImageIcon getImageIcon() {
		return ImageUtil.createImageIcon(this.getClass(), "images/Cutter.png");
	}

	public JComponent getUI() {
		return mainPanel;
	}

	public TabState save() {
		boolean settingsChanged = false;

		if(sortCutPaths != sortCutPathsCheckBox.isSelected() )
		{
			sortCutPaths= sortCutPathsCheckBox.isSelected();
			OnyxApp.setProperty("sort_cut_paths", Boolean.toString(sortCutPaths));
			settingsChanged = true;
		}
		
		// The prefix is compared as an exact string, so any edit, even reordering the same names,
		// counts as a change and is written back.
		if(!cutPathPrefix.equals(cutPathPrefixField.getText()) )
		{
			cutPathPrefix= cutPathPrefixField.getText();
			OnyxApp.setProperty("cut_path_prefix", cutPathPrefix);
			settingsChanged = true;
		}
		if(cutToCutServer != cutToCutServerCheckBox.isSelected() )
		{
			cutToCutServer= cutToCutServerCheckBox.isSelected();
			OnyxApp.setProperty("cut_to_cutserver", Boolean.toString(cutToCutServer));
			settingsChanged = true;
		}
		Collection<ICutter> newCutters =  CutProvider.getInstance().getAllCutters();
		// A different count means a change; otherwise each new cutter must equal some cached one,
		// e.g. cached {A, B} and current {A, C} have the same size but C matches nothing, so the
		// loop marks a change and stops early.
		if(newCutters.size() != cutters.size()) 
		{
			settingsChanged = true;
		}
		else
		{
			outerFor:
			for(ICutter newCutter : newCutters ) {
				boolean found = false;
				for(ICutter oldCutter : cutters) {
					if(newCutter.equals(oldCutter)) {
						found = true;
					}
					
				}
				if(!found) {
					settingsChanged = true;
					break outerFor;
				}
				
			}
			
		}

		return new TabState(settingsChanged, false);
	}

	public void load() {
		// Defaults apply when a property is unset: prefix "CutContour", sorting on,
		// cut-to-cutserver off; booleans are true only for text equal to "true" ignoring case.
		cutPathPrefix = OnyxApp.getProperty("cut_path_prefix", "CutContour");
		sortCutPaths = OnyxApp.getProperty("sort_cut_paths", "true").equalsIgnoreCase("true");
		cutToCutServer = OnyxApp.getProperty("cut_to_cutserver", "false").equalsIgnoreCase("true");
		cutters = CutProvider.getInstance().getAllCutters();
	}

	public void revert() {
		// Also re-snapshots the cutters, so after a revert save no longer reports a cutter change
		// made before it.
		cutToCutServerCheckBox.setSelected(cutToCutServer);
		sortCutPathsCheckBox.setSelected(sortCutPaths);
		cutPathPrefixField.setText(cutPathPrefix);
		cutters = CutProvider.getInstance().getAllCutters();
	}

	public void reload() {
		updateDevicePanel();
		cutters = CutProvider.getInstance().getAllCutters();

	}
	
	public void updateUnitsAndPrecision(boolean isMetric, int precision) {
		// does nothing at the moment..
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(editCutPathPrefixesBtn)) {
			
			// The dialog starts from the field's current text, not the saved value, and its result
			// only reaches the field on OK; nothing is stored until save runs.
			EditCutPathPrefixesDialog ecppDlg = new EditCutPathPrefixesDialog(editCutPathPrefixesBtn, cutPathPrefixField.getText());
			ecppDlg.setSize(new Dimension(400,400));
            ecppDlg.showDialog(true);
			if(ecppDlg.okPressed()){
				 String prefixStr = ecppDlg.getPrefixString();                  
				 cutPathPrefixField.setText(prefixStr);       
			}
		}
		
	}

}
