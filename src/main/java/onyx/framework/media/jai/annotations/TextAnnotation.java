/*
 * Lays out and draws a string as wrapped text inside a rectangle on a Graphics2D. The constructor
 * settles the box size in setPlacement: a zero width, height or both is measured from the text,
 * and when both are given the font is shrunk until the wrapped text fits. The box is then stored
 * in the superclass. paint reads the box back, re-wraps the string at the box width line by line
 * and restores the graphics state afterwards. The static factories place a single-line annotation
 * inside a rectangle, centred vertically and aligned horizontally.
 */
package onyx.framework.media.jai.annotations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

import javax.swing.JLabel;

import onyx.framework.utils.FontUtil;

public class TextAnnotation extends G2dAnnotation
{
  private Color color;
  /**
   * Added on top of the hints already on the Graphics2D, not replacing them.
   */
  private RenderingHints RH;
  private Paint paint;
  /**
   * May be replaced in setPlacement by a smaller derived font when both width and height are
   * fixed, and paint draws with that font.
   */
  private Font font;
  private String string;
  private Rectangle placement;
  /**
   * When true, a translucent grey outline is stroked over each drawn line.
   */
  private boolean outline;

  public TextAnnotation(String s, int x, int y, Font font, Color color,
      Paint paint, RenderingHints rh)
  {
    // Zero width and height make setPlacement measure the box from the text.
    this(s, x, y, 0, 0, font, color, paint, rh, false);
  }

  public TextAnnotation(String s, int x, int y, int width, int height,
      Font font, Color color, Paint paint, RenderingHints rh)
  {
    this(s, x, y, width, height, font, color, paint, rh, false);
  }

  public TextAnnotation(String s, int x, int y, int width, int height,
      Font font, Color color, Paint paint, RenderingHints rh, boolean ol)
  {
    super(new Rectangle(x, y, width, height));
    this.color = color;
    this.RH = rh;
    this.paint = paint;
    this.font = font;
    // A null font falls back to the default font of a fresh JLabel.
    if (font == null)
      this.font = new JLabel().getFont();
    this.string = s;
    // AttributedString.addAttribute rejects zero-length text, so an empty string becomes one
    // space; s itself must not be null.
    if (s.length() == 0)
      this.string = " ";
    outline = ol;
    // Must run last, because it reads the resolved font and string.
    setPlacement();
  }

  private void setPlacement()
  {
    placement = getPlacement();
    // Both zero: a single unwrapped line, one pixel wider than the string plus the widest glyph of
    // the font as padding.
    if (placement.width == 0 && placement.height == 0)
    {
      FontRenderContext frc = new FontRenderContext(null, false, true);
      Rectangle bnds = new Rectangle(
          font.getStringBounds(string, frc).getBounds());
      placement.width = bnds.width + 1;
      placement.height = bnds.height;
      placement.width += (int) font.getMaxCharBounds(frc).getWidth();
    }
    else if (placement.width != 0 && placement.height == 0)
    {
      FontRenderContext frc = new FontRenderContext(null, false, true);
      AttributedString as = new AttributedString(string);
      as.addAttribute(TextAttribute.FONT, font);
      LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), frc);
      // Wraps narrower than the box by the widest glyph, e.g. width 200 with a 12 pixel max glyph
      // wraps at 188; the heights of the wrapped lines are summed.
      int wrappingWidth = placement.width
          - (int) font.getMaxCharBounds(frc).getWidth();
      int lastPosition = 0;
      double currentY = 0;
      TextLayout layout;
      while ((layout = lbm.nextLayout(wrappingWidth)) != null)
      {
        int nextPosition = lastPosition + layout.getCharacterCount();
        Rectangle2D lineBounds = font.getStringBounds(string, lastPosition,
            lastPosition + layout.getCharacterCount(), frc);
        currentY += lineBounds.getHeight();
        lastPosition = nextPosition;
      }
      // The +1 makes up for the fraction dropped by the int cast.
      placement.height = (int) currentY + 1;
    }
    else if (placement.width == 0 && placement.height != 0)
    {
      FontRenderContext frc = new FontRenderContext(null, false, true);
      Rectangle2D bounds = font.getStringBounds(string, frc).getBounds();
      // Rough estimate: lines that fit the height, e.g. height 60 with a 20 pixel line height
      // gives 3. If the height is below one line, countY is taken as 1.
      int countY = Math.max(1, (int) (placement.height / bounds.getHeight()));
      Rectangle2D wBounds = font.getStringBounds("W", frc).getBounds();
      // Spreads the one-line width over countY lines plus one "W", e.g. 300 wide over 3 lines with
      // a 15 pixel W gives 115, before the max glyph padding is added.
      double editedWidth = bounds.getWidth() / countY + wBounds.getWidth();

      AttributedString as = new AttributedString(string);
      as.addAttribute(TextAttribute.FONT, font);

      placement.width = (int) editedWidth;
      placement.width += (int) font.getMaxCharBounds(frc).getWidth();
    }
    else
    {
      FontRenderContext frc = new FontRenderContext(null, false, true);
      AttributedString as = new AttributedString(string);
      as.addAttribute(TextAttribute.FONT, font);
      LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), frc);
      int lastPosition = 0;
      double currentY = 0;
      // Only its height changes below; its width stays equal to the box width, so the loop is
      // driven by whether the wrapped height exceeds the given height.
      Rectangle excludingDrawnBounds = new Rectangle(placement);
      TextLayout layout;
      while ((layout = lbm.nextLayout(placement.width)) != null)
      {
        int nextPosition = lastPosition + layout.getCharacterCount();
        Rectangle2D lineBounds = font.getStringBounds(string, lastPosition,
            lastPosition + layout.getCharacterCount(), frc);
        currentY += lineBounds.getHeight();
        lastPosition = nextPosition;
      }
      excludingDrawnBounds.height = (int) currentY + 1;
      int fontSize = font.getSize();
      Font correctFont = font;
      // shrink the font until the wrapped text fits into the given box
      while ((excludingDrawnBounds.getWidth() > placement.getWidth())
          || (excludingDrawnBounds.getHeight() > placement.getHeight()))
      {
        // Each pass drops one point and re-wraps the whole string at the fixed width with the
        // derived font.
        fontSize--;
        correctFont = font.deriveFont(font.getStyle(), fontSize);
        as = new AttributedString(string);
        as.addAttribute(TextAttribute.FONT, correctFont);
        lbm = new LineBreakMeasurer(as.getIterator(), frc);
        lastPosition = 0;
        currentY = 0;
        while ((layout = lbm.nextLayout(placement.width)) != null)
        {
          int nextPosition = lastPosition + layout.getCharacterCount();
          Rectangle2D lineBounds = correctFont.getStringBounds(string,
              lastPosition, lastPosition + layout.getCharacterCount(), frc);
          currentY += lineBounds.getHeight();
          lastPosition = nextPosition;
        }
        excludingDrawnBounds.height = (int) currentY + 1;
      }
      // The box keeps its given size; only the font shrinks.
      font = correctFont;
    }
    // The superclass holds the box, and paint reads it back through getPlacement.
    super.setPlacement(placement);
  }

  /**
   * Includes the padding added in setPlacement, so it is wider than the drawn glyphs.
   */
  public int getTextWidth()
  {
    return placement.width;
  }

  public int getTextHeight()
  {
    return placement.height;
  }

  @Override
  public void paint(Graphics2D g2d)
  {
    // Everything changed below is saved here and restored at the end, so callers see their
    // Graphics2D unchanged.
    Color oldC = g2d.getColor();
    RenderingHints oldRH = g2d.getRenderingHints();
    Paint oldP = g2d.getPaint();
    Font oldF = g2d.getFont();
    AffineTransform oldT = g2d.getTransform();

    if (color != null)
      g2d.setColor(color);
    if (RH != null)
      g2d.addRenderingHints(RH);
    if (paint != null)
      g2d.setPaint(paint);
    if (font != null)
      g2d.setFont(font);

    Rectangle bounds = getPlacement();

    // Wrapping here uses the graphics context's metrics, not the render context used for sizing in
    // setPlacement.
    FontRenderContext frc = g2d.getFontRenderContext();
    AttributedString as = new AttributedString(string);
    as.addAttribute(TextAttribute.FONT, font);
    LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), frc);
    float currentY = bounds.y;
    TextLayout layout;
    while ((layout = lbm.nextLayout(bounds.width)) != null)
    {
      float pX = bounds.x;
      float pY = currentY;
      // Moves from the line's top to its baseline.
      pY += layout.getAscent();
      // Stops before a line whose descent would cross the bottom of the box; a zero height
      // disables the check.
      if ((bounds.height != 0)
          && (pY + layout.getDescent() > (bounds.height + bounds.y)))
        break;
      layout.draw(g2d, pX, pY);
      if (outline)
      {
        Shape s = layout.getOutline(
            AffineTransform.getTranslateInstance(pX, pY));
        Color c = g2d.getColor();
        // Half-transparent dark grey; the text colour is put back so the following lines still
        // draw in it.
        g2d.setColor(new Color(64, 64, 64, 128));
        g2d.draw(s);
        g2d.setColor(c);
      }
      // The next line's top sits below this line's descent and leading.
      currentY = pY + layout.getDescent() + layout.getLeading();
    }

    g2d.setColor(oldC);
    g2d.setRenderingHints(oldRH);
    g2d.setPaint(oldP);
    g2d.setFont(oldF);
    g2d.setTransform(oldT);
  }

  /**
   * An orientation of exactly 0 aligns left and exactly 1 aligns right; any other value centres.
   * The text is always centred vertically. For example, with rect x 10, width 100 and text width
   * 40, centring gives 10 + 50 - 20 = 40, and right alignment gives 10 + 100 - 40 = 70.
   */
  public static TextAnnotation createTextAnnotation(String text, Rectangle rect,
      float horizontalOrientation, Font font, Color color, boolean outline)
  {
    RenderingHints hints = new RenderingHints(
        RenderingHints.KEY_FRACTIONALMETRICS,
        RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    hints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON));
    Dimension dim = FontUtil.getTextSize(font, text);
    int tx = (int) (rect.getWidth() / 2.0 - dim.getWidth() / 2.0) + rect.x;
    if (horizontalOrientation == 0.f)
      tx = rect.x;
    else if (horizontalOrientation == 1.f)
      tx = (int) (rect.x + rect.getWidth() - dim.getWidth());
    int ty = (int) (rect.getHeight() / 2.0 - dim.getHeight() / 2.0) + rect.y;

    // Zero width and height let the annotation measure its own size, which can differ from the
    // size FontUtil.getTextSize reports and that the position above was based on.
    TextAnnotation ta = new TextAnnotation(text, tx, ty, 0, 0, font, color,
        null, hints, outline);
    return ta;
  }

  public static TextAnnotation createTextAnnotation(String text, Rectangle rect,
      Font font, Color color, boolean outline)
  {
    // 0.5 is neither 0 nor 1, so the text is centred.
    return createTextAnnotation(text, rect, 0.5f, font, color, outline);
  }

  public static TextAnnotation createTextAnnotation(String text, Rectangle rect,
      Font font)
  {
    // Black text with no outline.
    return createTextAnnotation(text, rect, font, Color.BLACK, false);
  }
}
