/*
 * Lets the user choose which features of the workflow being edited are enabled, and whether each
 * one gets a print test. processWorkflowChange only stores the workflow published through
 * WorkflowUpdateManager. Each getUI call builds a new panel and fills it through updateUI, which
 * creates one row of check boxes per feature from CreateMediaWorkflowDefinition and sets that
 * feature list on the workflow. The check boxes write straight to those Feature objects.
 * saveChanges then saves all of the active printer's workflows and invalidates WorkflowLoader.
 */
package onyx.mediamanager.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.helptopics.EnableWorkflowOptionsTopic;
import onyx.mediamanager.helptopics.FinishWorkflowTopic;
import onyx.mediamanager.printer.WorkflowPrinter;
import onyx.mediamanager.updates.IWorkflowUpdateListener;
import onyx.mediamanager.updates.WorkflowUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.WorkflowLoader;
import onyx.printer.IPrinter;

/**
 * The step that allows the user to select the workflow steps.
 * 
 * 
 */
@LanguageResourceKey("mediamanager/editor")
public class ChooseFeaturesStep extends BasicStep implements IWorkflowUpdateListener
{
	/**
	 * Last workflow published by WorkflowUpdateManager; null until the first broadcast.
	 */
	private CustomWorkflow workflow;
	/**
	 * Set once getUI has created listPanel; until then updateUI does nothing.
	 */
	private boolean initializedUI;
	private TransPanel listPanel;

	@GuardedBy("ChooseFeaturesStep.class")
	private static ChooseFeaturesStep instance;

	/**
	 * Gets the singleton instance.
	 * 
	 * @param wizard
	 *            The parent wizard.
	 * @return The unique instance.
	 */
	public static synchronized ChooseFeaturesStep getInstance(IWizard wizard)
	{
		if (instance == null)
		{
			instance = new ChooseFeaturesStep(wizard);
		}
		else
		{
			// On reuse only the wizard changes; the listener registration and help topics from the
			// first construction are kept.
			instance.wizard = wizard;
		}
		return instance;
	}

	/**
	 * Creates a ChooseFeaturesStep.
	 * 
	 */
	private ChooseFeaturesStep(IWizard wizard)
	{
		super(wizard, null);

		WorkflowUpdateManager.addListener(this);

		topics.add(new EnableWorkflowOptionsTopic());
		topics.add(new FinishWorkflowTopic());
	}

	@Override
	public JComponent getUI()
	{
		// The whole UI is rebuilt on each call, so it reflects whatever workflow was last
		// published when the step is shown.
		stepUI = new TransPanel();
		stepUI.setAlignmentX(0);
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		stepUI.setLayout(new BoxLayout(stepUI, BoxLayout.Y_AXIS));
		stepUI.setMaximumSize(new Dimension(400, 200));

		listPanel = new TransPanel(new StackedBorderLayout(0, 1));

		JScrollPane sp = new JScrollPane(listPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setPreferredSize(new Dimension(300, 200));
		stepUI.add(sp);

		initializedUI = true;
		updateUI();

		return stepUI;
	}

	@Override
	public String getName()
	{
		return getString("workflow_steps");
	}

	@Override
	public String getHeadline()
	{
		return getString("workflow_steps_headline");
	}

	/**
	 * @see onyx.mediamanager.updates.IWorkflowUpdateListener#processWorkflowChange(java.lang.Object,
	 *      onyx.mediamanager.workflow.CustomWorkflow)
	 */
	@Override
	public void processWorkflowChange(Object source, CustomWorkflow workflow)
	{
		this.workflow = workflow;
	}

	private void updateUI()
	{
		// Returns with no changes when no workflow has been published or the panel does not exist
		// yet.
		if (workflow == null || !initializedUI)
		{
			return;
		}

		listPanel.removeAll();

		// The definition supplies every available feature. Matches against the workflow's current
		// features use indexOf, so they go by equals.
		CreateMediaWorkflowDefinition def = new CreateMediaWorkflowDefinition(workflow);
		List<Feature> features = def.getFeatures();
		List<Feature> existingFeatures = workflow.getFeatures();

		for (final Feature feature : features)
		{
			Feature existingFeature;
			int index = existingFeatures.indexOf(feature);
			existingFeature = (index == -1) ? null : existingFeatures.get(index);
			// A feature is enabled if the workflow already has it enabled, or if the workflow has
			// no features at all. With existing [A enabled] and definition [A, B], A is on and B
			// is off; with no existing features, both are on. Print tests default to on for
			// features the workflow lacks.
			feature.setEnabled(index != -1 && existingFeature.isEnabled()
					|| existingFeatures.size() == 0);
			feature.setPrintPerformed(existingFeature == null ? true : existingFeature
					.isPrintPerformed());

			TransPanel panel = new TransPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			final JCheckBox enableCheckbox = new JCheckBox(feature.getDescription());
			enableCheckbox.setAlignmentX(0);
			enableCheckbox.setFocusPainted(false);
			enableCheckbox.setSelected(feature.isEnabled());
			enableCheckbox.setOpaque(false);
			panel.add(enableCheckbox);

			TransPanel featurePanel = new TransPanel();
			featurePanel.setAlignmentX(0);
			featurePanel.setLayout(new BoxLayout(featurePanel, BoxLayout.X_AXIS));
			featurePanel.add(Box.createHorizontalGlue());

			//Allow user to avoid creating a print test for an individual feature.
			final JCheckBox printPerformedCheckbox = new JCheckBox(getString("print_test"));
			printPerformedCheckbox.setFocusPainted(false);
			printPerformedCheckbox.setAlignmentX(0);
			// The print test box can change only while its feature is enabled; the enable listener
			// below keeps the two in step.
			printPerformedCheckbox.setEnabled(feature.isEnabled());
			printPerformedCheckbox.setSelected(feature.isPrintPerformed());
			printPerformedCheckbox.setOpaque(false);
			printPerformedCheckbox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					feature.setPrintPerformed(printPerformedCheckbox.isSelected());
				}
			});

			enableCheckbox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					feature.setEnabled(enableCheckbox.isSelected());
					printPerformedCheckbox.setEnabled(enableCheckbox.isSelected());
				}
			});

			featurePanel.add(printPerformedCheckbox);
			panel.add(featurePanel);

			panel.setAlignmentX(0);

			// A translucent black line (alpha 100) separates the feature rows.
			panel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 100)));

			// Adding each row with "North" stacks the rows top to bottom.
			listPanel.add(panel, "North");
		}

		// The workflow's feature list becomes the definition's list, so features the definition
		// lacks are dropped.
		workflow.setFeatures(features);
		listPanel.updateUI();
	}

	/**
	 * @see onyx.mediamanager.wizard.IStep#saveChanges()
	 */
	@Override
	public boolean saveChanges()
	{
		// Returns false when there is no active printer, and no changes are saved.
		IPrinter printer = MediaManagerApp.getActivePrinter();
		if (printer == null)
		{
			return false;
		}
		((WorkflowPrinter) printer).saveWorkflows();
		WorkflowLoader.invalidate();
		return true;
	}

	private String getString(String key)
	{
		return Factory.getInstance().getString(this.getClass(), key);
	}
}
