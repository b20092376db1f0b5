/*
 * Paints scroll bars with a gradient track, a rounded gradient thumb with an outline, and a ribbed
 * grip in the middle of the thumb. installDefaults reads the colors from UIManager under Scroll.*
 * keys, and the paint methods use these fields, so they rely on installDefaults having run. Both
 * arrow buttons are square, buttonSize pixels on each side.
 */
package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class OnyxLFScrollBarUI extends BasicScrollBarUI {

  protected Color thumbGradientLight;
  protected Color thumbGradientDark;
  protected Color trackGradientDark;
  protected Color trackGradientLight;
  protected Color accentLine;
  protected Color accentShadow;
  protected Color border;

  private boolean defaults_initialized = false;

  private int buttonSize = 16;

  public static ComponentUI createUI(JComponent c) {
    return new OnyxLFScrollBarUI();
  }

  protected void installDefaults() {
    super.installDefaults();
    // The flag keeps the colors read on the first install for this instance; later installs do not
    // reread them.
    if (!defaults_initialized) {
      thumbGradientLight = UIManager.getColor("Scroll.thumbGradientLight");
    	thumbGradientDark = UIManager.getColor("Scroll.thumbGradientDark");
      trackGradientDark = UIManager.getColor("Scroll.trackGradientDark");
    	trackGradientLight = UIManager.getColor("Scroll.trackGradientLight");
    	accentLine = UIManager.getColor("Scroll.accentLine");
    	accentShadow = UIManager.getColor("Scroll.accentShadow");
    	border = UIManager.getColor("Scroll.border");

      defaults_initialized = true;
    }
  }

  /**
   * Size is the insets plus buttonSize across the bar and a fixed 37 along it; with zero insets a
   * vertical bar asks for 16 by 37.
   */
  public Dimension getPreferredSize(JComponent c) {
    Insets ins = c.getInsets();

    int width = (ins.left + ins.right);
    int height = (ins.top + ins.bottom);

    if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
      width = width + buttonSize;
      height = height + 37;
    }
    else  {
      height = height + buttonSize;
      width = width + 37;
    }
    return new Dimension(width, height);

  }

  protected JButton createDecreaseButton(int orientation) {
    return new OnyxLFScrollBarButton(buttonSize, buttonSize, orientation);
  }

  protected JButton createIncreaseButton(int orientation) {
    return new OnyxLFScrollBarButton(buttonSize, buttonSize, orientation);
  }

  public void paintTrack(Graphics g, JComponent c, Rectangle r) {
    Graphics2D g2 = (Graphics2D) g;
 
    // Vertical bars blend left to right across the width and horizontal bars top to bottom, from
    // trackGradientDark to a fixed RGB color; trackGradientLight is not used here.
    if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
      g2.setPaint (new GradientPaint(0F, 0f, trackGradientDark,
          (float) r.width, 0, new Color(247, 246, 240)));
    }
    else {
       g2.setPaint (new GradientPaint(0F, 0f, trackGradientDark,
          0, (float) r.height, new Color(247, 246, 240)));
    }


    g.fillRect (r.x, r.y, r.width, r.height);
  }

  public void paintThumb(Graphics g, JComponent c, Rectangle r) {
    // An empty thumb rectangle or a disabled bar gets no thumb painted.
    if (r.isEmpty() || !scrollbar.isEnabled()) {
      return;
    }

    int width = r.width;
    int height = r.height;

    Graphics2D g2d = (Graphics2D)g;
    // Drawing is done relative to the thumb's corner and undone by the opposite translate at the
    // end.
    g2d.translate (r.x, r.y);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    g2d.setStroke (new BasicStroke(1.3f));

    if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
      g2d.setPaint (new GradientPaint(0F, 0f, thumbGradientLight,
          (float) r.width, 0, thumbGradientDark));
    }
    else {
      g2d.setPaint (new GradientPaint(0F, 0f, thumbGradientLight,
          0, (float) r.height, thumbGradientDark));
    }

    // Fill and outline use width-1 and height-1 so the outline's right and bottom edges stay
    // within the thumb rectangle.
    g2d.fillRoundRect (0, 0, width-1 , height-1, 6, 6);

    g2d.setColor (border);
    g2d.drawRoundRect (0, 0, width-1, height-1, 6, 6);

    // Antialiasing is switched off so the grip lines fall on whole pixels.
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_OFF);

    if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
      int y = (r.height / 2) - 6;

      for (int i = 0; i < 5; i++) {
        g2d.setColor(accentLine);
        g2d.drawLine (3, y, r.width-4, y);
        g2d.setColor(accentShadow);
        g2d.drawLine (4, y+1, r.width-3, y+1);
        y = y + 3;
      }
    }
    else {
      // Horizontal bars get the same grip turned upright, starting 6 px left of the middle.
      int x = (r.width / 2) - 6;

      for (int i = 0; i < 5; i++) {
        g2d.setColor(accentLine);
        g2d.drawLine (x, 3, x, r.height-4);
        g2d.setColor(accentShadow);
        g2d.drawLine (x+1, 4, x+1, r.height-3);
        x = x + 3;
      }
    }

    g2d.translate (-r.x, -r.y);

  }

}
