/*
 * Provides the side-panel tool that turns variable data on or off for one source page, opens its
 * configuration dialog and shows the page's column and row counts. The tool follows a page only
 * when exactly one is selected, listening to it for changes that refresh the labels and controls.
 * The configure button and information panel are usable only when variable data is enabled and the
 * page has a preview image. Turning the checkbox on for such a page whose data has no rows opens
 * the dialog at once.
 */
package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.util.ITool;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/variabledata")
public class VariableDataTool extends JPanel implements ActionListener,
		ISourcePageAccepter, SourcePageChangeListener, ITool {

	private static final long serialVersionUID = 6679302561357410426L;
	
	private ISourcePage activeSourcePage;
	private JCheckBox useVarData;
	private JButton configButton;
	
	private JPanel infoPanel;
	private TitledBorder infoBorder;
	private JLabel columnLabel;
	private JLabel rowLabel;

	/**
	 * Look-and-feel label colors, read once, used to tint the information border's title by hand,
	 * since the border does not follow the panel's enabled state.
	 */
	private Color foreColor = UIManager.getDefaults().getColor("Label.foreground");
	private Color foreColorDisabled = UIManager.getDefaults().getColor("Label.disabledForeground");
	
	private ISourceToolUtilities toolUtilities;

	public VariableDataTool(ISourceToolUtilities toolUtilities) {
		this.toolUtilities = toolUtilities;
		
		addUI();
	}

	private void addUI() {

		ToolPanelUI.setStackedBorderPanel(this);

		useVarData = ToolPanelUI.getCheckBox(getString("enable_variable_data"));
		useVarData.addActionListener(this);
		add( useVarData, BorderLayout.NORTH );

		configButton = ToolPanelUI.getButton(getString("configure"), null); 
		configButton.setEnabled(false);
		configButton.addActionListener(this);
		add( ToolPanelUI.getGlueCenterPanel(configButton), BorderLayout.SOUTH);
		
		add( createInfoPanel(), BorderLayout.SOUTH );
		
		// No page is attached yet, so this leaves the checkbox, button and information panel
		// disabled.
		updateControls();
	}

	private JPanel createInfoPanel()
	{
		infoBorder = ToolPanelUI.getTitledBorder(getString("information"));
		infoPanel = ToolPanelUI.getStackedBorderTitledPanel(infoBorder);
		
		columnLabel = ToolPanelUI.getLabel("");
		rowLabel = ToolPanelUI.getLabel("");
		// The labels start at zero counts because no page is set yet.
		setLabels();
		
		infoPanel.add(columnLabel, BorderLayout.NORTH );
		infoPanel.add(rowLabel, BorderLayout.NORTH );
		
		return infoPanel;
	}
	
	public static String getString(String key) {
		// Looks up localized text by this class and the given key.
		return Factory.getInstance().getString(VariableDataTool.class, key);
	}
	
	private void updateControls() {
		
		boolean hasPage = activeSourcePage != null;
		// Without a page the checkbox is disabled and cleared; with one it is enabled and mirrors
		// the page's variable-data flag.
		boolean enabledAndHasDataSet = hasPage ? activeSourcePage.isVariableDataEnabled() : false;
		boolean enableInfo = enabledAndHasDataSet && activeSourcePage.hasPreviewImage();
		
		useVarData.setEnabled( hasPage );
		
		// remove listener to prevent circular loop
		useVarData.removeActionListener(this);
		useVarData.setSelected(enabledAndHasDataSet);
		// re-add listener
		useVarData.addActionListener(this);

		configButton.setEnabled( enableInfo );
		infoPanel.setEnabled(enableInfo);
		infoBorder.setTitleColor(enableInfo ? foreColor : foreColorDisabled);
		columnLabel.setEnabled(enableInfo);
		rowLabel.setEnabled(enableInfo);
	}
	
	@Override
	public String getToolName() {
		return getString("source_tool_name");
	}

	@Override
	public ImageIcon getToolIcon() {
		
		return ImageUtil.createImageIcon(VariableDataTool.class, 
				"images/variable_data_small.png");
	}

	@Override
	public JMenu getToolMenu() {
		// The tool contributes no menu.
		return null;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * The proxy is ignored; only the panel's UI delegate is refreshed.
	 */
	public void updateProxy(Object proxy) {
		updateUI();
	}

	@Override
	public void setSourcePages(Collection<ISourcePage> sourcePages) {
		
		// The old page's listener is removed first, so a page no longer shown stops refreshing
		// this panel.
		if( activeSourcePage != null )
			activeSourcePage.removeSourcePageChangeListener( this );

		// Zero or several pages leave no active page; the labels then keep their last text while
		// updateControls disables them.
		if( sourcePages != null && sourcePages.size() == 1 )
		{
			this.activeSourcePage = sourcePages.iterator().next();
			activeSourcePage.addSourcePageChangeListener( this );
			setLabels();
			
		}
		else {
			this.activeSourcePage = null;
		}
		
		updateControls();
	}

	@Override
	public void sourcePageChanged( ISourcePage sourcePage, boolean cabinetUpdated, boolean sourceImageUpdated )
	{
		assert sourcePage == activeSourcePage;
		setLabels();
		updateControls();
	}
	
	/**
	 * Page images are not used by this tool; both image callbacks do nothing.
	 */
	public void addSourcePageImage(ISourcePageImage sourceImage) {
		
	}

	public void removeSourcePageImage(ISourcePageImage sourceImage) {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		if( e.getSource() == useVarData ) {
			if( activeSourcePage != null ) {
				if( useVarData.isSelected() ) {
					activeSourcePage.setVariableDataEnabled( true );

					// A newly enabled page with a preview image and an empty data set goes
					// straight to the configuration dialog.
					if( activeSourcePage.hasPreviewImage() && activeSourcePage.getVariableData().getRowCount() <= 0 )
						doConfigure();
				}
				else {
					activeSourcePage.setVariableDataEnabled( false );
				}
			}
			// Refreshes the panel's UI delegate after each checkbox click, whether or not a page
			// is set.
			updateUI();
		}
		else if( e.getSource() == configButton ) {
			doConfigure();
		}
	}

	private void doConfigure() {

		// The dialog is built for this panel, the active page and the tool utilities, then opened
		// by show(true).
		VariableDataDialog dlg = new VariableDataDialog(this, activeSourcePage, toolUtilities);
		dlg.show( true );
	}

	private void setLabels() {
	
		int numColumns = 0;
		int numRows = 0;

		IVariableDataSet pageDataSet;
		// Both counts stay 0 when there is no page or the page has no data set; each label is the
		// count, a space and a localized suffix.
		if( activeSourcePage != null && ( pageDataSet = activeSourcePage.getVariableData()) != null )
		{
			numColumns = pageDataSet.getColumnCount();
			numRows = pageDataSet.getRowCount();
		}
		
		columnLabel.setText(numColumns + " "+ getString("info_column"));
		rowLabel.setText(numRows + " "+ getString("info_row"));
	}
	
}
