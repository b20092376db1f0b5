package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.InkConfig;

/**
 * Step with the button that opens the spot list dialog and a label that shows the media's spot
 * count.
 */
class BasicSettingsStep$SpotColorsStep extends BasicStep
{
   final BasicSettingsStep settingsStep;

   /**
    * Constructor for SpotColorsStep class.
    * 
    * @param settingsStep The basic settings step that this step is a part of.
    */
   BasicSettingsStep$SpotColorsStep(BasicSettingsStep settingsStep)
   {
      super(settingsStep.wizard, settingsStep);
      this.settingsStep = settingsStep;

      // Spot setup panel
      JPanel panel = new TransPanel(new StackedBorderLayout(5, 5));
      panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      settingsStep.spotsButton = new JButton(BasicSettingsStep.getString("spot_color_setup")); // $NON-NLS-1$
      settingsStep.spotsButton.setOpaque(false);
      settingsStep.spotsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae)
         {
            new BasicSettingsStep$SpotListDialog(BasicSettingsStep$SpotColorsStep.this.settingsStep).showDialog(true);
         }
      });
      settingsStep.spotCountInfo = new MessagePanel("", 1); // $NON-NLS-1$
      settingsStep.spotCountInfo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 24));
      StepProgressPanel spotSetupPanel = new StepProgressPanel(0, StepUtils
            .getString("spot_setup_desc")); //$NON-NLS-1$
      // The spot setup is optional, so the wizard can proceed with no spots.
      spotSetupPanel.setOptional(true, null);
      spotSetupPanel.addTop(settingsStep.spotsButton);
      spotSetupPanel.addTop(Box.createHorizontalStrut(20));
      spotSetupPanel.add(settingsStep.spotCountInfo, "NorthRight"); // $NON-NLS-1$
      panel.add(spotSetupPanel);
      stepUI = panel;
   }

   public void setMedia(IMedia med)
   {
      // With null media the label keeps whatever it last showed.
      if (med != null)
      {
         updateSpotCount();
      }

   }
   
   public void updateSpotCount()
   {
      // If there is no current color info
      ColorInfo colorInfo = settingsStep.getColorInfo();
      if (colorInfo == null) {
         settingsStep.spotCountInfo.setVisible(false);
         return;
      }

      String inkCfgName = (String) settingsStep.inkCfgsCombo.getSelectedItem();
      InkConfig cfg = settingsStep.getInkConfig(inkCfgName);
      int inkConfigSpotCount = 0;
      if (cfg != null) {
         inkConfigSpotCount = cfg.getNumSpotColors();
      }
      
      // Set the visibility of the control based on existing spot counts
      int mediaSpotCount = colorInfo.getNumSpotColors();
      // The label is shown when either the media or the selected ink config has spots. For
      // example, with 0 media spots and an ink config with 2, it is visible and reads 0.
      settingsStep.spotCountInfo.setVisible(mediaSpotCount > 0 || inkConfigSpotCount > 0);

      // update text
      String spotCountStr = String.format(StepUtils.getString("spot_count_fmt"), colorInfo.getNumSpotColors());  //$NON-NLS-1$
      settingsStep.spotCountInfo.setText(spotCountStr);
   }

}
