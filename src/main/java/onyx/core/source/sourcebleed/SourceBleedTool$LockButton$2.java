package onyx.core.source.sourcebleed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import onyx.framework.localization.ResourceProvider;

/**
 * Updates the tool tip of the lock button, by its state, when the mouse enters it.
 */
class SourceBleedTool$LockButton$2 extends MouseAdapter {
   final SourceBleedTool$LockButton button;
   final SourceBleedTool owner;

   SourceBleedTool$LockButton$2(SourceBleedTool$LockButton button, SourceBleedTool owner) {
      this.button = button;
      this.owner = owner;
   }

   @Override
   public void mouseEntered(MouseEvent e) {
      // Locked offers to free the sides; unlocked and mixed offer to keep them equal.
      if (button.getState() == 1) {
         button.setToolTipText(ResourceProvider.Factory.getInstance().getString(SourceBleedTool.class, "disable_uniform_padding"));
      } else {
         button.setToolTipText(ResourceProvider.Factory.getInstance().getString(SourceBleedTool.class, "enable_uniform_padding"));
      }
   }
}
