package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.EditVarDotCurves;
import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.SPPrinter;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.comboboxes.ExpandingComboBox;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.DotPatternTopic;
import onyx.mediamanager.helptopics.LegacyInkRestrictionsTopic;
import onyx.mediamanager.helptopics.ModeNameTopic;
import onyx.mediamanager.helptopics.ModeOptionsTopic;
import onyx.mediamanager.helptopics.ResolutionTopic;
import onyx.mediamanager.helptopics.ScaleAdjustTopic;
import onyx.mediamanager.printer.WorkflowMode;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.mediamanager.updates.ModeUpdateManager;
import onyx.mediamanager.utils.InkRestrictionUtils;
import onyx.mediamanager.utils.RichDataList;
import onyx.mediamanager.utils.RichDataList.RichDataItem;
import onyx.mediamanager.utils.StatusPanelCreator;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.mediamanager.wizard.StatusPanelEntry;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.ResData;
import onyx.printer.ScreenSetup;
import onyx.printer.VarDotCurves;
import onyx.printer.VarDotFile;
import onyx.printer.VarDotResCurve;
import onyx.repository.SystemRepository;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.NameScope;

/**
 * The Define Basic Mode Settings Step is used to select basic mode settings including:
 * Mode name, Resolution, DotPattern, VarDot Usage, Mode Options, and Scale Adjustment
 */
@SuppressWarnings("nls")
public class DefineBasicModeSettingsStep extends BasicStep implements ScaleAdjustStep.ScaleAdjustUser, IMediaUpdateListener, IModeUpdateListener
{
   public static int BUTTON_WIDTH = 14;

   // UI Components
   protected FileNameTextField modeName;
   protected ExpandingComboBox printModeCombo;
   protected GenericComboBox<ResData> resolutionCombo;
   protected GenericComboBox<IDotPattern> patternCombo;
   protected JButton patternCFGButton;
   protected GenericComboBox<VarDotFile> varDotCombo;
   
   protected IMedia media;
   IMode mode;
   boolean modeCreatedBySave = false;

   private boolean isAutoSPVardotSet = false;
   
   // Warning message panel
   MessagePanel warningLabel;
   
   // Message that points out to the user that the mode will not have new Ink Restrictions
   MessagePanel inkRestrictionLabel;
   JCheckBox useLegacyInkRestrictions;;

   // Values backed up in case we need to undo the last change
   private String savedName;
   private Resolution savedResolution;
   private IDotPattern savedPattern;

   // Mode's dot pattern added temporarily to the pattern combo; removed again when leaving the step
   private IDotPattern tempPattern;
   
   // Set when the invalid resolution list warning has to be shown once the step is displayed
   boolean showInvalidResListWarning = false;
   IDotPattern warnedPattern;

   @GuardedBy("DefineBasicModeSettingsStep.class")
   private static DefineBasicModeSettingsStep instance;

   /**
    * Returns the unique instance of this step
    * 
    * @param wizard the parent wizard
    * @return the step
    */
   public static synchronized DefineBasicModeSettingsStep getInstance(final IWizard wizard)
   {
      // A single instance is reused; each call takes on the given wizard and rebuilds the whole
      // UI.
      if (instance == null)
      {
         instance = new DefineBasicModeSettingsStep(wizard);
         instance.initUI();
      }
      else
      {
         instance.wizard = wizard;
         instance.initUI();
      }
      return instance;
   }

   private boolean reset = true;      // set to true anytime we need to reset the UI

   // When set, the mode set validation in saveChanges is skipped
   boolean skipValidation = false;
   
   private boolean filterAutoFillName = false; // Variable used to determine if we should allow auto fill to override name

   RichDataList modeDataList = null;

   StepProgressPanel printModePanel;   // Used to contain the print mode combo box

   private DefineBasicModeSettingsStep$PrintModeStep printModeStep;
   private DefineBasicModeSettingsStep$ModeNameStep modeNameStep;
   DefineBasicModeSettingsStep$ResolutionStep resolutionStep;
   DefineBasicModeSettingsStep$DotPatternStep dotPatternStep;
   DefineBasicModeSettingsStep$VardotUsageStep varDotStep;
   DefineBasicModeSettingsStep$PrinterModeOptionsStep printerModeOptionsStep;
   ScaleAdjustStep scaleAdjustStep;

   private JComponent modeOptionsPanel;
   private JComponent scaleAdjustPanel;

   int lastPrintModeProcessed = -1; // Stores the last processed printmode

   private DefineBasicModeSettingsStep(final IWizard wizard)
   {
      super(wizard, null);

      MediaUpdateManager.addListener(this);
      ModeUpdateManager.addListener(this);
   }

   @SuppressWarnings("cast")
   private void initUI()
   {
      topics.clear();
      focusableComponents.clear();
      showInvalidResListWarning = false;
      warnedPattern = null;
      // Reset skip validation so that validation is done by default
      skipValidation = false;

      stepUI = new TransPanel(new StackedBorderLayout(5, 5));
      stepUI.setBorder(BorderFactory.createEmptyBorder(20, 15, 0, 15));

      printModeStep = new DefineBasicModeSettingsStep$PrintModeStep(this);
      modeNameStep = new DefineBasicModeSettingsStep$ModeNameStep(this);
      resolutionStep = new DefineBasicModeSettingsStep$ResolutionStep(this);
      dotPatternStep = new DefineBasicModeSettingsStep$DotPatternStep(this);
      varDotStep = new DefineBasicModeSettingsStep$VardotUsageStep(this);

      steps.clear();
      steps.add(printModeStep);
      steps.add(modeNameStep);
      steps.add(resolutionStep);
      steps.add(dotPatternStep);
      steps.add(varDotStep);

      stepUI.add(printModeStep.getUI(), BorderLayout.NORTH);
      stepUI.add(modeNameStep.getUI(), BorderLayout.NORTH);
      stepUI.add(resolutionStep.getUI(), BorderLayout.NORTH);
      stepUI.add(dotPatternStep.getUI(), BorderLayout.NORTH);
      stepUI.add(varDotStep.getUI(), BorderLayout.NORTH);

      focusableComponents.addAll(modeNameStep.getFocusableComponents());
      focusableComponents.addAll(resolutionStep.getFocusableComponents());
      focusableComponents.addAll(dotPatternStep.getFocusableComponents());
      focusableComponents.addAll(varDotStep.getFocusableComponents());


      // Add a step for the Printer Mode Options
      printerModeOptionsStep = new DefineBasicModeSettingsStep$PrinterModeOptionsStep(this);
      steps.add(printerModeOptionsStep);
      modeOptionsPanel = printerModeOptionsStep.getUI();
      stepUI.add(modeOptionsPanel, BorderLayout.NORTH); 
      focusableComponents.addAll(printerModeOptionsStep.getFocusableComponents());

      // Allow setting of scale adjust value if the media supports it
      if (scaleAdjustStep != null) scaleAdjustStep.clearListener();
      scaleAdjustStep = new ScaleAdjustStep(this, 18);
      steps.add(scaleAdjustStep);
      scaleAdjustPanel = scaleAdjustStep.getUI();
      stepUI.add(scaleAdjustPanel, BorderLayout.NORTH);
      focusableComponents.addAll(scaleAdjustStep.getFocusableComponents());
      
      // Test image step
      stepUI.add(createTestImageStep(true,true), BorderLayout.SOUTH);

      topics.clear();
      topics.add(new ModeNameTopic());
      topics.add(new ResolutionTopic());
      topics.add(new LegacyInkRestrictionsTopic());
      topics.add(new DotPatternTopic());
      topics.add(new ModeOptionsTopic());
      topics.add(new ScaleAdjustTopic());

      // Gather up all focusable components
      for(IStep step:steps)
         focusableComponents.addAll(step.getFocusableComponents());
   }

   /**
    * Initializes the printer mode settings to match what is on the selected printer
    * @param printer the current printer
    * @param printModeName the print mode name if one is given
    */
   private void resetPrintModeCombo(final IPrinter printer, final String printModeName)
   {
      if (modeDataList == null)
      {
         showPrintModePanel(false);
         return;
      }
      printModeCombo.removeActionListener(printModeStep);

      int selected = printModeCombo.getSelectedIndex();
      int indexMatchFound = -1;

      printModeCombo.removeAllItems();
      for (RichDataItem item:modeDataList.getDataItems())
      {
         printModeCombo.addItem(item.name);
         if ((indexMatchFound < 0) && (printModeName != null) && printModeName.equals(item.name))
            indexMatchFound = item.index;
      }

      printModeCombo.resizePopup();
   
      // Order of choice: the current combo selection, then the list default, then the item named
      // after the mode's print mode; the action listener is off meanwhile so these changes do not
      // count as user picks.
      if (selected < 0)
         selected = modeDataList.getDefaultIndex();
      
      if (selected < 0)
         selected = indexMatchFound;

      printModeCombo.setSelectedIndex(selected);

      // Auto fill is off for existing modes that carry a print mode name, so their names are not
      // overwritten.
      filterAutoFillName = mode != null && mode.getPrintModeName() != null && !mode.getName().isEmpty();
      // Only run the auto fill name if an item is selected and the mode name should be given a new value
      if (selected >= 0 && !filterAutoFillName)
         this.autoFillName(printModeCombo.getSelectedItemString(), false);

      printModeCombo.addActionListener(printModeStep);
   }

   /**
    * Fill in the mode name based on the name of a print mode or resolution
    * 
    * @param text text to match the combo beginning
    * @param showErrors - show errors for the first name that is checked
    */
   final void autoFillName(final String text, boolean showErrors)
   {
      if((text == null) || (modeName == null))
         return;
      
      String itemName;
      String currentName = modeName.getText();

      // Make sure the current name doesn't start with a printmode that is different from the last one
      // set in it
      if (filterAutoFillName && !currentName.isEmpty())
      {
         boolean preventOverwrite = true;
         for (int i = 0; i < printModeCombo.getItemCount(); ++i)
         {
            if (currentName.startsWith(printModeCombo.getItemStringAt(i)))
            {
               preventOverwrite = false;
            }
         }
         if (preventOverwrite)
            return;
      }

      // Nothing to do if the name already starts with the given text
      if(modeName.getText().startsWith(text))
         return;

      itemName = text.trim();

      // Ensure that the name is valid as it's going to the text box
      if(media != null)
      {
         boolean validName = false;
         int nameCount = 2;
         String prevName = itemName;

         // Tries the trimmed text first, then "text - 2", "text - 3" and so on until the media has
         // no editable mode with that name; for "Draft" with "Draft" and "Draft - 2" taken, the
         // result is "Draft - 3". Only the first check may show an error dialog.
         while (!validName)
         {
            validName = this.nameIsValid(media, itemName, showErrors);
            showErrors = false;

            // if invalid name, append a counter to the name to make sure a different name is used
            if (!validName)
            {
               itemName = String.format("%s - %d", prevName, nameCount);
               nameCount++;
            }
         }
      }

      modeName.setText(itemName);
      // Enable the mode settings options after giving it a mode name
      printerModeOptionsStep.enableComponents(true);
   }

   @Override
   public String getHeadline()
   {
      return StepDefinition.MODE_SETTINGS_STEP.getDescription();
   }
   
   @Override
   public String getName()
   {
      return StepDefinition.MODE_SETTINGS_STEP.getName();
   }
   
   @Override
   public ArrayList<StatusPanelEntry> getStatusPanelEntries()
   {
      if(mode != null)
         return StatusPanelCreator.createStatusPanels(mode);
      else if(media != null)
         return StatusPanelCreator.createStatusPanels(media);
      return null;
   }

   @Override
   protected boolean isPrintPerformed()
   {
      boolean isOEMDPPresent = false;
      Collection<IDotPattern> dotPatterns = MediaManagerApp.getActivePrinter().getEnabledDotPatterns();

      // check if an OEM dot pattern exists in the list
      for (IDotPattern pattern : dotPatterns)
      {
         if (pattern instanceof onyx.core.printer.OEMDotPattern)
         {
            isOEMDPPresent = true;
            break;
         }
      }
      // Also print if the printer adjusts OEM dot patterns or the media has spot colors
      if(onyx.core.printer.SPPrinter.adjustOEMDotPattern(MediaManagerApp.getActivePrinter().getName())||isOEMDPPresent||hasSpots())
         return true;
      return false;
   }

   /** Shows or hides the print mode panel */
   private void showPrintModePanel(final boolean show)
   {
      if (printModePanel.isVisible() != show)
         printModePanel.setVisible(show);
   }

   /**
    * Updates combo boxes with the mode's current dot pattern/resolution (if they're not already selected)
    */
   final void updateCombos()
   {
      if(mode==null)
         return;
      
      IDotPattern modePattern;
      Resolution modeRes = mode.getResolution();
      ResData resData = (ResData)resolutionCombo.getSelectedItem();
      
      // Only fills empty combos; a selection the user already made is left alone.
      if(modeRes != null && (resData == null))
      {
         boolean found = false;
         int count = resolutionCombo.getItemCount();
         ResData item;
         
         // Iterate through each item in the resolution combo for match 
         for(int i = 0; i < count; i++)
         {
            // grab an item, if it exists
            if(((item = (ResData)resolutionCombo.getItemAt(i))==null))
               continue;
            
            if(item.getResolution().equals(modeRes))
            {
               resolutionCombo.setSelectedIndex(i);
               found = true;
               break;
            }
         }
         
         // A second pass uses the looser equals(res, false) match; failing that, the mode's
         // resolution is added to the combo.
         if(!found)
         {
            // Select the context that is most "similar" to the mode's resolution
            for(int i = 0; i < count; i++)
            {
               // grab an item, if it exists
               if(((item = (ResData)resolutionCombo.getItemAt(i))==null))
                  continue;
               
               if(item.getResolution().equals(modeRes, false))
               {
                  resolutionCombo.setSelectedIndex(i);
                  found = true;
                  break;
               }
            }
         }

         if(!found)
         {
            // If we get to this point, we must add a resData for the selected mode's resolution
            ResData modeResData = new ResData(modeRes);
            resolutionCombo.addItem(modeResData);
            resolutionCombo.setSelectedItem(modeResData);
         }
      }

      // The pattern is synced only while no resolution was selected at the start of this call.
      if ((modePattern = mode.getDotPattern()) != null && (resData == null))
      {
         // check if the selected item is the same as the one in the mode
         int count = patternCombo.getItemCount();
         boolean found = false;

         for (int i = 0; i < count; i++)
         {
            IDotPattern pattern = null;
            // see if the item matches the mode's pattern
            if ((pattern = (IDotPattern) patternCombo.getItemAt(i)) != null && pattern.equals(modePattern))
            {
               found = true;
               patternCombo.setSelectedIndex(i);
               break;
            }
         }
         if (!found)
         {
            // Add the mode's pattern to the combo temporarily
            if (((patternCombo.getSelectedItem()) != null) && ((IDotPattern) patternCombo.getSelectedItem()).equals(modePattern))
               return;

            patternCombo.addItem(modePattern);
            patternCombo.setSelectedItem(modePattern);
            tempPattern = modePattern;
         }
      }

   }

   /**
    * Returns whether name is valid (a name that is not in use for this media)
    * 
    * @param aMedia the media the mode belongs to
    * @param name the name to validate
    * @param showErrors if true, errors triggered by the name are shown
    * @return true if name is valid, false otherwise
    */
   final boolean nameIsValid(final IMedia aMedia, final String name, final boolean showErrors)
   {
      // If aMedia is null then name is not valid
      if (aMedia == null)
         return false;

      String myName = name;

      // Trim spaces off the mode's name
      if (myName != null)
         myName = myName.trim();

      // Next, make sure the name isn't empty, and give an error if it is
      if (myName == null || myName.length() == 0)
      {
         if (showErrors)
            new MessageDialog(StepUtils.getString("no_name"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
         return false;
      }
      
      // The mode name must not end with a period
      if(myName.endsWith("."))
      {
         if(showErrors)
            new MessageDialog(StepUtils.getString("no_end_period"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
         return false;
      }

      // Next, make sure the name isn't in use
      for (IMode m : aMedia.getEditableModes(false))
      {
         if (myName.equalsIgnoreCase(m.getName()))
         {
            // if we're editing, this is okay
            if (mode != null && mode == m)
               continue;

            if (showErrors)
               new MessageDialog(StepUtils.getString("bad_mode_name"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
            
            //bad name
            return false;
         }
      }
      return true;
   }
   
   @Override
   public StepState getState()
   {
      //Override StepState in order to indicate incomplete if mode not created even if backed up
      if(mode == null)
         return StepState.INCOMPLETE;
      return super.getState();
   }

   /**
    * Configures the selected OEM dot pattern for the mode if needed, then saves the mode
    * @param dotPattern the selected dot pattern
    * @param resData the selected resolution data
    * @param callDialog - open the configuration dialog even if no configuration is needed
    */
   @SuppressWarnings("deprecation")
   private void setDefaultOEMDPConfig(final IDotPattern dotPattern, final ResData resData, boolean callDialog)
   {
      if (dotPattern instanceof OEMDotPattern)
      {
         OEMDotPattern selOemDp = ((OEMDotPattern) dotPattern);
         boolean openConfigDlg = false;

         // Test if the OEM dot pattern changed
         if (mode.getDotPattern() instanceof OEMDotPattern)
         {
            OEMDotPattern oemDotPattern = (OEMDotPattern) mode.getDotPattern();
            if (selOemDp.hasConfigurationFile(mode, resData))
            {
               // if RipQueueNamingConvention changed, we need to configure OEM DotPattern
               if (!selOemDp.getRipQueueNamingConvention().equalsIgnoreCase(oemDotPattern.getRipQueueNamingConvention()))
               {
                  openConfigDlg = true;
                  callDialog = false;
               }
            }
            else
            {
               if (selOemDp.needConfig(MediaManagerApp.getActivePrinter(), mode))
                  openConfigDlg = true;
            }
         }
         else
            openConfigDlg = true;

         if (openConfigDlg || callDialog)
         {
            selOemDp.configureDlg(MediaManagerApp.getActivePrinter(), media, mode, (ResData) resolutionCombo.getSelectedItem());
         }
         // Saved even when no dialog opened; nothing is done for non-OEM patterns.
         mode.save();
      }
   }
   
   /**
    * Saves mode dot patterns, montage list and screen set to selected dot
    * pattern, selected enabled settings. <br>
    * If MediaManager is in create workflow, creates the InkConfig object for
    * the mode and sets the mode name.
    */
   @SuppressWarnings("deprecation")
   @Override
   public boolean saveChanges()
   {
      if (media == null)
         return false;

      // Removes any leading or trailing spaces.
      String name = modeName.getText();
      if (name != null)
         name = name.trim();

      // Check name for validity before saving mode
      if (!nameIsValid(media, name, true))
         return false;

      // Check that a dot pattern is selected.
      IDotPattern pattern = null;
      if ((pattern = (IDotPattern) patternCombo.getSelectedItem()) == null)
      {
         new MessageDialog(StepUtils.getString("no_dot_pattern"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
         return false;
      }

      // Get the ink configuration for the selected resolution
      ResData resData = (ResData) resolutionCombo.getSelectedItem();
      InkConfig config = this.getTrueInkConfig(resData);

      // check if media have an inkconfig set
      if (config == null && mode == null)
      {
         new MessageDialog(StepUtils.getString("no_inkcfg_for_res"), null, MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
         return false;
      }

      // If the mode doesn't exist, create new mode
      InkConfig saveIncofig = config;
      boolean modeCreatedHere = false;
      // A new mode is added to the media before its first save, and saved again after OEM dot
      // pattern setup and after any automatic vardot file, so each change is written.
      if (mode == null)
      {
         modeCreatedHere = true;
         // create an inkconfig for this new mode and save all required data.
         mode = SystemRepository.getInstance().getPrinterFactory().createMode(name, media);
         modeCreatedBySave = true;
         // Add the mode to the media before saving
         media.addMode(mode);

         mode.setDotPattern(pattern);
         mode.setResolution(resData.getResolution());
         
         mode.setInkConfig(config);
         updateModeVarDot();
         
         if (pattern instanceof ScreenSetup)
            mode.setScreenSetup((ScreenSetup) pattern);
         // New modes default to VarDot Mode 1
         if(config != null && config.getVarDotOpts() == -1)
            mode.getInkConfig().setVarDotOpts(1);
         
         // Store the print mode name with the new mode
         if(modeDataList != null)
            mode.setPrintModeName(printModeCombo.getSelectedItemString());
      
         // Process OEM dot pattern configuration
         mode.save();
         setDefaultOEMDPConfig(pattern, resData, true);
         
         if (this.checkSPDefaultVardot())
         {
            mode.save(); // need to save again to for vardot setting of mode
         }
      }
      else    // Existing modes
      {
         // Kept for the rollback below; the config set afterwards may be a new one for a changed
         // resolution.
         saveIncofig = mode.getInkConfig();
         
         // Process OEM dot pattern configuration
         setDefaultOEMDPConfig(pattern, resData, false);

         mode.setDotPattern(pattern);

         if (resData != null)
         {
            mode.setResolution(resData.getResolution());
            // The ink config is only replaced when the resolution really changed, so custom ink
            // settings survive a save with the same resolution.
            if (savedResolution == null || (!savedResolution.equals(resData.getResolution())))
            {
               // Default to VarDot Mode 1
               if(config != null && config.getVarDotOpts() == -1)
                  config.setVarDotOpts(1);

               mode.setInkConfig(config);
            }
         }
         
         updateModeVarDot();

         // When a new screenset is chosen, it has to update the mode's screen setup info
         if (pattern instanceof ScreenSetup)
            mode.setScreenSetup((ScreenSetup) pattern);
         
         if(modeDataList != null)
            mode.setPrintModeName(printModeCombo.getSelectedItemString());

         mode.save();
         
         if (name != null)
         {
            // Renaming comes after the save, and only when the trimmed name differs from the
            // current one.
            if (!name.equals(mode.getName()))
               mode.rename(name);
         }
      }

      // Check to see if we should use the Legacy ink restrictions algorithm, but make sure that the mode is actually a workflow mode
      if(useLegacyInkRestrictions.isVisible() && mode instanceof WorkflowMode)
         ((WorkflowMode)mode).setLegacyInkRestrictions(useLegacyInkRestrictions.isSelected());

      // Open the mode settings dialog if the mode set is not valid
      if (!skipValidation && !SPPrinter.validateModeSet(MediaManagerApp.getActivePrinter().getName(), media.getNameWithMediaGroup(), mode.getName()))
      {
         if (!openModeSettings(MediaManagerApp.getActivePrinter(), media, mode))
         {
            new MessageDialog(this.stepUI, StepUtils.getString("invalid_mode_set"), "", MessageDialog.ERROR_MESSAGE, true, false).setVisible(true);
            // Rollback on a failed mode set: a mode made by this save is removed, while an
            // existing mode gets the pattern, resolution, ink config and name that were backed up,
            // and is saved again.
            if (modeCreatedHere)
            {
               mode.remove();
               mode = null;
            }
            else
            {
               mode.setDotPattern(savedPattern);
               if (savedPattern instanceof ScreenSetup)
                  mode.setScreenSetup((ScreenSetup) savedPattern);
               mode.setResolution(savedResolution);
               mode.setInkConfig(saveIncofig);
               mode.save();
               mode.rename(savedName);
            }
            return false;
         }
         else
            mode.getRepository().updatePrinterSettings(mode);
      }

      // Validation passed so reset the backup of these for "revert" undoability
      backup();
      ModeUpdateManager.setMode(this, mode);
      this.setState(getState());

      return true;
   }

   /**
    * Determine if we should set a default vardot file for the mode from the vardot folder
    * @return true if Ink settings were found to apply, false otherwise
    */
   final boolean checkSPDefaultVardot()
   {
      if(mode == null)
         return false;

      InkConfig config = mode.getInkConfig();

      // Only vardot ink configs are considered; the vardot file name comes from printer info item
      // 11 for this printer, media and mode, and an empty name means no default file.
      if (config != null && config.isVarDot())
      {
         IPrinter printer = MediaManagerApp.getActivePrinter();
         FileObject vardotFolder = printer.getRepository().getDefaultFile(null, "vardot");
         String name = onyx.core.printer.SPPrinter.getInfoString(printer.getName(), media.getNameWithMediaGroup(), mode.getName(), 11);
         FileObject vardotFile = null;
         
         if(name.isEmpty())
            return false;

         try
         {
            if(vardotFolder != null)
               vardotFile = vardotFolder.getChild(name);

            // Ensure the file exists
            if ((vardotFile != null) && vardotFile.exists())
            {
               VarDotFile file = new VarDotFile(vardotFile);
               
               // If the source is the same as the vardot specified by name, then return true
               String varDotSource = config.getVarDotSource();
               // Nothing to do when the config already comes from that same vardot file.
               if (varDotSource != null && varDotSource.equals(file.getVarDotSource()))
               {
                  return true; // success
               }

               // Backup the existing InkConfig settings
               try
               {
                  // Before overwriting, the current curves are exported to backup_<source>.vds in
                  // the repository root, then backup_<source>~0.vds, ~1 and so on, the first free
                  // name winning. A failed backup only logs a warning and the update still goes
                  // ahead.
                  if(varDotSource == null)
                     varDotSource = "";

                  FileObject parent = mode.getRepository().getRoot();
                  String baseName = String.format ("backup_%s.vds", varDotSource);
                  FileObject dst  = parent.resolveFile(baseName, NameScope.CHILD);
                  int backupcount = 0;
                  while (dst.exists ())
                  {
                     baseName = String.format ("backup_%s~%d.vds", varDotSource, backupcount);
                     dst = parent.resolveFile(baseName, NameScope.CHILD);
                     backupcount++;
                  }         
                  String dstPath = dst.getName().getPathDecoded();
                  EditVarDotCurves.exportVarDotCurves(config, dstPath);
               }
               catch (Exception e)
               {
                  onyx.framework.utils.ErrorLog.getInstance().logWarning("VarDot backup failed");
               }

               // Remembered so getTrueInkConfig keeps these automatic vardot settings when a
               // config is chosen again.
               isAutoSPVardotSet = file.updateInkConfig(config);
               mode.setInkConfig(config);
               
               return isAutoSPVardotSet;  // option and curve set was found            
            }
         }
         catch (FileSystemException e)
         {
            ErrorLog.getInstance().logError(e.getMessage());
            return false;
         }
      }
      return false;
   }
   
   
   /**
    * Responsible for updating the vardot information based on whether a custom
    * vardot file is selected or not
    */
   @SuppressWarnings("deprecation")
   private void updateModeVarDot()
   {
      // Expects mode to be non-null and an item selected in the vardot combo whenever the vardot
      // step is enabled.
      if(!varDotStep.isEnabled())
         return;

      VarDotFile file = (VarDotFile) varDotCombo.getSelectedItem();
      // Check whether to apply custom vardot or restore
      if (!file.isDefaultOption())
      {
         // Only need to update the mode info if it doesn't match what is in memory
         String modeVarDotName = mode.getCustomVardotFile();
         // A custom vardot file is applied only when it differs from the one stored on the mode;
         // option -1 (off) becomes 1.
         if(modeVarDotName==null || !modeVarDotName.equals(file.getName()))
         {
            InkConfig config = mode.getInkConfig();
            config.setVarDotCurves(file.getCurves());
            
            // If VarDot Mode is set to Off, then set it to Default Vardot Mode Settings (1)
            int option = file.getVarDotOpts();
            config.setVarDotOpts((option==-1)?1:option);
            
            mode.setCustomVardot(true);
            mode.setCustomVardotFile(file.getName());
         }
      }
      else
      {
         if(mode.hasCustomVardot())
         {
            // Going back to the default option restores the resolution's curves, or when it has
            // none, the curves of the matching per-resolution entry by resolution name; clones
            // keep the shared config unchanged.
            InkConfig trueConfig = getTrueInkConfig((ResData)resolutionCombo.getSelectedItem());
            // Reset the custom vardot curves from resolution before restoring them
            VarDotCurves defaultCurves = (trueConfig != null) ? trueConfig.getVarDotCurves() : null;
            if(defaultCurves == null) // if a regular curve fails to restore, attempt to restore form a mode specific curve
            {
               Collection<VarDotResCurve> modeVarDots = (trueConfig != null) ? trueConfig.getVarDotResCurves() : null;
               if(modeVarDots != null)
               {
                  String modeName = mode.getResolution().getName();
                  Iterator<VarDotResCurve> it = modeVarDots.iterator();
                  VarDotResCurve res;
                  while(it.hasNext())
                  {
                     res = it.next();
                     if(res.getRes().equals(modeName))
                     {
                        mode.getInkConfig().setVarDotCurves(res.getVarDotCurves().clone());
                        break;
                     }
                  }
               }
            }
            else
               mode.getInkConfig().setVarDotCurves(defaultCurves.clone());
            
            mode.setCustomVardot(false);
            mode.setCustomVardotFile("");
         }
      }
   }

   @Override
   public void processMediaChange(final Object source, final IMedia aMedia)
   {
      media = aMedia;

      if (dotPatternStep != null)
         dotPatternStep.updatePatterns();

      if (media != null && varDotStep != null)
      {
         varDotStep.populateVarDotCombo();
         InkConfig config = media.getInkConfig();
         // Only show custom vardot for vardot supported media types
         if (config != null && config.isVarDot())
         {
            varDotStep.show(true);
         }
         else
         {
            varDotStep.show(false);
         }
      }
      updateResolutions();
   }

   @Override
   public void processModeChange(final Object source, final IMode aMode)
   {
      // Changes sent by this step itself are skipped, since saveChanges already updated the state.
      if (source == this)
         return;

      mode = aMode;
      if (mode != null)
      {
         backup();
         modeName.setText(mode.getName());
         
         // set media
         media = mode.getMedia();
         
         if (dotPatternStep != null)
            dotPatternStep.updatePatterns();

         updateCombos();
         
         if (varDotStep != null)
         {
            varDotStep.populateVarDotCombo();
         }
      }

      // A mode change always makes the next display rebuild the UI.
      reset = true;
   }

   /** Method used for updating resolution based on the current mode and the currently selected print mode (if applicable) */
   final void updateResolutions()
   {
      String defaultResolution = null;

      IPrinter printer = MediaManagerApp.getActivePrinter();
      ResData oldSelection = (ResData) resolutionCombo.getSelectedItem();
      boolean addedItemToCombo = false;
            
      // Remove all resolutions from combo box
      resolutionCombo.removeAllItems();
      
      // If the printer and media exist, proceed with setting the resolutions
      if(media != null && printer != null)
      {   
         List<String> filter = null; // Filter list if we use this

         // Collect the list of allowed resolutions for the current print mode
         if (modeDataList != null && printModeCombo != null)
         {
            int index = printModeCombo.getSelectedIndex();
            filter = modeDataList.getFilterList(index);
            if (filter == null)
            {
               // if its null, try and get the custom1 value and make a list of this one item
               defaultResolution = modeDataList.getCustom1(index);
               if (defaultResolution != null)
               {
                  // Initialize the filter list
                  filter = new ArrayList<String>();
                  // Add custom item to the list
                  filter.add(defaultResolution);
               }
            }
         }

         IDotPattern selectedPattern = null;
         if ((selectedPattern = (IDotPattern) patternCombo.getSelectedItem()) == null && patternCombo.getItemCount() > 0)
         {
            selectedPattern = (IDotPattern) patternCombo.getItemAt(0);
         }

         // Get the enabled resolutions for the selected dot pattern, or all of them if none is selected
         Collection<ResData> resData = null;
         if (selectedPattern != null)
            resData = printer.getEnabledResData(media.getNameWithMediaGroup(), selectedPattern.getName());
         else
            resData = printer.getEnabledResData();

         if (resData != null)
         {
            showInvalidResListWarning = false;
            Resolution modeRes = null;
            if (mode != null)
               modeRes = mode.getResolution();

            // Go through each enabled res data and see if we need to add it to this media's resolutions
            for (ResData aResData : resData)
            {
               ResData theResData = aResData;
               Resolution res = theResData.getResolution();
               String aliasname = res.getAlias();

               // If the resolution is excluded via filter, skip over adding it to the list
               if (theResData.isVisible() && ((filter == null) || filter.contains(theResData.getName()) || filter.contains(aliasname)))
               {
                  resolutionCombo.addItem(theResData);
                  // With no previous selection, the entry whose name matches the mode's resolution
                  // is selected; otherwise the old selection is kept when an equal or same-named
                  // entry is listed again.
                  if (oldSelection == null && mode != null)
                  {
                     // Ensure the mode matches the resolution theResData
                     if (modeRes.getName().equals(theResData.getName()))
                     {
                        oldSelection = theResData;
                        addedItemToCombo = true;
                     }
                  }
                  else if (!addedItemToCombo && theResData.equals(oldSelection))
                  {
                     addedItemToCombo = true;
                  }
                  else if (!addedItemToCombo && oldSelection != null && theResData.getName().equals(oldSelection.getName()))
                  {
                     addedItemToCombo = true;
                  }
               }
            }
            // If no valid resolutions were found due to the filter list, get it from all the resolutions
            if (filter != null && resolutionCombo.getItemCount() == 0)
            {
               // If the default resolution is null, use the first item in the filter list
               if (defaultResolution == null)
               {
                  defaultResolution = filter.get(0);
               }
               // Find the default resolution among all resolutions and add it to the combo box
               resData = printer.getAllResData();
               for (ResData resTemp : resData)
               {
                  if (defaultResolution.equals(resTemp.getName()))
                  {
                     // Add the resdata into the combo box
                     resolutionCombo.addItem(resTemp);
                     break;
                  }
               }
            }
         }

         // If no resolutions were found for the dot pattern but the printer has enabled resolutions, warn the user
         if ((resData == null || resData.isEmpty()) && selectedPattern != null)
         {
            Collection<ResData> allResolutions = printer.getEnabledResData();
            if (allResolutions != null && !allResolutions.isEmpty())
            {
               if(stepUI.isShowing())
                  this.warnInvalidRes();
               else
                  showInvalidResListWarning = true;
            }
         }

         if (addedItemToCombo && oldSelection != null)
         {
            resolutionCombo.setSelectedItem(oldSelection);
         }
         // If there is a default resolution from the filter list, select it
         else if (defaultResolution != null)
         {
            // Find the resolution that matches the default resolution given the resolution name
            int count = resolutionCombo.getItemCount();
            ResData tempData = null;
            for(int i = 0; i < count; ++i)
            {
               tempData = (ResData)resolutionCombo.getItemAt(i);
               if(defaultResolution.equals(tempData.getName()))
               {
                  oldSelection = tempData;
                  break;
               }
            }
            // If we didnt find a match using the default resolution, resort to using the first item
            if(oldSelection == null)
               oldSelection = (ResData) resolutionCombo.getItemAt(0);

            // Set the selected resolution
            resolutionCombo.setSelectedItem(oldSelection);
         }
         // Otherwise if there are items in the combo box lest set to the first one
         else if (resolutionCombo.getItemCount() > 0)
         {
            resolutionCombo.setSelectedIndex(0);
         }
         
         // Disable the contexts combo box if "Print Mode based" and there is only one context item
         resolutionCombo.setEnabled((modeDataList == null) || (resolutionCombo.getItemCount() > 1));
      }   
   }

   /** Method used to warn the user about invalid resolutions */
   final void warnInvalidRes()
   {
      if (stepUI.isShowing())
         new InvalidResWarningTask(this);
   }

   
   @SuppressWarnings("deprecation")
   @Override
   public void prepareForDisplay()
   {
      // A full rebuild only after reset; a new mode starts at the first resolution while an
      // existing mode clears the selection so updateCombos can pick the mode's own.
      if (reset)
      {
         if (resolutionCombo != null)
         {
            if (mode == null)
            {
               resolutionCombo.setSelectedIndex(0);
            }
            else
            {
               resolutionCombo.setSelectedIndex(-1);
            }
         }

         if (printModeCombo != null)
            printModeCombo.setSelectedIndex(-1);
         lastPrintModeProcessed = -1;
         
         // Show new ink restrictions warning if appropriate
         updateInkRestrictionsWarning();

         if (mode != null)
         {
            // Sync the mode name to the actual mode name
            modeName.setText(mode.getName());
            media = mode.getMedia();
            
            updateCombos();
            
            // Enable the mode settings options
            if(printerModeOptionsStep != null)
               printerModeOptionsStep.enableComponents(true);

            // Enable scale adjust if it's populated
            if (scaleAdjustStep != null)
               scaleAdjustStep.enableComponents(true);
         }
         else
         {
            modeName.setText("");
            // Disable the mode settings options until the user assigns a name to it
            if(printerModeOptionsStep != null)
               printerModeOptionsStep.enableComponents(false);
            // Disable scale adjust if it's populated
            if (scaleAdjustStep != null)
               scaleAdjustStep.enableComponents(false);
            // New modes have not legacy ink restrictions
            this.useLegacyInkRestrictions.setSelected(false);
         }
         
         // Check to see if there is a mode options step that needs to be shown
         boolean showOptions = false;
         try
         {
            showOptions = onyx.core.printer.SPPrinter.hasModeOptions(MediaManagerApp.getActivePrinter().getName());
         }
         catch(NativeException e)
         {
            showOptions = false;
         }
         
         // Display options only if the printer has them
         modeOptionsPanel.setVisible(showOptions);
         
         // Only display scale adjust if the media uses it and it isn't applied after the profile
         boolean experimentalScaleAdjust=false;
         try 
         {
            if(media != null)
            {
               IPrinter printer = MediaManagerApp.getActivePrinter();
               if(media.getMediaGroup() != null)
               {
                  String printerName = printer.getName();
                  String mediaName = media.getNameWithMediaGroup();
                  if (onyx.core.printer.SPPrinter.useScaleAdjust(printerName, mediaName))
                     experimentalScaleAdjust = !onyx.core.printer.SPPrinter.scaleAdjustAfterProfile(printerName, mediaName);
               }

               // Load the print modes of the media
               if( printer != null && media != null)
               {
                  String printModeName = (mode != null)?mode.getPrintModeName(): "";
                  // The print mode list is built once and updated after that; with no list, the
                  // print mode panel is hidden.
                  if(modeDataList == null)
                  {
                     modeDataList = RichDataList.createFromXML(onyx.core.printer.SPPrinter.getPrintModeList(printer.getName(), media.getNameWithMediaGroup(), printModeName));
                  }
                  else // update the existing list
                  {
                     modeDataList = RichDataList.updateList(onyx.core.printer.SPPrinter.getPrintModeList(printer.getName(), media.getNameWithMediaGroup(), printModeName), modeDataList);
                  }
                  
                  // Show or hide located print mode panel
                  if(modeDataList == null)
                     showPrintModePanel(false);
                  else
                  {
                     showPrintModePanel(true);
                     // Setup the combo box using the initialized data list
                     this.resetPrintModeCombo(null, printModeName);
                     // Update the list of contexts based on the selected print mode
                     this.updateResolutions();            
                  }            
               }
            }
         }
         catch (NativeException e)
         {
            experimentalScaleAdjust = false;
         }
         
         scaleAdjustPanel.setVisible(experimentalScaleAdjust);

         reset = false;
      }
      else if(mode!=null)
         updateCombos();

      super.prepareForDisplay();
      
      updateTestImage();
   }
   
   final void updateInkRestrictionsWarning()
   {
      // Alter the warning based on what printer and resolutions are available
      if(hasValidComboForInkRestrictions())
         inkRestrictionLabel.setText(getString("no_new_ink_restrictions_resolution"));
      else
         inkRestrictionLabel.setText(getString("no_new_ink_restrictions"));
   }

   /**
    * Iterates through the enabled resolutions of the active printer and determines if there is one for this media with new
    * ink restrictions compatibility
    * @return true if a resolution supports the new ink restrictions, false otherwise
    */
   private boolean hasValidComboForInkRestrictions()
   {
      Collection<ResData> enabledResDataList = MediaManagerApp.getActivePrinter().getEnabledResData();
      for(ResData resolutionData:enabledResDataList)
      {
         // A single valid resolution signifies that the new restrictions are available
         InkConfig resConfig = this.getTrueInkConfig(resolutionData);
         if(InkRestrictionUtils.supportsNewInkRestrictions(resConfig))
            return true; // Mode has some new ink restrictions available
      }
      return false;
   }

   /** Enables/disables test image print button depending on settings */
   public void updateTestImage()
   {
      boolean sPCFGEnabled = false;
      // The test image button is enabled based on whether Contone is used or not
      if ((mode != null) && (mode.getDotPattern() != null) && mode.getDotPattern().getName() != null)
      {
         sPCFGEnabled = mode.getDotPattern().getName().equals("Contone");
      }
      else if(media != null && media.getInkConfig() != null)
      {
         int bits = media.getInkConfig().getProcessBits();

         // Without a mode, decide on contone by the process bits
         sPCFGEnabled = (bits == 8) || (bits == 16);
      }
      
      setTestImageVisible(isPrintPerformed() || sPCFGEnabled);
          
      if(hasSpots() || sPCFGEnabled)
         enableTestImageStep(true);
   }

   /**
    * @return true if the current inkconfig has any spot colors, false otherwise.
    */
   final boolean hasSpots()
   {
      if (media != null && media.getColorInfo() != null)
      {
         ColorInfo colorInfo = media.getColorInfo();
         if (colorInfo.getNumSpotColors() > 0)
            return true;
         else
            return false;
      }
      else
         return false;
   }
   
   /** Backs up mode name, dot pattern, and resolution data in case they are needed again. */
   private void backup()
   {
      if(mode != null)
      {
         savedName = mode.getName();
         savedPattern = mode.getDotPattern();
         savedResolution = mode.getResolution();
      }
      else
      {
         savedName = null;
         savedPattern = null;
         savedResolution = null;
      }
   }
   
   /**
    * Returns the InkConfig and options that would be chosen given the selected resolution. If it is
    * not the default inkconfig, then this is the inkconfig that should be used to display/save/etc.
    * 
    * @param resData - the ResData chosen
    * @return the InkConfig that results from the selection
    */
   final InkConfig getTrueInkConfig(final ResData resData)
   {
      // Get Ink Configuration required for the given resolution
      InkConfig config = null;
      String mediaConfigName;
      if (media != null && media.getInkConfig() != null)
         mediaConfigName = media.getInkConfig().getName();
      else
         return null;

      IPrinter printerObj = MediaManagerApp.getActivePrinter();
      if (printerObj == null)
         return null;

      // Go through each config in this collection and see if its name matches the one we're looking for
      Collection<InkConfig> configList = printerObj.getAllInkConfigurations();

      int bitOptions;
      int checkMask;
      // A null resolution yields no config, which makes saveChanges refuse to create a new mode.
      if (resData == null)
         return null;

      // search for all the Ink options with the same name.
      if (configList != null)
      {
         for (InkConfig curInkConfig : configList)
         {
            if (mediaConfigName.equals(curInkConfig.getName()))
            {
               checkMask = resData.getProcessOptionsMask();
               bitOptions = resData.getProcessOptionsValue();
               int options = curInkConfig.getProcessOptions();
               // The resolution selects a config by masking: with mask 0x3 and value 0x1, options
               // 0x5 match (0x5 & 0x3 = 0x1) and options 0x6 do not (0x6 & 0x3 = 0x2).
               if ((options & checkMask) == bitOptions)
               {
                  config = curInkConfig.clone();  // return a clone instead of the inkconfig stored in the factory, so we don't change the original
                  break;
               }
            }
         }
      }

      // If no config was found and the mode's inkconfig has this option bit set, a clone of the mode's inkconfig is used
      if (config == null && mode != null && ((mode.getInkConfig().getProcessOptions() & 0x8000000) != 0))
      {
         config = mode.getInkConfig().clone();
      }
      else if (config != null && mode != null && isAutoSPVardotSet)
      {
         // Keep the vardot settings that were applied automatically
         config.copyVarDot(mode.getInkConfig());
      }

      return config;
   }

  
   @Override
   public boolean needsSaving()
   {
      return true;
   }
   
   /** Short-hand for calling the StepUtils method */
   static String getString(final String key)
   {
      return StepUtils.getString(key);
   }

   @Override
   public boolean nextClickHandled()
   {
      modeCreatedBySave = false;
      if (tempPattern != null)
         patternCombo.removeItem(tempPattern);
      return super.nextClickHandled();
   }

   @Override
   public boolean backClickHandled()
   {
      if (tempPattern != null)
         patternCombo.removeItem(tempPattern);
      return super.backClickHandled();
   }

   @Override
   public boolean stopClickHandled()
   {
      if (tempPattern != null)
         patternCombo.removeItem(tempPattern);
      return super.stopClickHandled();
   }

   @Override
   public boolean finishClickHandled()
   {
      if (tempPattern != null)
         patternCombo.removeItem(tempPattern);
      return super.finishClickHandled();
   }
   
   @Override
   public void setValidation(boolean validate)
   {
      // Turning validation off lasts until the next initUI call, which turns it back on.
      skipValidation = !validate;
   }
   
   /**
    * Opens the mode options dialog for a given mode
    * 
    * @param aPrinter the printer
    * @param aMedia - Must be contained by a mediagroup
    * @param aMode the mode
    * @return true if the dialog was opened, false otherwise
    */
   final boolean openModeSettings(final IPrinter aPrinter, final IMedia aMedia, final IMode aMode)
   {
      if(aPrinter == null || aMedia == null)
         return false;
      if(aMedia.getMediaGroup() == null)
         return false;

      String compoundName = aMedia.getNameWithMediaGroup();
      String modeName  = aMode.getName();            
      try
      {
         onyx.core.printer.SPPrinter.openModeOptions(aPrinter.getName(), compoundName, modeName);
         return true;
      }
      catch(NativeException nativeExp)
      {
         return false; 
      }
      catch(Exception e)
      {
         // General catch all
         return false;
      }
   }
}
