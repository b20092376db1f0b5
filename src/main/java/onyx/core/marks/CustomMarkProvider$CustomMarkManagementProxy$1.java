/*
 * Keeps the delete and configure buttons of the custom mark management panel in step with the list
 * selection, and acts only once a selection change has settled.
 */
package onyx.core.marks;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CustomMarkProvider$CustomMarkManagementProxy$1 implements ListSelectionListener {
   final CustomMarkProvider$CustomMarkManagementProxy proxy;

   CustomMarkProvider$CustomMarkManagementProxy$1(CustomMarkProvider$CustomMarkManagementProxy proxy) {
      this.proxy = proxy;
   }

   @Override
   public void valueChanged(ListSelectionEvent event) {
      if (event.getValueIsAdjusting()) {
         return;
      }
      ListSelectionModel lsm = (ListSelectionModel) event.getSource();
      boolean enableDelete = !lsm.isSelectionEmpty();
      // Configure works on one entry, so it is enabled only when exactly one mark is selected;
      // delete accepts any non-empty selection.
      boolean enableConfig = (proxy.markList.getSelectedValuesList().size() <= 1) && (!lsm.isSelectionEmpty());
      proxy.removeMarkButton.setEnabled(enableDelete);
      proxy.configMarkButton.setEnabled(enableConfig);
   }
}
