package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.PrintSwatchDropdownButton;
import onyx.mediamanager.controls.ReadSwatchDropdownButton;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.helptopics.PrintGreyBalanceSwatchTopic;
import onyx.mediamanager.helptopics.ReadSwatchTopic;
import onyx.mediamanager.helptopics.SelectGreyBalanceTableTopic;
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
import onyx.repository.ModeRepository;

/**
 * The 'Grey Balance Table' step from Onyx Custom Mode wizard
 * This is a complex step consisting of 3 substeps: Choose Grey Balance Table, Print Swatch, Build Grey Balance Table
 * Implements IModeUpdateListener so it can follow changes of the current mode.
 *
 */
public class GreyBalanceTableStep extends BasicStep implements IModeUpdateListener {

    private static final CMSType stepType = CMSType.GREYBAL;

    IMode mode;

    // Singleton pattern; because only 1 instance of this class is allowed.
    @GuardedBy(value = "GreyBalaceTableStep.class")
    private static GreyBalanceTableStep instance;

    private ChooseProfileChooserStep chooseProfileStep;
    PrintSwatchStep      printSwatchStep;
    BuildTableStep       buildTableStep;
    private IModeData originalModeData = null;

    /**
     * Returns the single shared instance, creating it and building its UI on first use. Later
     * calls only swap in the given wizard, so the existing UI and the sub-step states are kept.
     */
    public static synchronized GreyBalanceTableStep getInstance(IWizard wizard)
    {
    	if(instance == null)
    	{
    		instance = new GreyBalanceTableStep(wizard);
    		// initUI() is called after construction rather than inside it. It needs the fully
    		// built instance, and it is called again from processModeChange() when the mode goes
    		// away.
    		instance.initUI();
    	}
    	else
    	{
    		instance.wizard = wizard;
    	}
    	
    	return instance;
    }
    
    private GreyBalanceTableStep(IWizard w)
    {
        super(w, null);
        // Registered once for the life of the singleton. The constructor runs only once, so the
        // listener is never added twice.
        ModeUpdateManager.addListener(this);
    }


    /**
     * Assembles the user interface for the Grey Balance Table Step.
     */
    private void initUI()
    {
    	topics.clear();
        focusableComponents.clear();
        
        //create the main panel for this step
        stepUI = new TransPanel(new StackedBorderLayout(5,5));
        stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));        

        //create and configure the sub-steps: Choose Grey Balance Table, Print Swatch, Build Grey Balance Table
        chooseProfileStep = new ChooseProfileChooserStep(this);
        // The print and build substeps start disabled. They only become usable once CMSSelected()
        // sees a chosen grey balance table.
        printSwatchStep = new PrintSwatchStep(this); printSwatchStep.enableComponents(false);
        buildTableStep = new BuildTableStep(this);  buildTableStep.enableComponents(false);
        steps.clear();
        steps.add(chooseProfileStep); 
		steps.add(printSwatchStep); 
		steps.add(buildTableStep);

		//add the sub-step ui to the parent and gather all focusable components
        for (IStep s : steps)
        {
            // All sub-steps are added under NORTH. The StackedBorderLayout is what stacks them in
            // the order of the steps list: choose, print, build.
            stepUI.add(s.getUI(), BorderLayout.NORTH);
            focusableComponents.addAll(s.getFocusableComponents());
        }
        
        // The test image step is added last, under SOUTH. enableComponents() and CMSSelected()
        // toggle it on and off.
        stepUI.add(createTestImageStep(false, true, AddSelectModeDataPanel.BUTTON_WIDTH+5), BorderLayout.SOUTH);
    }

    
    /**
     * Returns the headline or description of the step (different than step name)
     */
    @Override
    public String getHeadline()
    {
        return StepDefinition.GREY_BALANCE_TABLE_STEP.getDescription();
    }

    
    /**
     * Returns the name of the step
     */
    @Override
    public String getName()
    {
        return StepDefinition.GREY_BALANCE_TABLE_STEP.getName();
    }

    /**
     * Overrides the base class method in order to return an up-to-date set of the
     * status panel entries (i.e., the "top section) based upon the mode associated with the step.
     */
    @Override
    public ArrayList<StatusPanelEntry> getStatusPanelEntries()
    {
        return StatusPanelCreator.createStatusPanels(this.mode);
    }
    
    /**
     * Processes a mode update received by this step: remembers the new mode and its default
     * grey balance data, or rebuilds the user interface when there is no mode.
     */
    @Override
    public void processModeChange(Object source, IMode m)
    {
    	//first check if the passed in mode is already this step's mode; if so there's nothing that needs to be done
    	if (this.mode==m) return;    	
        this.mode = m;
        // Cleared before the search, so a mode without default grey balance data leaves no stale
        // baseline.
        originalModeData = null;
        
		if (m != null)
		{
            // remember the mode's current default data so needsSaving() can detect a change
			for (IModeData md : m.getModeData(stepType))
			{
				if (md.isDefault())
				{
					originalModeData = md;
					break;
				}
			}
        }
		else
		{
            // With no mode, the whole UI is rebuilt, replacing the sub-steps with fresh instances.
            // This runs before super.processModeChange so the base class sees the new sub-steps.
            instance.initUI();
        }
        super.processModeChange(source, m);
    }

    /**
     * Override the base class enableComponents function to enable/disable appropriate components during plugin operations.
     */
    @Override
    public void enableComponents(boolean enable)
    {
        chooseProfileStep.enableComponents(enable);
        printSwatchStep.enableComponents(enable);
        buildTableStep.enableComponents(enable);
    
		// The test image is enabled only while components are enabled and the default data has a
		// valid table. Otherwise the test image could be offered with no table to apply.
		boolean buildTableValid = false;
        IModeData data =  defaultModeData();
        if (data != null)
        {
        	TableFile table = data.getTable();
            buildTableValid = table != null && table.isValid();
        }
		// enable=false always disables the test image, whatever the table state.
		this.enableTestImageStep(  enable && buildTableValid);
    }


    /**
     * return default <em>mode data</em> for *this step.
     * @return <em>mode data</em> currently selected in the chooser, or null if none is selected
     */
    final IModeData defaultModeData(){
        return chooseProfileStep.getDefault();
    }
    
    /**
     * Looks up a localized string for this step.
     * @param s the string key
     * @return the localized string
     */
    final String getString(String s)
    {
    	return StepUtils.getString(s);
    }

	@Override
    public void prepareForDisplay()
    {
        if (mode == null) {
            // With no mode, every substep and the test image are disabled. The chooser is only
            // handed a mode when one exists.
            enableComponents(false);
        } else {
            enableComponents(true);
            // The chooser gets the mode after enableComponents() runs. That ordering means
            // enableComponents() reads the chooser's previous default when computing the test
            // image state.
            chooseProfileStep.setMode(mode);
        }
        super.prepareForDisplay();
    }

    /**
     * Saves the Grey Balance Table reference as the mode's default data.
     */
    @Override
    public boolean saveChanges()
    {
		if (mode != null)
		{
    		IModeData md = chooseProfileStep.getCMS();
            // A null selection counts as a successful save, so the wizard can go on without a grey
            // balance table. Nothing is written to the mode in that case.
            if (md == null)
            {
            	//this is for the case where Grey Balance Table is not specified but not needed anymore
               	ErrorLog.getInstance().logInfo("Grey Balance Table not specified, but not needed to complete the workflow.");
              
              	//indicate that the save was successful
                   return true;
            }
    		TableFile table = md.getTable();
			// Data is accepted as the mode's default when either the table or the swatch is valid.
			// A valid swatch with no built table is enough to save.
			if ( (table != null && table.isValid()) || (md.getSwatch() != null && md.getSwatch().isValid()) )
			{
               	mode.setDefaultModeData(md);
            	mode.save();
                // The baseline is moved to the saved data so needsSaving() goes false until the
                // user picks something else.
                originalModeData = md;
            	return true;
			}
		}
        // This is reached when there is no mode, or when the selected data has neither a valid
        // table nor a valid swatch.
        return false;
    }
    
    @Override
    public boolean needsSaving()
    {
    	boolean needsSaving = false;
        IModeData md = chooseProfileStep.getCMS();

    	// Saving is needed when the chooser's data is not yet the default, or is a different
    	// object from the default captured when the mode arrived or last saved. Null or invalid
    	// data never asks for a save.
    	if(md != null && (!md.isDefault() ||(md != originalModeData)))
    	{
    	    if(md.isValid())
    	    {
    	        needsSaving = true;
    	    }
    	}
    	    

    	return needsSaving;
    }

    /**
     * Build Grey Balance Table Substep
     * This builds upon the result of the printed swatch to build the Grey Balance Table
     */
    static class BuildTableStep extends BasicStep implements IProfileStep
    {
    	final GreyBalanceTableStep greyBalanceStep;

        protected StepProgressPanel buildTablePanel;       // composite panel for the step
        
        private ReadSwatchDropdownButton readButton;  // button for reading the swatch
        
        //BuildTableStep
        BuildTableStep(GreyBalanceTableStep parent)
        {
            super(parent.wizard, parent);

            this.greyBalanceStep = parent;
    		
     		// Build the error/info strings
    		String instructions = parent.getString("greybalancetable_read_instructions");
    		String success = parent.getString("greybalancetable_read_success");
    		String failure = parent.getString("greybalancetable_read_failure");
    		
            // create the panel.
            buildTablePanel = new StepProgressPanel(3, instructions, success, failure);
            
            // create the button
            readButton = new ReadSwatchDropdownButton(this);
            
            buildTablePanel.addTop(readButton);
            Component temp = Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH);
            buildTablePanel.addTop(temp);

            stepUI = buildTablePanel;
            focusableComponents.add(readButton);
            
            topics.add(new ReadSwatchTopic());
        }

        @Override
        public void enableComponents(boolean enable)
        {
            readButton.setEnabled(enable);
            
            // if mode is null, 'disable' the entire panel specifying this step
            // otherwise, specific buttons will be enabled/disabled based whether the corresponding operation can be performed.
            buildTablePanel.setEnabled(enable);
        }

        @Override
        public String getHeadline()
        {
        	return greyBalanceStep.getString("read_swatch");
        }

        @Override
        public String getName()
        {
        	return greyBalanceStep.getString("read_swatch");        
        }

        /**
         * return instructions topics
         * @return instruction topics
         */
        @Override
		public ArrayList<ITopic> getTopics()
		{
			// Returns a copy, so callers cannot change this step's topic list.
			return new ArrayList<ITopic>(topics);
		}

        @Override
        public void setState(StepState state)
        {
            super.setState(state);
            buildTablePanel.setState(state);
            
	        if (parentStep!=null)
	        {
	        	// Forwards the new state so the parent can reflect substep progress. The parent is
	        	// always set for these substeps.
	        	parentStep.setSubstepState(this, state);
	        }
        }

        @Override
        public void profileFailed(final String f)
        {
    		// Plugin callbacks can arrive off the Swing thread, so all state and widget changes
    		// are posted to it through SwingExecutor.
    		new SwingExecutor() {
    			public void performOnSwingThread() {
    				setState(StepState.FAILED);  
    	            buildTablePanel.setState(StepProgressPanel.State.FAILURE);
    	            
    	            setBusy(false);
    	            // Re-enabling the parent also re-evaluates whether the test image may be shown
    	            // for the current default data.
    	            greyBalanceStep.enableComponents(true);
    			}               
    		};     		
		}
		
        @Override
        public void profileSucceeded() 
        { 
    		// run on the Swing thread and set any GUI data
    		new SwingExecutor() { 
    			public void performOnSwingThread() {    			
    				if (saveTableInfo())
    				{
                        setState(StepState.COMPLETED);
	            		buildTablePanel.setState(StepProgressPanel.State.COMPLETE);
    				}
    				else
    				{
    					setState(StepState.FAILED);          
	            		buildTablePanel.setState(StepProgressPanel.State.FAILURE);
    				}
    				
    				setBusy(false);
    				greyBalanceStep.enableComponents(true);
    			}	            	
    		};	  
		}
		
		@Override
		public void profileStarted() {
    		new SwingExecutor() {                
    			public void performOnSwingThread() 
    			{    	
    				// Every substep is disabled for the whole operation. The matching re-enable
    				// happens in the failed, succeeded or canceled callback.
    				greyBalanceStep.enableComponents(false);
    				setBusy(true);
    			}
            };		
    	}
		
		@Override
		public void profileCanceled() {
    		new SwingExecutor() {                
    			public void performOnSwingThread() 
    			{    	
    				greyBalanceStep.enableComponents(true);
    				setBusy(false);
    			}
            };		
    	}
		
		@Override
		public IModeData getModeData()
		{
			return greyBalanceStep.defaultModeData();
		}
		
		/**
		 * Reloads the mode from the repository before saving it, so the save writes the
		 * repository's current state of the mode rather than whatever copy this step holds. The
		 * result of save() decides whether the read substep reports COMPLETED or FAILED.
		 */
		final boolean saveTableInfo()
		{
			// reload the mode from the repository, then save it
			ModeRepository.reloadMode(greyBalanceStep.mode);
	        return greyBalanceStep.mode.save(); 
		}
    }

    /**
     * Inner class to handle the control of which GB tables/swatch is used by the wizard
     */
    static class ChooseProfileChooserStep extends BasicStep implements ICMSChooserStep
    {
    	final GreyBalanceTableStep greyBalanceStep;
        private StepProgressPanel       choosePanel;        // Panel to hold this Step's instructions and message.
        private AddSelectModeDataPanel  CMSPanel;           // Panel for choosing current/default GB table as well as adding/renaming/removing tables

        ChooseProfileChooserStep(GreyBalanceTableStep parent)
        {
            super(parent.wizard, parent);

            this.greyBalanceStep = parent;
    		
     		// Build the error/info strings
    		String instr = parent.getString("select_rename_greybalancetable");
            choosePanel = new StepProgressPanel(1, instr, instr, instr);

            CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.GREYBAL, parent.getString("greybalancetable_create"), parent.getString("greybalancetable_name_exists"));
            choosePanel.addTop(CMSPanel);

            stepUI = choosePanel;
            focusableComponents.addAll(CMSPanel.getFocusableComponents());
            
            topics.add(new SelectGreyBalanceTableTopic());
            
            // The choose substep starts as COMPLETED. CMSSelected(null) is what moves it back to
            // INCOMPLETE.
            choosePanel.setState(StepProgressPanel.State.COMPLETE);
            setState(StepState.COMPLETED);
        }

        /**
         * The "default" is simply whatever the chooser panel currently holds, which may differ
         * from the mode's saved default.
         */
        public IModeData getDefault(){
			return getCMS();
		}

        @Override
        public String getName()
        {
            return greyBalanceStep.getString("choose_greybalancetable");
        }

        @Override
        public void enableComponents(boolean enable)
        {
        	CMSPanel.enableComponents(enable);
        	choosePanel.setEnabled(enable);
        }

        @Override
        public void setMode(IMode mode)
        {
        	CMSPanel.setMode(mode);
        }

        @Override
        public IModeData getCMS()
        {
        	return CMSPanel.getCMS();
        }
        
        
        @Override
        public void CMSSelected(IModeData md)
        {
        	if (md!=null)
        	{
                setState(StepState.COMPLETED);
                choosePanel.setState(StepProgressPanel.State.COMPLETE);

                //even if the currently selected mode data either has table or swatch, an additional substep is still needed
                //in that at the very least it will allow the profile to be assigned
                greyBalanceStep.printSwatchStep.enableComponents(true);
                greyBalanceStep.buildTableStep.enableComponents(true);
                
                greyBalanceStep.enableTestImageStep(true);

                //if saved swatch is valid, mark step as complete
                //otherwise second substep is enabled for print the swatch
                if (md.getSwatch() != null && md.getSwatch().isValid())
                {
                	greyBalanceStep.printSwatchStep.setState(StepState.COMPLETED);
                }
                else
                {
                	greyBalanceStep.printSwatchStep.setState(StepState.INCOMPLETE);
					// Without a valid swatch the table cannot be built from it. The build substep
					// and the test image are switched off again after being enabled just above.
					greyBalanceStep.buildTableStep.enableComponents(false);
					greyBalanceStep.enableTestImageStep(false);
                }
                
                //if saved table is valid, mark step as complete otherwise substep is enabled for build table
                if (md.getTable() != null && md.getTable().isValid())
                {
	                greyBalanceStep.buildTableStep.setState(StepState.COMPLETED);
                }
                else
                {
					greyBalanceStep.buildTableStep.setState(StepState.INCOMPLETE);
					// The test image is only offered when a valid table exists. The same rule is
					// applied in enableComponents().
					greyBalanceStep.enableTestImageStep(false);
                }
        	}
        	else
        	{
        		// Clearing the selection resets both later substeps to INCOMPLETE and disables
        		// them. The test image step is not touched in this branch.
        		choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
        		setState(StepState.INCOMPLETE);        		
                
        		//with no grey balance table selected, all sub-step states are reset
				greyBalanceStep.printSwatchStep.setState(StepState.INCOMPLETE);
				greyBalanceStep.buildTableStep.setState(StepState.INCOMPLETE);
                
            	greyBalanceStep.printSwatchStep.enableComponents(false);
                greyBalanceStep.buildTableStep.enableComponents(false);
        	}
        }

    }
    
    /**
     * Print Swatch Substep of Grey Balance Build
     * This is used to create and print a CMS swatch to measure
     */
    static class PrintSwatchStep extends BasicStep implements IProfileStep
    {
    	final GreyBalanceTableStep greyBalanceStep;

        protected StepProgressPanel printSwatchPanel;       // composite panel for the step
        
        private PrintSwatchDropdownButton printButton;  // 1 button for this step: Print
        
        StepState tempState1;
        State tempState2;
        
        //PrintSwatchStep
        PrintSwatchStep(GreyBalanceTableStep parent)
        {
            super(parent.wizard, parent);

            this.greyBalanceStep = parent;
    		
     		// Build the error/info strings
    		String instructions = parent.getString("greybalancetable_print_instructions");
    		String success = parent.getString("greybalancetable_print_success");
    		String failure = parent.getString("greybalancetable_print_failure");
    		
            // create the panel.
            printSwatchPanel = new StepProgressPanel(2, instructions, success, failure);
            
            // create the button
            printButton = new PrintSwatchDropdownButton(this);
            
            printSwatchPanel.addTop(printButton);
            Component temp = Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH);
            printSwatchPanel.addTop(temp);

            stepUI = printSwatchPanel;
            focusableComponents.add(printButton);
            
            topics.add(new PrintGreyBalanceSwatchTopic());
        }

        @Override
        public void enableComponents(boolean enable)
        {
            printButton.setEnabled(enable);
            
            // if mode is null, 'disable' the entire panel specifying this step
            // otherwise, specific buttons will be enabled/disabled based whether the corresponding operation can be performed.
            printSwatchPanel.setEnabled(enable);
        }

        @Override
        public String getHeadline()
        {
        	return greyBalanceStep.getString("print_swatch");
        }

        @Override
        public String getName()
        {
        	return greyBalanceStep.getString("print_swatch");        
        }

        /**
         * return instructions topics
         * @return instruction topics
         */
        @Override
		public ArrayList<ITopic> getTopics()
		{
			return new ArrayList<ITopic>(topics);
		}

        @Override
        public void setState(StepState state)
        {
            super.setState(state);
            printSwatchPanel.setState(state);
            
	        if (parentStep!=null)
	        {
	        	parentStep.setSubstepState(this, state);
	        }
        }

        @Override
        public void profileFailed(final String f)
        {
    		new SwingExecutor() {
    			public void performOnSwingThread() {
    				setState(StepState.FAILED);  
    	            printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
    	            
    	            greyBalanceStep.enableComponents(true);
    	            setBusy(false);
    			}               
    		};     		
		}
		
        @Override
        public void profileSucceeded() 
        { 
    		// run on the Swing thread and set any GUI data
    		new SwingExecutor() { 
    			public void performOnSwingThread() {    					
                    setState(StepState.COMPLETED);
            		printSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
    				greyBalanceStep.enableComponents(true);
    				setBusy(false);
    			}	            	
    		};	  
		}
		
		@Override
		public void profileStarted() {
    		new SwingExecutor() {                
    			public void performOnSwingThread() 
    			{    	
    				//capture current state in case it is necessary to backup
                    tempState1 = getState();
                    tempState2 = printSwatchPanel.getState();
                    //set to incomplete during processing
    				setState(StepState.INCOMPLETE);
    				printSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);		
    				greyBalanceStep.enableComponents(false);
    				setBusy(true);
    			}
            };		
    	}
		
		@Override
		public void profileCanceled() {
    		new SwingExecutor() {                
    			public void performOnSwingThread() 
    			{    	
    				//restore the state captured when the operation started
    				setState(tempState1);
    				printSwatchPanel.setState(tempState2);		
    				greyBalanceStep.enableComponents(true);
    				setBusy(false);
    			}
            };		
    	}
		
		@Override
		public IModeData getModeData()
		{
			return greyBalanceStep.defaultModeData();
		}
    }	
}
