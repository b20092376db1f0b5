package onyx.core.marks;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on an entry of the mark list opens its configuration dialog.
 */
class CustomMarkProvider$CustomMarkManagementProxy$2 extends MouseAdapter {
   final CustomMarkProvider$CustomMarkManagementProxy proxy;

   CustomMarkProvider$CustomMarkManagementProxy$2(CustomMarkProvider$CustomMarkManagementProxy proxy) {
      this.proxy = proxy;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      if (event.getClickCount() == 2 && proxy.configMarkButton.isEnabled()) {
         proxy.configMark(proxy.markList.getSelectedValue());
      }
   }
}
