/*
 * Provides the first wizard step: a group of radio buttons for a CSV import, an image-folder
 * import or an image-browse import. The panel is built once in the constructor, and getComponent
 * returns that same panel each time. handleResult first decides whether the image options are
 * visible and then writes the selected option into result.importChoice.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class VariableDataImportChoiceStep implements IWizardComponent {

	private JRadioButton buttonImportCsv;
	/**
	 * Not final because getMaxSize switches it temporarily.
	 */
	private boolean allowImportImages;
	private JRadioButton buttonImportFolder;
	private JRadioButton buttonImportBrowse;

	private JPanel stepPanel;

	/**
	 * Constructor
	 * 
	 * @param allowImportImages <code>true</code> to allow importing of images variable data
	 */
	public VariableDataImportChoiceStep(final boolean allowImportImages) {
		this.allowImportImages = allowImportImages;
		initializeUI();
	}

	/** Creates the step UI. */
	private void initializeUI() {
		stepPanel = new JPanel();
		final BoxLayout layout = new BoxLayout(stepPanel, BoxLayout.Y_AXIS);
		stepPanel.setLayout(layout);

		// Add an empty border to the panel for spacing
		final Border contentBorder = BorderFactory.createEmptyBorder(30, 20, 20, 30);
		stepPanel.setBorder(contentBorder);

		// The group keeps at most one button selected; CSV starts selected.
		final ButtonGroup group = new ButtonGroup();

		buttonImportCsv = new JRadioButton(getString("import1_csv"));
		buttonImportCsv.setSelected(true);
		buttonImportCsv.setFocusPainted(false);

		buttonImportFolder = new JRadioButton(getString("import1_folder"));
		buttonImportFolder.setFocusPainted(false); 

		buttonImportBrowse = new JRadioButton(getString("import1_browse"));
		buttonImportBrowse.setFocusPainted(false); 

		group.add(buttonImportCsv);
		group.add(buttonImportFolder);
		group.add(buttonImportBrowse);

		stepPanel.add(buttonImportCsv);
		stepPanel.add(buttonImportFolder);
		stepPanel.add(buttonImportBrowse);

		// hide the image import options if images may not be imported
		if (!allowImportImages) {
			buttonImportFolder.setVisible(false);
			buttonImportBrowse.setVisible(false);
		}

	}

	@Override
	public void next() {

	}

	@Override
	public void back() {

	}

	@Override
	public void cancel() {

	}

	@Override
	public String getWizardTitle() {
		return getString("import1_headline");
	}

	@Override
	public void handleResult(final VariableDataWizardResult result) {

		// Image options are shown when images are allowed, or when they are not allowed but
		// importColumnChoice is newColumns; otherwise they are hidden. For example,
		// allowImportImages false with importColumnChoice null hides them and forces CSV.
		if (!allowImportImages && result.importColumnChoice != null && result.importColumnChoice == VariableDataWizardResult.ImportColumn.newColumns) {
			enableControls(true);
		} else {
			if (allowImportImages) {
				enableControls(true);
			} else {
				enableControls(false);
			}

		}

		// The selection is read after enableControls, so a CSV selection forced there is the one
		// reported; if no button is selected, importChoice keeps its previous value.
		if (buttonImportCsv != null && buttonImportCsv.isSelected()) {
			result.importChoice = VariableDataWizardResult.ImportChoice.importCsv;
		} else {
			if (buttonImportFolder != null && buttonImportFolder.isSelected()) {
				result.importChoice = VariableDataWizardResult.ImportChoice.importImageFolder;
			} else {
				if (buttonImportBrowse != null && buttonImportBrowse.isSelected()) {
					result.importChoice = VariableDataWizardResult.ImportChoice.importImageBrowse;
				}
			}
		}
	}

	@Override
	public JComponent getComponent() {
		return getPanel();
	}

	public void updateProxy(final Object newProxy) {
	}

	/**
	 * Shows or hides the image import controls.
	 * 
	 * @param enable <code>true</code> to show them, <code>false</code> to hide them and select the CSV import
	 */
	private void enableControls(final boolean enable) {
		// Only visibility changes, so a hidden button could still be the selected one; selecting
		// CSV prevents that.
		buttonImportFolder.setVisible(enable);
		buttonImportBrowse.setVisible(enable);
		if (!enable) {
			buttonImportCsv.setSelected(true);
		}
	}

	private JPanel getPanel() {
		return stepPanel;
	}

	/**
	 * Returns the maximum size of the panel
	 * 
	 * @return Dimension
	 */
	@Override
	public Dimension getMaxSize() {
		final JPanel panel = new JPanel();
		panel.add(new JLabel(getWizardTitle()));
		final Dimension title = panel.getPreferredSize();

		// The flag is restored right after measuring, so later handleResult calls see the value
		// passed to the constructor.
		final boolean allowImportImagesOld = allowImportImages;
		allowImportImages = true;
		final Dimension max = getPanel().getPreferredSize();
		allowImportImages = allowImportImagesOld;

		final Dimension final_dims = new Dimension();
		// The width is the wider of the title and the button panel, and the height is the two
		// stacked.
		final_dims.width = Math.max(title.width, max.width);
		final_dims.height = title.height + max.height;

		return final_dims;
	}

	/**
	 * Returns the localized description of key.
	 * 
	 * @param key
	 *            The resource key
	 */
	private String getString(final String key) {
		return VariableDataTool.getString(key);
	}

}
