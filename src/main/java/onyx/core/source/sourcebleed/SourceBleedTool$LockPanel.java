package onyx.core.source.sourcebleed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * Holds the lock button and draws a bracket from the top and bottom edges toward it, tying the
 * size rows together.
 */
class SourceBleedTool$LockPanel extends JPanel {
   private static final long serialVersionUID = 4498534796008958327L;
   final SourceBleedTool tool;

   public SourceBleedTool$LockPanel(SourceBleedTool owner) {
      this.tool = owner;
      this.setOpaque(false);
      this.setLayout(new StackedBorderLayout());
      // Creates the tool's lockButton here, so the tool must not use it before building this
      // panel.
      owner.lockButton = new SourceBleedTool$LockButton(owner);
      this.add(owner.lockButton, "CenterNonStretched");
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // Kept in step so a disabled size group also disables the lock.
      this.tool.lockButton.setEnabled(enabled);
   }

   @Override
   public void paint(Graphics graphics) {
      super.paint(graphics);
      Dimension size = this.getSize();
      Point buttonLocation = this.tool.lockButton.getLocation();
      graphics.setColor(this.isEnabled() ? this.tool.fg : this.tool.fgd);
      graphics.drawLine(0, 0, size.width / 2, 0);
      // Vertical lines stop 3 pixels short of the button on each side so they do not touch the
      // icon.
      graphics.drawLine(size.width / 2, 0, size.width / 2, buttonLocation.y - 3);
      graphics.drawLine(0, size.height - 1, size.width / 2, size.height - 1);
      graphics.drawLine(size.width / 2, size.height - 1, size.width / 2, buttonLocation.y + this.tool.lockButton.getHeight() + 3);
   }
}
