package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.helptopics.BuildLinearizationTopic;
import onyx.mediamanager.helptopics.SelectLinearizationTopic;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.TableFile;

/**
 * {@link RecalibrationSwatchStep} Wizard step for building a new linearization
 * from the selected calibration and media model data.
 */
public class RecalibrationSwatchStep extends BasicStep implements IModeUpdateListener {

		/**
		 * Type of color object we deal with
		 */
		final static CMSType stepType = CMSType.LINEAR;

		/**
		 * Owning mode
		 */
		IMode mode;

		/**
		 * Singleton instance if this step
		 */
		@GuardedBy("RecalibrationSwatchStep.class")
		private static RecalibrationSwatchStep instance;

		/**
		 * Original CMS attached to current mode
		 */
		private IModeData originalModeData = null;

		/**
		 * Instance of the step responsible for selecting the color objects
		 */
		private ChooseLinearizationStep chooseLinearizationStep;

		/**
		 * Step for reading the swatch
		 */
		BuildLinearizationStep buildLinearizationStep;

		/**
		 * Returns the shared step and creates it with its UI on the first call. Synchronized on
		 * the class so two first calls cannot build two instances.
		 */
		public static synchronized RecalibrationSwatchStep getInstance(IWizard wizard) {
				if (instance == null) {
						instance = new RecalibrationSwatchStep(wizard);
						instance.initUI();
				} else {
						instance.wizard = wizard;
				}
				// Every call returns the same instance; a later call only swaps in the new wizard
				// and keeps the UI built the first time.
				return instance;
		}

		private RecalibrationSwatchStep(IWizard wizard) {
				super(wizard, null);
				// The step registers for mode changes once, when it is created, so mode switches
				// reach it even while it is not on screen.
				ModeUpdateManager.addListener(this);
		}

		private void initUI() {
				// Also called again from processModeChange when the mode becomes null, so it has
				// to clear what an earlier run added before building fresh substeps.
				topics.clear();
				focusableComponents.clear();
				stepUI = new TransPanel(new StackedBorderLayout(5, 5));
				stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

				// Kill our old values
				steps.clear();
				// Kill our old topics
				topics.clear();

				// The choose step must exist before the build step, because its updateUI enables
				// or disables owner.buildLinearizationStep.
				chooseLinearizationStep = new ChooseLinearizationStep(this);
				buildLinearizationStep = new BuildLinearizationStep(this);

				// Disable the build step by default
				buildLinearizationStep.enableComponents(false);

				// Add all of our steps
				steps.add(chooseLinearizationStep);
				steps.add(buildLinearizationStep);

				// And add their UI to the main panel
				for (IStep step : steps) {
						// Each substep panel is added NORTH in a StackedBorderLayout, so they
						// stack in the order they were added to steps.
						stepUI.add(step.getUI(), BorderLayout.NORTH);
						focusableComponents.addAll(step.getFocusableComponents());
				}
		}

		@Override
		public String getHeadline() {
				return StepDefinition.RECALIBRATION_SWATCH_STEP.getDescription();
		}

		@Override
		public String getName() {
				return StepDefinition.RECALIBRATION_SWATCH_STEP.getName();
		}

		@Override
		public Icon getLargeIcon() {
				return ImageUtil.createImageIcon(getClass(), "images/recalibrate_mode_large.png");
		}

		@Override
		public ArrayList<StatusPanelEntry> getStatusPanelEntries() {
				return StatusPanelCreator.createStatusPanels(mode);
		}

		@Override
		public void prepareForDisplay() {
				// If we don't have a mode we have nothing to display
				if (mode == null) {
						// With no mode the substeps stay disabled and their lists are left as they
						// are.
						enableComponents(false);
				} else {
						enableComponents(true);
						// Set the mode in the various steps
						chooseLinearizationStep.setMode(mode);
						// Update the list of swatches to display
						chooseLinearizationStep.updateList();
						// And update the UI to match
						chooseLinearizationStep.updateUI();
				}
				// Called last so the base class sees the components as they were just enabled and
				// filled.
				super.prepareForDisplay();
		}

		/*
		 * (non-Javadoc)
		 * @see onyx.mediamanager.updates.IModeUpdateListener#processModeChange(java.lang
		 * .Object, onyx.printer.IMode)
		 */
		@Override
		public void processModeChange(Object source, IMode mode) {
				// Same mode object means nothing to reset, and originalModeData keeps its value.
				if (this.mode == mode)
						return;

				// Set the mode
				this.mode = mode;
				// Cleared before the search so a mode with no default linearization leaves it null
				// instead of keeping the old mode's value.
				originalModeData = null;

				// Remember the default linearization of the new mode
				if (mode != null) {

						// The first entry flagged default is taken, and any later one is ignored.
						Collection<IModeData> alternateSpaces = mode.getModeData(stepType);
						for (IModeData space : alternateSpaces) {
								if (space.isDefault()) {
										originalModeData = space;
										break;
								}
						}
				}
				// We need to null things out if there is no mode
				else
						instance.initUI();
		}

		final String getString(String name) {
				return StepUtils.getString(name);
		}

		@Override
		public void enableComponents(boolean enabled) {
				chooseLinearizationStep.enableComponents(enabled);
				buildLinearizationStep.enableComponents(enabled);
		}

		/**
		 * The "default" is whatever the chooser panel has selected right now, not the entry
		 * flagged default in the mode.
		 */
		final IModeData defaultModeData() {
				return chooseLinearizationStep.getDefault();
		}

		/**
		 * Returns the first calibration entry flagged default, or null if none is. Needs a
		 * non-null mode.
		 */
		final IModeData defaultCalibrationModeData() {
				Collection<IModeData> alternateSpaces = mode.getModeData(CMSType.LNCALB);
				for (IModeData space : alternateSpaces) {
						if (space.isDefault()) {
								return space;
						}
				}
				return null;
		}

		/**
		 * Same as defaultCalibrationModeData, but for the media model type.
		 */
		final IModeData defaultMediaModelModeData() {
				Collection<IModeData> alternateSpaces = mode.getModeData(CMSType.LNMODEL);
				for (IModeData space : alternateSpaces) {
						if (space.isDefault()) {
								return space;
						}
				}
				return null;
		}

		/*
		 * Saves the selected linearization as the default of the mode if it has a
		 * valid table or swatch.
		 * @see onyx.mediamanager.wizard.IStep#saveChanges()
		 */
		@Override
		public boolean saveChanges() {
				// If we have no mode there is nothing to do
				if (mode == null)
						return false;
				IModeData selectedCMS = null;
				// Nothing is saved unless the chooser has a selection.
				if ((selectedCMS = chooseLinearizationStep.getCMS()) == null)
						return false;

				TableFile table = null;
				// The selection counts as usable if either a valid table or a valid swatch is
				// present; only when both are missing or invalid does the save fail.
				if (((table = selectedCMS.getTable()) != null) && table.isValid()) {
						// fall-through
				} else if ((selectedCMS.getSwatch() != null) && selectedCMS.getSwatch().isValid()) {
						// fall-through
				} else
						return false;

				// Set the mode data to default and save
				mode.setDefaultModeData(selectedCMS);
				mode.save();
				// Recording the saved entry lets needsSaving report false again until the
				// selection changes.
				originalModeData = selectedCMS;
				return true;
		}

		/*
		 * (non-Javadoc)
		 * @see onyx.mediamanager.wizard.IStep#needsSaving()
		 */
		@Override
		public boolean needsSaving() {
				IModeData selectedCMS = null;
				if ( (selectedCMS = chooseLinearizationStep.getCMS()) != null) {
				  // Compared by identity: an entry that is equal but a different object still
				  // counts as a change.
				  if (selectedCMS.isDefault() && (selectedCMS == originalModeData)){
				    return false;
				  } else {
				    return true;
				  }
				}
				// With no selection there is nothing to save.
				return false;
		}

		/**
		 * Base class used for various button actions.
		 */
		public static abstract class AbstractRecalibrationDropdownButton extends JButton {

				/**
				 * ID
				 */
				private static final long serialVersionUID = -3525570490286222316L;

				/**
				 * Type of color space this button is used for
				 */
				protected CMSType type;

				/**
				 * Mode we are working with
				 */
				protected IMode mode;

				/**
				 * Step to be called upon completion of the activation
				 */
				protected IRecalibrationProfileStep step;

				/**
				 * This field is hidden by a field of the same name in
				 * BuildLinearizationDropdownButton; both hold the same owner.
				 */
				final RecalibrationSwatchStep owner;

				public AbstractRecalibrationDropdownButton(RecalibrationSwatchStep owner,
								String name, CMSType type, final IRecalibrationProfileStep profileStep) {
						super(name, null);
						this.owner = owner;
						step = profileStep;
						this.type = type;
						addActionListener(new ActionListener() {

								@Override
								public void actionPerformed(ActionEvent event) {
										// The three inputs are read on the Swing thread when the
										// click happens, so later changes to the combos do not
										// affect a run that has already started.
										IModeData modeData = profileStep.getModeData();
										IModeData calibrationData = profileStep.getCalibrationModeData();
										IModeData 	mediaModelData = profileStep.getMediaModelModeData();
										process(modeData, mediaModelData, calibrationData);
								}
						});

						setOpaque(false);
				}

				/**
				 * The work is run by a Worker and not on the Swing thread. The response is empty,
				 * so all UI feedback has to come from doProcessWork through the step callbacks.
				 */
				final void process(final IModeData mode, final IModeData mediaModel, final IModeData calibration) {
						new Worker(new IWorkMessage() {

								public void performWork(Worker worker) {
										doProcessWork(mode, mediaModel, calibration);
								}
						}, new IResponse() {
								
								@Override
								public void respond() {								}
						});
				}

				/**
				 * Perform processing work on the work thread.
				 */
				protected abstract void doProcessWork(IModeData mode, IModeData mediaModel, IModeData calibration);
		}

		/**
		 * Button for doing the actual relinearization
		 */
		public static class BuildLinearizationDropdownButton extends AbstractRecalibrationDropdownButton {

				/**
				 * ID
				 */
				private static final long serialVersionUID = 4598715792098806396L;

				/**
				 * Hides the base class owner field and gets the same value.
				 */
				final RecalibrationSwatchStep owner;

				public BuildLinearizationDropdownButton(RecalibrationSwatchStep owner, final IRecalibrationProfileStep profileStep) {
						// Call the base class constructor
						super(owner, StepUtils.getString("linearization_build"), stepType, profileStep);
						this.owner = owner;
				}

				/**
				 * Runs on the worker thread. Every path ends in exactly one of profileSucceeded,
				 * profileCanceled or profileFailed, and each one re-enables the UI.
				 */
				@Override
				protected void doProcessWork(IModeData linearization, IModeData mediaModel, IModeData calibration) {

						// We have started our processing step
						step.profileStarted();

						// Get our mode
						mode = mediaModel.getMode();

						// The profiles are built before the try, so a failure in a Profile
						// constructor skips both the callbacks and dispose.
						Profile colorProfile = null;
						Profile mediaModelProfile = null;
						Profile calibrationProfile = null;

						// Create our profiles.
						colorProfile = new Profile(linearization, mode, true);
						mediaModelProfile = new Profile(mediaModel, mode, true);
						calibrationProfile = new Profile(calibration, mode, true);

						// Invoke the profiler
						try {
								// ColorProcessException with type CANCEL means the user stopped
								// the run. Any other type is reported as a failure with its
								// message.
								Profiler.processRelinearization(colorProfile, mediaModelProfile, calibrationProfile);

								// Tell the step we succeeded.
								step.profileSucceeded();
						} catch (ColorProcessException e) {
								// If we cancelled tell the step so, otherwise
								// we tell the step we have failed.
								if (e.getType().equals(CMSStatus.CANCEL)) {
										step.profileCanceled();
								} else {
										step.profileFailed(e.getMessage());
								}
						}

						// Dispose the profiles
						colorProfile.dispose();
						// Reached after either outcome of the profiler call, because the exception
						// is caught above.
						mediaModelProfile.dispose();
						calibrationProfile.dispose();
				}
		}

		/**
		 * Substep for building new linearization map from the calibration and media
		 * model linearizations.
		 */
		static class BuildLinearizationStep extends BasicStep implements IRecalibrationProfileStep {

				protected StepProgressPanel readSwatchPanel;

				private BuildLinearizationDropdownButton readButton;

				final RecalibrationSwatchStep owner;

				BuildLinearizationStep(RecalibrationSwatchStep step) {
						super(step.wizard, step);
						owner = step;
						String desc = step.getString("linearization_build_instructions");
						String success = step.getString("linearization_build_success");
						String failure = step.getString("linearization_build_failure");
						// Number 2 is the position of this substep; the chooser uses 1.
						readSwatchPanel = new StepProgressPanel(2, desc, success, failure);

						// The step passes itself as the profile step, so the button's worker
						// reports progress back here.
						readButton = new BuildLinearizationDropdownButton(step, this);

						readSwatchPanel.addTop(readButton);
						stepUI = readSwatchPanel;

						focusableComponents.add(readButton);
						topics.add(new BuildLinearizationTopic());
				}

				@Override
				public void enableComponents(boolean enabled) {
						readButton.setEnabled(enabled);
						readSwatchPanel.setEnabled(enabled);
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

				/**
				 * Keeps the panel and the parent step in line with this step's state.
				 */
				@Override
				public void setState(StepState state) {
						super.setState(state);
						readSwatchPanel.setState(state);

						// Notify our parent step so they can change their state as well
						if (parentStep != null) {
								parentStep.setSubstepState(this, state);
						}
				}

				@Override
				public StepState getState() {
						// PROGRESS and other panel states count as INCOMPLETE.
						State state = readSwatchPanel.getState();
						if (state == State.COMPLETE) {
								return StepState.COMPLETED;
						} else if (state == State.FAILURE) {
								return StepState.FAILED;
						}
						return StepState.INCOMPLETE;
				}

				@Override
				public void profileFailed(String msg) {
						// The callbacks arrive on the worker thread, so every UI change goes
						// through SwingExecutor.
						new SwingExecutor() {

								@Override
								public void performOnSwingThread() {
										setState(StepState.FAILED);
										// Also sets the panel to FAILURE after setState(FAILED),
										// so getState reports FAILED from the panel.
										readSwatchPanel.setState(State.FAILURE);
										owner.enableComponents(true);
										setBusy(false);
								}
						};
				}

				@Override
				public void profileSucceeded() {
						new SwingExecutor() {

								@Override
								public void performOnSwingThread() {
										setState(StepState.COMPLETED);
										owner.enableComponents(true);
										setBusy(false);
								}
						};
				}

				@Override
				public void profileStarted() {
						// Disables the whole owner, both substeps included, so the inputs cannot
						// change while the profiler runs.
						new SwingExecutor() {

								@Override
								public void performOnSwingThread() {
										setBusy(true);
										owner.enableComponents(false);
								}
						};
				}

				@Override
				public void profileCanceled() {
						new SwingExecutor() {

								@Override
								public void performOnSwingThread() {
										setBusy(false);
										owner.enableComponents(true);
								}
						};
				}

				/*
				 * (non-Javadoc)
				 * @see onyx.core.colorprocess.IProfileStep#getModeData()
				 */
				@Override
				public IModeData getModeData() {
						return owner.defaultModeData();
				}

				@Override
				public IModeData getCalibrationModeData() {
						return owner.defaultCalibrationModeData();
				}

				@Override
				public IModeData getMediaModelModeData() {
						return owner.defaultMediaModelModeData();
				}

		}

		/**
		 * Substep for creating and selecting the color object
		 */
		static class ChooseLinearizationStep extends BasicStep implements ActionListener, ICMSChooserStep {
				private StepProgressPanel choosePanel;
				private JComboBox<IModeData> calibrationCombo;
				private JComboBox<IModeData> densitiesCombo;
				private AddSelectModeDataPanel CMSPanel;

				final RecalibrationSwatchStep owner;

				ChooseLinearizationStep(RecalibrationSwatchStep step) {
						super(step.wizard, step);
						owner = step;
						String desc = step.getString("select_rename_linearization");
						// The same text is used for the instructions, success and failure
						// messages.
						choosePanel = new StepProgressPanel(1, desc, desc, desc);

						// Create the combobox panel
						final JPanel comboPanel = new TransPanel(new GridBagLayout());
						// Indent the combo panel
						comboPanel.setBorder(BorderFactory.createEmptyBorder(0, 22, 0, 0));
						GridBagConstraints constraints = new GridBagConstraints();

						// Calibration combobox
						calibrationCombo = new JComboBox<>();
						calibrationCombo.setOpaque(false);
						calibrationCombo.addActionListener(this);
						// Media model combobox
						densitiesCombo = new JComboBox<>();
						densitiesCombo.setOpaque(false);
						densitiesCombo.addActionListener(this);

						// -------- Calibration ------
						// Add the calibration
						constraints.gridx = 0;
						constraints.gridy = 0;
						constraints.anchor = GridBagConstraints.WEST;
						comboPanel.add(new JLabel(step.getString("calibration_colon")),
										constraints);
						constraints.gridx = 1;
						// The left inset of 5 separates each combo from its label. Row 1 also adds
						// a top inset of 5 between the rows.
						constraints.insets = new Insets(0, 5, 0, 0);
						comboPanel.add(calibrationCombo, constraints);

						// -------- Media Model ---------
						constraints.gridx = 0;
						constraints.gridy = 1;
						constraints.insets = new Insets(5, 0, 0, 0);
						comboPanel.add(new JLabel(step.getString("densities_colon")),
										constraints);

						constraints.gridx = 1;
						constraints.gridy = 1;
						constraints.insets = new Insets(5, 5, 0, 0);
						comboPanel.add(densitiesCombo, constraints);

						// Place the combobox panel on the west side
						final JPanel westPanel = new JPanel(new StackedBorderLayout());
						westPanel.setOpaque(false);
						westPanel.add(comboPanel, BorderLayout.WEST);

						// Add the ability to create a new linearization
						CMSPanel = new AddSelectModeDataPanel(this, null, stepType,
										step.getString("linearization_create"),
										step.getString("linearization_name_exists"));
						// Both are added NORTH in the StackedBorderLayout, so the combos sit above
						// the create/select panel.
						choosePanel.add(westPanel, BorderLayout.NORTH);
						choosePanel.add(CMSPanel, BorderLayout.NORTH);

						choosePanel.setState(State.INCOMPLETE);
						setState(StepState.INCOMPLETE);
						stepUI = choosePanel;

						focusableComponents.add(calibrationCombo);
						focusableComponents.add(densitiesCombo);
						focusableComponents.addAll(CMSPanel.getFocusableComponents());

						topics.add(new SelectLinearizationTopic());
				}

				public IModeData getDefault() {
						return getCMS();
				}

				@SuppressWarnings("unchecked")
				public void updateList() {
						// If we have no mode just return
						if (null == owner.mode)
								return;

						// Clear the combo list of all items
						calibrationCombo.removeActionListener(this);
						calibrationCombo.removeAllItems();
						// Only entries whose isValid is true are listed. A null or empty
						// collection leaves the combo empty.
						Collection<IModeData> colorSpaces = owner.mode
										.getModeData(CMSType.LNCALB);
						// Add the CMS if we have one
						if ((colorSpaces != null) && (colorSpaces.size() > 0)) {
								for (IModeData CMS : colorSpaces) {
										// Only show valid entries
										if (CMS.isValid()) {
												calibrationCombo.addItem(CMS);
										}
								}
						}

						// Select either the default color space or the first in the list
						IModeData defaultCalibrationModeData = owner.defaultCalibrationModeData();
						if (defaultCalibrationModeData != null) {
								// If the default entry is invalid it is not in the list, and
								// setSelectedItem leaves the selection as it was.
								calibrationCombo.setSelectedItem(defaultCalibrationModeData);
						} else {
								// With no default, the first entry added (selected by the combo)
								// is flagged default directly on the mode data, without calling
								// setDefaultModeData.
								IModeData item = (IModeData) calibrationCombo.getSelectedItem();
								if (item != null)
										item.setDefault(true);
						}
						calibrationCombo.addActionListener(this);


						// Clear the combo list of all items
						densitiesCombo.removeActionListener(this);
						densitiesCombo.removeAllItems();
						colorSpaces = owner.mode
										.getModeData(CMSType.LNMODEL);
						// Add the CMS if we have one
						if ((colorSpaces != null) && (colorSpaces.size() > 0)) {
								for (IModeData CMS : colorSpaces) {
										// Only show valid entries
										if (CMS.isValid()) {
												densitiesCombo.addItem(CMS);
										}
								}
						}

						// Select either the default media model space or the first in the list
						IModeData defaultMediaModelModeData = owner.defaultMediaModelModeData();
						if (defaultMediaModelModeData != null) {
								densitiesCombo.setSelectedItem(defaultMediaModelModeData);
						} else {
								IModeData item = (IModeData) densitiesCombo.getSelectedItem();
								if (item != null)
										item.setDefault(true);
						}
						densitiesCombo.addActionListener(this);

						// Clearing the size first lets each combo report its natural width. Both
						// are then set to the wider one so the columns line up; for example,
						// widths 120 and 180 both become 180.
						calibrationCombo.setPreferredSize(null);
						densitiesCombo.setPreferredSize(null);
						int calibrationComboWidth = calibrationCombo.getPreferredSize().width;
						int densitiesComboWidth = densitiesCombo.getPreferredSize().width;
						int preferredWidth = Math.max(calibrationComboWidth, densitiesComboWidth);
						Dimension newComboSize = new Dimension(preferredWidth,
										calibrationCombo.getPreferredSize().height);
						calibrationCombo.setPreferredSize(newComboSize);
						densitiesCombo.setPreferredSize(newComboSize);
				}

				@Override
				public String getName() {
						return owner.getString("choose_linearization");
				}

				@Override
				public StepState getState() {
						// Completed only after the step has been visited, with a chosen
						// linearization and both combos filled.
						if (isVisited()
										&& (CMSPanel.getState() == StepState.COMPLETED)
										&& (calibrationCombo.getSelectedItem() != null)
										&& (densitiesCombo.getSelectedItem() != null)) {
								return StepState.COMPLETED;
						}
						return StepState.INCOMPLETE;
				}

				/**
				 * Enables the build step only when all three selections are present.
				 */
				public void updateUI() {
						if ((CMSPanel.getState() == StepState.COMPLETED)
										&& (calibrationCombo.getSelectedItem() != null)
										&& (densitiesCombo.getSelectedItem() != null)) {
								choosePanel.setState(State.COMPLETE);
								setState(StepState.COMPLETED);
								owner.buildLinearizationStep.enableComponents(true);
						} else {
								choosePanel.setState(State.INCOMPLETE);
								setState(StepState.INCOMPLETE);
								owner.buildLinearizationStep.enableComponents(false);
						}
				}

				@Override
				public void actionPerformed(ActionEvent event) {
						// A combo change immediately makes the chosen entry the mode's default,
						// before any save.
						if (event.getSource().equals(calibrationCombo)) {
								Object select = calibrationCombo.getSelectedItem();
								if (select instanceof IModeData) {
										owner.mode.setDefaultModeData((IModeData) select);
								}
						} else if (event.getSource().equals(densitiesCombo)) {
								Object select = densitiesCombo.getSelectedItem();
								if (select instanceof IModeData) {
										owner.mode.setDefaultModeData((IModeData) select);
								}
						}

						updateUI();
				}

				@Override
				public void enableComponents(boolean enabled) {
						calibrationCombo.setEnabled(enabled);
						densitiesCombo.setEnabled(enabled);
						CMSPanel.setEnabled(enabled);
						choosePanel.setEnabled(enabled);
				}

				@Override
				public void setMode(IMode mode) {
						CMSPanel.setMode(mode);
				}

				@Override
				public IModeData getCMS() {
						return CMSPanel.getCMS();
				}

				@Override
				public void CMSSelected(IModeData CMS) {
						// A missing swatch or table counts as not valid; both have to be valid for the
						// build step to be marked completed.
						boolean valid = (CMS != null) && (CMS.getSwatch() != null) && CMS.getSwatch().isValid()
										&& (CMS.getTable() != null) && CMS.getTable().isValid();
						owner.buildLinearizationStep.setState(valid ? StepState.COMPLETED
										: StepState.INCOMPLETE);
						updateUI();
				}
		}

		/**
		 * Interface for profiling so we can send additional core color space parameters
		 * to the perform step in the profiling thread.
		 */
		public interface IRecalibrationProfileStep extends IProfileStep {

				/**
				 * Returns the calibration mode data selection for the run
				 * 
				 * @return current calibration mode data
				 */
				IModeData getCalibrationModeData();

				/**
				 * Returns the Media Model mode data selection for the run
				 * 
				 * @return current {@link IModeData} for the media model
				 */
				IModeData getMediaModelModeData();
		}
}
