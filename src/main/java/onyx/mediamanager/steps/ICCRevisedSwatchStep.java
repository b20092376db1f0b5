package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.OEMNamedColorManager;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.StringUtils;
import onyx.framework.utils.SwingExecutor;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.ICCBuildStatusDialog;
import onyx.mediamanager.controls.ICCRevisedOptionsDlg;
import onyx.mediamanager.controls.ICMSChooserStep;
import onyx.mediamanager.controls.ImportReadingsDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.BuildIccBuildTopic;
import onyx.mediamanager.helptopics.BuildIccEditTopic;
import onyx.mediamanager.helptopics.BuildIccNoteTopic;
import onyx.mediamanager.helptopics.PrintIccSwatchTopicAccuBoost;
import onyx.mediamanager.helptopics.ReadIccSwatchTopic;
import onyx.mediamanager.helptopics.SelectICCTopicAccuBoost;
import onyx.mediamanager.updates.IModeDataUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.ModeDataUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.ICCRevisedOptions;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.mediamanager.wizard.WizardUtils.OptionalSymbol;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.TableFile;
import onyx.printer.modedata.ICCRevisedModeData;

import org.apache.commons.vfs.FileSystemException;
import org.w3c.dom.NodeList;

public class ICCRevisedSwatchStep extends BasicStep implements IModeDataUpdateListener, IModeUpdateListener
{
  /**
   * Kind of mode data this step edits. The default-profile lookup in processModeChange uses it, so
   * the originalIcc baseline is always an ICC2STEP entry.
   */
  private static final CMSType stepType = CMSType.ICC2STEP;
	IMode mode;
	CMMType cmmType = CMMType.ONYX;
	/**
	 * Only one step object exists per process. getInstance creates it and swaps its wizard under
	 * the class lock, and the listener registration in the constructor relies on that.
	 */
	@GuardedBy("ICCRevisedSwatchStep.class")
	private static ICCRevisedSwatchStep instance;
	
	ChooseICCChooserStep chooseICCStep;
	PrintSwatchStep printSwatchStep;
	ReadSwatchStep readSwatchStep;
	BuildOptionsStep buildOptionsStep;
	BuildICCStep buildICCStep;
	CreateSCTableStep createSCTableStep;
	
	Profile profile;
	
	private IModeData originalIcc;
	private IModeData originalSct;
	private IModeData defaultIcc;
	
	private JLabel label;
	
	// singleton factory for ICCRevisedSwatchStep
	public static synchronized ICCRevisedSwatchStep getInstance(IWizard wizard) 
	{
		// The first call builds the step and its UI. Later calls only rebind the wizard and keep
		// every substep, profile and remembered mode data.
		if (instance == null)
		{
			instance = new ICCRevisedSwatchStep(wizard);
			// initUI runs after the constructor returns, so the substeps' outer-instance
			// references see a fully constructed step.
			instance.initUI();
		}
		else
		{
			// Reusing the instance keeps the listeners the constructor registered, so they are
			// never registered a second time.
			instance.wizard = wizard;
		}
		
		return instance;
	}
	
	private ICCRevisedSwatchStep(IWizard wizard)
	{
		// call the superconstructor
		super(wizard,null);
		
		// add ourself as a mode and mode data update listener
		ModeUpdateManager.addListener(this);
		// The step is registered before it is fully set up. A mode or mode data event fired at
		// this point would see null substeps, so nothing may fire listeners during construction.
		ModeDataUpdateManager.addListener(this);
		
		// disable the step if neither profiler feature is supported
		if(!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_ONXBUILDICC)&&
				!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_BUILDCOLOR))
	  {
	    // disable the ICC building
	    setEnabled(false);
	  }
	}
	
	// add components
	private void initUI()
	{
		stepUI = new TransPanel(new StackedBorderLayout(5,5));
		stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));
		
		// initUI can run again when the mode becomes null. Clearing the lists first stops the
		// substeps from the previous run from piling up next to the new ones.
		steps.clear();
		topics.clear();
		focusableComponents.clear();
		
		// create the internal steps
		chooseICCStep = new ChooseICCChooserStep();
		printSwatchStep = new PrintSwatchStep();
		readSwatchStep = new ReadSwatchStep();
		buildOptionsStep = new BuildOptionsStep();
		buildICCStep = new BuildICCStep();
		createSCTableStep = new CreateSCTableStep();
		
		// add the internal steps to the steps list
		steps.add(chooseICCStep);
		// This order matches the layout below and the panel numbers 1 to 4 given to the
		// StepProgressPanels.
		steps.add(printSwatchStep);
		steps.add(readSwatchStep);
		steps.add(buildOptionsStep);
		steps.add(buildICCStep);
		steps.add(createSCTableStep);
		
		// label
		label = new JLabel(getString("accuboost_optional"));
		int fontSize = label.getFont().getSize();
    // Scales the label font by 1.4. A 12 point font becomes 16.8 point, and it is then made bold.
    label.setFont(label.getFont().deriveFont((float) (fontSize * 1.4)));
    label.setFont(label.getFont().deriveFont(Font.BOLD));
		
		// perform layout
		stepUI.add(label,BorderLayout.NORTH);
		stepUI.add(chooseICCStep.getUI(),BorderLayout.NORTH);
		stepUI.add(printSwatchStep.getUI(),BorderLayout.NORTH);
		stepUI.add(readSwatchStep.getUI(),BorderLayout.NORTH);
		stepUI.add(buildOptionsStep.getUI(),BorderLayout.NORTH);
		stepUI.add(buildICCStep.getUI(),BorderLayout.NORTH);
	  stepUI.add(createSCTableStep.getUI(),BorderLayout.NORTH);
	  // The test image step goes in the SOUTH slot, with its button width 5 pixels more than the
	  // substep buttons. The panels above are stacked NORTH in the order they were added.
	  stepUI.add(createTestImageStep(false,false, AddSelectModeDataPanel.BUTTON_WIDTH+5),BorderLayout.SOUTH);
	}
	
	// clear the SC table
	final void clearSct()
	{
		// Every SCET entry of the mode is removed, not only the default one. This method
		// dereferences mode, so it must not be called while no mode is set.
		for (IModeData scet : mode.getModeData(CMSType.SCET))
		{
			scet.remove();
		}
		// With originalSct gone, needsSaving compares any new table against null.
		originalSct = null;
		
		createSCTableStep.setState(StepState.INCOMPLETE);
		// The panel state is set separately because CreateSCTableStep does not override setState
		// to forward it.
		createSCTableStep.createTablePanel.setState(StepState.INCOMPLETE);
	}

	@Override
	public String getHeadline() 
	{
		return StepDefinition.ICC_REVISED_SWATCH_STEP.getDescription();
	}

	@Override
	public String getName() 
	{
		return StepDefinition.ICC_REVISED_SWATCH_STEP.getName();
	}

	@Override
	public ArrayList<StatusPanelEntry> getStatusPanelEntries() 
	{
		return StatusPanelCreator.createStatusPanels(mode);
	}

	@Override
	public void processModeDataChange(Object source, CMSType type, IModeData modeData) 
	{
		// A different or removed ICC2STEP profile makes the SC extension table built from it out
		// of date, so the table is dropped.
		if (type == CMSType.ICC2STEP)
		{
			// if the ICC was removed or is no longer the original one,
			// we need to clear the SCET
			if (modeData == null || !modeData.equals(originalIcc))
			{
				// equals is checked against the profile that was default when the mode was loaded
				// or last saved. Any other ICC2STEP default therefore wipes the SCET tables.
				clearSct();
			}
		}
		else if (type == CMSType.ICC)
		{
			// remember the default mode data
			defaultIcc = modeData;
		}
	}

	@Override
	public void processModeChange(Object source, IMode mode) 
	{
		// Setting the same mode again is ignored, so the remembered originals stay as they are.
		if (this.mode == mode)
			return;
		
		// get the new mode
	  this.mode = mode;
	  
	  // clear the values
		originalIcc = null;
		originalSct = null;
		defaultIcc = null;
		
		// get the modes icc profiles
	  if (mode != null)
    {
      for (IModeData icc2Mode : mode.getModeData(stepType))
  	  {
        // find the default profile for this
  	    if (icc2Mode.isDefault())
  	    {
  	      // get the mode data from the default profile
  	    	originalIcc = icc2Mode;
  	    	// Only the first default ICC2STEP entry is taken as the baseline.
  	    	break;
  	    }
      }
	
      // get the default SC table
      for (IModeData sct : mode.getModeData(CMSType.SCET))
      {
        if (!sct.isDefault())
          continue;
        
        originalSct = sct;
        // Adopting the existing default table marks the SC step as already done.
        createSCTableStep.scet = originalSct;
        createSCTableStep.setState(StepState.COMPLETED);
        createSCTableStep.createTablePanel.setState(StepState.COMPLETED);
        
        break;
      }

      // find the default ICC for this mode
      for (IModeData icc : mode.getModeData(CMSType.ICC))
      {
        if (icc.isDefault())
        {
          defaultIcc = icc;
          break;
        }
      }
    }
	  else
	  {
	    // initialize the UI
	  	instance.initUI();
	  }
	  
		// send the setMode to step objects
		
		// this populates the combobox of the SCT step and shows or hides it
		createSCTableStep.setMode(mode);
		
		// call the super implementation
		super.processModeChange(source, mode);
	}
	
	// look up a localized string
	final String getString(String key)
	{
		return StepUtils.getString(key);
	}
	
	@Override
	public void cleanup()
	{
		// dispose of the profile if it's there
		if (profile != null)
		{
		  // Only the cached profile is released. The next getProfile call builds a new one.
		  profile.dispose();
		  profile = null;
		}
	}
	
	// profile of the step object
	final Profile getProfile()
	{
	  // if we don't yet have a profile object constructed
	  if (profile == null)
	  {
	    // The profile is built lazily from the CMS currently chosen and stays cached until cleanup
	    // or a new selection. getCMS must not be null at this point, because its name is read.
	    profile = new Profile(defaultModeData(), mode, false, chooseICCStep.getCMS().getName());
	    
	    try
      {
        // load the swatch
        profile.loadSwatch();
      }
      catch (ColorProcessException e)
      {
        // A failed swatch load is only printed. The profile is still cached and returned without a
        // loaded swatch.
        e.printStackTrace();
      }  
	  }
	  
	  return profile;
	}
	
	// returns the mode data selected in the choose step
	final IModeData defaultModeData()
	{
	  return chooseICCStep.getDefault();
	}
	
	// enable or disable all substeps and the test image step
	public void enableComponents(boolean enable)
	{
		chooseICCStep.enableComponents(enable);
		printSwatchStep.enableComponents(enable);
		readSwatchStep.enableComponents(enable);
		buildOptionsStep.enableComponents(enable);
		buildICCStep.enableComponents(enable);
		createSCTableStep.enableComponents(enable);
		// The test image step is enabled only when enable is true and the chosen data is valid.
		// The chosen data must not be null here.
		enableTestImageStep(enable && defaultModeData().isValid());
	}
	
	/**********************************
	 * IWizardStep interface methods
	 **********************************/
	
	// stepChanging event from WizardStep interface
	@Override
	public void stepChanging()
	{
		// restore the original default ICC if the step doesn't hold a valid profile
	  boolean isValid = false;
	  
	  if (mode != null)
	  {
	    // Only a valid table counts when leaving the step. A valid swatch on its own still
	    // restores the old default.
	    IModeData icc = chooseICCStep.getCMS();
	    
	    // is there anything valid in the icc step
	    if (icc != null)
	    {
	      TableFile table = icc.getTable();
	      
        if (((table != null) && (table.isValid())) || 
        		((icc.getSwatch() != null) && (icc.getSwatch().isValid())))
        {
        	// if the table is valid...ICC is valid
        	if ((table != null) && (table.isValid()))
        	{
        		isValid = true;
        	}
        }
	    }
	    
	    // is the icc-step non-valid?
	    if ((!isValid) && (defaultIcc != null))
	    {
		    // reset the default
	      mode.setDefaultModeData(defaultIcc);
	    }
	  } 
	}

	// prepareForDisplay for Wizard step interface
	@Override
	public void prepareForDisplay()
	{
		// Without a mode every control is disabled. The choose step gets no mode in that case.
		if (mode == null)
		{
			enableComponents(false);
		}
		else
		{
			// tell the step object the mode
		  chooseICCStep.setMode(mode);
		}
		
		super.prepareForDisplay();
	}
	
	// discard the changes by restoring the original default ICC
	@Override
	public boolean discardChanges() 
	{
	  if (mode != null)
	  {
	    // No selection means there is nothing to undo, so the step reports that discarding
	    // succeeded.
	    if (chooseICCStep.getCMS() == null)
	    {
	      return true;
	    }
	    else if (defaultIcc != null)
	    {
		    // reset the original default
	      mode.setDefaultModeData(defaultIcc);
	      
		    // save the mode
		    mode.save();
		    
		    return true;
	    }
	  }
	  
		// Returns false with no mode, or when a CMS is chosen but there is no default ICC to
		// restore.
		return false;
	}

	// saveChanges for Wizard step interface
	@Override
	public boolean saveChanges() 
	{
		// the selected ICC becomes default if it has a valid table,
		// otherwise the original default ICC is restored
		
		// save the mode
	  if (mode != null)
	  {
	    IModeData icc = chooseICCStep.getCMS();
	    
	    // is there anything valid in the icc step
	    if (icc == null)
	    {
		  	// With a mode but no selection, saving reports false.
		  	return false;
	    }
	    else
	    {
	      // does the CMS have a valid table or swatch
	      TableFile table = icc.getTable();
	      if (((table != null) && (table.isValid())) || 
	      		((icc.getSwatch() != null) && (icc.getSwatch().isValid())))
	      {
	      	// Only a valid table makes the selected profile the mode's default. The swatch-only
	      	// case and the nothing-valid case both restore defaultIcc instead.
	      	if (table != null && table.isValid()) // we have a real, "live" TableFile
	      	{
	      		mode.setDefaultModeData(icc);
	      		mode.save();
	      		
	      		originalIcc = icc;
	      		// The saved selection and table become the new baseline for processModeDataChange
	      		// and needsSaving.
	      		originalSct = createSCTableStep.getSCT();
	      		return true;
	      	}
	      	// only the swatch is valid
	      	else if (defaultIcc != null)
	      	{
	  	      // restore the default ICC we had originally
		      	mode.setDefaultModeData(defaultIcc);
			      
			      // save the mode
			      mode.save();
			      
			      originalIcc = icc;
			  		originalSct = createSCTableStep.getSCT();
		      	return true;
	      	}
	      }
	      else if (defaultIcc != null)
	      {
	      	// restore the original default ICC
		      mode.setDefaultModeData(defaultIcc);
			      
			      // save the mode
			      mode.save();
			      originalIcc = icc;
			      originalSct = createSCTableStep.getSCT();
			      return true;
	      }
	      
	      // nothing in the step is valid
	      else
	      {
	      	// With nothing valid and no default ICC to restore, nothing is changed and the save
	      	// still counts as successful.
	      	return true;
	      }
	    }
	  }
	  return false;
	}
	
	// Save changes for Wizard step interface
	// saving is needed if the selected ICC with readings or the SC table differs from the
	// originals, or if a default ICC2STEP profile is set
	@Override
	public boolean needsSaving()
  {
    // The cast assumes the chooser only holds ICC2STEP data, which is ICCRevisedModeData. This
    // method also dereferences mode, so it needs a mode to be set.
    ICCRevisedModeData icc = (ICCRevisedModeData)chooseICCStep.getCMS();
    boolean save = false;
    boolean save2 = false;
    boolean defaultIccSet = false;
    
    // Readings are required. A profile that is new or not the default but has no readings does not
    // mark the step dirty.
    if ((icc != null) && ((!icc.isDefault()) || (icc != originalIcc)) && icc.hasReadings())
    {
      save = true;
    }
    
    IModeData sct = createSCTableStep.getSCT();
    // References are compared with !=. Another object for the same table still counts as a change.
    if ((sct != null) && ((!sct.isDefault()) || (sct != originalSct)))
    {
      save2 = true;
    }
    
    // check whether a default ICC2STEP profile is set
    for (IModeData iccMode : mode.getModeData(CMSType.ICC2STEP))
    {
      if (iccMode.isDefault())
      {
        defaultIccSet = true;
        break;
      }
    }
    
    if ((save == false) && (save2 == false) && (defaultIccSet == false))
    {
      return false;
    }
    
    return true;
  }

	/**
	 * Substep that runs the ICC table build in the background and reports the result through the
	 * IProfileStep callbacks.
	 */
	class BuildICCStep extends BasicStep implements ActionListener, IProfileStep
	{
		protected StepProgressPanel buildICCPanel;
		
		private JButton buildBtn;
		
		BuildICCStep()
		{
			super(ICCRevisedSwatchStep.this.wizard, ICCRevisedSwatchStep.this);
	    
	    String defCompleteTxt = ICCRevisedSwatchStep.this.getString("icc_build_instructions");
	    String loadCompleteTxt = ICCRevisedSwatchStep.this.getString("icc_build_instructions");
	    String loadFailedTxt = ICCRevisedSwatchStep.this.getString("icc_build_failed");
	    buildICCPanel = new StepProgressPanel(4,
	    		defCompleteTxt, loadCompleteTxt, loadFailedTxt);
	    buildICCPanel.setOpaque(false);
	    
	    buildBtn = new JButton(ICCRevisedSwatchStep.this.getString("build_icc_profile_2"));
	    
	  	// Building needs the ONXBUILDICC feature. The outer step stays enabled with BUILDCOLOR
	  	// alone, but this button does not.
	  	if(!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_ONXBUILDICC))
		  {
		  	buildBtn.setEnabled(false);
		  }
	      
	    buildBtn.addActionListener(this);
	    buildICCPanel.addTop(buildBtn);
	    
	    buildICCPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
	    
	    stepUI = buildICCPanel;
	    
	    focusableComponents.add(buildBtn);
	    
	    topics.add(new BuildIccEditTopic());
	    topics.add(new BuildIccBuildTopic());
	    topics.add(new BuildIccNoteTopic());
		}
		
		@Override
		public String getHeadline()
		{
			return ICCRevisedSwatchStep.this.getString("build_icc_profile");
		}

		@Override
		public String getName()
		{
			return ICCRevisedSwatchStep.this.getString("build_icc_profile");
		}
		
		/**********************
		 * IHelpTopicStep Interface
		 **********************/
		
		@Override
		public ArrayList<ITopic> getTopics()
		{
			return new ArrayList<ITopic>(topics);
		}
		
		public void setState(StepState state)
		{
			super.setState(state);
			buildICCPanel.setState(state);
			if (parentStep != null)
			{
			  parentStep.setSubstepState(this, state);
			}
		}
		
		public void enableComponents(boolean enable)
		{
			buildBtn.setEnabled(enable);
			
			// Checked again after enabling, so turning the components on can never enable the
			// button without the feature.
			if(!OnyxSecurityManager.getProvider().isProfilerFeatureSupported(ProfilerFeature.PROFILERFEATURE_ONXBUILDICC))
		  {
		  	buildBtn.setEnabled(false);
		  }
			buildICCPanel.setEnabled(enable);
		}
		
		/********************
		 * Interface ActionListener
		 ********************/

		@Override
		public void actionPerformed(ActionEvent e)
		{
		  // button pressed to build the ICC profile
		  if (e.getSource().equals(buildBtn))
		  {
		    // build the table for the current mode data
			  buildTable(getModeData());
		  }
		}
		
		// function that actually builds the table
		private void buildTable(final IModeData modeData)
		{
		  // The Worker thread waits on the modal dialog below, so the event thread stays free to
		  // paint the dialog.
		  new Worker(new IWorkMessage()
			{
				@Override
				public void performWork(Worker worker)
				{
					// profile started
					profileStarted();
					
					if (modeData == null)
					{
					  profileCanceled();
					  return;
					}
					
					// need to set the "default" modeData to the one we got
	        ICCRevisedSwatchStep.this.mode = modeData.getMode();
					
					// get the profile object (constructed or already built)
					final Profile profile = ICCRevisedSwatchStep.this.getProfile();
					
					// create the profile status dialog object
					final ICCBuildStatusDialog profileDlg = new ICCBuildStatusDialog(ICCRevisedSwatchStep.this.getUI(), profile);
					
					try
					{
						SwingWorker<Object, Object> worker2 = new SwingWorker<Object, Object>()
						{
							@Override
							protected Object doInBackground() throws Exception
							{
								// run the actual build
								Profiler.constructTable(profile);
								
								return null;
							}
							
							@Override
							protected void done()
							{
								// Closing the dialog when the build ends lets setVisible return.
								// The cancel flag then tells a user cancel apart from completion.
								profileDlg.dispose();
							}
						};
						
						// execute the worker
						worker2.execute();
						
						// show the dialog
						profileDlg.setVisible(true);
						
						// A cancel is reported as such. Otherwise the build result decides between
						// profileSucceeded and profileFailed.
						if (profileDlg.cancelPressed())
						{
						  profileCanceled();
						}
						else
						{
						  try
						  {
						    worker2.get();
						    profileSucceeded();
						  }
						  catch (Exception ex)
						  {
						    profileFailed(ex.getMessage());
						  }
						}
					}
					finally
					{
						// dispose of the profile dialog
						profileDlg.dispose();
					}
				}
			},
			new IResponse()
			{
				@Override
				public void respond()
				{}
			});
		}
		
		@Override
		public void profileFailed(String msg)
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
				  ICCRevisedSwatchStep.this.enableComponents(true);
				  // Choosing the current CMS again recomputes every substep state before this step
				  // is marked FAILED.
				  ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
					setState(StepState.FAILED);
					buildICCPanel.setState(StepProgressPanel.State.FAILURE);
					setBusy(false);
				}
			};
		}
		
		@Override
		public void profileSucceeded()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
	        ICCRevisedSwatchStep.this.enableComponents(true);
			  	// A new table makes any earlier SC extension table out of date, so the tables are
			  	// removed.
			  	ICCRevisedSwatchStep.this.clearSct();
		      setBusy(false);
				  
		      ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
				}
			};
		}
		
		@Override
		public void profileStarted()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
		      setBusy(true);
		      ICCRevisedSwatchStep.this.enableComponents(false);
				}
			};
		}
		
		@Override
		public void profileCanceled()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
					setBusy(false);      
					ICCRevisedSwatchStep.this.enableComponents(true);
					ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
				}
			};
		}
		
		/*********************
		 * IProfileStep Interface
		 *********************/

		@Override
		public IModeData getModeData()
		{
			return ICCRevisedSwatchStep.this.defaultModeData();
		}
	}

	/**
	 * Optional substep that edits the swatch build options through a dialog. Its collapse state is
	 * kept in an application property.
	 */
	class BuildOptionsStep extends BasicStep implements ActionListener
	{
		private JButton editBtn;
		StepProgressPanel iccOptionsPanel;
		
		BuildOptionsStep()
		{
			super(ICCRevisedSwatchStep.this.wizard, ICCRevisedSwatchStep.this);
	    
	    // create UI
	    editBtn = new JButton(ICCRevisedSwatchStep.this.getString("edit"));
	    editBtn.addActionListener(this);
	    
	    // The advanced options start collapsed unless the stored preference is "false".
	    boolean collapsed = Boolean.parseBoolean(OnyxApp.getProperty("icc_collapse_advanced", "true"));
	    iccOptionsPanel = new StepProgressPanel(-1, ICCRevisedSwatchStep.this.getString("icc_build_advanced_options"));
	    iccOptionsPanel.setOptional(true, OptionalSymbol.BLACK_DIAMOND);
	    iccOptionsPanel.setCollapsible(true, collapsed);
	    iccOptionsPanel.setOpaque(false);
	    iccOptionsPanel.addTop(editBtn);
	    iccOptionsPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
	    
	    // listen for changes in the advanced option collapse state and remember the user's preference
	    iccOptionsPanel.addCollapseListener(new ActionListener()
	    {
	      @Override
	      public void actionPerformed(ActionEvent e)
	      {
	        // remember the user's preference
	        OnyxApp.setProperty("icc_collapse_advanced", Boolean.toString(iccOptionsPanel.isCollapsed()));
	      }
	    });
	    
	    stepUI = iccOptionsPanel;
	    
	    focusableComponents.add(editBtn);
		}
		
		@Override
		public String getHeadline()
		{
			return ICCRevisedSwatchStep.this.getString("build_icc_profile");
		}

		@Override
		public String getName()
		{
			return ICCRevisedSwatchStep.this.getString("build_icc_profile");
		}
		
		/**********************
		 * IHelpTopicStep Interface
		 **********************/
		
		@Override
		public ArrayList<ITopic> getTopics()
		{
			return new ArrayList<ITopic>(topics);
		}
		
		public void setState(StepState state)
		{
			super.setState(state);
			iccOptionsPanel.setState(state);
			if (parentStep != null)
			{
			  parentStep.setSubstepState(this, state);
			}
		}
		
		public void enableComponents(boolean enable)
		{
			editBtn.setEnabled(enable);
			iccOptionsPanel.setEnabled(enable);
	  }
		
		/********************
		 * Interface ActionListener
		 ********************/

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// edit button pressed
			if (e.getSource().equals(editBtn))
			{
				String xml = null;
				ICCRevisedOptions swatchOptions = null;
				
				try
	      {
	        // get the options for the swatch
	        xml = ICCRevisedSwatchStep.this.profile.getSwatchOptions();
	        
	        // if we got the options
	        if (xml != null)
	        {
	        	swatchOptions = ICCRevisedOptions.createFromXML(xml);
	        }    
	      }
	      catch (ColorProcessException e1)
	      {
	        ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + e1.getMessage());
	        e1.printStackTrace();
	      }
				
				// nothing to edit without options
				if(swatchOptions == null)
					return;
				
				// get the profile object (for the options dialog)
				final Profile profile = ICCRevisedSwatchStep.this.getProfile();

				try
				{
	        // load the swatch
	        profile.loadSwatch();
	        
	        // create the options dialog
	      	ICCRevisedOptionsDlg iccOptionsDlg = new ICCRevisedOptionsDlg(ICCRevisedSwatchStep.this.getUI(), profile, swatchOptions);
	        
	        // show the options dialog
	      	iccOptionsDlg.setVisible(true);
	        
	        // if we hit OK
	        if (iccOptionsDlg.okPressed())
	        {
	          // save the options if the user hit OK
	          profile.saveSwatch();
	        }
				}
				catch (ColorProcessException e1)
				{
					e1.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Substep that picks or creates the ICC2STEP mode data. CMSSelected is the central routine
	 * that sets the state and enablement of every other substep.
	 */
	class ChooseICCChooserStep extends BasicStep implements ICMSChooserStep
	{
	  private StepProgressPanel choosePanel;
	  private AddSelectModeDataPanel CMSPanel;
	  
	  ChooseICCChooserStep()
	  {
	    super(ICCRevisedSwatchStep.this.wizard, ICCRevisedSwatchStep.this);
	    
	    // create UI
	    String txt = ICCRevisedSwatchStep.this.getString("select_rename_icc");
	    choosePanel = new StepProgressPanel(1, txt, txt, txt);
	    choosePanel.setOpaque(false);

	    CMSPanel = new AddSelectModeDataPanel(this, null, CMSType.ICC2STEP,
	        ICCRevisedSwatchStep.this.getString("icc_create"), ICCRevisedSwatchStep.this.getString("icc_name_exists"));
	    choosePanel.addTop(CMSPanel);

	    stepUI = choosePanel;

	    // add all of the focusable components from the CMS combo panel to our list
	    focusableComponents.addAll(CMSPanel.getFocusableComponents());

	    // set the state of the panel
	    choosePanel.setState(StepProgressPanel.State.INCOMPLETE);

	    // set the state of the step
	    setState(StepState.INCOMPLETE);
	    
	    // add the topic
	    topics.add(new SelectICCTopicAccuBoost());
	  }
	  
	  public IModeData getDefault()
	  {
	  	return getCMS();
	  }
	  
		@Override
		public IModeData getCMS()
		{
			return CMSPanel.getCMS();
		}

		@Override
		public void CMSSelected(IModeData cms)
		{
			// cms must be ICCRevisedModeData or null, or the cast throws.
			ICCRevisedModeData iccCms = (ICCRevisedModeData)cms;
			
			if (iccCms == null)
			{
			  choosePanel.setState(StepProgressPanel.State.INCOMPLETE);
			  ICCRevisedSwatchStep.this.chooseICCStep.setState(StepState.INCOMPLETE);
			  ICCRevisedSwatchStep.this.printSwatchStep.setState(StepState.INCOMPLETE);
			  ICCRevisedSwatchStep.this.readSwatchStep.setState(StepState.INCOMPLETE);
			  ICCRevisedSwatchStep.this.buildOptionsStep.setState(StepState.INCOMPLETE);
			  ICCRevisedSwatchStep.this.buildICCStep.setState(StepState.INCOMPLETE);
		      ICCRevisedSwatchStep.this.createSCTableStep.setState(StepState.INCOMPLETE);
				
			  // disable all components (besides choosing an icc profile)
			  ICCRevisedSwatchStep.this.printSwatchStep.enableComponents(false);
			  ICCRevisedSwatchStep.this.readSwatchStep.enableComponents(false);
			  ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(false);
			  ICCRevisedSwatchStep.this.buildICCStep.enableComponents(false);
			  ICCRevisedSwatchStep.this.createSCTableStep.enableComponents(false);
			  
			  // enable the SCET step only when a CMS is selected
			  ICCRevisedSwatchStep.this.createSCTableStep.enableComponents(ICCRevisedSwatchStep.this.createSCTableStep.isEnabled());
			  // The SC step's state mirrors whether this step holds a table it created.
			  ICCRevisedSwatchStep.this.createSCTableStep.setState(ICCRevisedSwatchStep.this.createSCTableStep.getSCT() == null ? StepState.INCOMPLETE : StepState.COMPLETED);
			}
			else
			{
				choosePanel.setState(StepProgressPanel.State.COMPLETE);
				ICCRevisedSwatchStep.this.chooseICCStep.setState(StepState.COMPLETED);
				ICCRevisedSwatchStep.this.createSCTableStep.setVisited(true);
				ICCRevisedSwatchStep.this.createSCTableStep.createTablePanel.setState(ICCRevisedSwatchStep.this.createSCTableStep.getState());
				
				// replace the profile with one for the selected mode data
				if (ICCRevisedSwatchStep.this.profile != null)
				{
					// The old profile is disposed before a new one is built for the new selection,
					// so at most one is open.
					ICCRevisedSwatchStep.this.profile.dispose();
				}
				IModeData defaultData = ICCRevisedSwatchStep.this.defaultModeData();
				ICCRevisedSwatchStep.this.profile = new Profile(defaultData, ICCRevisedSwatchStep.this.mode, false,
						ICCRevisedSwatchStep.this.chooseICCStep.getCMS().getName());
				
				boolean enableSCET = false;
				IMedia media = ICCRevisedSwatchStep.this.mode.getMedia();
				
				// if the media is valid and has colorInfo
				if (media != null)
				{
					// we want to enable the SCET if this media has 4 colorants
					enableSCET = media.getColorInfo() != null &&
											    media.getColorInfo().getNumColors() == 4 &&
											    ICCRevisedSwatchStep.this.createSCTableStep.isEnabled();
				}
				
				CMMType cmm = iccCms.getCMM();
				
				// the mode data is built outside of Onyx
		    if (cmm != CMMType.ONYX && cmm != CMMType.UNKNOWN)
		    {
		      ICCRevisedSwatchStep.this.printSwatchStep.setState(StepState.COMPLETED);
					ICCRevisedSwatchStep.this.readSwatchStep.setState(StepState.COMPLETED);
					// This sets the SC step's state only. Its controls are neither enabled nor
					// disabled on this path.
					ICCRevisedSwatchStep.this.createSCTableStep.setState((enableSCET) ? StepState.COMPLETED : StepState.INCOMPLETE);
		      
					// disable the components
					ICCRevisedSwatchStep.this.printSwatchStep.enableComponents(false);
					ICCRevisedSwatchStep.this.readSwatchStep.enableComponents(false);
					ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(false);
					ICCRevisedSwatchStep.this.buildICCStep.enableComponents(false);
					
					// see if the table is valid
					TableFile table = defaultData.getTable();
		      
				  boolean isValid = (table != null) && (table.isValid());
				  
				  // enable the test print...we have a valid .icc (or .icc and SCET) from an outside source
			    ICCRevisedSwatchStep.this.enableTestImageStep(isValid);
			    
			    return;
		    }
		    
		    if (cmm.equals(CMMType.UNKNOWN))
		    {
		      // An unknown CMM is replaced by the last type found, which starts as ONYX. This
		      // value is not used again in this method.
		      cmm = ICCRevisedSwatchStep.this.cmmType;
		    }
				
				boolean swatchValid = false;
	      
	      // see if the swatch is valid
	      if ((iccCms.getSwatch() != null) && (iccCms.getSwatch().isValid()))
	      {
	      	swatchValid = true;
	      	
	      	try
	        {
	      		// load the swatch
	      		ICCRevisedSwatchStep.this.profile.loadSwatch();
	          
	          // get the options for the swatch
	          String xml = ICCRevisedSwatchStep.this.profile.getSwatchOptions();
	          
	          // if we got the options
	          if (xml != null)
	          {
	          	// The CMM type is guessed from the options XML. Any occurrence of "ONYX" gives
	          	// ONYX, and anything else gives LOGO.
	          	if (xml.indexOf("ONYX") != -1)
	          	{
	          		ICCRevisedSwatchStep.this.cmmType = CMMType.ONYX;
	          	}
	          	else
	          	{
	          		ICCRevisedSwatchStep.this.cmmType = CMMType.LOGO;
	          	}
	          }
	        }
	        catch (ColorProcessException e1)
	        {
	          // When the options cannot be read, cmmType keeps its earlier value and the swatch
	          // still counts as valid.
	          ErrorLog.getInstance().logError("Couldn't get the ICC Swatch options: " + e1.getMessage());
	        }
	        
	        // reset steps affected by the valid swatch
	    		ICCRevisedSwatchStep.this.printSwatchStep.setState(StepState.COMPLETED);
	    		ICCRevisedSwatchStep.this.printSwatchStep.enableComponents(true);
	    		ICCRevisedSwatchStep.this.readSwatchStep.enableComponents(true);
	      }
	      else
	      {
	        // reset the steps affected by this change
	    		ICCRevisedSwatchStep.this.printSwatchStep.setState(StepState.INCOMPLETE);
	    		ICCRevisedSwatchStep.this.printSwatchStep.enableComponents(true);
	    		ICCRevisedSwatchStep.this.readSwatchStep.enableComponents(false);
	      }

	      // see if we have readings
	      boolean readings = false;
	      
				// set the states of the dependent steps
				if (iccCms.hasReadings())
				{
					// we have readings...and we already have a swatch
					readings = true;
					ICCRevisedSwatchStep.this.readSwatchStep.setState(StepState.COMPLETED);
					ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(true);
			    ICCRevisedSwatchStep.this.buildICCStep.enableComponents(true);
				}
				else
				{
			    // reset the step affected by this change
					ICCRevisedSwatchStep.this.readSwatchStep.setState(StepState.INCOMPLETE);
					ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(false);
			    ICCRevisedSwatchStep.this.buildICCStep.enableComponents(false);
				}
				
				// see if we have a table file
				boolean tableFile = false;
				
				// if they choose a pre-built CMS, that has a table file
				if ((cms.getTable() != null) && cms.getTable().isValid())
				{
					tableFile = true;
				}

				// go through the checks
				if (tableFile && readings && swatchValid)
				{
					// set the states of the dependent steps
					ICCRevisedSwatchStep.this.printSwatchStep.setState(StepState.COMPLETED);
					ICCRevisedSwatchStep.this.readSwatchStep.setState(StepState.COMPLETED);
			    ICCRevisedSwatchStep.this.buildOptionsStep.setState(StepState.COMPLETED);
			    ICCRevisedSwatchStep.this.buildICCStep.setState(StepState.COMPLETED);
					
					// enable the appropriate previous-steps
					ICCRevisedSwatchStep.this.printSwatchStep.enableComponents(true);
					ICCRevisedSwatchStep.this.readSwatchStep.enableComponents(true);
			    ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(true);
			    ICCRevisedSwatchStep.this.buildICCStep.enableComponents(true);
			    
			    // enable the SCET (if this media has 4 colors)
			    ICCRevisedSwatchStep.this.createSCTableStep.enableComponents(enableSCET); 
			    
			    // enable the test print step
			    ICCRevisedSwatchStep.this.enableTestImageStep(true);
			    
					return;
				}
				else if (tableFile && !readings && !swatchValid)
				{
					// set the states of the dependent steps
					ICCRevisedSwatchStep.this.printSwatchStep.setState(StepState.INCOMPLETE);
					ICCRevisedSwatchStep.this.readSwatchStep.setState(StepState.INCOMPLETE);
			    ICCRevisedSwatchStep.this.buildOptionsStep.setState(StepState.INCOMPLETE);
			    ICCRevisedSwatchStep.this.buildICCStep.setState(StepState.INCOMPLETE);
					
					// disable the previous steps
					ICCRevisedSwatchStep.this.printSwatchStep.enableComponents(false);
					ICCRevisedSwatchStep.this.readSwatchStep.enableComponents(false);
			    ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(false);
			    ICCRevisedSwatchStep.this.buildICCStep.enableComponents(false);
			    
			    // enable the SCET (if this media has 4 colors)
			    ICCRevisedSwatchStep.this.createSCTableStep.enableComponents(enableSCET); 
			    
			    // enable the test print step
			    ICCRevisedSwatchStep.this.enableTestImageStep(true);
			    
					return;
				}
				else
				{
			    // reset the steps affected by this change
					ICCRevisedSwatchStep.this.buildOptionsStep.setState(StepState.INCOMPLETE);
			    ICCRevisedSwatchStep.this.buildICCStep.setState(StepState.INCOMPLETE);
					
					// disable the SCET step
			    ICCRevisedSwatchStep.this.createSCTableStep.enableComponents(false);
			    
			    // disable the test print step
			    ICCRevisedSwatchStep.this.enableTestImageStep(false);
				}		  
			}
		}

		public String getName()
		{
			return ICCRevisedSwatchStep.this.getString("choose_icc");
		}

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
	}

	/**
	 * Optional substep that builds one named-color extension table from the ICC table of the
	 * chosen CMS and makes it the mode's default SCET.
	 */
	class CreateSCTableStep extends BasicStep
	{
	  StepProgressPanel createTablePanel;
	  
	  GenericComboBox<String> engineCombo;
	  private JButton buildButton;
	  
	  OEMNamedColorManager namedColorManager;
	  
	  private static final String SCET_NAME = "HP Professional PANTONE Emulation";
	  private static final String SCET_EXT = ".NmClr";
	  
	  IModeData scet;
	  
	  public CreateSCTableStep()
	  {
			super(ICCRevisedSwatchStep.this.wizard, ICCRevisedSwatchStep.this);
			
			// create the stepprogresspanel
			String txt = ICCRevisedSwatchStep.this.getString("create_sc_table");
			createTablePanel = new StepProgressPanel(-1, txt, txt, txt);
			createTablePanel.setOptional(true, null);
			createTablePanel.setOpaque(false);
			
			// create the combo
			engineCombo = new GenericComboBox<String>();
			focusableComponents.add(engineCombo);
			
			// create the build button
			buildButton = new JButton(ICCRevisedSwatchStep.this.getString("build_table"));
			buildButton.addActionListener(new ActionListener()
			{
	      public void actionPerformed(ActionEvent e)
	      {
	        // create a SC extension table
	      	TableFile table = ICCRevisedSwatchStep.this.chooseICCStep.getCMS().getTable();
	      	
	      	// can't construct one if it doesn't exist!
	      	if (table == null)
	      		return;
	      	
	      	// get the table URI for the ICC profile file
			    try
	        {
			    	// get the URLs
		        URL iccProfileUrl = table.getFile().getURL();
		        // The table file is written at the root of the mode's repository, under the fixed
		        // name plus the extension.
		        URL ncScetUrl = ICCRevisedSwatchStep.this.mode.getRepository().getRoot().getURL();
		        
		        // if we got a profile URI
		        if (iccProfileUrl != null)
	          {
		        	// get the selected engine
		        	String engine = (String)engineCombo.getSelectedItem();
		        	
		        	// make the named color table
		        	boolean succeeded = namedColorManager.makeNamedColorTable(engine, 
		        			StringUtils.decodeURL(ncScetUrl.getPath()) + "/" + SCET_NAME + SCET_EXT, StringUtils.decodeURL(iccProfileUrl.getPath()));
		        	
		        	// if we succeeded in constructing the table
		        	if (succeeded)
		        	{
		        		// create mode data for the sc extension table with the proper name
		        		scet = ICCRevisedSwatchStep.this.mode.createModeData(CMSType.SCET, SCET_NAME);
			
		        		// set the newly created mode data to be default
		          	if (scet != null)
		          	{
		          		ICCRevisedSwatchStep.this.mode.setDefaultModeData(scet);
		          		setState(StepState.COMPLETED);
		          	}
		          	else
		          	{
		          		setState(StepState.FAILED);
		          	}
		        	}
		        	else
		        	{
		        		setState(StepState.FAILED);
		        	}
		        	
		        	// set the step state
		        	createTablePanel.setState(getState());
		        }
	        }
	        catch (FileSystemException e1)
	        {
	          e1.printStackTrace();
	        }
	      }
			});
			
			// create the layout
			createTablePanel.addTop(engineCombo);
			createTablePanel.addTop(buildButton);
			createTablePanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
			
			// set the UI
			stepUI = createTablePanel;
	  }
	  
	  public IModeData getSCT()
	  {
	  	// we always return the mode data we created here
	  	return scet;
	  }
	  
		@Override
		public String getHeadline()
		{
			return ICCRevisedSwatchStep.this.getString("sc_extension_table");
		}

		@Override
		public String getName()
		{
			return ICCRevisedSwatchStep.this.getString("sc_extension_table");
		}

		@Override
		public ArrayList<ITopic> getTopics()
		{
			return new ArrayList<ITopic>(topics);
		}
		
	  // the step is enabled only when a CMS is selected
	  public boolean isEnabled()
	  {
	    // check to see if we have a cms object
	    if (ICCRevisedSwatchStep.this.chooseICCStep.getCMS() != null)
	    	return true;
	    
	    return false;
	  }
	  
	  // enable components
	  public void enableComponents(boolean enable)
	  {
	  	engineCombo.setEnabled(enable);
	  	buildButton.setEnabled(enable);
	    
	    // enable the panel
	    createTablePanel.setEnabled(enable);
	  }
	  
	  // set the mode...and setup the SCE combo
	  public void setMode(IMode mode)
	  {
	  	// With a null mode, the manager and the combo keep the values from the previous mode.
	  	if (mode != null)
	  	{
		    // The step stays hidden when the printer has no named color engines.
		    IPrinter printer = mode.getMedia().getMediaGroup().getPrinter();
		
		  	// create the OEM manager
		    namedColorManager = new OEMNamedColorManager(printer);
		    
		    // remove all the old items
		    engineCombo.removeAllItems();
		    
		    // if there are named color engines from the manager
		    if (namedColorManager.hasNamedColorEngines())
		    {
		    	// loop through the named color engines and add them to the combo
		    	for (String engine : namedColorManager.getNamedColorEngines())
		    	{
		    		engineCombo.addItem(engine);
		    	}
		    	
		    	// set the UI visible
		      getUI().setVisible(true);
		    }
		    else
		    {
		      // set the UI invisible 
		      getUI().setVisible(false);
		    }
	  	}
	  }
	}

	/**
	 * Button that prints the swatch on a Worker thread for the owning IProfileStep.
	 */
	public class PrintICCSwatchDropdownButton extends JButton
	{
	  private static final long serialVersionUID = 934506347134442355L;

	  final IProfileStep step;

	  public PrintICCSwatchDropdownButton(final IProfileStep step)
	  {
	    super(StepUtils.getString("print_swatch"), null);

	    this.step = step;

	    this.addActionListener(new ActionListener()
	    {
	      @Override
	      public void actionPerformed(ActionEvent e)
	      {
	        processSwatch(step.getModeData());
	      }
	    });
	  }

	  // print swatch
	  public void processSwatch(final IModeData modeData)
	  {
	    new Worker(new IWorkMessage()
	    {
	      @Override
	      public void performWork(Worker worker)
	      {
	        // profile started
	        step.profileStarted();

	        // profileStarted has already run, so a null modeData ends the step as canceled.
	        if (modeData == null)
	        {
	          step.profileCanceled();
	          return;
	        }

	        // need to set the "default" modeData to the one we got
	        ICCRevisedSwatchStep.this.mode = modeData.getMode();

	        // get the profile object (constructed or already built)
	        final Profile profile = ICCRevisedSwatchStep.this.getProfile();

	        try
	        {
	          // get the print swatch string and print or export it
	          Profiler.printSwatch(profile);

	          // succeeded
	          step.profileSucceeded();
	        }
	        catch (ColorProcessException ex)
	        {
	          // A ColorProcessException of type CANCEL counts as a user cancel and not as a
	          // failure.
	          if (ex.getType().equals(CMSStatus.CANCEL))
	          {
	            step.profileCanceled();
	          }
	          else
	          {
	            step.profileFailed(ex.getMessage());
	          }
	        }
	      }
	    }, new IResponse()
	    {
	      @Override
	      public void respond()
	      {
	      }
	    });
	  }

	  @Override
	  public void setEnabled(boolean b)
	  {
	    // The button is off whenever printing is disabled for the application, whatever the caller
	    // asks for.
	    super.setEnabled(b && MediaManagerApp.isPrintingEnabled());
	  }

	  @Override
	  public boolean isEnabled()
	  {
	    return super.isEnabled() && MediaManagerApp.isPrintingEnabled();
	  }
	}

	class PrintSwatchStep extends BasicStep implements IProfileStep
	{
	  protected StepProgressPanel printSwatchPanel;
	  
	  protected PrintICCSwatchDropdownButton printButton;
	  
	  PrintSwatchStep()
	  {
	  	super(ICCRevisedSwatchStep.this.wizard, ICCRevisedSwatchStep.this);
	    
	    String defCompleteTxt = ICCRevisedSwatchStep.this.getString("icc_swatch_print_instructions");
	    String loadCompleteTxt = ICCRevisedSwatchStep.this.getString("icc_swatch_printed");
	    String loadFailedTxt = ICCRevisedSwatchStep.this.getString("icc_swatch_print_failure");
	    printSwatchPanel = new StepProgressPanel(2,
	    		defCompleteTxt, loadCompleteTxt, loadFailedTxt);
	    printSwatchPanel.setOpaque(false);
	    
	    printButton = new PrintICCSwatchDropdownButton(this);

	    printSwatchPanel.addTop(printButton);
	    printSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
	    
	    stepUI = printSwatchPanel;

	    focusableComponents.add(printButton);
	    
	    topics.add(new PrintIccSwatchTopicAccuBoost());
	  }
	  
	  @Override
	  public String getHeadline()
	  {
	  	return ICCRevisedSwatchStep.this.getString("print_swatch");
	  }
	  
	  @Override
	  public String getName()
	  {
	  	return ICCRevisedSwatchStep.this.getString("print_swatch");
	  }
	  
	  /**********************
	   * IHelpTopicStep Interface
	   **********************/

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
			if (parentStep != null)
			{
			  parentStep.setSubstepState(this, state);
			}
	  }
	  
	  @Override
	  public void enableComponents(boolean enable)
	  {
	  	this.printButton.setEnabled(enable);

	  	printSwatchPanel.setEnabled(enable);
	  }
	  
	  /*********************
	   * IProfileStep Interface
	   *********************/

	  @Override
		public void profileFailed(String msg)
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
				  ICCRevisedSwatchStep.this.enableComponents(true);
				  ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
					setState(StepState.FAILED);
					printSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					setBusy(false);
				}
			};
		}
	  
	  @Override
		public void profileSucceeded()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
	        ICCRevisedSwatchStep.this.enableComponents(true);
		      // Choosing the current CMS again refreshes the states after printing, for example to
		      // mark the print step done once a swatch exists.
		      ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
		      setBusy(false);
				}
			};
		}
		
	  @Override
		public void profileStarted()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
		      setBusy(true);
		      ICCRevisedSwatchStep.this.enableComponents(false);
				}
			};
		}
		
	  @Override
		public void profileCanceled()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
					setBusy(false);      
					ICCRevisedSwatchStep.this.enableComponents(true);
					ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
				}		
			};
		}

		@Override
		public IModeData getModeData()
		{
			return ICCRevisedSwatchStep.this.defaultModeData();
		}
	}

	/**
	 * Split button whose main action measures the swatch. Its menu imports readings from a file or
	 * shows the stored readings.
	 */
	public class ReadICCSwatchDropdownButton extends DropDownButtonMenu implements ActionListener
	{
	  private static final long serialVersionUID = 8266168437830104472L;

	  IProfileStep step;
	  
	  private JMenuItem importReadingsMenuItem;
	  private JMenuItem viewMeasurementsMenuItem;
	  
	  public ReadICCSwatchDropdownButton(final IProfileStep step)
	  {
	    super(StepUtils.getString("read_swatch"), null);

	    JPopupMenu popup = new JPopupMenu();
	    importReadingsMenuItem = new JMenuItem(ICCRevisedSwatchStep.this.getString("import_readings"));
	    importReadingsMenuItem.addActionListener(this);
	    popup.add(importReadingsMenuItem);
			// The icon comes from the resources of NewInkRestrictionsStep.
			ImageIcon icon = ImageUtil.createImageIcon(NewInkRestrictionsStep.class, "images/black_diamond.png", new Dimension(16, 16));
			viewMeasurementsMenuItem = new JMenuItem(ICCRevisedSwatchStep.this.getString("view_measurements"), icon);
			viewMeasurementsMenuItem.addActionListener(this);
	    popup.add(viewMeasurementsMenuItem);
	    setMenu(popup);
	    
	    this.step = step;

	    this.addActionListener(this);
	  }
	  
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			Profile profile;
			try
			{
				profile = ICCRevisedSwatchStep.this.getProfile();
				String xml = profile.getSwatchOptions();
				// The view item is updated only when options exist. Otherwise it keeps its last
				// enabled state.
				if (xml != null && xml.length() > 0)
				{
			    NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(xml), "Swatch/Data/Readings");
			    // Measurements can be viewed only when the swatch XML holds a Swatch/Data/Readings
			    // node.
			    viewMeasurementsMenuItem.setEnabled(nodes != null && nodes.getLength() > 0);
				}
			}
			catch (ColorProcessException e1)
			{
				ErrorLog.getInstance().logError("Could not get the swatch options");
				
				e1.printStackTrace();
			}
			catch (XMLParsingException e1)
			{
				ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
				
				e1.printStackTrace();
			}
		}
		
	  private String getDialogString(String string)
	  {
	  	return ResourceProvider.Factory.getInstance().getString(ImportReadingsDialog.class, string);
	  }
	  
	  @Override
	  public void actionPerformed(ActionEvent e)
	  {
	  	// view the spot data that was read off the swatch
	  	if (e.getSource().equals(viewMeasurementsMenuItem))
	  	{
	  		viewMeasurements(step.getModeData());
	  	}
	  	// show current dialog used for importing readings
	  	else if (e.getSource().equals(importReadingsMenuItem))
	  	{
				try
				{
			    Profile profile = ICCRevisedSwatchStep.this.getProfile();
					profile.loadSwatch();
		  		String xml = profile.getSwatchOptions();
					if (xml != null && xml.length() > 0)
					{
						// -1 stays in place when the swatch declares no data type. A value that is
						// not a number throws NumberFormatException, which is not caught here.
						int dataType = -1;

						// read the data type of the swatch
						NodeList familyNodes = XMLUtil.getNodes(XMLUtil.loadXML(xml), "Swatch/Data/DataType");
						if (familyNodes != null && familyNodes.getLength() > 0)
						{
							String value = XMLUtil.getAttributeValue(familyNodes.item(0), "@value");
							if (value != null)
								dataType = Integer.parseInt(value);
						}


						// The labels are set through UIManager before the chooser is made, because
						// a file chooser reads these keys when it is built. The settings are
						// global and last beyond this dialog.
						UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
						UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
						UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
						UIManager.put("FileChooser.openButtonText", getDialogString("open"));
						UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
						UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
						// create the file chooser
						ImportReadingsDialog chooser = new ImportReadingsDialog(dataType);
						
						// check the value returned from showing the dialog
						int retVal = chooser.showOpenDialog(ICCRevisedSwatchStep.this.stepUI);
		
						// make sure they didn't cancel
						if (retVal == JFileChooser.APPROVE_OPTION)
						{
			  		  // get the selected file
							File file = chooser.getSelectedFile();
							if (file != null)
							{
								String fileName = file.getAbsolutePath();
								// A chosen file imports the readings. The plain button click below
								// measures with the instrument.
								doMeasure(step.getModeData(), fileName);
							}
						}
					}
				}
				catch (XMLParsingException ex)
				{
					ErrorLog.getInstance().logError("Could not parse the Ink Restriction options");
					
					ex.printStackTrace();
				}
				catch (ColorProcessException e2)
				{
					e2.printStackTrace();
				}
	  	}
	    // measure the swatch
	  	else
	  	{
		    doMeasure(step.getModeData(), null);
	  	}
	  }
	  
		private void doMeasure(final IModeData modeData, final String fileName)
		{
			new Worker(new IWorkMessage()
			{
				@Override
				public void performWork(Worker worker)
				{
					// profile started
					step.profileStarted();
					
					if (modeData == null)
					{
					  step.profileCanceled();
					  return;
					}
					
					// need to set the "default" modeData to the one we got
		      ICCRevisedSwatchStep.this.mode = modeData.getMode();
					
					// get the profile object (constructed or already built)
					final Profile profile = ICCRevisedSwatchStep.this.getProfile();
					
					try
					{
			      // if the filename exists
			      if (fileName != null)
			      {
							Profiler.importMeasure(profile, fileName);
			      }
			      else
			      {
							Profiler.doMeasure(profile);
			      }
						
			      // succeeded
			      step.profileSucceeded();
					}
					catch (ColorProcessException ex)
					{
						if (ex.getType().equals(CMSStatus.CANCEL))
						{
							step.profileCanceled();
						}
						else
						{
							step.profileFailed(ex.getMessage());
							// Failures are also printed to standard output besides the callback.
							System.out.println(ex.getMessage());
						}
					}
				}
			},
			new IResponse()
			{
				@Override
				public void respond()
				{}
			});
		}
	  
		private void viewMeasurements(final IModeData modeData)
		{
			new Worker(new IWorkMessage()
			{
				@Override
				public void performWork(Worker worker)
				{
					// No profileStarted runs here, so the UI is not blocked while measurements are
					// shown.
					if (modeData == null)
					{
					  return;
					}
					
					// need to set the "default" modeData to the one we got
		      ICCRevisedSwatchStep.this.mode = modeData.getMode();
					
					// get the profile object (constructed or already built)
					final Profile profile = ICCRevisedSwatchStep.this.getProfile();
					
					try
					{
			      Profiler.viewMeasurements(profile);
					}
					catch (ColorProcessException e)
					{
					  ErrorLog.getInstance().logError("Unable to view measurements (" + e.getMessage() + ")");
					}
				}
			},
			new IResponse()
			{
				@Override
				public void respond()
				{}
			});
		}
	}

	/**
	 * Substep that measures the printed swatch or imports its readings. A failure or cancel locks
	 * the build substeps until readings exist again.
	 */
	class ReadSwatchStep extends BasicStep implements IProfileStep
	{
	  protected StepProgressPanel readSwatchPanel;
	  
	  private ReadICCSwatchDropdownButton readButton;
	  
	  ReadSwatchStep()
	  {
	  	super(ICCRevisedSwatchStep.this.wizard, ICCRevisedSwatchStep.this);

	    String defCompleteTxt = ICCRevisedSwatchStep.this.getString("icc_swatch_read_instructions");
	    String loadCompleteTxt = ICCRevisedSwatchStep.this.getString("icc_swatch_read");
	    String loadFailedTxt = ICCRevisedSwatchStep.this.getString("icc_swatch_read_failure");
	    readSwatchPanel = new StepProgressPanel(3,
	    		defCompleteTxt, loadCompleteTxt, loadFailedTxt);
	    readSwatchPanel.setOpaque(false);
	    
	    readButton = new ReadICCSwatchDropdownButton(this);
	    readSwatchPanel.addTop(readButton);
	    readSwatchPanel.addTop(Box.createHorizontalStrut(AddSelectModeDataPanel.BUTTON_WIDTH));
	    
	    stepUI = readSwatchPanel;

	    focusableComponents.add(readButton);

	    topics.add(new ReadIccSwatchTopic());
	  }
	  
	  @Override
	  public String getHeadline()
	  {
	  	return ICCRevisedSwatchStep.this.getString("read_swatch");
	  }
	  
	  @Override
	  public String getName()
	  {
	  	return ICCRevisedSwatchStep.this.getString("read_swatch");
	  }
	  
	  /**********************
	   * IHelpTopicStep Interface
	   **********************/
	  @Override
	  public ArrayList<ITopic> getTopics()
	  {
	    return new ArrayList<ITopic>(topics); 
	  }
	  
	  @Override
	  public void setState(StepState state)
	  {
	  	super.setState(state);
	  	readSwatchPanel.setState(state);
			if (parentStep != null)
			{
			  parentStep.setSubstepState(this, state);
			}
	  }

	  @Override
	  public void enableComponents(boolean enable)
	  {
	  	readButton.setEnabled(enable);
	  	readSwatchPanel.setEnabled(enable);
	  }
	  
	  /*********************
	   * IProfileStep Interface
	   *********************/

	  @Override
		public void profileFailed(String msg)
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
				  ICCRevisedSwatchStep.this.enableComponents(true);
				  ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
					setState(StepState.FAILED);
					readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					
					// The build substeps are disabled after CMSSelected, so this overrides what
					// CMSSelected enabled.
					ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(false);
			    ICCRevisedSwatchStep.this.buildICCStep.enableComponents(false);
					
					setBusy(false);
				}
			};
		}
	  
	  @Override
		public void profileSucceeded()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
	        ICCRevisedSwatchStep.this.enableComponents(true);
		      ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
			  	// New readings make any existing SC extension table out of date, so the tables are
			  	// removed.
			  	ICCRevisedSwatchStep.this.clearSct();
		      setBusy(false);
				}
			};
		}
		
	  @Override
		public void profileStarted()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
		      setBusy(true);
		      ICCRevisedSwatchStep.this.enableComponents(false);
				}
			};
		}
		
	  @Override
		public void profileCanceled()
		{
			new SwingExecutor()
			{
				@Override
				public void performOnSwingThread()
				{
					setBusy(false);      
					ICCRevisedSwatchStep.this.enableComponents(true);
					ICCRevisedSwatchStep.this.chooseICCStep.CMSSelected(ICCRevisedSwatchStep.this.defaultModeData());
					
					// A cancelled read is shown as a failure, unlike the other substeps, which
					// only refresh on cancel.
					setState(StepState.FAILED);
					readSwatchPanel.setState(StepProgressPanel.State.FAILURE);
					
					ICCRevisedSwatchStep.this.buildOptionsStep.enableComponents(false);
			    ICCRevisedSwatchStep.this.buildICCStep.enableComponents(false);
				}
			};
		}

		@Override
		public IModeData getModeData()
		{
			return ICCRevisedSwatchStep.this.defaultModeData();
		}
	}
}
