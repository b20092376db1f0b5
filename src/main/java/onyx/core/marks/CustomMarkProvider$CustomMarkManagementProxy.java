/*
 * Builds the panel for managing custom crop marks: a scrollable list of the provider's marks above
 * a row of add, delete and configure buttons. updateProxy refills the list from
 * CustomMarkProvider.customMarks, and a selection listener enables delete and configure.
 * actionPerformed routes each button press. Add opens CustomMarkProvider.AddMarkDialog, configure
 * opens CustomMarkProvider.MarkConfigDialog for the selected entry, and delete asks for
 * confirmation before passing each selected mark to provider.deleteMark. The selection listener in
 * the $1 class reaches markList and the two buttons through this class's package-level fields.
 */
package onyx.core.marks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;

/**
 * Interactive list panel for management of custom trim-marks
 *
 */
public class CustomMarkProvider$CustomMarkManagementProxy implements ActionListener, IVisualProxy {
   /** Entire panel */
   private JPanel markPanel;
   /** Add button */
   private JButton addMarkButton;
   /** Delete buttong */
   JButton removeMarkButton;
   /** Configure button */
   JButton configMarkButton;
   /** Custom Mark List */
   JList<CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry> markList;
   /** List model backing the custom marks list */
   private final DefaultListModel<CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry> listModel;
   /** Provider that owns this proxy */
   final CustomMarkProvider provider;

   /**
    * Constructor.
    * @param provider Provider that owns this proxy
    */
   public CustomMarkProvider$CustomMarkManagementProxy(CustomMarkProvider provider) {
      super();
      this.provider = provider;
      // The model must exist before initializeUI, which binds it to the new JList; updateProxy
      // later refills this same model, so the list does not need rebinding.
      listModel = new DefaultListModel<CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry>();
      initializeUI();
   }

   /**
    * Initializes the user interface
    */
   public void initializeUI() {
      markPanel = new JPanel();
      markPanel.setOpaque(false);
      markPanel.setLayout(new BoxLayout(markPanel, BoxLayout.Y_AXIS));
      markPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

      markList = new JList<CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry>();
      markList.setModel(listModel);
      JScrollPane markScrollList = new JScrollPane(markList);

      // The listener is registered on the selection model rather than on the list, so its event
      // source is the ListSelectionModel that it casts to.
      markList.getSelectionModel().addListSelectionListener(new CustomMarkProvider$CustomMarkManagementProxy$1(this));
      markList.addMouseListener(new CustomMarkProvider$CustomMarkManagementProxy$2(this));

      // Push button to add a new custom mark.
      addMarkButton = new JButton(CustomMarkProvider.getString("mgmt_add_mark"));  //$NON-NLS$
      addMarkButton.setAlignmentX(0.5f);
      addMarkButton.setToolTipText(CustomMarkProvider.getString("mgmt_add_mark_tip"));   //$NON-NLS$
      addMarkButton.setOpaque(false);
      addMarkButton.addActionListener(this);
      addMarkButton.setFocusable(false);
      if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
         // Nothing in this class enables add again, so it stays disabled while the security
         // provider does not support custom crop marks.
         addMarkButton.setEnabled(false);
      }

      // Push button to delete a custom mark.
      removeMarkButton = new JButton(CustomMarkProvider.getString("mgmt_delete_mark"));  //$NON-NLS$
      removeMarkButton.setAlignmentX(0.5f);
      removeMarkButton.setToolTipText(CustomMarkProvider.getString("mgmt_delete_mark_tip"));   //$NON-NLS$
      removeMarkButton.setOpaque(false);
      removeMarkButton.addActionListener(this);
      // Delete starts disabled, and only a non-empty selection seen by the selection listener
      // enables it.
      removeMarkButton.setEnabled(false);
      removeMarkButton.setFocusable(false);
      if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUT)) {
         removeMarkButton.setEnabled(false);
      }

      // Push button to configure a custom mark.
      configMarkButton = new JButton(CustomMarkProvider.getString("mgmt_config_mark"));  //$NON-NLS$
      configMarkButton.setAlignmentX(0.5f);
      configMarkButton.setToolTipText(CustomMarkProvider.getString("mgmt_config_mark_tip"));   //$NON-NLS$
      configMarkButton.setOpaque(false);
      configMarkButton.addActionListener(this);
      // Configure starts disabled and is enabled only while exactly one entry is selected.
      configMarkButton.setEnabled(false);
      configMarkButton.setFocusable(false);

      JPanel markButtons = new JPanel();
      markButtons.setOpaque(false);
      markButtons.setLayout(new BoxLayout(markButtons, BoxLayout.X_AXIS));
      markButtons.setAlignmentX(JPanel.CENTER_ALIGNMENT);
      markButtons.add(addMarkButton);
      markButtons.add(Box.createHorizontalStrut(5));
      markButtons.add(removeMarkButton);
      markButtons.add(Box.createHorizontalStrut(5));
      markButtons.add(configMarkButton);

      // The struts put 5-pixel gaps below the list and below the button row.
      markPanel.add(markScrollList);
      markPanel.add(Box.createVerticalStrut(5));
      markPanel.add(markButtons);
      markPanel.add(Box.createVerticalStrut(5));
   }

   /**
    * Returns the associated trim mark panel.
    * @return Trim mark panel
    */
   @Override
   public JComponent getComponent() {
      return markPanel;
   }

   /**
    * Updates all list entries when custom marks inventory changed.
    * @param marks Ignored; the entries are taken from the provider's custom marks
    */
   @Override
   public void updateProxy(Object marks) {
      // Every entry is rebuilt from the static mark list rather than from the argument, keeping
      // its order: three stored marks give three entries in that order. Clearing the model also
      // drops any previous selection.
      listModel.clear();
      for (ISourceMarkFactory mark : CustomMarkProvider.customMarks) {
         listModel.addElement(new CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry(this, mark));
      }
   }

   /**
    * Launches the trip mark configuration modal dialog when user requests configuration.
    *
    * @param entry Entry to configure
    */
   final void configMark(Object entry) {
      // The instanceof test also rejects null, which getSelectedValue returns when nothing is
      // selected, so no dialog opens then.
      if (entry instanceof CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry) {
         CustomMarkProvider.MarkConfigDialog configDialog = new CustomMarkProvider.MarkConfigDialog(provider,
               ((CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry) entry).mark, markPanel);
         configDialog.showDialog(true);
      }
   }

   /**
    * Handles all button press inputs from the user.
    * @param event user-generated event
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == addMarkButton) {
         CustomMarkProvider.AddMarkDialog newMarkDiaglog = new CustomMarkProvider.AddMarkDialog(provider, markPanel, true);
         // The AddMarkDialog constructor already runs the file chooser and loads the thumbnail.
         // isValidDialog reports whether that step succeeded, and its result is passed to
         // showDialog.
         newMarkDiaglog.showDialog(newMarkDiaglog.isValidDialog());
      } else if (event.getSource() == configMarkButton) {
         CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry entry = markList.getSelectedValue();
         configMark(entry);
      } else if (event.getSource() == removeMarkButton) {
         // The selection is copied before the modal confirmation, so the deletes use the entries
         // chosen at press time even if updateProxies rebuilds the list model while they run.
         LinkedList<CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry> markToDelete = new LinkedList<CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry>();
         List<CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry> selectedEntries = markList.getSelectedValuesList();
         for (CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry entry : selectedEntries) {
            markToDelete.add(entry);
         }

         if (selectedEntries.size() > 0) {
            String warningMessage;
            // The warning text is singular or plural depending on how many entries are selected;
            // an empty selection skips the confirmation entirely.
            if (selectedEntries.size() == 1) {
               warningMessage = CustomMarkProvider.getString("delete_mark_warning");  //$NON-NLS$
            } else {
               warningMessage = CustomMarkProvider.getString("delete_marks_warning");  //$NON-NLS$
            }

            ConfirmDialog deleteConfirm = new ConfirmDialog(true, CustomMarkProvider.getString("delete_marks_title"),
                  warningMessage, false); //$NON-NLS$
            deleteConfirm.showDialog(true);
            if (deleteConfirm.yesPressed()) {
               for (CustomMarkProvider$CustomMarkManagementProxy$MarkListEntry entry : markToDelete) {
                  // Each call goes through the provider, which removes the matching factory,
                  // refreshes the proxies, publishes a deleted message and saves the settings
                  // file, either at once or queued on its active delegate.
                  provider.deleteMark(entry.mark);
               }
            }
         }
      }
   }
}
