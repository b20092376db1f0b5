/*
 * Lets the user pick one restriction level per ink channel from a grid of swatch cells and writes
 * the choice back into the parent InkRestrictionsStep's newRestrictions. updateGrid rebuilds the
 * grid from the parent's swatch and reselects cells from the current restrictions. Each click is
 * recorded in selected and, outside a rebuild, converted to 0–255 values and handed to the
 * wrapper. The step's state lives in its StepProgressPanel and is echoed to the parent through
 * setSubstepState. prePrint and finishPrint bracket a swatch print run by InkRestrictionsRunnable:
 * they apply the new restrictions for the print and then restore the originals.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.gridselector.GridSelectionEvent;
import onyx.framework.controls.gridselector.GridSelectionListener;
import onyx.framework.controls.gridselector.GridSelector;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;

class ChooseRestrictionsStep extends BasicStep implements GridSelectionListener {
    private StepProgressPanel chooseSwatchPanel;
    /**
     * Null until updateGrid first runs. setState and the parent's saveChanges read
     * grid.isEnabled(), so the grid must be built before those paths are taken.
     */
    GridSelector grid;
    /**
     * Last value passed to enableComponents, applied to each newly built grid so that a rebuild
     * keeps the enabled state.
     */
    private boolean gridEnabled;
    /**
     * True while updateGrid is rebuilding, so selection events raised then only record into
     * selected and neither revalidate nor save.
     */
    private boolean gridUpdating;
    private JPanel gridPanel;
    /**
     * One entry per grid row: the chosen percentage (a multiple of 5, from 5 up), or -1 for no
     * choice. Row n pairs with the n-th channel in newRestrictions' iteration order, so the
     * channel count must not exceed this array's length.
     */
    private int[] selected;
    private MessagePanel warningLabel;

    final InkRestrictionsStep restrictionsStep;

    ChooseRestrictionsStep(final InkRestrictionsStep restrictionsStep) {
        super(restrictionsStep.wizard, restrictionsStep);
        this.restrictionsStep = restrictionsStep;

        String chooseRestrictions = restrictionsStep.getString("choose_restrictions_swatch");
        // Panel number 2 shows the same text whether it is incomplete, complete or failed.
        chooseSwatchPanel = new StepProgressPanel(2, chooseRestrictions, chooseRestrictions, chooseRestrictions);

        // When the user has opted to choose values without printing, the step starts out complete.
        if (restrictionsStep.allowSelection) {
            chooseSwatchPanel.setState(StepState.COMPLETED);
        }

        gridPanel = new TransPanel(new StackedBorderLayout());
        chooseSwatchPanel.add(gridPanel, BorderLayout.NORTH);

        warningLabel = new MessagePanel(restrictionsStep.getString("ink_restriction_warning"), 2);
        warningLabel.setVisible(false);
        chooseSwatchPanel.add(warningLabel, BorderLayout.NORTH);

        stepUI = chooseSwatchPanel;
    }

    public void showWarning(boolean show) {
        // Show or hide the warning that the restriction values look inconsistent.
        if((show && !warningLabel.isVisible()) || (!show && warningLabel.isVisible())) {
            warningLabel.setVisible(show);
        }
    }

    @Override
    public void enableComponents(boolean enabled) {
        // Stored so that updateGrid can apply it to a grid built later.
        this.gridEnabled = enabled;
        warningLabel.setEnabled(enabled);

        if(grid != null) {
            grid.setEnabled(enabled);
            if(enabled) {
                // Re-enabling rechecks completion, because allowSelection or swatchPrinted may
                // have changed while the grid was disabled.
                validateComplete();
            }
        } else if(enabled) {
            updateGrid();
        }
    }

    /**
     * Fills the parent's status panel from the print progress that InkRestrictionsRunnable
     * reports. The message text is applied only for ERROR status; other statuses keep the panel's
     * current message. Nothing happens if no print has created a status panel yet.
     */
    final void setPrintStatus(final int currentCopy, final int totalCopies, final float percentage, final StatusDisplayPanel.DisplayStatus displayStatus,
                              final String message, final int secondsRemaining) {
        if(restrictionsStep.statusPanel != null) {
            restrictionsStep.statusPanel.setVisible(true);
            restrictionsStep.statusPanel.setNumberOfJobs(totalCopies);
            restrictionsStep.statusPanel.setCurrentJobNumber(currentCopy);
            restrictionsStep.statusPanel.setJobPercentageCompleted(percentage);
            restrictionsStep.statusPanel.setTotalTimeRemaining(secondsRemaining);
            restrictionsStep.statusPanel.setIndeterminate(false);
            restrictionsStep.statusPanel.setStatus(displayStatus);
            if (displayStatus.equals(StatusDisplayPanel.DisplayStatus.ERROR)) {
                restrictionsStep.statusPanel.setMessage(message);
            }
            restrictionsStep.statusPanel.updateUI();
        }
    }

    public void updateGrid() {
        // Replace the grid with an updated one
        gridUpdating = true;
        gridPanel.removeAll();

        // Rebuilds the parent's shared swatch; PrintSwatchStep.getImage renders from this same
        // object.
        restrictionsStep.colorSpaceSwatch = restrictionsStep.createSwatch();

        grid = new GridSelector(restrictionsStep.colorSpaceSwatch, 4);
        grid.setEnabled(gridEnabled);
        grid.setCellSize(25, 25);
        grid.setHorizontalSpacing(0);
        grid.setVerticalSpacing(0);
        grid.setGridBackground(Color.WHITE);
        Border lineBorder = BorderFactory.createLineBorder(Color.BLACK);
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        Border grdBorder = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
        grid.setGridBorder(grdBorder);

        Font font = grid.getFont();
        Font boldFont = font.deriveFont(font.getStyle() | Font.BOLD, font.getSize());
        grid.setFont(boldFont);
        grid.addGridSelectionListener(this);

        int maxWidth = 0;
        for (int row = 0; row < grid.getRowCount(); row++) {
            JLabel header = new JLabel(grid.getHeaderForRow(row));
            maxWidth = Math.max(maxWidth, header.getPreferredSize().width);
        }
        // Row labels get the width of the widest header text plus 20 px of padding.
        grid.setRowLabelWidth(maxWidth + 10 + 10);
        // Every row is reset to -1 (no choice) before the current restrictions are reselected.
        selected = new int[restrictionsStep.colorSpaceSwatch.getRowCount()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = -1;
        }

        // Reselect ... can only do this after setting up.
        if (restrictionsStep.newRestrictions.size() > 0) {
            int row = 0;
            for (MLInfo.Channel channel : restrictionsStep.newRestrictions.keySet()) {
                Vector<InkRestriction> list = restrictionsStep.newRestrictions.get(channel);
                int last = list.lastElement().getRestriction();
                // Maps the last 0–255 restriction to a step from 1 to 20, rounded. For example,
                // 204 gives 204/255*20 = 16, and 16.5 truncates to 16, so column 15 is selected.
                // gridSelectionPerformed records that column as (15+1)*5 = 80 percent.
                int ans = (int) ((last / 255.0 * 20.0) + 0.5);
                grid.selectCell(row, (ans - 1));
                row++;
            }
        }

        gridPanel.add(grid, "CenterNonStretched");
        gridPanel.updateUI();
        stepUI.validate();
        stepUI.repaint();
        // Cleared only once the new grid is in place, so later clicks save normally.
        gridUpdating = false;
    }

    @Override
    public String getHeadline() {
        return restrictionsStep.getString("choose_restrictions");
    }

    @Override
    public String getName() {
        return restrictionsStep.getString("choose_restrictions");
    }

    @Override
    public ArrayList<ITopic> getTopics() {
        // Returns a new list, so a caller that modifies it leaves topics unchanged.
        return new ArrayList<ITopic>(topics);
    }

    // These methods are called before and after the print process. This
    // gives us the opportunity to make temporary changes to the printer
    // based on printing the swatch.
    public void prePrint() {
        if (restrictionsStep.newRestrictions != null) {
            restrictionsStep.saveInkRestrictions(restrictionsStep.newRestrictions);
        }
    }

    public void finishPrint() {
        // Restore the original restrictions.
        restrictionsStep.saveInkRestrictions(restrictionsStep.originalRestrictions);
        // Re-enables both substeps after the run. For this step, that either rechecks completion
        // or builds the grid.
        restrictionsStep.printSwatchStep.enableComponents(true);
        restrictionsStep.chooseRestrictionsStep.enableComponents(true);
    }

    /**
     * Override to propagate the state back to the parent step.
     */
    @Override
    public void setState(StepState state) {
        // A call with the current state does nothing, so the parent is not notified twice.
        if (!state.equals(super.getState())) {
            // A completed state is downgraded while the grid is disabled. This requires grid to be
            // non-null.
            if (state.equals(StepState.COMPLETED) && !grid.isEnabled()) {
                state = StepState.INCOMPLETE;
            }

            super.setState(state);

            if (state == StepState.COMPLETED) {
                chooseSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
            } else if (state == StepState.FAILED) {
                chooseSwatchPanel.setState(StepProgressPanel.State.FAILURE);
            } else {
                chooseSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
            }

            // Propagate the state back to the parent step.
            if (parentStep != null) {
                parentStep.setSubstepState(this, state);
            }
        }
    }

    @Override
    public StepState getState() {
        StepState ans;
        // The progress panel holds the state; super's state is only the fallback for any other
        // panel value.
        switch (chooseSwatchPanel.getState()) {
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

    public void gridSelectionPerformed(GridSelectionEvent e) {
        // Column c means (c+1)*5 percent, so column 0 is 5 and column 19 is 100. The value is
        // recorded even during updateGrid, so reselected cells refill selected.
        selected[e.getRow()] = (e.getColumn() + 1) * 5;

        // Don't do anything here if we are just changing modes.
        if (gridUpdating) {
            return;
        }

        validateComplete();
        saveInkRestrictionData();
    }

    final void validateComplete() {
        // The step is complete once the user has either printed the swatch or opted to choose
        // without printing.
        if (!restrictionsStep.allowSelection && !restrictionsStep.swatchPrinted) {
            setState(StepState.INCOMPLETE);
        } else if (!getState().equals(StepState.COMPLETED)) {
            setState(StepState.COMPLETED);
        }
    }

    private void saveInkRestrictionData() {
        // Save data
        int x = 0;
        for (MLInfo.Channel channel : restrictionsStep.newRestrictions.keySet()) {
            Vector<InkRestriction> list = restrictionsStep.newRestrictions.get(channel);
            if (selected[x] != -1) {
                // Converts the percentage to 0–255, truncated: 80 gives 0.8*255 = 204. Rows still
                // at -1 leave their channel untouched.
                int val = (int) (((double) selected[x] / 100.0) * 255.0);
                for (int i = 0; i < list.size(); i++) {
                    // The last entry gets the full value and each earlier entry gets 80 percent of
                    // it, so 204 gives 163. setMode's warning check expects exactly this pattern.
                    if (i == list.size() - 1) {
                        // Make the final step equal to val
                        list.get(i).setRestriction(val);
                    } else {
                        // Back off the previous values for each ink
                        list.get(i).setRestriction((int) (val * .8));
                    }
                }
            }
            x++;
        }

        // Hands the edited map to the wrapper, hides the inconsistency warning and marks the
        // parent as edited.
        restrictionsStep.wrapper.updateInkRestrictions(restrictionsStep, restrictionsStep.newRestrictions);
        showWarning(false);
        restrictionsStep.needsSaving = true;
    }

    @Override
    public boolean loadStepStatus(NamedNode parentNode) {
        if (parentNode != null) {
            NamedNode node = parentNode.getChild(getShortName());
            if (node != null) {
                String ans;
                int size = 0;
                // The entry count comes from the "selected" attribute. Each "s<index>" value that
                // cannot be parsed becomes -1, while a missing one keeps the array default of 0. A
                // later updateGrid replaces this array.
                if ((ans = node.getAttribute("selected")) != null && ans.length() > 0) {
                    size = DefaultParser.parseInt(ans);
                }
                if (size > 0) {
                    selected = new int[size];
                    for (int index = 0; index < size; index++) {
                        if ((ans = node.getAttribute("s" + index)) != null && ans.length() > 0) {
                            selected[index] = DefaultParser.parseIntDefault(ans, -1);
                        }
                    }
                }
            }
        }
        return super.loadStepStatus(parentNode);
    }

    @Override
    public NamedNode saveStepStatus(NamedNode parentNode) {
        NamedNode node = super.saveStepStatus(parentNode);
        if (node != null) {
            // Writes the entry count (0 when selected is null), followed by s0, s1 and so on, in
            // the form loadStepStatus reads.
            node.setAttribute("selected", String.valueOf((selected == null) ? 0 : selected.length));
            if (selected != null && selected.length > 0) {
                for (int index = 0; index < selected.length; index++) {
                    node.setAttribute("s" + index, String.valueOf(selected[index]));
                }
            }
        }
        return node;
    }
}
