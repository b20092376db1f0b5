package onyx.core.source.sourcebleed;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

import onyx.framework.utils.ImageUtil;

/**
 * Toggle button for the lock state; its own listener is the only one it keeps.
 */
class SourceBleedTool$LockButton extends JButton {
   private static final long serialVersionUID = -65598838612491485L;
   int state;
   private Icon lockedIcon;
   private Icon unlockedIcon;
   private Icon mixedIcon;
   final SourceBleedTool tool;

   public SourceBleedTool$LockButton(SourceBleedTool owner) {
      this.tool = owner;
      this.setFocusPainted(false);
      this.setMargin(new Insets(0, 0, 0, 0));
      this.lockedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/lock.png");
      this.unlockedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/unlock.png");
      this.mixedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/mixedlock.png");
      // Starts locked (1); updateProxy sets the real state once sources are known.
      this.setState(1);
      this.setContentAreaFilled(false);
      this.setRolloverEnabled(true);
      // Calls the superclass directly because this class's addActionListener drops every listener.
      super.addActionListener(new SourceBleedTool$LockButton$1(this, owner));
      this.addMouseListener(new SourceBleedTool$LockButton$2(this, owner));
   }

   public void setState(int newState) {
      this.state = newState;
      // Values other than 0, 1 and 2 are stored but leave the icon unchanged.
      switch(newState) {
      case 0:
         this.setIcon(this.unlockedIcon);
         break;
      case 1:
         this.setIcon(this.lockedIcon);
         break;
      case 2:
         this.setIcon(this.mixedIcon);
         break;
      default:
      }

   }

   public int getState() {
      return this.state;
   }

   // outside listeners are ignored; only the listener registered in the constructor is used
   @Override
   public void addActionListener(ActionListener listener) {
   }
}
