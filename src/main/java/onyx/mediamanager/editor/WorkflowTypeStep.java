package onyx.mediamanager.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.ICCBasedWorkflowTopic;
import onyx.mediamanager.helptopics.WorkflowNameTopic;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IWorkflowUpdateListener;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.CustomWorkflowFactory;
import onyx.printer.IPrinter;

/**
 * This class implements the Workflow Type step for the Custom Workflow Wizard.
 * 
 * 
 */
@LanguageResourceKey("mediamanager/editor")

public class WorkflowTypeStep extends BasicStep implements ActionListener,
		IWorkflowUpdateListener {
	private JRadioButton iccButton;
	private JRadioButton noIccButton;
	private JTextField nameField;
	private CustomWorkflow workflow;
	private boolean initializedUI;
	@GuardedBy("WorkflowTypeStep.class")
	private static WorkflowTypeStep instance;

	/**
	 * Returns an instance of the Workflow Type Step class
	 * 
	 * @param wizard
	 * @return
	 */
	public static synchronized WorkflowTypeStep getInstance(IWizard wizard) {
		// The step is shared as a singleton; later calls only rebind the wizard, so the UI state
		// and workflow survive across wizards.
		if (instance == null) {
			instance = new WorkflowTypeStep(wizard);
		} else {
			instance.wizard = wizard;
		}

		return instance;
	}

	/**
	 * Constructor
	 * 
	 * @param wizard
	 */
	private WorkflowTypeStep(IWizard wizard) {
		super(wizard, null);

		// The listener is registered once, because only the singleton's constructor runs.
		WorkflowUpdateManager.addListener(this);

		this.topics.add(new ICCBasedWorkflowTopic());
		this.topics.add(new WorkflowNameTopic());
	}

	@Override
	public JComponent getUI() {
		// Create the Step UI
		stepUI = new TransPanel();
		stepUI.setAlignmentX(Component.LEFT_ALIGNMENT);
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		stepUI.setLayout(new BoxLayout(stepUI, BoxLayout.Y_AXIS));

		stepUI.setMaximumSize(new Dimension(400, 200));

		JLabel label = createLabel(getString("workflow_type_colon"));
		stepUI.add(label);
		stepUI.add(Box.createVerticalStrut(20));

		TransPanel iccPanel = new TransPanel();
		iccPanel.setBorder(BorderFactory.createTitledBorder(getString("icc_based")));
		iccPanel.setLayout(new BoxLayout(iccPanel, BoxLayout.X_AXIS));
		iccPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		ButtonGroup group = new ButtonGroup();
		iccButton = createRadioButton(getString("yes"), group);
		noIccButton = createRadioButton(getString("no"), group);
		// ICC based is the default choice until updateUI applies the workflow's value.
		iccButton.setSelected(true);
		iccPanel.add(iccButton);
		iccPanel.add(Box.createHorizontalStrut(100));
		iccPanel.add(noIccButton);
		iccPanel.add(Box.createHorizontalGlue());

		// Capping the panel at its preferred size stops BoxLayout from stretching it across the
		// step.
		iccPanel.setMaximumSize(iccPanel.getPreferredSize());
		stepUI.add(iccPanel);
		stepUI.add(Box.createVerticalStrut(20));

		label = createLabel(getString("workflow_name_colon"));
		stepUI.add(label);

		nameField = new FileNameTextField();
		// Single quotes are not accepted in workflow names
		nameField.addKeyListener(new KeyAdapter() {
			public void keyTyped(java.awt.event.KeyEvent e) {
				// The quote character is consumed before it reaches the field, so it can never be
				// typed.
				if (e.getKeyChar() == '\'') {
					e.consume();
				}
			}
		});
		nameField.setAlignmentX(Component.LEFT_ALIGNMENT);
		Dimension d = nameField.getPreferredSize();
		// Only the width is capped, at 300, and the preferred height is kept.
		d.width = 300;
		nameField.setMaximumSize(d);
		nameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				// The state is recomputed after every key, so the wizard sees completeness change
				// as the name is typed.
				setState(getState());
			}
		});
		stepUI.add(nameField);

		stepUI.add(Box.createVerticalGlue());

		// This must be set before updateUI, which does nothing while the flag is false.
		initializedUI = true;

		updateUI();

		return stepUI;

	}

	/**
	 * Helper method that creates the passed in radio button
	 * 
	 * @param string
	 * @param group
	 * @return
	 */
	private JRadioButton createRadioButton(String string, ButtonGroup group) {
		JRadioButton button = new JRadioButton(string);
		button.setOpaque(false);
		button.setAlignmentX(Component.LEFT_ALIGNMENT);
		button.addActionListener(this);
		button.setFocusPainted(false);
		if (group != null) {
			group.add(button);
		}
		
		return button;
	}

	/**
	 * Helper method that returns a label for the specified text
	 * 
	 * @param string
	 * @return JLabel
	 */
	private JLabel createLabel(String string) {
		JLabel label = new JLabel(string);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);

		return label;
	}

	/**
	 * returns the step name
	 * 
	 * @return
	 */
	public String getName() {

		return getString("workflow_type_title");

	}

	/**
	 * Returns the step headline
	 * 
	 * @return
	 */
	public String getHeadline() {

		return getString("workflow_type_headline");
	}

	/**
	 * Handles action performed events
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// Both branches are empty; the selection is read only when changes are saved.
		if (e.getSource() == iccButton) {
		} else if (e.getSource() == noIccButton) {
		}
	}

	/**
	 * Save the chnages made to the current workflow
	 * 
	 * @return boolean
	 */
	public boolean saveChanges() {

		// Check if no name was entered
		String name = nameField.getText().trim();
		// The name is checked after trimming, so a name of only spaces counts as empty.
		if (name.length() == 0) {
			MessageDialog dialog = new MessageDialog(getString("no_name"), "", MessageDialog.ERROR_MESSAGE, true, false);
			dialog.setPosition(WindowPosition.CENTERWINDOW);
			dialog.showDialog(true);
			return false;
		}

		// Retrieve the active printer
		IPrinter printer = MediaManagerApp.getActivePrinter();
		// Without an active printer nothing is saved and the step reports failure.
		if (printer == null) {
			return false;
		}

		// Check if a workflow with this name already exists on the printer
		for (IWizard w : ((WorkflowPrinter) printer).getWorkflows()) {
			// The workflow being edited is skipped by identity, so keeping its own name is not
			// reported as a duplicate.
			if (w != workflow && name.equals(w.getName())) {
				MessageDialog dialog = new MessageDialog(getString("duplicate_name"), "", MessageDialog.ERROR_MESSAGE, true, false);
				dialog.showDialog(true);
				return false;
			}
		}

		// If we don't yet have a workfow object we will create one and add it
		// to the printer
		if (workflow == null) {
			// If the factory returns null, the save stops below and reports failure.
			workflow = CustomWorkflowFactory.getWorkflow(name, null);

			if (workflow != null) {
				// Add it to the printer
				((WorkflowPrinter) printer).addWorkflow(workflow);

				// Send an update with the new workflow created
				WorkflowUpdateManager.setWorkflow(this, workflow);
			}
		} else {
			// Any existing workflow is renamed in place, and no update is broadcast for it.
			workflow.setName(name);
		}

		// Without a workflow nothing is saved and the step reports failure.
		if (workflow == null) {
			return false;
		}

		// The ICC choice is written on every save, for both new and existing workflows.
		workflow.setICCWorkflow(iccButton.isSelected());

		return true;
	}

	/**
	 * Handles workflow changed updates
	 * 
	 * @param source
	 * @param workflow
	 */
	@Override
	public void processWorkflowChange(Object source, CustomWorkflow workflow) {
		// Updates this step sent itself are ignored, so saving does not reload the fields.
		if (source == this) {
			return;
		}
		this.workflow = workflow;
		updateUI();
	}

	/**
	 * Helper method that updates the UI based on the workflow data
	 */
	private void updateUI() {
		// Changes that arrive before getUI has built the controls only store the workflow, and the
		// fields are filled in later when getUI calls this method.
		if (workflow != null && initializedUI) {
			if (workflow.isICCWorkflow()) {
				iccButton.setSelected(true);
			} else {
				noIccButton.setSelected(true);
			}

			nameField.setText(workflow.getName());
		}

	}

	/**
	 * Returns the step state
	 * 
	 * @return step state
	 */
	public StepState getState() {
		// Before the UI exists there is no name field to read, so the step counts as incomplete.
		if (!initializedUI) {
			return StepState.INCOMPLETE;
		}

		// Any name that is not blank completes the step; duplicate names are checked only in
		// saveChanges.
		if (nameField.getText().trim().length() > 0) {
			return StepState.COMPLETED;
		}

		return StepState.INCOMPLETE;
	}

	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
}
