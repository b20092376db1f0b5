package onyx.core.marks;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import onyx.core.source.ImageInfo;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A simple dialog box for adding new custom crop marks
 *
 */
class CustomMarkProvider$AddMarkDialog extends BasicDialog implements BasicDialog.DialogListener {
   /** Image to be trimmed */
   private PlanarImage markImage = null;
   /** Full file path of the image */
   private String path;
   /** Whether or not the image was resize */
   private boolean resized;
   /** Size of calculated trim mark */
   private Dimension imageSize;
   /** Resolution of source image */
   private Resolution resolution;
   /** Dialog initialization check */
   private boolean validDialog = false;
   /** Provider that owns this dialog */
   final CustomMarkProvider provider;

   /**
    * Creates a new add-mark dialog.
    * @param provider Provider that owns this dialog
    * @param parent container
    * @param modal a <code>boolean</code> indicating if the <code>BasicDialog</code> is modal.
    */
   public CustomMarkProvider$AddMarkDialog(CustomMarkProvider provider, Component parent, boolean modal) {
      // The file chooser is shown from the constructor; when it is cancelled or fails, validDialog
      // stays false and the view is never built.
      super(parent, modal);
      this.provider = provider;

      if (!showOpenFileDialog()) {
         return;
      }

      validDialog = true;

      setView(initializeUI());
      setAcceptVisible(true);
      setCancelVisible(true);
      setListener(this);
      setButtonPanelColor(Customizer.getInstance().getColor("desktop_color")); //$NON-NLS$
      setDefaultButton(0);
      // The dialog stays open when accept returns early, so validation warnings do not close it.
      setDisposeOnAction(false);
      setTitle(CustomMarkProvider.getString("mgmt_add_mark"));  //$NON-NLS$
   }

   /**
    * Initializes the custom trim mark data entry panel.
    *
    * @return Data entry panel
    */
   private JPanel initializeUI() {
      JPanel configPanel = new JPanel();
      configPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));

      PlanarImage sizedImage = CustomMarkProvider.resizeForPreview(markImage, resolution);
      configPanel.add(provider.getSelectionPanel(sizedImage, resized));

      return configPanel;
   }

   /**
    * Checks if dialog is valid
    *
    * @return The valid flag
    */
   public boolean isValidDialog() {
      return validDialog;
   }

   /**
    * Retrieves custom crop mark string from current resource bundle.
    * @param key Key for desired string
    * @return String associated with specified key
    */
   private String getDialogString(String key) {
      // The chooser labels come from the file chooser's resource bundle, not this provider's.
      return ResourceProvider.Factory.getInstance().getString(CustomCropMarkFileChooser.class, key);
   }

   /**
    * Display custom file open dialog.
    *
    * @return <code>true</code> if the add process can be continued; <code>false</code> otherwise
    */
   public boolean showOpenFileDialog() {
      // These UIManager keys are global to Swing, so the localized labels apply to every
      // JFileChooser created afterwards.
      UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));  //$NON-NLS$
      UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));  //$NON-NLS$
      UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));  //$NON-NLS$
      UIManager.put("FileChooser.openButtonText", getDialogString("open"));  //$NON-NLS$
      UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));  //$NON-NLS$
      UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));  //$NON-NLS$

      JFileChooser fc = new CustomCropMarkFileChooser(OnyxApp.getProperty("browse_dir"));  //$NON-NLS$
      // Only the chooser's own image filters are offered.
      fc.setAcceptAllFileFilterUsed(false);
      if (fc.showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
         path = fc.getSelectedFile().getPath();

         ImageDimension imgDim = ImageInfo.getSize(fc.getSelectedFile());
         // calculateMarkSize returns a size capped at 5080 mm per side; a difference from the
         // original size marks the image as resized.
         imageSize = CustomMarkProvider.calculateMarkSize(imgDim);
         resolution = imgDim.getResolution();
         resized = !imageSize.equals(new Dimension(imgDim.getWidthmm(), imgDim.getHeightmm()));
         // This check comes after the size fields are set but before any thumbnail is requested.
         if (provider.thumbManager == null) {
            // We couldn't generate a thumbnail manager, so we cannot generate custom marks.
            return false;
         }

         // The thumbnail is requested at the mark's pixel size for the image resolution, matching
         // the size used to reload it at startup.
         Dimension thumbSize = imgDim.getResolution().mm2Pixels(imageSize);
         Future<?> thumbNail = provider.thumbManager.get(fc.getSelectedFile(), thumbSize, null);

         BufferedImage tempImage = null;
         try {
            // This blocks the calling UI thread until the thumbnail is produced.
            tempImage = (BufferedImage) thumbNail.get();
         } catch (InterruptedException e) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return false;
         } catch (ExecutionException e) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return false;
         }

         if (tempImage == null) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return false;
         }

         markImage = PlanarImage.wrapRenderedImage(tempImage);

         if (markImage == null) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * Accepts users input from the fields and applies it to designated image file.
    */
   @Override
   public void accept() {
      String description = provider.descriptionField.getText();
      // An empty description is rejected and the dialog stays open.
      if (description.length() <= 0) {
         new MessageDialog(CustomMarkProvider.getString("add_mark_no_name_message"), CustomMarkProvider.getString("add_mark_no_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
         return;
      }

      Collection<ISourceMarkFactory> allMarks = CustomMarkProvider.getAllCustomMarks();
      // Descriptions must be unique and are compared through toString; getAllCustomMarks returns
      // null if the list was never created.
      for (ISourceMarkFactory mark : allMarks) {
         if (mark.toString().equals(description)) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_invalid_name_message"), CustomMarkProvider.getString("add_mark_invalid_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return;
         }
      }

      provider.addMark(description, markImage, path, imageSize, resolution, provider.centerRB.isSelected(), provider.mirrorCB.isSelected(), resized);
      dispose();
   }

   /**
    * Cancels operation.
    */
   @Override
   public void cancel() {
      // The thumbnail cached while choosing the file is discarded under the same file and size key
      // used to create it.
      provider.thumbManager.remove(new File(path), imageSize);
      dispose();
   }

   @Override
   public void help() {
      // unused
   }
}
