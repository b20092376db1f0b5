package onyx.core.source.sourcebleed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each click moves the lock state 0 (unlocked) to 1 (locked) to 2 (mixed) and back to 0, then
 * tells the owning tool.
 */
class SourceBleedTool$LockButton$1 implements ActionListener {
   final SourceBleedTool$LockButton button;
   final SourceBleedTool owner;

   SourceBleedTool$LockButton$1(SourceBleedTool$LockButton button, SourceBleedTool owner) {
      this.button = button;
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      int tmp = button.getState() + 1;
      if (tmp > 2) {
         tmp = 0;
      }
      button.setState(tmp);
      owner.actionPerformed(evt);
   }
}
