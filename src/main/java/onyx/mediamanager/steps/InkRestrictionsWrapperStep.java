/*
 * Acts as one wizard step for ink restrictions by handing every call to one of three child steps:
 * a newer restriction step, or a legacy basic or advanced step. The current mode, delivered
 * through mode-change notifications, picks between the new and legacy paths, and the useAdvanced
 * flag picks between basic and advanced. The flag is set by tab selection, by the workflow type,
 * and by saved step status. Edits made in one legacy step are copied into the other through
 * updateInkRestrictions. prepareForDisplay rebuilds the visible panel from this state, so it must
 * run after the mode changes.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jcip.annotations.GuardedBy;

import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Customizer;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WorkflowType;
import onyx.printer.IMode;
import onyx.printer.InkConfig;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;

/**
 * Single shared instance that listens for mode changes from the moment it is built, so
 * isLegacyInkRestriction and the status entries always see the latest mode.
 */
public class InkRestrictionsWrapperStep extends BasicStep implements
		IModeUpdateListener {

	/**
	 * current mode this wizard is generating for
	 */
	private IMode mode;
	/**
	 * Child steps come from their own getInstance calls in initUI, so they are null until that has
	 * run.
	 */
	private InkRestrictionsStep basicInkRestrictionsStep;
	private AdvancedInkRestrictionsStep advancedInkRestrictionsStep;
	private NewInkRestrictionsStep newInkRestrictionsStep;

	/**
	 * Chooses the advanced legacy step over the basic one; it only matters when the legacy path is
	 * active.
	 */
	boolean useAdvanced = false;
	/**
	 * Holds whichever child UI or tab pane is showing; prepareForDisplay empties and refills it.
	 */
	private JPanel switchPanel;

	/**
	 * Instance of class as required by singleton pattern
	 */
	@GuardedBy("InkRestrictionsWrapperStep.class")
	private static InkRestrictionsWrapperStep instance;

	/**
	 * Created only when neither BASIC nor ADVANCED is the allowed type; tab 0 is basic and tab 1
	 * is advanced.
	 */
	JTabbedPane tabbedPane;

	/**
	 * get the new instance of this class as required by the singleton pattern
	 * 
	 * @param wizard
	 * @return instance of this class
	 */
	public static InkRestrictionsWrapperStep getInstance(IWizard wizard) {
		// The first call builds the step and its UI; later calls only swap in the new wizard, so
		// the mode, the flag and the child steps carry over.
		if (instance == null) {
			instance = new InkRestrictionsWrapperStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}

	/**
	 * constructor as required by singleton pattern and for creating root step
	 * 
	 * @param wizard
	 */
	private InkRestrictionsWrapperStep(IWizard wizard) {
		super(wizard, null);

		setAllowedWorkflowType(WorkflowType.BASIC_AND_ADVANCED);

		// Registering here means processModeChange can run before the caller has finished with
		// getInstance.
		ModeUpdateManager.addListener(this);
	}

	public void updateInkRestrictions(
			AbstractInkRestrictionsStep inkRestrictionStep,
			LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> map) {
		// Copies a restriction map edited in one legacy step into the other so both tabs show the
		// same values; a call from any other step does nothing.
		if (inkRestrictionStep.equals(basicInkRestrictionsStep)) {
			advancedInkRestrictionsStep.updateInkRestrictions(map);
		} else if (inkRestrictionStep.equals(advancedInkRestrictionsStep)) {
			basicInkRestrictionsStep.updateInkRestrictions(map);
		}

	}

	private void initUI() {
		topics.clear();

		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		switchPanel = new TransPanel(new StackedBorderLayout());

		// Basic and advanced receive this wrapper so they can call updateInkRestrictions; the new
		// step does not.
		basicInkRestrictionsStep = InkRestrictionsStep.getInstance(wizard, this);
		advancedInkRestrictionsStep = AdvancedInkRestrictionsStep.getInstance(
				wizard, this);
		newInkRestrictionsStep = NewInkRestrictionsStep.getInstance(wizard);

		Color tabColor = Customizer.getInstance().getColor("standard_color");

		// The new step's UI goes in first; prepareForDisplay later replaces the contents to suit
		// the mode.
		switchPanel.add(newInkRestrictionsStep.getUI());

		if (allowedWorkflowType == WorkflowType.BASIC) {
			useAdvanced = false;
			switchPanel.add(basicInkRestrictionsStep.getUI());
		} else if (allowedWorkflowType == WorkflowType.ADVANCED) {
			useAdvanced = true;
			switchPanel.add(advancedInkRestrictionsStep.getUI());
		} else {
			stepUI.setBorder(BorderFactory.createEmptyBorder());

			tabbedPane = new JTabbedPane();
			tabbedPane.setBackground(tabColor);
			// Keeps useAdvanced matched to the visible tab, so switching tabs changes which child
			// the delegating methods reach.
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					useAdvanced = (tabbedPane.getSelectedIndex() == 1);
				}
			});
			tabbedPane.addTab(getString("basic"),
					getTabbedPanel(basicInkRestrictionsStep.getUI()));
			tabbedPane.addTab(getString("advanced"),
					getTabbedPanel(advancedInkRestrictionsStep.getUI()));

			switchPanel.add(tabbedPane);
			stepUI.add(switchPanel);
		}
	}

	/**
	 * Wraps a child UI in a panel with the standard colour and 10-pixel padding on the top and
	 * sides but none at the bottom, so it sits inside a tab.
	 */
	public JPanel getTabbedPanel(JComponent ui) {

		Color tabColor = Customizer.getInstance().getColor("standard_color");

		JPanel panel;
		panel = new JPanel(new StackedBorderLayout());
		panel.setBackground(tabColor);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		panel.add(ui, BorderLayout.CENTER);

		return panel;
	}

	@Override
	public void setPrintPerformed(boolean printPerformedPar) {
		super.setPrintPerformed(printPerformedPar);

		// Every child hears about the print, including the ones not showing, so any of them is up
		// to date when it becomes active.
		basicInkRestrictionsStep.setPrintPerformed(printPerformedPar);
		advancedInkRestrictionsStep.setPrintPerformed(printPerformedPar);
		newInkRestrictionsStep.setPrintPerformed(printPerformedPar);
	}

	// ----------------------------------------------------------------------

	public String getString(String id) {
		return StepUtils.getString(id);
	}

	// ------------------------------ IStep
	// interface----------------------------------------------------------------

	@Override
	public String getHeadline() {
		return getString("restrictions_step_headline");
	}

	@Override
	public String getName() {
		return getString("restrictions_step_title");
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
		// Entries are built from the latest mode, which is null until the first mode change.
		return StatusPanelCreator.createStatusPanels(mode);
	}

	@Override
	public WorkflowType getAllowedWorkflowType() {
		return WorkflowType.BASIC_AND_ADVANCED;
	}

	@Override
	public void setCurrentWorkflowType(WorkflowType workflowType) {
		super.setCurrentWorkflowType(workflowType);
		// Both types are allowed, so the type taken by super decides the delegate.
		if (currentWorkflowType == WorkflowType.ADVANCED) {
			useAdvanced = true;
		} else {
			useAdvanced = false;
		}

	}

	@Override
	public Dimension getPreferredSize() {

		// In the tabbed legacy case, the size is the larger of each dimension, so neither tab gets
		// clipped. For example, basic 400x300 and advanced 500x250 give 500x300.
		if (isLegacyInkRestriction()) {
			if (allowedWorkflowType == WorkflowType.BASIC) {
				return basicInkRestrictionsStep.getPreferredSize();
			} else if (allowedWorkflowType == WorkflowType.ADVANCED) {
				return advancedInkRestrictionsStep.getPreferredSize();
			}

			Dimension size = basicInkRestrictionsStep.getPreferredSize();
			size.width = Math.max(size.width,
					advancedInkRestrictionsStep.getPreferredSize().width);
			size.height = Math.max(size.height,
					advancedInkRestrictionsStep.getPreferredSize().height);

			return size;
		}
		return newInkRestrictionsStep.getPreferredSize();
	}

	@Override
	public ArrayList<Component> getFocusableComponents() {
		// This method and the delegating ones after it share one routing rule: the new step unless
		// the mode is legacy, and then basic or advanced according to useAdvanced.
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.getFocusableComponents();
			}
			return advancedInkRestrictionsStep.getFocusableComponents();
		}
		return newInkRestrictionsStep.getFocusableComponents();
	}

	@Override
	public ArrayList<ITopic> getTopics() {
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.getTopics();
			}
			return advancedInkRestrictionsStep.getTopics();
		}
		return newInkRestrictionsStep.getTopics();
	}

	@Override
	public ArrayList<IStep> getSteps() {
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.getSteps();
			}
			return advancedInkRestrictionsStep.getSteps();
		}
		return newInkRestrictionsStep.getSteps();
	}

	@Override
	public StepState getState() {
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.getState();
			}
			return advancedInkRestrictionsStep.getState();
		}
		return newInkRestrictionsStep.getState();
	}

	@Override
	public boolean needsSaving() {
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.needsSaving();
			}
			return advancedInkRestrictionsStep.needsSaving();
		}
		return newInkRestrictionsStep.needsSaving();
	}

	@Override
	public boolean isBusy() {
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.isBusy();
			}
			return advancedInkRestrictionsStep.isBusy();
		}
		return newInkRestrictionsStep.isBusy();
	}

	@Override
	public boolean saveChanges() {
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.saveChanges();
			}
			return advancedInkRestrictionsStep.saveChanges();
		}
		return newInkRestrictionsStep.saveChanges();
	}

	@Override
	public void prepareForDisplay() {
		// Starts from an empty panel so that a change of mode between visits shows only the
		// matching UI.
		switchPanel.removeAll();
		if (isLegacyInkRestriction()) {
			if (basicInkRestrictionsStep != null) {
				basicInkRestrictionsStep.prepareForDisplay();
			}
			if (advancedInkRestrictionsStep != null) {
				advancedInkRestrictionsStep.prepareForDisplay();
			}
			if (allowedWorkflowType == WorkflowType.BASIC) {
				switchPanel.add(basicInkRestrictionsStep.getUI());

			} else if (allowedWorkflowType == WorkflowType.ADVANCED) {
				switchPanel.add(advancedInkRestrictionsStep.getUI());
			} else {
				switchPanel.add(tabbedPane);
				// Opens the advanced tab when the stored restrictions no longer follow the default
				// pattern that useAdvanced() checks for.
				if (useAdvanced() && tabbedPane.getTabCount() > 1) {
					tabbedPane.setSelectedIndex(1);
				}
			}
		} else {
			if (newInkRestrictionsStep != null) {
				newInkRestrictionsStep.prepareForDisplay();
			}
			switchPanel.add(newInkRestrictionsStep.getUI());
		}
		// Swing needs validate and repaint after children are swapped, or the old layout stays on
		// screen.
		switchPanel.validate();
		switchPanel.repaint();
	}

	/**
	 * Tells whether any channel's restrictions differ from the pattern in which each entry except
	 * the last equals 80% of the last one, truncated. For example, a maximum of 300 gives 240;
	 * entries of 240 leave the result false, and 250 makes it true. An empty vector makes
	 * lastElement throw NoSuchElementException.
	 */
	public boolean useAdvanced() {
		boolean useAdvanced = false;
		LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> map = AbstractInkRestrictionsStep
				.getModeRestrictions(mode);

		for (MLInfo.Channel channel : map.keySet()) {
			Vector<InkRestriction> tempInkRestrictions = map.get(channel);
			InkRestriction tempRestriction;
			InkRestriction maxRestriction = tempInkRestrictions.lastElement();
			int maxValue = maxRestriction.getRestriction();

			// The cast to int truncates, so a maximum of 299 expects 239.
			int zeroValue = (int) (maxValue * 0.8);

			for (Iterator<InkRestriction> iterator = tempInkRestrictions
					.iterator(); iterator.hasNext();) {
				tempRestriction = iterator.next();
				if (!tempRestriction.equals(maxRestriction)
						&& zeroValue != tempRestriction.getRestriction()) {
					// map has been changed
					useAdvanced = true;
				}
			}
		}

		return useAdvanced;
	}

	@Override
	public void cleanup() {
		// Only the new step is cleaned up, and only while the new path is active.
		if (!isLegacyInkRestriction()) {
			newInkRestrictionsStep.cleanup();
		}

	}

	/**
	 * Whether to use legacy ink restrictions
	 * 
	 * @return true if legacy ink restriction workflow, false otherwise
	 */
	private boolean isLegacyInkRestriction() {
		// With no mode yet, the new path is assumed.
		if (mode == null) {
			return false;
		}
		// A WorkflowMode can ask for legacy directly; any mode that does not support the new
		// restrictions also falls back to legacy.
		if (mode instanceof WorkflowMode) {
			if (((WorkflowMode) mode).useLegacyInkRestrictions())
				return true;
		}
		if (!InkRestrictionUtils.supportsNewInkRestrictions(mode)) {
			return true;
		}
		return false;
	}

	@Override
	public void setVisited(boolean visited) {
		super.setVisited(visited);

		ArrayList<IStep> childSteps = null;
		// Marks the active child and each of its substeps, so the wizard's progress matches
		// whichever UI is showing.
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				basicInkRestrictionsStep.setVisited(visited);
				childSteps = basicInkRestrictionsStep.getSteps();
			} else {
				advancedInkRestrictionsStep.setVisited(visited);
				childSteps = advancedInkRestrictionsStep.getSteps();
			}
		} else {
			newInkRestrictionsStep.setVisited(visited);
			childSteps = newInkRestrictionsStep.getSteps();
		}
		if (childSteps != null) {
			for (IStep childStep : childSteps) {
				childStep.setVisited(visited);
			}
		}
	}

	// --------------------------- Workflow persistence methods
	// -----------------------------------------------

	@Override
	public NamedNode saveStepStatus(NamedNode parent) {
		// save persistence from child steps
		if (basicInkRestrictionsStep != null) {
			// All three children write their status under the same parent whatever the mode is, so
			// switching modes later still finds their data.
			basicInkRestrictionsStep.saveStepStatus(parent);
		}
		if (advancedInkRestrictionsStep != null) {
			advancedInkRestrictionsStep.saveStepStatus(parent);
		}
		if (newInkRestrictionsStep != null) {
			newInkRestrictionsStep.saveStepStatus(parent);
		}

		NamedNode node = super.saveStepStatus(parent);

		// save whether last displayed restriction is advanced
		if (node != null) {
			// Records the last active legacy step as the string "true" or "false" for
			// loadStepStatus to read back.
			node.setAttribute("advanced", String.valueOf(useAdvanced));
		}

		return node;
	}

	@Override
	public boolean loadStepStatus(NamedNode parent) {
		boolean changed = false;

		if (basicInkRestrictionsStep != null) {
			// Loads every child, and the result is true if any one of them reports a change.
			changed |= basicInkRestrictionsStep.loadStepStatus(parent);
		}
		if (advancedInkRestrictionsStep != null) {
			changed |= advancedInkRestrictionsStep.loadStepStatus(parent);
		}
		if (newInkRestrictionsStep != null) {
			changed |= newInkRestrictionsStep.loadStepStatus(parent);
		}

		if (parent != null) {
			// The wrapper's own node is found under the parent by its short name, the same node
			// that super.saveStepStatus writes.
			NamedNode node = parent.getChild(getShortName());
			if (node != null) {
				String advanced = node.getAttribute("advanced");

				if (advanced != null && advanced.length() > 0) {
					useAdvanced = Boolean.parseBoolean(advanced);
					// Brings back the advanced tab that was last selected; the tab pane must
					// already exist here.
					if (useAdvanced && tabbedPane.getTabCount() > 1) {
						tabbedPane.setSelectedIndex(1);
					}
				}
			}
		}

		changed |= super.loadStepStatus(parent);

		// The wrapper counts as completed if a completed legacy child exists on the legacy path;
		// otherwise the new step's completion is checked.
		if (isLegacyInkRestriction()
				&& (basicInkRestrictionsStep.getState().equals(StepState.COMPLETED)
				|| advancedInkRestrictionsStep.getState().equals(
						StepState.COMPLETED))) {
			setState(StepState.COMPLETED);
		} else if (newInkRestrictionsStep.getState().equals(StepState.COMPLETED)) {
			setState(StepState.COMPLETED);
		}

		return changed;
	}

	@Override
	public boolean isEnabled() {
		boolean enabled = true;

		if (mode != null) {
			try {
				// The native printer query decides first. If it fails, an OEM dot pattern or a
				// contone ink config disables the step; otherwise the step stays enabled.
				enabled = SPPrinter.enableInkRestrictions(MediaManagerApp
						.getActivePrinter().getName(), mode.getMedia()
						.getNameWithMediaGroup(), mode.getName());
			} catch (NativeException e) {
				if (mode.getDotPattern() instanceof OEMDotPattern) {
					enabled = false;
				}

				InkConfig config = mode.getInkConfig();
				if (config != null && config.isContone()) {

					enabled = false;
				}
			}

			// Even when the printer allows it, the active child can still disable the step.
			if (enabled) {
				if (isLegacyInkRestriction()) {
					if (!useAdvanced) {
						enabled = basicInkRestrictionsStep.isEnabled();
					} else {
						enabled = advancedInkRestrictionsStep.isEnabled();
					}
				} else {
					enabled = newInkRestrictionsStep.isEnabled();
				}
			}
		}

		return enabled;
	}

	@Override
	public boolean isVisited() {
		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				return basicInkRestrictionsStep.isVisited();
			} else {
				return advancedInkRestrictionsStep.isVisited();
			}
		}
		return newInkRestrictionsStep.isVisited();
	}

	@Override
	public void setState(StepState state) {
		// Sets its own state first, then copies it to the active child only.
		super.setState(state);

		if (isLegacyInkRestriction()) {
			if (!useAdvanced) {
				if (basicInkRestrictionsStep != null) {
					basicInkRestrictionsStep.setState(state);
				}
			} else {
				if (advancedInkRestrictionsStep != null) {
					advancedInkRestrictionsStep.setState(state);
				}
			}
		} else {
			if (newInkRestrictionsStep != null) {
				newInkRestrictionsStep.setState(state);
			}
		}

	}

	@Override
	public void processModeChange(Object source, IMode pmode) {

		// A repeat of the same mode object is ignored; the new mode is only stored here, and the
		// UI catches up at the next prepareForDisplay.
		if (this.mode == pmode) {
			return;
		}
		this.mode = pmode;
	}
}
