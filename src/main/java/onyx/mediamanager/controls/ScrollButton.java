/*
 * Draws a narrow arrow button for scrolling the printer strip. The text "<" or ">" is kept
 * privately and only chooses the arrow's direction; it is never passed to JButton. paint first
 * lets JButton paint, then covers the whole area with a colour four steps lighter than a plain
 * JPanel's default background. On top of that it draws the same edge shading as the labels, a
 * dark-and-light divider on the side facing the strip, and a filled black triangle.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JPanel;

class ScrollButton extends JButton
{
  private static final long serialVersionUID = 2059951918302017015L;

  private String text;

  private Color background;

  final PrinterPanel printerPanel;

  public ScrollButton(PrinterPanel printerPanel, String text)
  {
    super();
    this.printerPanel = printerPanel;
    this.text = text;
    this.setFocusPainted(false);
    this.setOpaque(false);
    this.setContentAreaFilled(false);

    JPanel p = new JPanel();
    Color c = p.getBackground();
    int red = c.getRed() + 4;
    int green = c.getGreen() + 4;
    int blue = c.getBlue() + 4;
    background = new Color(Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
  }

  @Override
  public void paint(Graphics g)
  {
    super.paint(g);
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    int width = this.getWidth();
    int height = this.getHeight();
    // Fill up button with correct background color
    g.setColor(background);
    g.fillRect(0, 0, width, height);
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
    if (text.compareTo("<") == 0)
    {
      g.setColor(new Color(0, 0, 0, 128));
      g.drawLine(width - 1, 0, width - 1, height);
      g.setColor(new Color(255, 255, 255, 128));
      g.drawLine(width - 2, 0, width - 2, height);
      // Two pixels are set aside for the divider before centring. Width 15 and height 30 give
      // xMiddle 4 and points (4,15), (9,10) and (9,20).
      width -= 2;

      int xMiddle = (width - 5) / 2;
      int yMiddle = (height - 10) / 2;
      Polygon poly = new Polygon();
      poly.addPoint(xMiddle, height / 2);
      poly.addPoint(xMiddle + 5, yMiddle);
      poly.addPoint(xMiddle + 5, yMiddle + 10);
      g.setColor(Color.black);
      g2.fill(poly);
    }
    if (text.compareTo(">") == 0)
    {
      g.setColor(new Color(0, 0, 0, 128));
      g.drawLine(0, 0, 0, height);
      g.setColor(new Color(255, 255, 255, 128));
      g.drawLine(1, 0, 1, height);
      width -= 2;

      // The extra 2 keeps the arrow clear of the divider in columns 0 and 1. Width 15 and height
      // 30 give points (6,10), (11,15) and (6,20).
      int xMiddle = (width - 5) / 2 + 2;
      int yMiddle = (height - 10) / 2;
      Polygon poly = new Polygon();
      poly.addPoint(xMiddle, yMiddle);
      poly.addPoint(xMiddle + 5, height / 2);
      poly.addPoint(xMiddle, yMiddle + 10);
      g.setColor(Color.black);
      g2.fill(poly);
    }
  }
}
