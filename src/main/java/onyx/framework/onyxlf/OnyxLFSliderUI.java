/*
 * Paints sliders with a 12 pixel thick gradient track, a rounded gradient thumb with a black
 * outline and, for horizontal sliders, a three-line grip. It also fixes their sizes. Colors come
 * from UIManager Slider.* keys, which installDefaults reads once per UI instance and the paint
 * methods then use. Keyboard setup moves page scrolling from plain PageUp and PageDown to the
 * Ctrl-modified keys.
 */
package onyx.framework.onyxlf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

public class OnyxLFSliderUI extends BasicSliderUI {

  static final Dimension
    PREFERRED_HORIZONTAL_SIZE = new Dimension(250, 26),
    PREFERRED_VERTICAL_SIZE = new Dimension(26, 250),
    MINIMUM_HORIZONTAL_SIZE = new Dimension(43, 26),
    MINIMUM_VERTICAL_SIZE = new Dimension(26, 43);

  protected Color thumbGradientLight;
  protected Color thumbGradientDark;
  protected Color trackGradientDark;
  protected Color trackGradientLight;
  protected Color accentLine;
  protected Color accentShadow;

  private boolean defaults_initialized = false;

  public OnyxLFSliderUI(JSlider slider) {
	  super (slider);
  }

  public static ComponentUI createUI(JComponent b) {
    return new OnyxLFSliderUI((JSlider)b);
	}

  protected void installDefaults(JSlider slider) {
  	super.installDefaults(slider);

    // Colors are read only on the first install for this instance.
    if (!defaults_initialized) {
	  thumbGradientLight = UIManager.getColor("Slider.thumbGradientLight");
	  thumbGradientDark = UIManager.getColor("Slider.thumbGradientDark");
	  trackGradientDark = UIManager.getColor("Slider.trackGradientDark");
	  trackGradientLight = UIManager.getColor("Slider.trackGradientLight");
	  accentLine = UIManager.getColor("Slider.accentLine");
	  accentShadow = UIManager.getColor("Slider.accentShadow");
    defaults_initialized = true;
    }
  }

    /** Returns the preferred size of the horizontal slider. */
    public Dimension getPreferredHorizontalSize() {
        return PREFERRED_HORIZONTAL_SIZE;
  }

    /** Returns the preferred size of the vertical slider. */
    public Dimension getPreferredVerticalSize() {
        return PREFERRED_VERTICAL_SIZE;
  }

    /** Returns the minimum size of the horizontal slider. */
    public Dimension getMinimumHorizontalSize() {
        return MINIMUM_HORIZONTAL_SIZE;
  }

    /** Returns the minimum size of the vertical slider. */
    public Dimension getMinimumVerticalSize() {
        return MINIMUM_VERTICAL_SIZE;
  }

  /**
   * Reports the preferred size for the orientation, 250 by 26 or 26 by 250.
   */
  public Dimension getPreferredSize(JComponent c) {
    // A copy is returned, so a caller that resizes the result does not alter the shared constant.
    if (slider.getOrientation() == JSlider.VERTICAL) {
      return new Dimension(getPreferredVerticalSize());
    }
    return new Dimension(getPreferredHorizontalSize());
  }

    protected Dimension getThumbSize() {
        // The thumb is 12 by 20 when horizontal and 20 by 12 when vertical, with the long side
        // running across the track.
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
        return new Dimension(12, 20);
        }
        else {
        return new Dimension(20, 12);
  }
    }

    public Rectangle getTrackRect() {
        // Exposes the protected trackRect that BasicSliderUI's layout computes.
        return trackRect;
  }

    public void paintFocus(Graphics g) {
    super.paintFocus(g);
  }

  public void paintTrack(Graphics g) {
  	// rect is a copy of trackRect: when horizontal its height becomes 12 and it is moved down by
  	// half the spare height; when vertical its width becomes 12 and it is moved right likewise.
  	Rectangle rect = new Rectangle(trackRect);
    if (slider.getOrientation() == JSlider.HORIZONTAL) {
    // Example: a horizontal trackRect 20 high gives heightDiff 8, so the painted track starts 4 px
    // lower and is 12 high.
    int heightDiff = trackRect.height - 12;
    rect.height = 12;
    rect.y += heightDiff/2;
    } else {
    rect.x += (trackRect.width - 12)/2;
    rect.width = 12;
    }

        g.translate(rect.x, rect.y);
      Graphics2D g2d = (Graphics2D)g;

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      g2d.setStroke(new BasicStroke (1));

      // The gradient runs top to bottom over rect.height in both orientations.
      g2d.setPaint (new GradientPaint(0F, 0f, trackGradientDark,
         0, (float) rect.height, trackGradientLight));

      // Fill and outline both use width rect.width and height rect.height, so the outline's right
      // and bottom edges sit one pixel beyond the fill.
      g2d.fillRoundRect(0, 0, rect.width, rect.height, 6, 6);

      // The outline is black whatever colors are installed.
      g2d.setColor (new Color (0, 0, 0));
      g2d.drawRoundRect(0, 0, rect.width, rect.height, 6, 6);

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_OFF);

        g.translate(-rect.x, -rect.y);

  }

  public void paintThumb(Graphics g) {
  	Rectangle rect = thumbRect;
    Graphics2D g2d = (Graphics2D)g;

    int width = rect.width;

      // A horizontal thumb is centered vertically on the track by using the track's middle instead
      // of thumbRect.y; a vertical thumb uses thumbRect.y.
      int thumbY = slider.getOrientation() == JSlider.HORIZONTAL
          ? trackRect.y+trackRect.height/2-rect.height/2 : rect.y;
      // Example: a trackRect at y 5 and 16 high with a 20 high thumb gives thumbY 5 + 8 - 10 = 3.
      g2d.translate (rect.x, thumbY);

    // Only an enabled slider sets the gradient; when disabled, the fill uses whatever paint g
    // already holds.
    if (slider.isEnabled()) {
        g2d.setPaint (new GradientPaint(0F, 0f, thumbGradientLight,
            (float) width, 0, thumbGradientDark));
    }

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    g2d.setStroke (new BasicStroke (1));

    // Using width-1 and height-1 keeps the outline within thumbRect.
    g2d.fillRoundRect (0, 0, rect.width-1, rect.height-1, 6, 6);

    g2d.setColor (new Color (0, 0, 0));
    g2d.drawRoundRect (0, 0, rect.width-1, rect.height-1, 6, 6);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_OFF);


    if (slider.getOrientation() == JSlider.HORIZONTAL) {
    int y = (rect.height / 2) - 3;

        for (int i = 0; i < 3; i++) {
          g2d.setColor(accentLine);
          g2d.drawLine (3, y, rect.width-4, y);
          g2d.setColor(accentShadow);
          g2d.drawLine (4, y+1, rect.width-3, y+1);
          y = y + 3;
        }
    }

      g.translate(-rect.x, -rect.y);

    }

    /**
     * After the inherited bindings are installed, plain PageUp and PageDown are removed, and
     * Ctrl+PageUp and Ctrl+PageDown are bound to ActionScroller with directions 1 and -1, active
     * while the slider has focus.
     */
    protected void installKeyboardActions(JSlider slider) {
        super.installKeyboardActions(slider);
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
        slider.registerKeyboardAction(new BasicSliderUI.ActionScroller(slider, 1, true),
                                      KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK),
                                      JComponent.WHEN_FOCUSED);
        slider.registerKeyboardAction(new BasicSliderUI.ActionScroller(slider, -1, true),
                                      KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK),
                                      JComponent.WHEN_FOCUSED);
    }

    protected void uninstallKeyboardActions(JSlider slider) {
        // Removes the arrow, Home and End bindings, plus the Ctrl+PageUp and Ctrl+PageDown
        // bindings that installKeyboardActions added.
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
        slider.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0));
    }
}
