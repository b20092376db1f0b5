package onyx.core.marks;

import java.util.Collection;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import onyx.core.marks.messages.CustomCropMarkUpdatedMessage;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;

/**
 * Dialog for configuring existing custom trim marks
 *
 */
class CustomMarkProvider$MarkConfigDialog extends BasicDialog implements BasicDialog.DialogListener {
   /** Mark to configure */
   private final CustomCropMarkFactory mark;
   /** Provider that owns this dialog */
   final CustomMarkProvider provider;

   /**
    * Constructor.
    * @param provider Provider that owns this dialog
    * @param mark to be configured
    * @param parentComponent Parent Component
    */
   public CustomMarkProvider$MarkConfigDialog(CustomMarkProvider provider, ISourceMarkFactory mark, JComponent parentComponent) {
      super(parentComponent, true);
      this.provider = provider;
      // The cast assumes only custom crop mark factories are listed in the management panel.
      this.mark = (CustomCropMarkFactory) mark;
      setView(initializeUI());
      setAcceptVisible(true);
      setCancelVisible(true);
      setListener(this);
      setButtonPanelColor(Customizer.getInstance().getColor("desktop_color")); //$NON-NLS$
      setDefaultButton(0);
      setDisposeOnAction(false);
      setTitle(CustomMarkProvider.getString("configure_mark"));  //$NON-NLS$

      // Runs after initializeUI because it fills the controls that getSelectionPanel stores on the
      // provider.
      readData();
   }

   /**
    * Initializes the custom trim mark data entry panel.
    *
    * @return JPanel Data entry panel
    */
   public JPanel initializeUI() {
      JPanel configPanel = new JPanel();
      configPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));

      PlanarImage sizedImage = CustomMarkProvider.resizeForPreview(mark.getImage(), mark.getResolution());
      configPanel.add(provider.getSelectionPanel(sizedImage, mark.getResized()));

      return configPanel;
   }

   /**
    * Retrieves associated data from a container.
    */
   public void readData() {

      if (mark.isCentered()) {
         provider.centerRB.setSelected(true);
      } else {
         provider.edgeRB.setSelected(true);
      }

      provider.descriptionField.setText(mark.toString());
      provider.mirrorCB.setSelected(mark.isMirrored());
   }

   /**
    * Action listener for accept command button.
    */
   @Override
   public void accept() {
      if (provider.descriptionField.getText().length() <= 0) {
         new MessageDialog(CustomMarkProvider.getString("add_mark_no_name_message"), CustomMarkProvider.getString("add_mark_no_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
         return;
      }

      Collection<ISourceMarkFactory> allMarks = CustomMarkProvider.getAllCustomMarks();
      for (ISourceMarkFactory fact : allMarks) {
         // Reference inequality lets the mark keep its own unchanged name.
         if (fact.toString().equals(provider.descriptionField.getText()) && fact != mark) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_invalid_name_message"), CustomMarkProvider.getString("add_mark_invalid_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return;
         }
      }

      // The mark is changed in place and saved directly, without going through the active-object
      // queue.
      mark.setDescription(provider.descriptionField.getText());
      mark.setIsCentered(provider.centerRB.isSelected());
      mark.setIsMirrored(provider.mirrorCB.isSelected());

      provider.save();
      Messenger.publish(this, new CustomCropMarkUpdatedMessage(mark));

      dispose();
   }

   /**
    * Action listener for cancel command button. This button just dismisses the dialog.
    */
   @Override
   public void cancel() {
      dispose();
   }

   @Override
   public void help() {
      // unused
   }
}
