package onyx.mediamanager.steps;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.PrintSwatchDropdownButton;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.G7ValidationTopic;
import onyx.mediamanager.helptopics.PrintG7ValidationSwatchTopic;
import onyx.mediamanager.helptopics.ReadG7ValidationSwatchTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.repository.ModeRepository;

/**
 * The wizard step that checks a mode's G7 curves: it prints the G7 validation swatch and reads it
 * back into the mode's G7 update data (CMSType.G7_UPDATE).
 */
public class G7ValidationStep extends BasicStep implements IModeUpdateListener {
	private static final CMSType stepType = CMSType.G7_UPDATE;
	private static final String defaultModeDataName = "G7 Validation";

	@GuardedBy("G7ValidationStep.class") private static G7ValidationStep instance;

	IMode mode;
	PrintValidationStep printSwatchStep;
	ReadValidationStep readSwatchStep;

	/**
	 * Only one instance exists; later calls only swap in the new wizard.
	 */
	public static synchronized G7ValidationStep getInstance(IWizard wizard) {
		if (instance == null) {
			instance = new G7ValidationStep(wizard);
			instance.initUI();
		} else {
			instance.wizard = wizard;
		}
		return instance;
	}

	private G7ValidationStep(IWizard wizard) {
		super(wizard, null);
		ModeUpdateManager.addListener(this);
	}

	private void initUI() {
		topics.clear();
		focusableComponents.clear();
		stepUI = new TransPanel(new StackedBorderLayout(5, 5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

		printSwatchStep = new PrintValidationStep(this);
		readSwatchStep = new ReadValidationStep(this);

		steps.clear();
		steps.add(printSwatchStep);
		steps.add(readSwatchStep);

		for (IStep substep : steps) {
			stepUI.add(substep.getUI(), "North");
			focusableComponents.addAll(substep.getFocusableComponents());
		}

		topics.add(new G7ValidationTopic());
	}

	@Override
	public String getID() {
		return StepDefinition.G7_VALIDATION_STEP.getID();
	}

	@Override
	public String getHeadline() {
		return StepDefinition.G7_VALIDATION_STEP.getDescription();
	}

	@Override
	public String getName() {
		return StepDefinition.G7_VALIDATION_STEP.getName();
	}

	@Override
	public void processModeChange(Object source, IMode newMode) {
		if (mode == newMode)
			return;
		mode = newMode;
		if (mode == null)
			instance.initUI();
		super.processModeChange(source, newMode);
	}

	/**
	 * Reading is offered only once the validation swatch has been printed.
	 */
	@Override
	public void enableComponents(boolean enable) {
		IModeData data = defaultModeData();
		if (data != null && data.getSwatch() != null && data.getSwatch().isValid()) {
			printSwatchStep.setState(StepState.COMPLETED);
			readSwatchStep.setState(data.getTable() != null && data.getTable().isValid() ? StepState.COMPLETED : StepState.INCOMPLETE);
		} else {
			printSwatchStep.setState(StepState.INCOMPLETE);
			readSwatchStep.setState(StepState.INCOMPLETE);
		}
		printSwatchStep.enableComponents(enable);
		readSwatchStep.enableComponents(enable && printSwatchStep.getState().equals(StepState.COMPLETED));
	}

	@Override
	public StepState getState() {
		if (printSwatchStep.getState().equals(StepState.FAILED) || readSwatchStep.getState().equals(StepState.FAILED))
			return StepState.FAILED;
		if (printSwatchStep.getState().equals(StepState.COMPLETED) && readSwatchStep.getState().equals(StepState.COMPLETED))
			return StepState.COMPLETED;
		return StepState.INCOMPLETE;
	}

	/**
	 * Returns the mode's default G7 update data, creating it when the mode has none; null without
	 * a mode.
	 */
	final IModeData defaultModeData() {
		if (mode == null)
			return null;
		Collection<IModeData> modeData = mode.getModeData(stepType);
		if (modeData == null || modeData.isEmpty()) {
			IModeData data = mode.createModeData(stepType, defaultModeDataName);
			mode.setDefaultModeData(data);
			return data;
		}
		for (IModeData data : modeData) {
			if (data.isDefault())
				return data;
		}
		return modeData.iterator().next();
	}

	final String getString(String key) {
		return StepUtils.getString(key);
	}

	@Override
	public void prepareForDisplay() {
		enableComponents(mode != null);
		super.prepareForDisplay();
	}

	@Override
	public boolean saveChanges() {
		IModeData data = defaultModeData();
		if (data != null && ((data.getSwatch() != null && data.getSwatch().isValid()) || (data.getTable() != null && data.getTable().isValid()))) {
			mode.setDefaultModeData(data);
			return mode.save();
		}
		return false;
	}

	/**
	 * Prints the G7 validation swatch of the mode.
	 */
	static class PrintValidationStep extends BasicStep implements IProfileStep {
		final G7ValidationStep owner;
		final StepProgressPanel printSwatchPanel;
		final PrintSwatchDropdownButton printButton;

		PrintValidationStep(G7ValidationStep owner) {
			super(owner.wizard, owner);
			this.owner = owner;
			printSwatchPanel = new StepProgressPanel(1, owner.getString("g7_validation_print_instructions"),
					owner.getString("g7_validation_print_success"), owner.getString("g7_validation_print_failure"));
			printButton = new PrintSwatchDropdownButton(this);
			printSwatchPanel.addTop(printButton);
			printSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
			stepUI = printSwatchPanel;
			focusableComponents.add(printButton);
			topics.add(new PrintG7ValidationSwatchTopic());
		}

		@Override
		public void enableComponents(boolean enable) {
			printButton.setEnabled(enable);
			printSwatchPanel.setEnabled(enable);
		}

		@Override
		public String getHeadline() {
			return owner.getString("print_swatch");
		}

		@Override
		public String getName() {
			return owner.getString("print_swatch");
		}

		@Override
		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}

		@Override
		public void setState(StepState state) {
			super.setState(state);
			printSwatchPanel.setState(state);
			if (parentStep != null)
				parentStep.setSubstepState(this, state);
		}

		public void profileStarted() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					owner.enableComponents(false);
					setBusy(true);
				}
			};
		}

		public void profileSucceeded() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					setState(StepState.COMPLETED);
					setBusy(false);
					owner.enableComponents(true);
				}
			};
		}

		public void profileFailed(String message) {
			new SwingExecutor() {
				public void performOnSwingThread() {
					owner.enableComponents(true);
					setState(StepState.FAILED);
					printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					setBusy(false);
				}
			};
		}

		public void profileCanceled() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					setBusy(false);
					owner.enableComponents(true);
				}
			};
		}

		public IModeData getModeData() {
			return owner.defaultModeData();
		}
	}

	/**
	 * Reads the printed validation swatch (from the instrument or an imported readings file) and
	 * saves the mode with the new G7 update table.
	 */
	static class ReadValidationStep extends BasicStep implements IProfileStep {
		final G7ValidationStep owner;
		final StepProgressPanel readSwatchPanel;
		final ReadSwatchDropdownButton readButton;

		ReadValidationStep(G7ValidationStep owner) {
			super(owner.wizard, owner);
			this.owner = owner;
			readSwatchPanel = new StepProgressPanel(2, owner.getString("g7_validation_read_instructions"),
					owner.getString("g7_validation_read_success"), owner.getString("g7_validation_read_failure"));
			readButton = new ReadSwatchDropdownButton(this);
			readSwatchPanel.addTop(readButton);
			readSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
			stepUI = readSwatchPanel;
			focusableComponents.add(readButton);
			topics.add(new ReadG7ValidationSwatchTopic());
		}

		@Override
		public void enableComponents(boolean enable) {
			readButton.setEnabled(enable);
			readSwatchPanel.setEnabled(enable);
		}

		@Override
		public String getHeadline() {
			return owner.getString("read_swatch");
		}

		@Override
		public String getName() {
			return owner.getString("read_swatch");
		}

		@Override
		public ArrayList<ITopic> getTopics() {
			return new ArrayList<ITopic>(topics);
		}

		@Override
		public void setState(StepState state) {
			super.setState(state);
			readSwatchPanel.setState(state);
			if (parentStep != null)
				parentStep.setSubstepState(this, state);
		}

		public void profileStarted() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					setBusy(true);
					owner.enableComponents(false);
				}
			};
		}

		/**
		 * The read counts only once the mode, reloaded with the table the read wrote, is saved.
		 */
		public void profileSucceeded() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					ModeRepository.reloadMode(owner.mode);
					boolean saved = owner.mode.save();
					owner.enableComponents(true);
					if (saved) {
						setState(StepState.COMPLETED);
					} else {
						setState(StepState.FAILED);
						readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					}
					setBusy(false);
				}
			};
		}

		public void profileFailed(String message) {
			new SwingExecutor() {
				public void performOnSwingThread() {
					owner.enableComponents(true);
					setState(StepState.FAILED);
					readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					setBusy(false);
				}
			};
		}

		public void profileCanceled() {
			new SwingExecutor() {
				public void performOnSwingThread() {
					setBusy(false);
					owner.enableComponents(true);
				}
			};
		}

		public IModeData getModeData() {
			return owner.defaultModeData();
		}
	}
}
