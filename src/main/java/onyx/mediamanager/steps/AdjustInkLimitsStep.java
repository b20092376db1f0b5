/*
 * Provides the wizard substep where the user picks one of four ink-limit editors (basic, advanced,
 * legacy, multichannel) by radio button, edits the values and prints a swatch. The four editor
 * panels sit in a CardLayout, and the selected radio decides both the visible card and which panel
 * getLimit reads from. setLimit pushes one limit into all four panels, so switching cards always
 * shows data derived from the same limit. The print button works on a Worker and reports back
 * through the IProfileStep callbacks, which move the UI work to the Swing thread, toggle the busy
 * state and, on success, reload and save the mode and mark the steps completed. Enablement depends
 * on the parent mode's ink configuration and on whether the selected ink-limit entry is valid.
 */
package onyx.mediamanager.steps;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.repository.ModeRepository;

public class AdjustInkLimitsStep extends BasicStep implements ActionListener, IProfileStep {
	protected StepProgressPanel adjustSwatchPanel;
	private PrintInkLimitSwatchDropdownButton printButton;
	private JRadioButton basicRadio;
	private JRadioButton advancedRadio;
	private JRadioButton legacyRadio;
	private JRadioButton multiRadio;
	private JPanel switchPanel;
	private MessagePanel messagePanel;
	
	private BasicInkLimitPanel basic;
	private AdvancedInkLimitPanel advanced;
	private LegacyInkLimitPanel legacy;
	private MultiChannelInkLimitPanel multi;
	
	/**
	 * Card names; each must match between switchPanel.add and every cardLayout.show call, or the
	 * card will not switch.
	 */
	private static final String BASIC = "basic";
	private static final String ADVANCED = "advanced";
	private static final String LEGACY = "legacy";
	private static final String MULTICHANNEL = "multichannel";
	
	CardLayout cardLayout;
	/**
	 * Parent step whose mode, chooser step and string lookup are read throughout this class.
	 */
	final InkLimitsSwatchStep swatchStep;
	
	AdjustInkLimitsStep(InkLimitsSwatchStep parent) {
		super(parent.wizard, parent);
		
		swatchStep = parent;
		
    	printButton = new PrintInkLimitSwatchDropdownButton(parent, this);
    	String headline = parent.getString("inklimit_print");
    	String progress = parent.getString("inklimit_print");
    	String failure = parent.getString("inklimit_adjust_failure");
        adjustSwatchPanel = new StepProgressPanel(2, headline, progress, failure);
        adjustSwatchPanel.setOpaque(false);
        
        basic = new BasicInkLimitPanel(parent);
        advanced = new AdvancedInkLimitPanel(parent);
        legacy = new LegacyInkLimitPanel(parent);
        multi = new MultiChannelInkLimitPanel(parent);
        
        cardLayout = new CardLayout();
        switchPanel = new TransPanel(cardLayout);

        Border emptyBorder = BorderFactory.createEmptyBorder(0, 14, 0, 20);
        TitledBorder titledBorder = BorderFactory.createTitledBorder("");
        switchPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, titledBorder));
        switchPanel.add(basic, BASIC);
        switchPanel.add(advanced, ADVANCED);
        switchPanel.add(legacy, LEGACY);
        switchPanel.add(multi, MULTICHANNEL);
               
        basicRadio = new JRadioButton(parent.getString("inklimit_basic_radio"));
        basicRadio.setOpaque(false);
        basicRadio.addActionListener(this);
        advancedRadio = new JRadioButton(parent.getString("inklimit_advanced_radio"));
        advancedRadio.setOpaque(false);
        advancedRadio.addActionListener(this);
        legacyRadio = new JRadioButton(parent.getString("inklimit_legacy_radio"));
        legacyRadio.setOpaque(false);
        legacyRadio.addActionListener(this);
        multiRadio = new JRadioButton(parent.getString("inklimit_multi_radio"));
        multiRadio.setOpaque(false);
        multiRadio.addActionListener(this);
        
        // The group makes the four radios mutually exclusive, so getLimit and actionPerformed find
        // at most one selected.
        ButtonGroup group = new ButtonGroup();
        group.add(basicRadio);
        group.add(advancedRadio);
        group.add(legacyRadio);
        group.add(multiRadio);
        
        JPanel radioPanel = new JPanel(new StackedBorderLayout());
        radioPanel.setOpaque(false);
        adjustSwatchPanel.add(radioPanel, "NorthRight");
        radioPanel.add(basicRadio, "East");
        radioPanel.add(advancedRadio, "East");
        radioPanel.add(legacyRadio, "East");
        radioPanel.add(multiRadio, "East");
        radioPanel.add(Box.createHorizontalStrut(20), "East");
        
        // Stays hidden until actionPerformed finds a default ink-limit entry on the mode, or
        // displayMessagePanel shows it.
        messagePanel = new MessagePanel(StepUtils.getString("ink_limits_warning"), 2);
        messagePanel.setVisible(false);
        messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 20));
        
        // Focus order is the print button, the four radios, then every panel's controls, including
        // those on cards that are not showing.
        focusableComponents.add(printButton);
        focusableComponents.add(basicRadio);
        focusableComponents.add(advancedRadio);
        focusableComponents.add(legacyRadio);
        focusableComponents.add(multiRadio);
        focusableComponents.addAll(basic.getFocusableComponents());
        focusableComponents.addAll(advanced.getFocusableComponents());
        focusableComponents.addAll(legacy.getFocusableComponents());
        focusableComponents.addAll(multi.getFocusableComponents());
        
        adjustSwatchPanel.addTop(printButton);
        
        // Spacer next to the print button
        adjustSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
        adjustSwatchPanel.add(switchPanel, "North");
        adjustSwatchPanel.add(messagePanel, "North");
        
        stepUI = adjustSwatchPanel;
        // Selecting programmatically raises no ActionEvent, but a CardLayout shows its first-added
        // card, basic, so radio and card already agree.
        basicRadio.setSelected(true);
	}

	/**
	 * Selects the radio and card matching the limit's type, then hands the limit to all four
	 * panels. Each panel copies values from its own type and falls back to its own defaults for
	 * the others, so only the matching panel shows the given values. A null limit changes no radio
	 * or card and reaches the final branch, where only the legacy panel resets to its defaults.
	 */
	public void setLimit(InkLimit limit) {
		if (limit instanceof LegacyInkLimit) {
			legacyRadio.setSelected(true);
			cardLayout.show(switchPanel, LEGACY);
		} else if (limit instanceof BasicInkLimit) {
			basicRadio.setSelected(true);
			cardLayout.show(switchPanel, BASIC);
		} else if (limit instanceof AdvancedInkLimit) {
			advancedRadio.setSelected(true);
			cardLayout.show(switchPanel, ADVANCED);
		} else if (limit instanceof MultiChannelInkLimit) {
			multiRadio.setSelected(true);
			cardLayout.show(switchPanel, MULTICHANNEL);
		}
		
		// Synchronize all panels with the new limit, setting
		// the panel that matches its type last.
		if (limit instanceof BasicInkLimit) {
			advanced.setLimit(limit);
			legacy.setLimit(limit);
			multi.setLimit(limit);
			basic.setLimit(limit);
		} else if (limit instanceof AdvancedInkLimit) {
			basic.setLimit(limit);
			legacy.setLimit(limit);
			multi.setLimit(limit);
			advanced.setLimit(limit);
		} else if (limit instanceof MultiChannelInkLimit) {
			advanced.setLimit(limit);
			legacy.setLimit(limit);
			basic.setLimit(limit);
			multi.setLimit(limit);
		} else {
			basic.setLimit(limit);
			advanced.setLimit(limit);
			multi.setLimit(limit);
			legacy.setLimit(limit);
		}
	}

	/**
	 * Reads from the panel of the selected radio; returns null only when no radio is selected.
	 */
	public InkLimit getLimit() {
		InkLimit limit = null;
		if (advancedRadio.isSelected()) {
			limit = advanced.getLimit();
		} else if (basicRadio.isSelected()) {
			limit = basic.getLimit();
		} else if (multiRadio.isSelected()) {
			limit = multi.getLimit();
		} else if (legacyRadio.isSelected()) {
			limit = legacy.getLimit();
		}
		return limit;
	}
	
	/**
	 * Advanced-style choices need at least one conventional (non-spot) channel in the mode's ink
	 * config. Example: 2 colors that are both spot gives 2 − 2 = 0, so only multichannel stays
	 * usable and is forced selected. With no mode or no ink config all choices are allowed.
	 */
	@Override
	public void enableComponents(boolean enabled) {
		boolean advancedOptionsAllowed = true;
		if (swatchStep.mode != null) {
			InkConfig inkConfig = swatchStep.mode.getInkConfig();
			if (inkConfig != null) {
					int conventionalChannels = inkConfig.getNumColors() - inkConfig.getNumSpotColors();
					advancedOptionsAllowed = conventionalChannels != 0;
			}
		}
		adjustSwatchPanel.setEnabled(enabled);
		printButton.setEnabled(enabled);
		basicRadio.setEnabled(enabled && advancedOptionsAllowed);
		advancedRadio.setEnabled(enabled && advancedOptionsAllowed);
		legacyRadio.setEnabled(enabled && advancedOptionsAllowed);			
		multiRadio.setEnabled(enabled);
		messagePanel.setEnabled(enabled);
		
		// The panels' contents are enabled only when the chooser's selected entry exists and
		// reports valid, even when enabled is true.
		IModeData cms = swatchStep.chooseCalibrationStep.getCMS();
		boolean swatchLoaded = (cms == null) ? false : cms.isValid();

		basic.enableComponents(enabled && swatchLoaded && advancedOptionsAllowed);
		advanced.enableComponents(enabled && swatchLoaded && advancedOptionsAllowed);
		legacy.enableComponents(enabled && swatchLoaded && advancedOptionsAllowed);
		multi.enableComponents(enabled && swatchLoaded);
		
		if (!advancedOptionsAllowed) {
			// setSelected raises no ActionEvent, so actionPerformed does not run and the visible
			// card is not changed by this line.
			multiRadio.setSelected(true);
		}
	}
	
	
	@Override
    public String getHeadline() {
        return swatchStep.getString("set_ink_limits");
    }
	

	@Override
	public String getName() {
		return swatchStep.getString("set_ink_limits");
	}

	/**
	 * COMPLETED shows complete on the progress panel and every other state shows incomplete; the
	 * state is then passed on to the parent step.
	 */
	@Override
	public void setState(StepState state) {
		super.setState(state);
		if (state == StepState.COMPLETED) {
			adjustSwatchPanel.setState(State.COMPLETE);
		} else {
			adjustSwatchPanel.setState(State.INCOMPLETE);
		}
		if (parentStep != null) {
			parentStep.setSubstepState(this, state);
		}
	}

	public IPrinter getPrinter() {
		return MediaManagerApp.getActivePrinter();
	}

	public IMedia getMedia() {
		return swatchStep.mode.getMedia();
	}

	public IMode getMode() {
		return swatchStep.mode;
	}

	/**
	 * Called from the print worker; the UI work is wrapped in a SwingExecutor's
	 * performOnSwingThread. FAILURE is set after setState because setState maps FAILED to
	 * INCOMPLETE on the progress panel.
	 */
	public void profileFailed(final String errorMessage) {
		new SwingExecutor() {
			@Override
			public void performOnSwingThread() {
				setState(StepState.FAILED);
				adjustSwatchPanel.setState(State.FAILURE);
				swatchStep.enableComponents(true);
				setBusy(false);
			}
		};
	}

	/**
	 * Reloads and saves the mode; only if that works are this step, the chooser and the parent
	 * marked completed. Either way the parent is re-enabled and busy cleared, undoing
	 * profileStarted.
	 */
	public void profileSucceeded() {
		new SwingExecutor() {
			@Override
			public void performOnSwingThread() {
				if (saveTableInfo()) {
					swatchStep.adjustInkLimitsStep.setState(StepState.COMPLETED);
					swatchStep.chooseCalibrationStep.setState(StepState.COMPLETED);
					swatchStep.setState(StepState.COMPLETED);

					// Re-apply the current limit so all panels stay in sync.
					setLimit(getLimit());
				}
				else {
					setState(StepState.FAILED);
					adjustSwatchPanel.setState(State.FAILURE);
				}
				swatchStep.enableComponents(true);
				setBusy(false);
			}
		};
	}

	/**
	 * Disables the whole parent step until profileSucceeded, profileFailed or profileCanceled
	 * re-enables it.
	 */
	public void profileStarted() {
		new SwingExecutor() {
			@Override
			public void performOnSwingThread() {
				setBusy(true);
				swatchStep.enableComponents(false);
			}
		};
	}

	public void profileCanceled() {
		new SwingExecutor() {
			@Override
			public void performOnSwingThread() {
				setBusy(false);
				swatchStep.enableComponents(true);
			}
		};
	}

	/**
	 * Used by the print button as the data to print; defaultModeData saves pending changes before
	 * returning the chooser's selection.
	 */
	public IModeData getModeData() {
		return swatchStep.defaultModeData();
	}
	
	/**
	 * Reloads the mode through ModeRepository before saving it and returns the result of save.
	 */
	final boolean saveTableInfo() {
		ModeRepository.reloadMode(swatchStep.mode);
		return swatchStep.mode.save();
	}
	
	public void displayMessagePanel(boolean display) {
		messagePanel.setVisible(display);
	}
	
	/**
	 * Shows the card for the selected radio, then shows the warning panel when any of the mode's
	 * ink-limit entries is the default. Example: with two entries, one marked default, the panel
	 * becomes visible.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (basicRadio.isSelected()) {
			cardLayout.show(switchPanel, BASIC);
		} else if (advancedRadio.isSelected()) {
			cardLayout.show(switchPanel, ADVANCED);
		} else if (legacyRadio.isSelected()) {
			cardLayout.show(switchPanel, LEGACY);
		} else if (multiRadio.isSelected()) {
			cardLayout.show(switchPanel, MULTICHANNEL);
		}
		
		boolean isDefault = false;
		
		// Needs swatchStep.mode to be set; the loop stops at the first default entry.
		for (IModeData data : swatchStep.mode.getModeData(InkLimitsSwatchStep.stepType)) {
			if (data.isDefault()) {
				isDefault = true;
				break;
			}
		}
		displayMessagePanel(isDefault);
	}
	
	/**
	 * Forwards the mode's color count; the basic, advanced and legacy panels ignore counts outside
	 * 4 to 7, while the multichannel panel accepts any.
	 */
	public void setChannels(int numChannels) {
		basic.setChannels(numChannels);
		advanced.setChannels(numChannels);
		legacy.setChannels(numChannels);
		multi.setChannels(numChannels);
	}
}
