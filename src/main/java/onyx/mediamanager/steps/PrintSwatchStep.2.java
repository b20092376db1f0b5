package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IMode;
import onyx.printer.PageSize;

/**
 * First substep. It prints the swatch, or lets the user skip printing by allowing direct
 * selection.
 */
class PrintSwatchStep extends BasicStep
        implements ActionListener, PrintImageUser {
    protected StepProgressPanel printSwatchPanel;
    PrintImageDropdownButton printButton;
    private JCheckBox allowSelectionCB;

    final InkRestrictionsStep restrictionsStep;

    PrintSwatchStep(final InkRestrictionsStep restrictionsStep) {
        super(restrictionsStep.wizard, restrictionsStep);
        this.restrictionsStep = restrictionsStep;

        // Create our UI
        String startText = restrictionsStep.getString("print_swatch");
        String completedText = restrictionsStep.getString("print_swatch_complete");
        String failureText = restrictionsStep.getString("print_swatch_failure");
        printSwatchPanel = new StepProgressPanel(1, startText, completedText, failureText);

        printButton = new PrintImageDropdownButton(this, restrictionsStep.getString("print_swatch"));
        printButton.setEnableProfiles(false);
        focusableComponents.add(printButton);
        printButton.addActionListener(this);

        allowSelectionCB = new JCheckBox(restrictionsStep.getString("allow_selection"));
        allowSelectionCB.setOpaque(false);
        focusableComponents.add(allowSelectionCB);
        allowSelectionCB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                handleAllowSelectionClick();
            }
        });
        // Reflects the current flag. The constructor runs during initUI, which has just cleared
        // that flag.
        allowSelectionCB.setSelected(restrictionsStep.allowSelection);

        printSwatchPanel.addTop(printButton);
        printSwatchPanel.add(allowSelectionCB, "NorthRight");

        stepUI = printSwatchPanel;

        if(restrictionsStep.allowSelection) {
            setState(StepState.COMPLETED);
        }
    }

    final void handleAllowSelectionClick() {
        restrictionsStep.allowSelection = allowSelectionCB.isSelected();
        // Without selection allowed and without a printed swatch, both substeps fall back to
        // incomplete and the grid is locked.
        if(!restrictionsStep.allowSelection && !restrictionsStep.swatchPrinted) {
            setState(StepState.INCOMPLETE);
            restrictionsStep.chooseRestrictionsStep.setState(StepState.INCOMPLETE);
            printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
            restrictionsStep.chooseRestrictionsStep.enableComponents(false);
        } else {
            setState(StepState.COMPLETED);
            printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
            restrictionsStep.chooseRestrictionsStep.enableComponents(true);
        }

        restrictionsStep.needsSaving = true;
    }

    /**
     * Enable or disable the components of this step.
     *
     * @param enabled true to enable the component, false to disable it
     */
    @Override
    public void enableComponents(boolean enabled) {
        printButton.setEnabled(enabled);
        allowSelectionCB.setEnabled(enabled);
        // Disabling the components marks this step as busy, so a print in progress shows as busy.
        setBusy(!enabled);
    }

    public void setAllowSelection(boolean allow) {
        allowSelectionCB.setSelected(allow);
    }

    @Override
    public String getHeadline() {
        return restrictionsStep.getString("print_swatch");
    }

    @Override
    public String getName() {
        return restrictionsStep.getString("print_swatch");
    }

    @Override
    public ArrayList<ITopic> getTopics() {
        return new ArrayList<ITopic>(topics);
    }

    /**
     * Override to propagate the state back to the parent step.
     */
    @Override
    public void setState(StepState state) {
        super.setState(state);

        if (state == StepState.COMPLETED) {
            printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
        } else if (state == StepState.FAILED) {
            printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
        } else {
            printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
        }

        // Propagate the state back to the parent step.
        if (parentStep != null) {
            parentStep.setSubstepState(this, state);
        }
    }

    @Override
    public StepState getState() {
        // An unvisited step always reports incomplete, whatever state its panel shows.
        if (!isVisited()) {
            return StepState.INCOMPLETE;
        }

        StepState ans;
        switch (printSwatchPanel.getState()) {
            case COMPLETE:
                ans = StepState.COMPLETED;
                break;
            case INCOMPLETE:
                ans = StepState.INCOMPLETE;
                break;
            case FAILURE:
                ans = StepState.FAILED;
                break;
            default:
                ans = super.getState();
        }

        return ans;
    }

    // Pressing the print button clears the allow-selection checkbox.
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Starting a print cancels any earlier choice to skip printing.
        if(evt.getSource() == printButton) {
            allowSelectionCB.setSelected(false);
        }
    }

    /**
     * Starts printing the swatch with the given settings.
     */
    @Override
    public void startPrint(PrintSettings printSettings) {
        // Without a mode, there are no restrictions to print, so nothing starts.
        if(restrictionsStep.mode == null) {
            return;
        }
        prepareImages(printSettings);
    }

    private void prepareImages(PrintSettings settings) {
        // The flag is cleared before the new print begins. Only a successful job in the runnable
        // sets it again.
        restrictionsStep.swatchPrinted = false;
        setBusy(true);
        restrictionsStep.printSwatchStep.enableComponents(false);
        restrictionsStep.chooseRestrictionsStep.enableComponents(false);
        restrictionsStep.statusArea.removeAll();

        // Show the status display
        restrictionsStep.statusPanel = new StatusDisplayPanel(null);
        restrictionsStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.PROCESSING);
        restrictionsStep.statusPanel.setNumberOfJobs(1);
        restrictionsStep.statusPanel.setCancelVisible(true);
        restrictionsStep.statusPanel.setMessage(restrictionsStep.getString("generating"));
        restrictionsStep.statusPanel.setIndeterminate(true);
        restrictionsStep.statusArea.add(restrictionsStep.statusPanel, BorderLayout.CENTER);

        // The producer and options are created once and reused for later prints. Only the settings
        // are refreshed each time.
        if(restrictionsStep.imageProducer == null) {
            restrictionsStep.imageProducer = new ImageProducer(InkRestrictionsStep.getImage(restrictionsStep.createSwatch(), restrictionsStep.mode.getResolution()));
        }
        if(restrictionsStep.printOptions == null) {
            restrictionsStep.printOptions = new PrintOptions(restrictionsStep.mode);
            restrictionsStep.printOptions.disableAllLinearization();
        }
        restrictionsStep.imageProducer.setPrintOptions(restrictionsStep.printOptions, settings);

        restrictionsStep.inkRestrictionsRunnable = new InkRestrictionsRunnable(restrictionsStep, settings);
        restrictionsStep.executor.execute(restrictionsStep.inkRestrictionsRunnable);
    }

    /**
     * Returns the image to be printed.
     *
     * @param resolution The resolution of the image requested.
     * @return The image that is to be printed.
     */
    @Override
    public ISourceImage getImage(Resolution resolution) {
        return InkRestrictionsStep.getImage(restrictionsStep.colorSpaceSwatch, resolution);
    }

    @Override
    public File getImageFile() {
        return null;
    }

    @Override
    public IMode getMode() {
        return restrictionsStep.mode;
    }

    @Override
    public PageSize getPageSize() {
        return restrictionsStep.pageSize;
    }

    @Override
    public String getImageName() {
        return restrictionsStep.getString("restrictions_image_name");
    }

    @Override
    public boolean needsSaving() {
        // Pending only while selection is not allowed and the swatch panel is not complete.
        if (!allowSelectionCB.isSelected() && printSwatchPanel.getState() != StepProgressPanel.State.COMPLETE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean loadStepStatus(NamedNode parentNode) {
        if (parentNode != null) {
            NamedNode node = parentNode.getChild(getShortName());
            if (node != null) {
                String ans;
                if ((ans = node.getAttribute("allowSelection")) != null && ans.length() > 0) {
                    restrictionsStep.allowSelection = Boolean.parseBoolean(ans);
                    allowSelectionCB.setSelected(restrictionsStep.allowSelection);
                    // Applies the loaded flag to the substep states and the grid. It clears
                    // needsSaving afterwards, because loading is not an edit.
                    handleAllowSelectionClick();
                    restrictionsStep.needsSaving = false;
                }
                // Read after handleAllowSelectionClick, so that call still sees the previous
                // swatchPrinted value.
                if ((ans = node.getAttribute("swatchPrinted")) != null && ans.length() > 0) {
                    restrictionsStep.swatchPrinted = Boolean.parseBoolean(ans);
                }
            }
        }
        return super.loadStepStatus(parentNode);
    }

    @Override
    public NamedNode saveStepStatus(NamedNode parentNode) {
        NamedNode node = super.saveStepStatus(parentNode);
        if (node != null) {
            node.setAttribute("allowSelection", String.valueOf(restrictionsStep.allowSelection));
            node.setAttribute("swatchPrinted", String.valueOf(restrictionsStep.swatchPrinted));
        }
        return node;
    }
}
