/*
 * Second sub-step of the advanced ink restrictions page. It shows one tab per ink channel, with a
 * restriction graph, a percent edit per level and a 0 to 10 spinner per transition, plus an All
 * tab that lines up every channel's edits. Edits change the owner's restriction and transition
 * vectors in place, and the graphs draw those same vectors. Bulk button actions go through
 * updateGraphData, which rebuilds every tab from the owner's maps, and enforceRules keeps levels
 * ordered after each typed edit. Printing starts in prepareImages, which queues a print runnable
 * on the owner's executor.
 */
package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.printer.OEMDotPattern;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.controls.GradientPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.InkRestrictionGraph;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.SetLightsDialog;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.PageSize;
import onyx.printer.ResData;
import onyx.printer.Transition;

class AdvancedInkRestrictionsStep$ChooseRestrictionsStep extends BasicStep
        implements ActionListener, ChangeListener, PrintImageDropdownButton.PrintImageUser {
    private StepProgressPanel chooseSwatchPanel;
    private JTabbedPane tabbedPane;
    PrintImageDropdownButton printButton;
    JButton resetButton;
    private JButton darksOnlyButton;
    private JButton setLightsButton;
    private JButton setAllButton;
    private JButton oemDPCFGButton;
    /**
     * Whether there is anything to reset. updateGraphData clears it, and enableComponents only
     * enables the reset button while it is set.
     */
    boolean hasReset = false;
    /**
     * True while enforceRules writes values back into the percent edits, so their change listeners
     * don't run enforceRules again.
     */
    boolean changingSpinners = false;
    final AdvancedInkRestrictionsStep owner;

    AdvancedInkRestrictionsStep$ChooseRestrictionsStep(AdvancedInkRestrictionsStep owner) {
        super(owner.wizard,
        owner);
        this.owner = owner;
        // Title, done and not-done text all read the same key, so the progress panel shows the
        // same text in every state.
        String title = owner.getString("choose_restrictions_swatch");
        String done = owner.getString("choose_restrictions_swatch");
        String notDone = owner.getString("choose_restrictions_swatch");

        chooseSwatchPanel = new StepProgressPanel(2,
        title,
        done,
        notDone);
        tabbedPane = new JTabbedPane();
        // Tab switches update the reset button's label and enabled state in stateChanged.
        tabbedPane.addChangeListener(this);

        printButton =
        new PrintImageDropdownButton(this,
        owner.getString("print_swatch"));
        printButton.setEnableProfiles(false);
        printButton.addActionListener(this);

        // These buttons are created disabled; enableComponents turns them on once the step is
        // active.
        resetButton = createButton(owner.getString("reset_all_values"));

        darksOnlyButton = createButton(owner.getString("use_darks_only"));
        setLightsButton = createButton(owner.getString("set_lights_elipses"));
        setAllButton =
                createButton(owner.getString("set_all_to_100_percent"));

        JPanel controlsPanel = new TransPanel();
        controlsPanel.setLayout(new BoxLayout(controlsPanel,
        BoxLayout.X_AXIS));

        controlsPanel.add(Box.createHorizontalGlue());
        controlsPanel.add(resetButton);
        controlsPanel.add(Box.createHorizontalStrut(5));
        controlsPanel.add(darksOnlyButton);
        controlsPanel.add(Box.createHorizontalStrut(5));
        controlsPanel.add(setLightsButton);
        controlsPanel.add(Box.createHorizontalStrut(5));
        controlsPanel.add(setAllButton);
        controlsPanel.add(Box.createHorizontalGlue());

        JPanel printPanel = new TransPanel();
        printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.X_AXIS));
        printPanel.add(Box.createHorizontalGlue());
        printPanel.add(printButton);
        printPanel.add(Box.createHorizontalGlue());

        // Percent edits and spinners built in createTabPanel are inserted ahead of resetButton in
        // the owner's focus list, so these buttons come after them.
        focusableComponents.add(resetButton);
        focusableComponents.add(darksOnlyButton);
        focusableComponents.add(setLightsButton);
        focusableComponents.add(setAllButton);
        focusableComponents.add(printButton);
        
        // The next lines add a OEM Config dialog button for special OEM dot patterns
        oemDPCFGButton = new JButton("Final Configure");
        oemDPCFGButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                loadOEMDPConfigureDialog();
            }});

        JPanel topPanel = new TransPanel();
        topPanel.setLayout(new StackedBorderLayout(5, 5));
        topPanel.add(tabbedPane, BorderLayout.CENTER);
        topPanel.add(controlsPanel, BorderLayout.SOUTH);

        chooseSwatchPanel.add(topPanel, BorderLayout.NORTH);

        chooseSwatchPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
        BorderLayout.NORTH);
        chooseSwatchPanel.add(printPanel, "NorthCenter");
        chooseSwatchPanel.add(oemDPCFGButton, "NorthCenter");

        stepUI = chooseSwatchPanel;
    }

    private JButton createButton(String buttonLabel) {
	JButton button = new JButton(buttonLabel);
	button.setOpaque(false);
	button.setEnabled(false);
	button.addActionListener(this);

	return button;
    }

    /**
     * Launches Final Configure dialog for an OEM dot pattern
     */
    protected void loadOEMDPConfigureDialog() {
        // The cast relies on the button being shown, which enableComponents does only when the
        // mode's dot pattern is an OEMDotPattern.
        if (owner.mode != null) {
            launchCFGDialog((OEMDotPattern) owner.mode.getDotPattern());
        }
    }

    /**
     * Pushes job progress into the owner's status panel and shows it, and does nothing until
     * prepareImages has created a panel. msg is only displayed for ERROR, so the Processing and
     * Printing texts that callers pass are not shown.
     */
    final void setPrintStatus(int currentJob,
		    int numberOfJobs,
		    float jobPercentageCompleted,
		    StatusDisplayPanel.DisplayStatus status,
		    String msg,
		    int timeRemaining) {
	if (owner.statusPanel != null) {
	    owner.statusPanel.setVisible(true);
	    owner.statusPanel.setNumberOfJobs(numberOfJobs);
	    owner.statusPanel.setCurrentJobNumber(currentJob);
	    owner.statusPanel.setJobPercentageCompleted(jobPercentageCompleted);
	    owner.statusPanel.setTotalTimeRemaining(timeRemaining);
	    owner.statusPanel.setIndeterminate(false);
	    owner.statusPanel.setStatus(status);

	    if (status.equals(StatusDisplayPanel.DisplayStatus.ERROR)) {
		owner.statusPanel.setMessage(msg);
	    }
	}
    }

    /**
     * There are three layouts. An OEM dot pattern hides all restriction editing, keeps printing
     * and Final Configure, and marks the image step completed. Any other mode shows the editors.
     * With no mode, visibility is left as it is apart from hiding Final Configure. In every case
     * the reset button is enabled only when hasReset is also true.
     */
    @Override
    public void enableComponents(boolean enable) {
        if (owner.mode != null) {
            if (owner.mode.getDotPattern() instanceof OEMDotPattern) {
                printButton.setVisible(true);
                printButton.setEnabled(enable);
        
                resetButton.setVisible(false);
                darksOnlyButton.setVisible(false);
                setLightsButton.setVisible(false);
                setAllButton.setVisible(false);
                tabbedPane.setVisible(false);
                oemDPCFGButton.setVisible(true);
                oemDPCFGButton.setEnabled(enable);

                owner.chooseImageStep.setState(StepState.COMPLETED);
            } else {
        
                printButton.setVisible(true);
                resetButton.setVisible(true);
                darksOnlyButton.setVisible(true);
                setLightsButton.setVisible(true);
                setAllButton.setVisible(true);
                tabbedPane.setVisible(true);
                oemDPCFGButton.setVisible(false);

                printButton.setEnabled(enable);
                resetButton.setEnabled(enable && hasReset);
                darksOnlyButton.setEnabled(enable);
                setLightsButton.setEnabled(enable);
                setAllButton.setEnabled(enable);
                enableComponents(tabbedPane, enable);
            }
        } else {
            printButton.setEnabled(enable);
            resetButton.setEnabled(enable && hasReset);
            darksOnlyButton.setEnabled(enable);
            setLightsButton.setEnabled(enable);
            setAllButton.setEnabled(enable);
            enableComponents(tabbedPane, enable);
            oemDPCFGButton.setVisible(false);
        }
    }

    /**
     * Applies enable to the component and, by recursion, to every descendant that is a JComponent,
     * so every edit inside the tabs follows the tab pane.
     */
    private void enableComponents(Component component, boolean enable) {
	component.setEnabled(enable);

	if (component instanceof JComponent) {
	    for (int i = 0; i < ((JComponent) component)
	                    .getComponentCount(); i++) {
		enableComponents(((JComponent) component).getComponent(i),
		                enable);
	    }
	}
    }

    /**
     * Rebuilds every tab from the given data, or from the originals when an argument is null. Both
     * go through cloneRestrictions and cloneTransitions and become the owner's new working sets,
     * which the rebuilt edits and graphs then change. With no mode, the new sets are emptied and
     * the old tabs are kept.
     */
    public void updateGraphData(LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> rawRestrictionData,
                         Vector<Transition> rawTransitionData) {

        // Save the enabled status of the components on the tab
        boolean isEnabled = tabbedPane.isEnabled();

        if (owner.mode == null) {
            owner.newRestrictions.clear();

            if (owner.newTransitions != null) {
                owner.newTransitions.clear();
            }

            return;
        }

        if (rawRestrictionData == null) {
            owner.newRestrictions = AbstractInkRestrictionsStep.cloneRestrictions(owner.originalRestrictions);
        } else {
            owner.newRestrictions = AbstractInkRestrictionsStep.cloneRestrictions(rawRestrictionData);
        }

        if (rawTransitionData == null) {
            owner.newTransitions = AbstractInkRestrictionsStep.cloneTransitions(owner.originalTransitions);
        } else {
            owner.newTransitions = AbstractInkRestrictionsStep.cloneTransitions(rawTransitionData);
        }

        // Disable the reset button (we will enable it if we find out there is
        // data to reset later
        hasReset = false;
        resetButton.setEnabled(hasReset);

        // Remembered so the same tab can be reselected after removeAll, if it still exists.
        int currentTab = tabbedPane.getSelectedIndex();

        tabbedPane.removeAll();

        // Content of the All tab. createTabPanel adds each channel's left-hand edits to it as one
        // more column, and it scrolls only horizontally.
        final JPanel topPanel = new TransPanel();
        topPanel.setLayout(new StackedBorderLayout(5, 5));

        // Make a scrollpane and add the topPanel to it
        JScrollPane scrollPane = new JScrollPane(topPanel,
                                                 JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(null);
        tabbedPane.addTab(owner.getString("all"), scrollPane);

        // Initialize the data if it hasn't already been initialized, i.e. this
        // is the first time a mode has been loaded
        if (owner.originalChannelTransitionList == null) {
            owner.originalChannelTransitionList = new HashMap<MLInfo.Channel, Vector<Transition>>();

                MLInfo mlInfo = owner.mode.getInkConfig().getMLInfo();
                Vector<Transition> tempTransitions = owner.originalTransitions;

            for (MLInfo.Channel channel : owner.newRestrictions.keySet()) {
                Vector<Transition> transitions = new Vector<Transition>();

                ArrayList<?> data = mlInfo.getChannelData(channel);

                if (data != null) {
                    int levelCount = data.size();

                    for (int level = 1; level < levelCount; level++) {
                        String levelName = mlInfo.getLevelName(channel, level);
                        Transition transition = null;

                        for (Transition currentTransition : tempTransitions) {
                            transition = currentTransition;

                            if (transition != null &&
                                levelName.compareTo(transition.getChannel()) == 0) {
                                transitions.add(transition);
                                break;
                            }
                        }
                    }
                }

                owner.originalChannelTransitionList.put(channel, transitions);
            }
        }

        owner.newChannelTransitionList = new HashMap<MLInfo.Channel, Vector<Transition>>();

        // Get the color space used for the tab colors
        ColorSpace space = null;
        // Tab colors come from the media's color info when it has one, otherwise from the ink
        // configuration.
        ColorInfo colorInfo = owner.mode.getMedia().getColorInfo();

        if (colorInfo != null) {
            space = colorInfo.getCompatibleColorSpace();
        } else {
        space = owner.mode.getInkConfig().getCompatibleColorSpace();
        }

        MLInfo mlInfo = owner.mode.getInkConfig().getMLInfo();
        // Colors are taken by tab position, so the color space must supply at least one color per
        // channel.
        Vector<Color> colors = new Vector<Color>(OnxColorSpace.getColors(space));
        Vector<Transition> transitions = owner.newTransitions;

        // Create new tabs
        Set<MLInfo.Channel> channels = owner.newRestrictions.keySet();
        int tabIndex = 0;
        ArrayList<Component> components = owner.getFocusableComponents();

        // Remove any existing edit boxes, as they will be replaced
        ArrayList<Component> removalList = new ArrayList<Component>();

        // Matches are collected first and removed afterwards, because removing from an ArrayList
        // while iterating it throws ConcurrentModificationException.
        for (Component component : components) {
            if (component instanceof PercentEdit) {
                removalList.add(component);
            } else if (component instanceof IntegerEdit) {
            	removalList.add(component);
            }
        }

        for (Component component : removalList) {
            components.remove(component);
        }

        for (MLInfo.Channel channel : channels) {
            Vector<InkRestriction> newList = owner.newRestrictions.get(channel);
            Vector<Transition> newTransitionList = new Vector<Transition>();

            // Initialize the list of transition levels
            ArrayList<?> currentList = mlInfo.getChannelData(channel);

            if (currentList != null) {
                int levelCount = currentList.size();

                // Unlike the original map above, a level without a matching transition gets a new
                // Transition at 0, so the list has exactly one entry per level after the first.
                // Matched entries are the same objects as in owner.newTransitions, so spinner
                // edits change them there too.
                for (int level = 1; level < levelCount; level++) {
                    String levelName = mlInfo.getLevelName(channel, level);
                    boolean found = false;

                    for (Transition transition : transitions) {
                        if (transition != null &&
                            levelName.compareTo(transition.getChannel()) ==
                            0) {
                            newTransitionList.add(transition);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        newTransitionList.add(new Transition(levelName, 0));
                    }
                }
            }

            String channelName =
            	((MLInfo.Channel)channel).getLocalizedName();

            // Check to see if the channel is a spot color, then set the channel name to the actual spot color string
            if (space instanceof SpotColorSpace) {
                int channelNum = ((SpotColorSpace) space).getNumSpotColors();

                if (tabIndex > space.getNumComponents() - channelNum - 1) {
                    channelName = space.getName(tabIndex);
                }
            }

            tabbedPane.addTab(channelName,
                              createTabPanel(channel,
                                             colors.get(tabIndex),
                                             channelName,
                                             newList,
                                             newTransitionList,
                                             topPanel));

            tabIndex++;
            owner.newChannelTransitionList.put(channel, newTransitionList);
        }

        if (currentTab >= 0 && currentTab < tabbedPane.getTabCount()) {
            tabbedPane.setSelectedIndex(currentTab);
        }

        // Give the scrollpane a fixed size
	    Dimension d = scrollPane.getPreferredSize();
	    if (d.height > 190) {
	    	d.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;
	    }
	    
	    // The All tab is pinned to 500 by 190 whatever its content, so a wide set of columns
	    // scrolls horizontally.
	    d.height = 190;
        d.width = 500;
        scrollPane.setPreferredSize(d);
        scrollPane.setSize(d);

        // Newly built edits start enabled, so the state saved at the top is applied to the whole
        // rebuilt pane.
        enableComponents(tabbedPane, isEnabled);
    }

    /**
     * With no mode, a save is attempted first, and a declined or failed save aborts. The dot
     * pattern's own configure dialog then runs for the active printer with the mode's media and
     * resolution. An OK result sets this step COMPLETED; anything else logs an error and sets
     * FAILED.
     */
    private void launchCFGDialog(OEMDotPattern dotPattern) {
        if (owner.mode == null && !saveChanges()) {
            return;
        }
        
        if (dotPattern.configureDlg(MediaManagerApp.getActivePrinter(), 
                owner.mode.getMedia(), owner.mode, new ResData(owner.mode.getResolution())) != OEMDotPattern.DPStat.OK){
            ErrorLog.getInstance().logError("OEM dot pattern, " + dotPattern.getName() + 
                        ", error: CUSTOM CONFIG FILE NOT CREATED - CFG.DPCfg");
            setState(StepState.FAILED);
        }else{
            setState(StepState.COMPLETED);
        }
    }

    public void setImageProducer(ImageProducer imageProducer) {
	printButton.setImageProducer(imageProducer);
    }

    @Override
    public String getHeadline() {
	return owner
			.getString("choose_restrictions");
    }

    @Override
    public String getName() {
	return owner
			.getString("choose_restrictions");
    }

    @Override
    public ArrayList<ITopic> getTopics() {
	return new ArrayList<ITopic>(topics);
    }

    /**
     * Mirrors the state into the progress panel, mapping COMPLETED to COMPLETE, FAILED to FAILURE
     * and any other state to INCOMPLETE, then reports it to the parent step when there is one.
     */
    @Override
    public void setState(StepState stepState) {
	super.setState(stepState);

	if (stepState == StepState.COMPLETED) {
	    chooseSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
	} else if (stepState == StepState.FAILED) {
	    chooseSwatchPanel.setState(StepProgressPanel.State.FAILURE);
	} else {
	    chooseSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
	}

	if (parentStep != null) {
	    parentStep.setSubstepState(this, stepState);
	}
    }

    /**
     * Runs on the caller's thread before the job is queued. Both sub-steps are disabled, and a new
     * status panel replaces the previous one, so the runnable registers its cancel listener on a
     * fresh panel. A swatch producer at the mode's resolution is made only when no producer
     * exists, and existing print options, such as those from loadPrintImage, are kept.
     */
    private void prepareImages(PrintSettings settings) {
	// The print job runs on the executor so that it can be cancelled
	setBusy(true);
	// Cleared so that only a successful copy of this job can set it again.
	owner.swatchPrinted = false;
	owner.chooseImageStep.enableComponents(false);
	owner.chooseRestrictionsStep.enableComponents(false);
	owner.statusArea.removeAll();
	owner.statusPanel = new StatusDisplayPanel(null);
	owner.statusArea.add(owner.statusPanel, BorderLayout.CENTER);

	owner.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.PROCESSING);
	owner.statusPanel.setNumberOfJobs(1);
	owner.statusPanel.setCancelVisible(true);
	owner.statusPanel.setMessage(owner.getString("generating"));
	owner.statusPanel.setIndeterminate(true);

	if (owner.imageProducer == null) {
	    owner.imageProducer = new ImageProducer(AdvancedInkRestrictionsStep.getImage(owner.createSwatch(),
			    owner.mode.getResolution()));
	}

	if (owner.printOptions == null) {
	    owner.printOptions = new PrintOptions(owner.mode);
	    owner.printOptions.disableAllLinearization();
	}

	owner.imageProducer.setPrintOptions(owner.printOptions, settings);

	owner.advancedInkRestrictionsRunnable = new AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable(
			owner, settings);

	owner.executor.execute(owner.advancedInkRestrictionsRunnable);
    }

    /**
     * Reset, darks-only, set-lights and set-all act on every channel while the All tab (index 0)
     * is selected, and on the selected channel otherwise. Each then rebuilds the tabs and passes
     * the edited restrictions to the wrapper.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == resetButton) {
            // Reset everything
            if (tabbedPane.getSelectedIndex() == 0) {
                // Resetting all hands the wrapper the originals and rebuilds from them. The
                // rebuild after the branches then runs again from the set this one produced.
                owner.wrapper.updateInkRestrictions(owner, owner.originalRestrictions);
                owner.chooseRestrictionsStep.updateGraphData(
                    owner.originalRestrictions,
                    owner.originalTransitions);

                // Reset only the selected tab
            } else {
                // Channel tabs sit at index 1 onwards, so the selected component is a ChannelTab
                // here.
                MLInfo.Channel selectedChannelName =
                        ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)tabbedPane.getSelectedComponent()).getChannel();

                Vector<InkRestriction> nList =
                        (Vector<InkRestriction>)owner.newRestrictions.get(selectedChannelName);
                Vector<InkRestriction> oList =
                        (Vector<InkRestriction>)owner.originalRestrictions.get(selectedChannelName);

                // Copies each original level value into the same position of the edited list; both
                // lists must have the same length and order.
                for (Object o : oList) {
                    ((InkRestriction)nList.get(oList.indexOf(o))).setRestriction(((InkRestriction)o).getRestriction());
                }

                owner.wrapper.updateInkRestrictions(owner, owner.newRestrictions);

                // newTransitions is refilled channel by channel: original transitions for the
                // selected channel and current ones for every other channel, so edits on other
                // tabs survive.
                owner.newTransitions.clear();

                for (Object o : owner.newRestrictions.keySet()) {
                    if (o.equals(selectedChannelName)) {
                        owner.newTransitions.addAll((Vector<Transition>)
                                                  owner.originalChannelTransitionList.get(o));
                    } else {
                        owner.newTransitions.addAll((Vector<Transition>)owner.newChannelTransitionList.get(o));
                    }
                }
            }

            owner.chooseRestrictionsStep.updateGraphData(owner.newRestrictions,
                                                   owner.newTransitions);

            // Use the darks only
        } else if (e.getSource() == darksOnlyButton) {
            // The last level of each affected channel goes to 255 and every other level to 0, so a
            // 3-level channel becomes 0, 0, 255.
            if (tabbedPane.getSelectedIndex() == 0) {
                for (MLInfo.Channel channelName : owner.newRestrictions.keySet()) {
                    Vector<InkRestriction> nList =
                            (Vector<InkRestriction>)owner.newRestrictions.get(channelName);

                    for (int i = 0; i < nList.size(); i++) {
                        // Set last level of a channel to 100%
                        if (i == nList.size() - 1) {
                            ((InkRestriction)nList.get(i)).setRestriction(255);
                            // Set other levels to 0%
                        } else {
                            ((InkRestriction)nList.get(i)).setRestriction(0);
                        }
                    }
                }

                resetButton.setEnabled(true);
            } else {
                MLInfo.Channel selectedChannelName =
                        ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)tabbedPane.getSelectedComponent()).getChannel();

                Vector<InkRestriction> nList =
                        (Vector<InkRestriction>)owner.newRestrictions.get(selectedChannelName);

                for (int i = 0; i < nList.size(); i++) {
                    // Set last level of a channel to 100%
                    if (i == nList.size() - 1) {
                        ((InkRestriction)nList.get(i)).setRestriction(255);
                        // Set other levels to 0%
                    } else {
                        ((InkRestriction)nList.get(i)).setRestriction(0);
                    }
                }
            }

            // The tabs are rebuilt first. updateGraphData reassigns owner.newRestrictions, and the
            // wrapper then receives that reassigned set.
            updateGraphData(owner.newRestrictions, owner.newTransitions);
            owner.wrapper.updateInkRestrictions(owner,
                    owner.newRestrictions);

            // Set lights
        } else if (e.getSource() == setLightsButton) {
            SetLightsDialog sld = new SetLightsDialog(stepUI);
            sld.setVisible(true);

            if (sld.okPressed()) {
                double percent = sld.getPercent();

                if (tabbedPane.getSelectedIndex() == 0) {
                    for (MLInfo.Channel channelName : owner.newRestrictions.keySet()) {
                        Vector<InkRestriction> nList =
                                (Vector<InkRestriction>)owner.newRestrictions.get(channelName);

                        // Lights are scaled from the last level. A last level of 0 is first raised
                        // to 3 so the result is not all zero. Each other level becomes the
                        // truncated product, so 200 with 0.5 gives 100 and 3 with 0.5 gives 1.
                        int maxValue = nList.lastElement().getRestriction();

                        if (maxValue == 0) {
                            maxValue = 3;
                            nList.lastElement().setRestriction(maxValue);
                        }

                        // Set every entry except the last one to the chosen
                        // percent of the last one
                        for (int i = 0; i < nList.size() - 1; i++) {
                            if (i != nList.size() - 1) {
                                nList.get(i).setRestriction((int)(maxValue * percent));
                            }
                        }
                    }

                    resetButton.setEnabled(true);
                } else {
                    MLInfo.Channel selectedChannelName =
                            ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)tabbedPane.getSelectedComponent()).getChannel();

                    Vector<InkRestriction> nList =
                            (Vector<InkRestriction>)owner.newRestrictions.get(selectedChannelName);

                    // Same scaling as for the All tab, applied to the selected channel only.
                    int maxValue = nList.lastElement().getRestriction();

                    if (maxValue == 0) {
                        maxValue = 3;
                        nList.lastElement().setRestriction(maxValue);
                    }

                    // Set every entry except the last one to the chosen
                    // percent of the last one
                    for (int i = 0; i < nList.size() - 1; i++) {
                        if (i != nList.size() - 1) {
                            nList.get(i).setRestriction((int)(maxValue * percent));
                        }
                    }
                }

                updateGraphData(owner.newRestrictions, owner.newTransitions);
                owner.wrapper.updateInkRestrictions(owner,
                        owner.newRestrictions);
            }

            // Use 100
        } else if (e.getSource() == setAllButton) {
            // Every level of each affected channel goes to 255; transitions are left untouched.
            if (tabbedPane.getSelectedIndex() == 0) {
                for (MLInfo.Channel channelName : owner.newRestrictions.keySet()) {
                    Vector<InkRestriction> nList =
                            (Vector<InkRestriction>)owner.newRestrictions.get(channelName);

                    for (int i = 0; i < nList.size(); i++) {
                        nList.get(i).setRestriction(255);
                    }
                }

                resetButton.setEnabled(true);
            } else {
                MLInfo.Channel selectedChannelName =
                        ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)tabbedPane.getSelectedComponent()).getChannel();

                Vector<InkRestriction> nList =
                        (Vector<InkRestriction>)owner.newRestrictions.get(selectedChannelName);

                for (int i = 0; i < nList.size(); i++) {
                    nList.get(i).setRestriction(255);
                }
            }

            updateGraphData(owner.newRestrictions, owner.newTransitions);
            owner.wrapper.updateInkRestrictions(owner,
                    owner.newRestrictions);
        }
    }

    /**
     * Only the tab pane's events matter, and index -1 means the pane is empty, as during a
     * rebuild. On the All tab, the reset button reads Reset All and is enabled when any channel
     * tab reports a change; |= evaluates every tab. On a channel tab, it reads Reset and follows
     * that tab's isChanged.
     */
    @Override
    public void stateChanged(final ChangeEvent e) {
		if (e.getSource().equals(tabbedPane)) {
			if (tabbedPane.getSelectedIndex() == -1) {
				return;
			} else if (tabbedPane.getSelectedIndex() == 0) {
				// If any tabs contain modified data, tab 0 should allow resets
				// to be done to all of them
				boolean changed = false;

				for (int i = 1; i < tabbedPane.getTabCount(); i++) {
					changed |= ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab) tabbedPane.getComponentAt(i))
							.isChanged();
				}

				resetButton.setText(owner.getString("reset_all_values"));

				resetButton.setEnabled(changed);
			} else {
				AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab tab = (AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab) tabbedPane.getSelectedComponent();

				resetButton.setText(owner.getString("reset"));

				resetButton.setEnabled(tab.isChanged());
			}
		}
    }

    @Override
    public void startPrint(PrintSettings settings) {
	prepareImages(settings);
    }

    /**
     * The default swatch is generated fresh at the requested resolution. For a file, the last
     * preview fetched by the print runnable is returned, or null before any preview exists.
     */
    @Override
    public ISourceImage getImage(Resolution res) {
	if (owner.useDefaultSwatch) {
	    return AdvancedInkRestrictionsStep.getImage(owner.createSwatch(), res);
	} else if (owner.sourcePreviewImage != null) {
	    return owner.sourcePreviewImage;
	}

	return null;
    }

    @Override
    public File getImageFile() {
	if (owner.useDefaultSwatch) {
	    return null;
	}

	return owner.file;
    }

    @Override
    public IMode getMode() {
	return owner.mode;
    }

    @Override
    public PageSize getPageSize() {
	return owner.pageSize;
    }

    @Override
    public String getImageName() {
	return owner.getString("restrictions_image_name");
    }

    /**
     * Hands the edited restrictions to saveInkRestrictions at the start of a print job, when there
     * are any.
     */
    public void prePrint() {
	if (owner.newRestrictions != null) {
	    owner.saveInkRestrictions(owner.newRestrictions);
	}
    }

    /**
     * Called at the end of every print job. The original restrictions are passed to
     * saveInkRestrictions again, and the busy state set in prepareImages is cleared.
     */
    public void finishPrint() {
	owner.saveInkRestrictions(owner.originalRestrictions);
	setBusy(false);
    }

    // Converts from range of 0 to 255, to the range 0 to 10
    private int getDisplayValue(int value) {
	// Truncates: 128 gives 128 / 255 * 10 = 5.02, shown as 5, and 25 gives 0.98, shown as 0.
	return (int) (value / 255.0 * 10);
    }

    // Converts from range of 0 to 10, to 0 to 255
    final int getTransitionValue(int value) {
	// Rounds to nearest: 5 gives 127.5 + 0.5 = 128 and 3 gives 77. Each display value therefore
	// survives getDisplayValue unchanged, since 128 gives 5 and 77 gives 3.
	return (int) ((value / 10.0) * 255 + .5);
    }

    /**
     * Builds one channel's tab and its column in the All tab. Each level gets two percent edits
     * and each transition two spinners, one on the channel tab's right-hand pane and one in the
     * All tab, both writing the same InkRestriction or Transition. The graph draws newList and
     * newTransitionList themselves, so every listener calls setData on them to redraw.
     */
    private AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab createTabPanel(
            MLInfo.Channel channelName,
            Color color,
            String displayName,
            final Vector<InkRestriction> newList,
            Vector<Transition> newTransitionList,
            final JPanel topPanel) {

        AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab restrictionTab = new AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab(this, channelName);
        restrictionTab.setLayout(new StackedBorderLayout(5, 5));
        restrictionTab.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
                        10));

        final InkRestrictionGraph graph = new InkRestrictionGraph(newList,
                newTransitionList, color);

        final Border lowerBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
        final CompoundBorder graphBorder = BorderFactory
                        .createCompoundBorder(BorderFactory
                                        .createEtchedBorder(EtchedBorder.LOWERED),
                                        lowerBorder);
        graph.setBorder(graphBorder);

        JLabel graphLabel = new JLabel(owner.getString("ink_restrictions"));
        Font font = graphLabel.getFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD, font.getSize());
        graphLabel.setFont(font);

        JLabel editLabel = new JLabel(owner.getString("ink_restrictions"));

        editLabel.setFont(font);

        // The channel label's background fades from transparent to half-opaque (alpha 128 of 255)
        // in the channel's color.
        Color startColor = new Color(color.getRed(),
                                     color.getGreen(),
                                     color.getBlue(),
                                     0);

        Color endColor = new Color(color.getRed(),
                                   color.getGreen(),
                                   color.getBlue(),
                                   128);

        GradientPanel gradientPanel = new GradientPanel(SwingConstants.VERTICAL,
                                                        startColor,
                                                        endColor,
                                                        false);
        gradientPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        gradientPanel.setLayout(new StackedBorderLayout());

        JLabel channelLabel = new JLabel(displayName, SwingConstants.CENTER);
        channelLabel.setFont(font);
        gradientPanel.add(channelLabel);

        JPanel leftEditPanel = new JPanel(new StackedBorderLayout(5, 5));
        JPanel rightEditPanel = new JPanel(new StackedBorderLayout(5, 5));
        ArrayList<Component> focusableList = owner.getFocusableComponents();

        // Holds both edits of every level, so enforceRules can refresh all of them when one edit
        // changes several levels.
        final HashMap<InkRestriction, Collection<PercentEdit>> percentEdits =
                new HashMap<InkRestriction, Collection<PercentEdit>>();

        for (final InkRestriction restriction : newList) {
            final PercentEdit rightHandEdit = new PercentEdit();
            // Inserted just before resetButton, so the edits keep their creation order ahead of
            // the buttons. resetButton must be in this list, or indexOf returns -1 and add throws
            // IndexOutOfBoundsException.
            focusableList.add(focusableList.indexOf(resetButton),
                              rightHandEdit.getTextField());
            rightHandEdit.setPrecision(2);
            rightHandEdit.setMaximum(1.0);
            // The 0 to 255 level is shown as a fraction, so 128 shows as 0.50 at two decimals.
            rightHandEdit.setValue(restriction.getRestriction() / 255.0);

            rightHandEdit.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    // Skipped while enforceRules is writing values back, which would otherwise
                    // re-enter it once for every edit.
                    if (!changingSpinners) {
                        enforceRules(newList,
                                     percentEdits,
                                     restriction,
                                     rightHandEdit);

                        graph.setData(newList, newTransitionList);
                    }
                }
            });

            final PercentEdit leftHandEdit = new PercentEdit();
            focusableList.add(focusableList.indexOf(resetButton),
                              leftHandEdit.getTextField());
            leftHandEdit.setPrecision(2);
            leftHandEdit.setMaximum(1.0);
            leftHandEdit.setValue(restriction.getRestriction() / 255.0);

            leftHandEdit.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    if (!changingSpinners) {
                        enforceRules(newList,
                                     percentEdits,
                                     restriction,
                                     leftHandEdit);

                        graph.setData(newList, newTransitionList);
                    }
                }
            });

            Collection<PercentEdit> set = new ArrayList<PercentEdit>();
            set.add(rightHandEdit);
            set.add(leftHandEdit);
            percentEdits.put(restriction, set);

            JPanel rightEdit = new JPanel();
            rightEdit.setLayout(new BoxLayout(rightEdit, BoxLayout.X_AXIS));
            JLabel rl = new JLabel(restriction.getChannel());
            rightEdit.add(rl);
            rightEdit.add(Box.createHorizontalGlue());
            rightEdit.add(rightHandEdit);

            JPanel leftEdit = new JPanel();
            leftEdit.setLayout(new BoxLayout(leftEdit, BoxLayout.X_AXIS));
            JLabel ll = new JLabel(restriction.getChannel());
            leftEdit.add(ll);
            leftEdit.add(Box.createHorizontalGlue());
            leftEdit.add(leftHandEdit);

            rightEditPanel.add(rightEdit, BorderLayout.NORTH);
            leftEditPanel.add(leftEdit, BorderLayout.NORTH);
        }

        JLabel transitionLabel = new JLabel(owner.getString("transitions"));
        transitionLabel.setFont(font);

        JLabel rightHandTransitionLabel =
                new JLabel(owner.getString("transitions"));

        rightHandTransitionLabel.setFont(font);

        JPanel leftTransitionsPanel = new JPanel(new StackedBorderLayout(5, 5));
        JPanel rightTransitionsPanel = new JPanel(new StackedBorderLayout(5, 5));

        for (final Transition transition : newTransitionList) {
            // The spinner runs from 0 to 10 in steps of 1 and starts at getDisplayValue of the
            // stored level. Each change stores getTransitionValue of the new value.
            final IntegerEdit leftHandSpinner = new IntegerEdit(getDisplayValue(transition.getTransition()), 0, 10, 1);
            focusableList.add(focusableList.indexOf(resetButton),
                              leftHandSpinner.getTextField());

            leftHandSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    transition.setTransition(getTransitionValue(leftHandSpinner.getValue()));

                    graph.setData(newList, newTransitionList);
                }
            });

            final IntegerEdit rightHandSpinner = new IntegerEdit(getDisplayValue(transition.getTransition()), 0, 10, 1);
            focusableList.add(focusableList.indexOf(resetButton),
                              rightHandSpinner.getTextField());
            // Sharing the left spinner's model keeps the two spinners on the same value.
            rightHandSpinner.setModel(leftHandSpinner.getModel());

            rightHandSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    transition.setTransition(getTransitionValue(rightHandSpinner.getValue()));

                    graph.setData(newList, newTransitionList);
                }
            });

            JPanel leftTransitionEdit = new JPanel();
            leftTransitionEdit.setLayout(new BoxLayout(leftTransitionEdit,
                                                       BoxLayout.X_AXIS));

            JLabel label = new JLabel(transition.getChannel());
            leftTransitionEdit.add(label);
            leftTransitionEdit.add(Box.createHorizontalGlue());
            leftTransitionEdit.add(leftHandSpinner);

            JPanel rightTransitionEdit = new JPanel();
            rightTransitionEdit.setLayout(new BoxLayout(rightTransitionEdit,
																		BoxLayout.X_AXIS));

            JLabel label2 = new JLabel(transition.getChannel());
            rightTransitionEdit.add(label2);
            rightTransitionEdit.add(Box.createHorizontalGlue());
            rightTransitionEdit.add(rightHandSpinner);

            leftTransitionsPanel.add(leftTransitionEdit, BorderLayout.NORTH);
            rightTransitionsPanel.add(rightTransitionEdit, BorderLayout.NORTH);
        }

        // Make all IntegerEdits have the same preferred size
        Vector<IntegerEdit> integerEdits = new Vector<IntegerEdit>();
        Dimension maxSize = new Dimension(0, 0);

        // Left edit panes
        for (int i = 0; i < leftEditPanel.getComponentCount(); i++) {
            if (leftEditPanel.getComponent(i) instanceof JPanel) {
            JPanel subPanel = (JPanel)leftEditPanel.getComponent(i);

                for (int i2 = 0; i2 < subPanel.getComponentCount(); i2++) {
                    Component component = subPanel.getComponent(i2);

                    if (component instanceof IntegerEdit) {
                        integerEdits.add((IntegerEdit)component);
                        Dimension componentSize = component.getPreferredSize();

                        // Get max sizes
                        maxSize.width = Math.max(maxSize.width,
                                                 componentSize.width);

                        maxSize.height = Math.max(maxSize.height,
                                                  componentSize.height);
                    }
                }
            }
        }

        // Right edit panels
        for (int i = 0; i < rightEditPanel.getComponentCount(); i++) {
            if (rightEditPanel.getComponent(i) instanceof JPanel) {
            JPanel subPanel = (JPanel)rightEditPanel.getComponent(i);

                for (int i2 = 0; i2 < subPanel.getComponentCount(); i2++) {
                    Component component = subPanel.getComponent(i2);

                    if (component instanceof IntegerEdit) {
                        integerEdits.add((IntegerEdit)component);
                        Dimension componentSize = component.getPreferredSize();

                        // Get max sizes
                        maxSize.width = Math.max(maxSize.width,
                                                 componentSize.width);

                        maxSize.height = Math.max(maxSize.height,
                                                  componentSize.height);
                    }
                }
            }
        }

        // Left transition panels
        for (int i = 0; i < leftTransitionsPanel.getComponentCount(); i++) {
            if (leftTransitionsPanel.getComponent(i) instanceof JPanel) {
            JPanel subPanel = (JPanel)leftTransitionsPanel.getComponent(i);

                for (int i2 = 0; i2 < subPanel.getComponentCount(); i2++) {
                    Component component = subPanel.getComponent(i2);

                    if (component instanceof IntegerEdit) {
                        integerEdits.add((IntegerEdit)component);
                        Dimension componentSize = component.getPreferredSize();

                        // Get max sizes
                        maxSize.width = Math.max(maxSize.width,
                                                 componentSize.width);

                        maxSize.height = Math.max(maxSize.height,
                                                  componentSize.height);
                    }
                }
            }
        }

        // Right transition panel
        for (int i = 0; i < rightTransitionsPanel.getComponentCount(); i++) {
            if (rightTransitionsPanel.getComponent(i) instanceof JPanel) {
            JPanel subPanel = (JPanel)rightTransitionsPanel.getComponent(i);
                for (int i2 = 0; i2 < subPanel.getComponentCount(); i2++) {
                    Component component = subPanel.getComponent(i2);

                    if (component instanceof IntegerEdit) {
                        integerEdits.add((IntegerEdit)component);
                        Dimension componentSize = component.getPreferredSize();

                        // Get max sizes
                        maxSize.width = Math.max(maxSize.width,
                                                 componentSize.width);

                        maxSize.height = Math.max(maxSize.height,
                                                  componentSize.height);
                    }
                }
            }
        }

        // Force all edits to the maximum size
        for (IntegerEdit edit : integerEdits) {
            edit.setPreferredSize(maxSize);
            edit.setSize(maxSize);
            edit.setMaximumSize(maxSize);
            edit.setMinimumSize(maxSize);
        }

        final JPanel restrictionsPanel = new JPanel(new StackedBorderLayout(5,
                                                                            5));

        restrictionsPanel.setBorder(BorderFactory.createEmptyBorder(0,
                                                                    5,
                                                                    0,
                                                                    5));

        final JPanel editsPanel = new TransPanel(new StackedBorderLayout(5, 5));
        editsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        editsPanel.add(gradientPanel, BorderLayout.NORTH);

        restrictionsPanel.add(graphLabel, BorderLayout.NORTH);
        editsPanel.add(editLabel, BorderLayout.NORTH);
        restrictionsPanel.add(rightEditPanel, BorderLayout.NORTH);
        editsPanel.add(leftEditPanel, BorderLayout.NORTH);

        // The transitions section is only added for channels that have transitions, which means
        // more than one level.
        if (newTransitionList.size() > 0) {
            restrictionsPanel.add(Box.createVerticalStrut(1),
                                  BorderLayout.NORTH);

            restrictionsPanel.add(transitionLabel, BorderLayout.NORTH);
            restrictionsPanel.add(leftTransitionsPanel, BorderLayout.NORTH);

            editsPanel.add(Box.createVerticalStrut(1),
                           BorderLayout.NORTH);

            editsPanel.add(rightHandTransitionLabel, BorderLayout.NORTH);
            editsPanel.add(rightTransitionsPanel, BorderLayout.NORTH);
        }

        JScrollPane restrictionsPane =
                new JScrollPane(restrictionsPanel,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        restrictionsPane.getViewport().setBorder(null);
        restrictionsPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        restrictionsPane.getViewport().setBackground(restrictionsPanel.getBackground());

        JScrollPane editsPane =
                new JScrollPane(editsPanel,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        editsPane.getViewport().setBorder(null);
        editsPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Set fixed preferred heights for the scroll panes
	    Dimension d = restrictionsPane.getPreferredSize();
	    
	    // Both panes get fixed heights of 190 and 210. Each is widened by the scrollbar's width
	    // when its content is taller, so the vertical bar does not cover the edits; content 300
	    // wide and 250 tall becomes 300 plus the bar's width by 190.
	    if (d.height > 190) {
	    	d.width += restrictionsPane.getVerticalScrollBar().getPreferredSize().width;
	    }
	    
	    d.height = 190;
        restrictionsPane.setPreferredSize(d);
        restrictionsPane.setSize(d);

        d = editsPane.getPreferredSize();
        
	    if (d.height > 210) {
	    	d.width += editsPane.getVerticalScrollBar().getPreferredSize().width;
	    }
	    
	    d.height = 210;
        editsPane.setPreferredSize(d);
        editsPane.setSize(d);

        // The graph and the right-hand edits stay on the channel tab, while the left-hand edits
        // join the All tab's panel.
        restrictionTab.add(graph, BorderLayout.CENTER);
        restrictionTab.add(restrictionsPane, BorderLayout.EAST);
        topPanel.add(editsPane, BorderLayout.WEST);

        return restrictionTab;
    }

    /**
     * Keeps the ink restriction levels consistent after an edit and
     * refreshes all percent edits with the resulting values.
     */
    final void enforceRules(
            final Vector<InkRestriction> newList,
            final HashMap<InkRestriction, Collection<PercentEdit>> percentEdits,
            final InkRestriction restriction,
            final PercentEdit editBox) {
        // The edit's fraction becomes a 0 to 255 level, rounded: 0.50 gives 127.5 + 0.5 = 128.
        int percent = (int) ((editBox.getPercentValue() * 255) + .5);

        // Editing the last level: it takes the typed value and is then raised by 1 until all
        // levels together sum to at least 1% of 255, that is 3 or more. With every other level at
        // 0, typing 0 ends at 3.
        if (newList.indexOf(restriction) == newList.size() - 1) {
            // Test to make sure the black's minimum amount of "coverage"
            // does not fall below 1%
            boolean check = false;

            while (!check) {
                restriction.setRestriction(percent);

                int combinedCoverage = 0;

                    for (InkRestriction r : newList) {
                        combinedCoverage += r.getRestriction();
                    }

                    if (((double) combinedCoverage / (double)255) >= .01) {
                        check = true;
                    }

                percent++;
            }

        } else {
            // First make sure this value is >= the previous restriction, but
            // only if that restriction is not already at 100%
            if (newList.indexOf(restriction) > 0) {
                // Get the closest previous value that does not equal 0%
                int listIndex = -1;

                for (int i = newList.indexOf(restriction) - 1; i >= 0; i--) {
                    InkRestriction currentRestriction = newList.get(i);
                    int currentPercent = currentRestriction.getRestriction();

                    if (currentPercent != 0) {
                        listIndex = i;
                        break;
                    }
                }

                if (listIndex != -1) {
                    if (percent != 0 &&
                        percent < newList.get(listIndex).getRestriction() &&
                        newList.get(listIndex).getRestriction() != 255) {
                        percent = newList.get(listIndex).getRestriction();
                    }
                }
            }

            restriction.setRestriction(percent);
            int currentIndex = newList.indexOf(restriction) + 1;

            // Now, starting after this one, make sure all other restrictions
            // are at least =this value,
            // EXCEPT when it comes to the last entry (pure black)
            while (currentIndex < newList.size() - 1) {
            	InkRestriction currentRestriction = newList.get(currentIndex);

                if (currentRestriction.getRestriction() < percent) {
                    InkRestriction previousRestriction = newList.get(currentIndex - 1);
                    int previousPercent = previousRestriction.getRestriction();

                    if (previousPercent != 255 && currentRestriction.getRestriction() != 0) {
                        currentRestriction.setRestriction(percent);
                    }
                }

                // size() - 1 is the last index -- the last ink
                currentIndex++;
            }

            
            // If all levels together fall below 1% of 255, the last level is set to 1, then 2, and
            // so on until they reach it. This replaces its earlier value rather than adding to it,
            // so with every level at 0 it ends at 3.
            InkRestriction blackRestriction = newList.get(newList.size() - 1);

            boolean check = false;
            int i = 0;

            while (!check) {
                int combinedCoverage = 0;

                    for (InkRestriction r : newList) {
                        int c = r.getRestriction();

                        combinedCoverage += c;
                    }

                    if (((double) combinedCoverage / (double)255) >= .01) {
                        check = true;
                    } else {
                        i++;
                        blackRestriction.setRestriction(i);
                    }
            }
        }

        // Every level's edits are refreshed, because the passes above can change levels other than
        // the one typed into. The flag keeps their listeners from running enforceRules again.
        changingSpinners = true;

        for (Map.Entry<InkRestriction, Collection<PercentEdit>> editSet : percentEdits.entrySet()) {
            InkRestriction restrictionToCheck = editSet.getKey();

            for (PercentEdit mainPercentEdit : editSet.getValue()) {
                mainPercentEdit.setValue(restrictionToCheck.getRestriction() / 255.0);
            }
        }

        changingSpinners = false;
    }
}
