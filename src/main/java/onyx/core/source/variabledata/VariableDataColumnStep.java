/*
 * Builds one step of a wizard: a panel with two radio buttons in one group, choosing whether
 * imported variable data goes into existing or new columns. The wizard shows the panel through
 * getComponent, sizes it through getMaxSize, and copies the choice into the shared result through
 * handleResult. The next, back, cancel and updateProxy callbacks do nothing here.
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

/**
 * Represents a step of the variable data import wizard.
 * Allows to choose if the data shall be imported to new or
 * already existing columns.
 * 
 *
 */
public class VariableDataColumnStep implements IWizardComponent {

	private JRadioButton buttonNewColumns;
	private JRadioButton buttonExistingColumns;

	private JPanel stepPanel;

	public VariableDataColumnStep() {
		super();

		initializeUI();
	}

	private void initializeUI() {

		stepPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(stepPanel, BoxLayout.Y_AXIS);
		stepPanel.setLayout(boxLayout);
		Border border = BorderFactory.createEmptyBorder(30, 20, 20, 30);
		stepPanel.setBorder(border);

		ButtonGroup columnType = new ButtonGroup();
		buttonExistingColumns = new JRadioButton(
				getString("import3_existing"));
		// Preselecting "existing" means one button of the group is selected from the start, so
		// handleResult writes a choice even if the user never clicks.
		buttonExistingColumns.setSelected(true);
		buttonExistingColumns.setFocusPainted(false);
		buttonNewColumns = new JRadioButton(getString("import3_new"));
		buttonNewColumns.setFocusPainted(false);
		columnType.add(buttonExistingColumns);
		columnType.add(buttonNewColumns);

		stepPanel.add(buttonExistingColumns);
		stepPanel.add(buttonNewColumns);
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

		return getString("import3_headline");
	}

	@Override
	public void handleResult(VariableDataWizardResult result) {

		// If neither button is selected, importColumnChoice keeps whatever value the result
		// already had.
		if (buttonExistingColumns != null && buttonExistingColumns.isSelected()) {
			result.importColumnChoice = VariableDataWizardResult.ImportColumn.existingColumns;
		} else if (buttonNewColumns != null && buttonNewColumns.isSelected()) {
			result.importColumnChoice = VariableDataWizardResult.ImportColumn.newColumns;
		}
	}

	@Override
	public JComponent getComponent() {

		return getPanel();
	}

	public void updateProxy(Object proxy) {
		// do nothing
	}

	private JPanel getPanel() {

		return stepPanel;
	}

	@Override
	public Dimension getMaxSize() {

		// combine the preferred size of a title label panel with the
		// preferred size of the step panel
		JPanel tmp = new JPanel();
		// The temporary panel and label are used only to measure the title's preferred size. They
		// are never shown.
		tmp.add(new JLabel(getWizardTitle()));

		Dimension s1 = tmp.getPreferredSize();
		Dimension s2 = getPanel().getPreferredSize();

		Dimension max = new Dimension();
		max.width = Math.max(s1.width, s2.width);
		// The title sits above the step panel, so heights add while width is the larger of the
		// two. For example, a 120x20 title and a 200x60 panel give 200x80.
		max.height = s1.height + s2.height;

		return max;
	}

	private String getString(final String symbol) {

		return VariableDataTool.getString(symbol);
	}
}
