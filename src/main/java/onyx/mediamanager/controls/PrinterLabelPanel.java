/*
 * Holds the printer labels and paints the same eight-line fading shade as they do. The shade runs
 * along its bottom edge in productivity mode and along its top edge otherwise. The mode is read
 * from the owning PrinterPanel on each paint.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class PrinterLabelPanel extends JPanel
{
  private static final long serialVersionUID = -5355497545668973121L;

  final PrinterPanel printerPanel;

  PrinterLabelPanel(PrinterPanel printerPanel)
  {
    super();
    this.printerPanel = printerPanel;
  }

  @Override
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    for (int index = 0; index < 8; index++)
    {
      double radian = Math.toRadians((double) (index + 1) / 8.0 * 90.0);
      int opacity = (int) (255.0 - 255.0 * Math.sin(radian));
      g.setColor(new Color(80, 80, 80, opacity));
      if (this.printerPanel.productivityMode)
        g.drawLine(0, this.getHeight() - index - 1, this.getWidth(), this.getHeight() - index - 1);
      else
        g.drawLine(0, index, this.getWidth(), index);
    }
  }
}
