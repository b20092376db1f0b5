package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.ConfigureLayersDialog;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.PrinterCapabilitiesDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;
import onyx.printer.PrinterCapabilities;

/**
 * The ProcessColorsStep class is the step for selecting and configuring the colors for a media
 * object.
 */
class BasicSettingsStep$ProcessColorsStep extends BasicStep implements ActionListener
{
   /**
    * The parent step that owns the shared combos, buttons, spot list model and media this step
    * reads and changes.
    */
   final BasicSettingsStep settingsStep;

   /**
    * Constructor for ProcessColorsStep class.
    * 
    * @param settingsStep The basic settings step that this step is a part of.
    */
   BasicSettingsStep$ProcessColorsStep(BasicSettingsStep settingsStep)
   {
      super(settingsStep.wizard, settingsStep);
      this.settingsStep = settingsStep;
      
      StepProgressPanel panel =
         new StepProgressPanel(2, BasicSettingsStep.getString("process_colors_select")); // $NON-NLS-1$
      settingsStep.colorsCombo = new JComboBox<ColorInfo>();
      settingsStep.colorsCombo.setOpaque(false);
      loadColors();
      // Starts with no selection. This is applied before this step registers itself as a listener
      // below.
      settingsStep.colorsCombo.setSelectedIndex(-1);
      settingsStep.colorsCombo.addActionListener(this);
      Dimension size = settingsStep.colorsCombo.getPreferredSize();
      // Only the width is fixed; the height keeps the combo's preferred value.
      size.width = 300;
      settingsStep.colorsCombo.setPreferredSize(size);
      settingsStep.configureColorsButton = new JButton(ImageUtil.createImageIcon(getClass(), "images/setup.png")); // $NON-NLS-1$
      settingsStep.configureColorsButton.setPressedIcon(ImageUtil.createImageIcon(getClass(),
                                                                     "images/setupPressed.png")); // $NON-NLS-1$
      settingsStep.configureColorsButton.setContentAreaFilled(false);
      settingsStep.configureColorsButton.setBorderPainted(false);
      settingsStep.configureColorsButton.setFocusPainted(false);
      settingsStep.configureColorsButton.setBorder(BorderFactory.createEmptyBorder());
      settingsStep.configureColorsButton.setToolTipText(StepUtils.getString("configure_process_colors")); // $NON-NLS-1$
      settingsStep.configureColorsButton.addActionListener(new ActionListener()
      {
            public void actionPerformed(ActionEvent e)
            {
               BasicSettingsStep step = BasicSettingsStep$ProcessColorsStep.this.settingsStep;
               new PrinterCapabilitiesDialog(step.configureInkCfgsButton,
                                             MediaManagerApp.getActivePrinter(),
                                             ConfigurePrinterCapabilitiesPanel.TAB.OPTIONS).setVisible(true);
               // Listeners are detached so that reloading both combos does not fire selection
               // handlers for each item removed or added. They are reattached only after both
               // lists are rebuilt.
               for(ActionListener al : step.inkCfgsCombo.getActionListeners()) {
                  step.inkCfgsCombo.removeActionListener(al);
               }
               for(ActionListener al : step.colorsCombo.getActionListeners()) {
                  step.colorsCombo.removeActionListener(al);
               }
               loadColors();
               step.inkConfigStep.loadInkCfgs();
               step.inkCfgsCombo.addActionListener(step.inkConfigStep);
               step.colorsCombo.addActionListener(step.processColorsStep);
            }
            
      });
      panel.addTop(settingsStep.colorsCombo);
      panel.addTop(settingsStep.configureColorsButton);
      settingsStep.passInfoButton = new JButton(BasicSettingsStep.getString("configure_layers")); // $NON-NLS-1$
      settingsStep.passInfoButton.setOpaque(false);
      settingsStep.passInfoButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae)
         {
            new ConfigureLayersDialog(stepUI, BasicSettingsStep$ProcessColorsStep.this.settingsStep.media).setVisible(true);
         }
      });
      // The layers button is always created, but it is only placed on the panel for printers with
      // SP_MULTI_PLANE.
      if (MediaManagerApp.getActivePrinter().hasAbility(PrinterCapabilities.SP_MULTI_PLANE))
      {
         JPanel p = new JPanel();
         p.setOpaque(false);
         p.setLayout(new StackedBorderLayout());
         p.add(settingsStep.passInfoButton, "East"); // $NON-NLS-1$
         p.add(Box.createHorizontalStrut(21), "East"); // $NON-NLS-1$
         panel.add(p, "NorthRight"); // $NON-NLS-1$
      }
      // Starts empty and hidden; it is shown only when something sets a message on it.
      settingsStep.colorsWarning = new MessagePanel("", 1); // $NON-NLS-1$
      settingsStep.colorsWarning.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
      settingsStep.colorsWarning.setVisible(false);
      panel.add(settingsStep.colorsWarning, "NorthRight"); // $NON-NLS-1$
      stepUI = panel;
   }

   /**
    * Loads the available color setups for the printer into the colorsCombo.
    */
   protected void loadColors()
   {
      // Detached before removeAllItems so that clearing the combo does not reach actionPerformed,
      // which would strip the media's spots.
      for(ActionListener al : settingsStep.colorsCombo.getActionListeners()) {
         settingsStep.colorsCombo.removeActionListener(al);
      }
      settingsStep.colorsCombo.removeAllItems();
      IPrinter printer = MediaManagerApp.getActivePrinter();
      // With no active printer or no enabled setups, the combo stays empty.
      if (printer != null)
      {
         Collection<ColorInfo> enabledColorSetups = printer.getEnabledColorSetups();
         if (enabledColorSetups != null) {
            for(ColorInfo colorInfo : enabledColorSetups) {
               settingsStep.colorsCombo.addItem(colorInfo);
            }
         }
      }
      // Reselects the setup that matches the current media. Afterwards only processColorsStep is
      // re-registered, and any other listener removed above stays removed.
      setMedia(settingsStep.media);
      settingsStep.colorsCombo.addActionListener(settingsStep.processColorsStep);
   }

   @Override
   public String getHeadline()
   {
      return BasicSettingsStep.getString("process_colors"); // $NON-NLS-1$
   }

   @Override
   public String getName()
   {
      return BasicSettingsStep.getString("process_colors"); // $NON-NLS-1$
   }
   
   public StepState getState()
   {
      return StepState.COMPLETED;
   }

   /**
    * A utility method to take a selected color description and combine with existing color description.
    * Preserves spot color descriptions even if they are not in the color info object.
    * <p>
    * The resulting color info object will have at least as many channels as the spot color list.
    * Note that, in order to handle appended spots, the spot definition will not necessarily be
    * added to the color setup such that the indexes match (i.e. spots apear immediately after
    * process colors). However, this should not be a concern since the generic process colors  
    * truly have no identity - they describe how to print on any set of colorants.
    * 
    * @param info the <code>ColorInfo</code> to be wrapped
    * @param active the <code>ColorInfo</code> that represents the current status of the media
    * @return a <code>ColorInfo</code> of at least as many channels as the spot color list or
    * the passed in <code>info</code> if no spot colors
    */
   private ColorInfo wrapColorInfo(ColorInfo info, ColorInfo active)
   {
      // Null in gives null out, which callers treat as leaving the media unchanged.
      if (info == null)
         return null;
      
      int listSize = settingsStep.listModel.getSize();
      // When the spot list is empty or is no longer than info's spots, info itself is returned,
      // not a copy.
      if (listSize == 0 || listSize <= info.getNumSpotColors())
      {
         // the ink configuration has more or just as many spot as the
         // media NOTE: this should never be greater than.
         return info;
      }
      else
      {
         // the media has more spot colors than the ink configurtaion, add some spot
         // channels on top of this ink configuration
         ArrayList<SpotDefinition> activeSpots;
         if(active == null) {
            activeSpots = new ArrayList<SpotDefinition>();
         }
         else {
            activeSpots = active.getSpotDefinitions();
         }
         // Spots are added to the clone rather than to info. For example, with 3 listed spots, 1
         // spot in info and 2 in active, index 1 is taken from active and index 2 is a new spot,
         // giving 3 spots.
         ColorInfo copy = info.clone();

         for (int i = copy.getNumSpotColors(); i < listSize; i++)
         {
            if(activeSpots.size() > i) {
               copy.addSpotDefinition(activeSpots.get(i), true);
            }
            else {
               copy.addSpotDefinition(settingsStep.newSpot(copy, null, null, null, null), true);
            }
         }
         return copy;
      }
   }

   /**
    * {@inheritDoc}
    */
   public void actionPerformed(ActionEvent e)
   {
      // Only selection events from colorsCombo are handled; other sources are ignored.
      if (e.getSource().equals(settingsStep.colorsCombo))
      {
         if(settingsStep.media == null) {
            return;
         }

         // Start ignoring actions to the combo
         for(ActionListener al : settingsStep.colorsCombo.getActionListeners()) {
            // All listeners are removed so that the updates below cannot re-enter this handler.
            settingsStep.colorsCombo.removeActionListener(al);
         }
            
         // clean out old spots
         ColorInfo activeColorInfo = settingsStep.getColorInfo();
         // Any change of process colors drops every spot from the current color info and resets
         // the list model and spot count.
         if (activeColorInfo != null) {
            ArrayList<SpotDefinition> spots = activeColorInfo.getSpotDefinitions();
            for(SpotDefinition spot : spots) {
               activeColorInfo.removeSpotDefinition(spot, true);
            }
            settingsStep.listModel.clear();
            settingsStep.insertedSpots = 0;
            settingsStep.spotColorsStep.updateSpotCount();
         }
         
         settingsStep.updateSpots();

         // If the user deselects the item, do nothing.
         Object o = settingsStep.colorsCombo.getSelectedItem();
         // A null selection (deselection) only clears the spots; the media's color info is not
         // replaced.
         if (o != null)
         {
            // The color info must be applied before state and validation are recomputed, since
            // they read the media's current setup.
            setColorInfoToActive();
            setState(getState());
            settingsStep.setState(settingsStep.getState());
            settingsStep.validateColorSetup();
         }
         
         // Entertain actions on the combo once again
         settingsStep.colorsCombo.addActionListener(settingsStep.processColorsStep);
      }
   }
   
   /**
    * This does nothing without media or a selection. Otherwise the media and savedColorInfo
    * receive the same wrapped object, so the media's extra spots survive the switch.
    */
   private void setColorInfoToActive() {
      if(settingsStep.media == null) {
         return;
      }
      ColorInfo selectedColorInfo =
         wrapColorInfo((ColorInfo) settingsStep.colorsCombo.getSelectedItem(), settingsStep.getColorInfo());
      if (selectedColorInfo == null) {
         return;
      }
      settingsStep.media.setColorInfo(selectedColorInfo);
      settingsStep.savedColorInfo = selectedColorInfo;
   }
   
   /*
    * When an ink config is selected that is incompatible with the current process colors,
    * we select and use process colors that will support the inkconfig. Return true if we
    * had to switch to different process colors, return false if the current colors are
    * good.
    */
   public boolean updateProcessColorSelectionWithInkCfg(InkConfig inkConfig)
   {
      // Returns false without touching the selection when there is no combo or no ink config.
      if ((settingsStep.colorsCombo == null) || (inkConfig == null)) {
         return false;
      }

      // Index 0 is the first candidate, and each later item is compared with the best so far.
      // COLOR_COMPATIBLE beats all else, and COLOR_SEPS_ONLY beats COLOR_INCOMPATIBLE. Among
      // equals, more separations wins, and a tie keeps the earlier item.
      int chosenColorInfo = 0;
      boolean colorsChanged = false;
      for (int i=1; i < settingsStep.colorsCombo.getItemCount(); i++)
      {
         ColorInfo nextItem = (ColorInfo) settingsStep.colorsCombo.getItemAt(i);
         ColorInfo currentItem = (ColorInfo) settingsStep.colorsCombo.getItemAt(chosenColorInfo);

         // The scan stops at the first null entry; items after it are never considered.
         if ((nextItem == null) || (currentItem == null)) {
            break;
         }

         int currentSeps = nextItem.getNumColors() - nextItem.getNumSpotColors();
         ColorInfo.Compatibility currentCompatibility = nextItem.checkCompatibility(inkConfig);
         
         int proposedSeps = currentItem.getNumColors() - currentItem.getNumSpotColors();
         ColorInfo.Compatibility proposedCompatibility = currentItem.checkCompatibility(inkConfig);
         
         if (currentCompatibility == ColorInfo.Compatibility.COLOR_COMPATIBLE) {
            if (proposedCompatibility == ColorInfo.Compatibility.COLOR_COMPATIBLE) {
               // If both compatible, pick the one with more separations
               if (currentSeps > proposedSeps) {
                  chosenColorInfo = i;
                  colorsChanged = true;
               }
            }
            else {
               chosenColorInfo = i;
               colorsChanged = true;
            }
         }
         else if (currentCompatibility == ColorInfo.Compatibility.COLOR_SEPS_ONLY) {
            if (proposedCompatibility == ColorInfo.Compatibility.COLOR_SEPS_ONLY) {
               // If both COLOR_SEPS_ONLY, pick the one with more separations
               if (currentSeps > proposedSeps) {
                  chosenColorInfo = i;
                  colorsChanged = true;
               }
            }
            // COLOR_INCOMPATIBLE is the worst case, don't use it
            else if (proposedCompatibility == ColorInfo.Compatibility.COLOR_INCOMPATIBLE) {
               chosenColorInfo = i;
               colorsChanged = true;
            }
         }
      }

      // Switch in the chosen color seps
      if (settingsStep.colorsCombo.getItemCount() > 0) {
         settingsStep.colorsCombo.setSelectedIndex(chosenColorInfo);
      }
      setColorInfoToActive();
      settingsStep.validateColorSetup();
      
      // True means only that an item after index 0 was chosen; it is not compared with the
      // previous selection.
      return colorsChanged;
   }

   public void setMedia(IMedia med)
   {
      ColorInfo oldInfo = null;
      ColorInfo newInfo;
      boolean selected = false;

      // Start ignoring actions to the combo
      for(ActionListener al : settingsStep.colorsCombo.getActionListeners()) {
         settingsStep.colorsCombo.removeActionListener(al);
      }
      
      // The spot list is cleared even for null media, so it never shows spots from the previous
      // media.
      settingsStep.listModel.clear();
      
      newInfo = (med == null) ? null :
                                med.getColorInfo();

      if (newInfo != null)
      {
         ArrayList<SpotDefinition> spotsList = newInfo.getSpotDefinitions();
         
         if ( spotsList != null)
         {
            settingsStep.listModel.clear();
            // we need to step through and populate
            settingsStep.insertedSpots = 0;

            // insertedSpots always ends equal to the number of spots copied from the media.
            for (SpotDefinition spot : spotsList)
            {
               settingsStep.insertedSpots += 1;
               settingsStep.listModel.addElement(spot);
            }
         }

         // Setups are matched on process channel count, photometric and hi-fi mode. For example, a
         // media with 6 colors of which 2 are spots needs a 4-channel setup with the same
         // photometric and hi-fi values. The first match is selected.
         int numColors = settingsStep.colorsCombo.getItemCount();
         int newLength = newInfo.getNumColors() - newInfo.getNumSpotColors();
         int photometric = newInfo.getPhotometric();
         int hifi = newInfo.getHiFiMode();
         
         for (int i=0; i<numColors; i++)
         {
            oldInfo = settingsStep.colorsCombo.getItemAt(i);
            if (oldInfo != null &&
                oldInfo.getNumColors() - oldInfo.getNumSpotColors() == newLength &&
                oldInfo.getPhotometric() == photometric &&
                oldInfo.getHiFiMode() == hifi)
            {
               selected = true;
               settingsStep.colorsCombo.setSelectedIndex(i);
               setColorInfoToActive();
               break;
            }
         }
      }
      else
      {
         // Without media color info, the setup is chosen from the selected ink config. The media's
         // own config is used if its name matches; otherwise every printer config with that name
         // is applied in turn, so the last one wins.
         settingsStep.colorsCombo.setSelectedIndex(-1);
         
         String name = (String)settingsStep.inkCfgsCombo.getSelectedItem();
         if (name != null)
         {
            if (med != null && 
                  med.getInkConfig() != null && 
                  med.getInkConfig().getName().equals(name))
            {
               updateProcessColorSelectionWithInkCfg(med.getInkConfig());
               settingsStep.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(med.getInkConfig());
            }
            else
            {
               IPrinter printer = MediaManagerApp.getActivePrinter();
               if (printer != null) {
                  Collection<InkConfig> inkCfgs = printer.getAllInkConfigurations();
                  for(InkConfig ic : inkCfgs) {
                     if (name.equals(ic.getName())) {
                        updateProcessColorSelectionWithInkCfg(ic);
                        settingsStep.printLabelColorStep.updateLabelColorSelectionWidthInkCfg(ic);
                     }
                  }
               }
            }
         }
         
         // This falls back to the first setup when nothing was selected.
         if (settingsStep.colorsCombo.getSelectedIndex() == -1 && settingsStep.colorsCombo.getItemCount() > 0) {
            selected = true;
            settingsStep.colorsCombo.setSelectedIndex(0);
            setColorInfoToActive();
         }
      }
      
      // The media's setup is not among the enabled ones, so all setups of the media's own printer
      // are searched and the match is added to the combo. med is non-null here because newInfo
      // came from it. This selection does not call setColorInfoToActive.
      if(!selected && newInfo != null) {
         ColorInfo colorInfo = null;
         Collection<ColorInfo> oldColors = med.getMediaGroup().getPrinter().getAllColorSetups();
         int colors = newInfo.getNumColors() - newInfo.getNumSpotColors();
         int photometric = newInfo.getPhotometric();
         int hifi = newInfo.getHiFiMode();
         for(ColorInfo colorSetup : oldColors) {
            if (colorSetup.getNumColors() - colorSetup.getNumSpotColors() == colors && 
               colorSetup.getPhotometric() == photometric && 
               colorSetup.getHiFiMode() == hifi) 
            {
               colorInfo = colorSetup;
               break;
            }
         }
         if(colorInfo != null) {
            settingsStep.colorsCombo.addItem(colorInfo);
            settingsStep.colorsCombo.setSelectedItem(colorInfo);
         }
      }
      
      // Entertain actions on the combo once again
      settingsStep.colorsCombo.addActionListener(settingsStep.processColorsStep);
   }
   
}
