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
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import onyx.framework.imagefilters.ShadowFilter;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Justification;

/**
 * An annotation that lays out a paragraph of text inside a rectangle
 * and paints it with optional background, border and justification.
 */
public class ParagraphAnnotation extends G2dAnnotation {
    private Font font;
    private String string;
    private AttributedString attributedString;
    private Fit textFit;
    private Justification justification;
    // justification actually used for painting, after layout adjustments
    private Justification newJustification;

    private ArrayList<TextLayout> textLayouts;
    private Rectangle originalPlacement;
    private Paint background;
    // border around the string
    private int borderSize = 0;
    private Color borderColor = Color.BLUE;
    private static FontRenderContext frc;
    // draw the text with a drop shadow
    private boolean drawShadows = false;

    // Shared font render context used for laying out the text.
    static {
        // Layout metrics come from this one context, so the hints set here must match the ones
        // paint sets, or measured widths differ from drawn widths.
        Graphics2D g2d = (Graphics2D) ImageUtil.createOnscreenImage(64, 64, 3).getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        ParagraphAnnotation.frc = g2d.getFontRenderContext();
        g2d.dispose();
    }

    /**
     * Creates a paragraph of the given text, laid out in the placement
     * rectangle with the given font, fit and justification.
     */
    public ParagraphAnnotation(String string, Font font,
            Rectangle placement,
            Paint background,
            Fit textFit,
            Justification justification) {

        // The placement is copied so later changes to it do not reach the caller's rectangle.
        super(new Rectangle(placement));
        // A null string is treated as empty, and empty text leaves attributedString null, which
        // skips layout and drawing.
        if (string == null) {
            string = "";
        }
        this.string = string;
        this.font = font;

        this.textLayouts = new ArrayList<>();
        this.background = background;
        if (this.string.length() > 0) {
            this.attributedString = new AttributedString(string, font.getAttributes());
        }

        this.textFit = textFit;
        this.justification = new Justification(justification);
        this.newJustification = new Justification(justification);
        // fall back to a usable fit and justification when the placement
        // has no width and/or height

        if (placement.width <= 0 && placement.height <= 0) {
            this.textFit = Fit.SingleLine;
            this.justification.h = Justification.Justify.LEFT;
            this.justification.v = Justification.Justify.TOP;
        }
        else if (placement.height <= 0) {
            // With a width but no height, wrapping is kept and the text starts at the top; the
            // height comes from layout.
            if (this.textFit != Fit.SingleLine && this.textFit != Fit.WrapX) {
                this.textFit = Fit.WrapX;
            }
            this.justification.v = Justification.Justify.TOP;
        }
        else if (placement.width <= 0) {
            // Without a width no line break can be measured, so only a single line is possible.
            this.textFit = Fit.SingleLine;
            this.justification.h = Justification.Justify.LEFT;
            this.justification.v = Justification.Justify.TOP;
        }

        this.setPlacement();
    } // constructor(String, Font, Rectangle, Paint, Fit, Justification)

    /**
     * The tricky thing here is that we don't know the final placement
     * until after we lay out the text, that is, until we know how tall it's
     * going to be.  (Okay, not so tricky, but there it is.) 
     */
    private void setPlacement() {
        this.originalPlacement = new Rectangle(this.getPlacement());
        Rectangle target = new Rectangle(this.getPlacement());
        // The justification is reset first, so repeated layout starts from the requested values.
        this.newJustification = new Justification(this.justification);

        AffineTransform at = this.font.getTransform();
        double atScale = 1.0;
        if(at != null)
        atScale = at.getScaleX();

        // The border takes room on both sides, scaled by the font transform; a border of 2 at
        // scale 1.5 removes 6 pixels.
        target.width -= 2 * this.borderSize * atScale;
        target.height -= 2 * this.borderSize * atScale;

        Dimension realNeededDim = new Dimension();

        if (this.attributedString != null) // we have text to draw...
        {
            if (this.textFit == Fit.SingleLine) {
                TextLayout tl = new TextLayout(this.attributedString.getIterator(), frc);
                this.textLayouts.add(tl);
                realNeededDim.width = (int) Math.ceil(tl.getAdvance());
                realNeededDim.height = (int) Math.ceil(
                        tl.getAscent() + tl.getDescent());
            }
            else if (this.textFit == Fit.WrapX) {
                // we have to lay out the text to see how tall it is
                float breakWidth = (float) target.getWidth();
                float drawPosY = 0;
                float shrinkWidth = breakWidth;
                int lineNum = 0;
                float maxWidth = 0;
                LineBreakMeasurer lbm = new LineBreakMeasurer(
                        this.attributedString.getIterator(), frc);

                int pos = lbm.getPosition();
                
                TextLayout tl;

                // Each pass yields one wrapped line; lines are added to textLayouts in order,
                // which paint relies on.
                while ((tl = lbm.nextLayout(breakWidth)) != null) {
                    // drop trailing white space from the line
                    boolean adjusted = true;
                    // A one-character line is never trimmed, so a lone space still gives a layout.
                    while (adjusted && tl.getCharacterCount() > 1) {
                        if (Character.isWhitespace(
                                this.string.charAt(lbm.getPosition() - 1))) {


                            int trailingWhiteSpaces = 0;
                            // Whitespace is counted back from the line end but never past the line
                            // start.
                            for (int i = lbm.getPosition() - 1;
                                    i > pos && Character.isWhitespace(this.string.charAt(i));
                                    i--) {
                                trailingWhiteSpaces++;
                            } // for (i)

                            // try to lose these (spaces at end of line)
                            int len = tl.getCharacterCount();
                            // reset to start
                            lbm.setPosition(pos);
                            // The line is rebuilt to stop before the trailing whitespace, then the
                            // measurer is moved past it so the next line does not start with
                            // spaces.
                            tl = lbm.nextLayout(breakWidth,
                                    pos + len - trailingWhiteSpaces,
                                    false);
                            lbm.setPosition(pos + len);

                        } // if trailing space

                        // start of the current line
                        int lineStartPosition = lbm.getPosition() - tl.getCharacterCount();
                        pos = lineStartPosition;

                        // A line can still be wider than the break width, as with a single long
                        // word; the limit is narrowed one pixel at a time until it fits or reaches
                        // one pixel.
                        // shrinkWidth is never restored, so later lines break at the narrower
                        // width.
                        if (tl.getBounds().getWidth() > breakWidth) // still too wide...
                        {
                            adjusted = shrinkWidth > 1;
                            while (tl.getBounds().getWidth() > breakWidth && shrinkWidth > 1) {
                                shrinkWidth = shrinkWidth - 1;
                                lbm.setPosition(pos);
                                tl = lbm.nextLayout(shrinkWidth);
                            } // while wider than the allowable breakWidth
                        } // if still to wide...
                        else {
                            adjusted = false;
                        }
                    } // while adjusted...

                    // we have a line that we think fits.

                    maxWidth = Math.max(maxWidth, tl.getVisibleAdvance());

                    // Leading is added only between lines, so three lines of height 12 with
                    // leading 2 need 40.
                    if (lineNum != 0) {
                        drawPosY += tl.getLeading();
                    }
                    drawPosY += tl.getAscent() + tl.getDescent();
                    lineNum++;
                    pos = lbm.getPosition();
                    this.textLayouts.add(tl);

                } // while more text exists
                
                realNeededDim.width = (int) Math.ceil(maxWidth);
                realNeededDim.height = (int) Math.ceil(drawPosY);

            } else // it's a shrinkFill
            {
                float breakWidth = (float) target.getWidth();
                LineBreakMeasurer lbm = new LineBreakMeasurer(
                        this.attributedString.getIterator(), frc);
                // Starting at the maximum size forces at least one layout pass.
                realNeededDim.width = Integer.MAX_VALUE;
                realNeededDim.height = Integer.MAX_VALUE;
                Integer suggestedFontSize = this.font.getSize();
                Map<TextAttribute, Object> attributes = new HashMap<>(this.font.getAttributes());
                
                boolean tooBig = true;

                AttributedString attribString = new AttributedString(this.string, attributes);

                // Each pass lays out at the current size and, if the text overflows, tries again
                // one point smaller. The size stops at one point, where the text is kept even if it
                // still overflows.
                while (tooBig) {
                    lbm = new LineBreakMeasurer(attribString.getIterator(), frc);
                    float drawPosY = 0;
                    float maxWidth = 0;
                    int lineNum = 0;
                    TextLayout tl;
                    // Layouts from a failed pass are dropped so only the final size is kept.
                    this.textLayouts.clear();
                    int pos = lbm.getPosition();
                    while ((tl = lbm.nextLayout(breakWidth)) != null) {
                        // check to see if this is a trailing space

                        if (Character.isWhitespace(
                                this.string.charAt(lbm.getPosition() - 1))) {
                            int trailingWhiteSpaces = 0;
                            for (int i = lbm.getPosition() - 1;
                                    i > pos && Character.isWhitespace(this.string.charAt(i));
                                    i--) {
                                trailingWhiteSpaces++;
                            }
                            // try to lose these (spaces at end of line)
                            int len = tl.getCharacterCount();
                            // reset to start
                            lbm.setPosition(pos);
                            tl = lbm.nextLayout(breakWidth,
                                    pos + len - trailingWhiteSpaces,
                                    false);
                            // done with trailing whitespaces
                            lbm.setPosition(pos + len);
                        }

                        maxWidth = Math.max(maxWidth, (int) java.lang.Math.ceil(tl.getBounds().getWidth()));
                        if (lineNum != 0) {
                            drawPosY += tl.getLeading();
                        }
                        drawPosY += tl.getAscent() + tl.getDescent();
                        lineNum++;
                        pos = lbm.getPosition();
                        this.textLayouts.add(tl);
                    }

                    realNeededDim.width = (int) java.lang.Math.ceil(maxWidth);
                    realNeededDim.height = (int) java.lang.Math.ceil(drawPosY);

                    if ((realNeededDim.getWidth() > target.getWidth() ||
                            realNeededDim.getHeight() > target.getHeight()) && suggestedFontSize > 1) {
                        // try a smaller font...
                        attributes = new HashMap<>(font.getAttributes());
                        attributes.put(TextAttribute.SIZE, --suggestedFontSize);
                        tooBig = true;
                        attribString = new AttributedString(this.string, attributes);
                    } else {
                        tooBig = false;
                        // The fitted string replaces the original so paint measures at the reduced
                        // size.
                        this.attributedString = attribString;
                    }
                } // while text too big in drawFitCode
            } // drawFitCode...
        } // if attributedString != null

        // now we have the needed dim in particular get the needed height.


        if (this.justification.v == Justification.Justify.CENTER) {
            // The top moves down by half the spare height; 100 high with 40 needed moves it down
            // 30.
            target.y += (int) ((target.getHeight() - realNeededDim.getHeight()) / 2.0);
        } else if (this.justification.v == Justification.Justify.BOTTOM) {
            target.y += target.height - realNeededDim.height;
        }

        // Full justification on a single line that does not fit falls back to left alignment and
        // widens the target to the text.
        if (this.justification.h ==Justification.Justify.FULL &&
                this.textFit == Fit.SingleLine &&
                target.width <= realNeededDim.width) {
            this.newJustification.h = Justification.Justify.LEFT;
            target.width = realNeededDim.width;
        }

        // Full vertical justification is kept only for wrapped text with spare height; in every
        // other case the height shrinks to the text.
        if (this.justification.v == Justification.Justify.FULL) {
            if (this.textFit == Fit.SingleLine) {
                this.newJustification.v = Justification.Justify.TOP;
                target.height = realNeededDim.height;
            } else if (target.height <= realNeededDim.height) {
                this.newJustification.v = Justification.Justify.TOP;
                target.height = realNeededDim.height;
            }
        } else {
            target.height = realNeededDim.height;
        }

    	// The computed size replaces the placement only when the caller gave a zero width or
    	// height.
    	if (this.originalPlacement.width == 0 || this.originalPlacement.height == 0)
    	{
            this.originalPlacement = new Rectangle(target);
            super.setPlacement(target);
    	}

    } // setPlacement()

    /**
     * Paint the string to Graphics2D buffer
     */
    @Override
    public void paint(Graphics2D g2d) {
        Rectangle target = new Rectangle(this.getPlacement());

        AffineTransform at = this.font.getTransform();
        double atScale = 1.0;
        if(at != null)
            atScale = at.getScaleX();
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // The caller's clip is saved and restored at the end, since it is changed here.
        Shape clear = g2d.getClip();

        // Drawing is clipped to the placement, so text running past it is cut off.
        g2d.setClip(this.originalPlacement);
        // point is a float
        Point2D.Float point = new Point2D.Float((float) target.getX(),
                (float) target.getY());

        // offset this by the x and y of the border size
        point.x += this.borderSize * atScale;
        point.y += this.borderSize * atScale;

        if (background != null) {
            g2d.setPaint(background);
            g2d.fill(this.originalPlacement);
        }

        if (borderSize > 0) {

            g2d.setColor(borderColor);

            // left rectangle
            g2d.fillRect(
                    originalPlacement.x,
                    originalPlacement.y,
                    (int) (borderSize*atScale + 0.5),// width = borderWidth
                    originalPlacement.height); // height = whole height

            // right rectangle
            g2d.fillRect(
                    (int) (originalPlacement.x + originalPlacement.width - (borderSize*atScale) + 0.5),
                    originalPlacement.y,
                    (int) (borderSize*atScale + 0.5),// width = borderWidth
                    originalPlacement.height); // height = whole height

            // top rectangle
            g2d.fillRect(
                    originalPlacement.x,
                    originalPlacement.y,
                    originalPlacement.width, // width = whole width
                    (int) (borderSize*atScale + 0.5)); // height = borderWidth

            // bottom rectangle
            g2d.fillRect(
                    originalPlacement.x,
                    (int) (originalPlacement.y + originalPlacement.height - (borderSize*atScale) + 0.5),
                    originalPlacement.width, // width = whole width
                    (int) (borderSize*atScale + 0.5)); // height = borderWidth

            // reset clip to middle
            Rectangle middleRect = new Rectangle(originalPlacement);
            middleRect.x = (int) (middleRect.x + borderSize*atScale);
            middleRect.y = (int) (middleRect.y + borderSize*atScale);
            // The inner clip is one pixel wider and taller than the border leaves open; a 100-wide
            // box with border 2 keeps 97.
            middleRect.width = (int) (middleRect.width - ((2 * borderSize * atScale) - 1));
            middleRect.height = (int) (middleRect.height - ((2 * borderSize * atScale) - 1));
            g2d.setClip(middleRect);
        }
        BufferedImage shadowImage = null;
        BufferedImage tempImage = null;
        ShadowFilter shadowFilter = null;
        Graphics2D g2DShadow = null;
        if(drawShadows) {
            // Shadows are drawn into an offscreen image the size of the placement, then filtered
            // and composited once.
            shadowImage = new BufferedImage((int)Math.ceil(originalPlacement.getWidth()), (int)Math.ceil(originalPlacement.getHeight()), BufferedImage.TYPE_INT_ARGB);
            tempImage = new BufferedImage((int) Math.ceil(originalPlacement.getWidth()), (int) Math.ceil(originalPlacement.getHeight()), BufferedImage.TYPE_INT_ARGB);

            // use an atScale factor to scale the X and Y offsets
            shadowFilter =
                    new ShadowFilter((int)(atScale * 3), (int)(atScale * 2), (int)(atScale * 2), 1f);
            g2DShadow = (Graphics2D) shadowImage.getGraphics();
        }

        if (this.newJustification.h ==
                Justification.Justify.FULL) {
            if (this.attributedString != null){
                TextLayout tempTextLayout = new TextLayout(attributedString.getIterator(), frc);
                float lineHeight = tempTextLayout.getAscent() + tempTextLayout.getDescent();

                float perLineJustifyHeight = 0;
                if (this.newJustification.v == Justification.Justify.FULL) {
                    // The spare height is shared out between lines; with one line the divisor is
                    // zero.
                    perLineJustifyHeight = (float) (target.getHeight() - (2 * borderSize * atScale) - (this.textLayouts.size() * lineHeight)) /
                            (this.textLayouts.size() - 1);
                }

                float currentYJustifyDelta = 0;
                if (this.newJustification.v ==
                        Justification.Justify.CENTER) {
                    // Centering subtracts one border width because point already starts one border
                    // in.
                    currentYJustifyDelta = (float) (((target.getHeight() - (this.textLayouts.size() *
                            lineHeight) - ((this.textLayouts.size() - 1) * tempTextLayout.getLeading())) / 2.0) - (borderSize*atScale));
                } else if (this.newJustification.v ==
                        Justification.Justify.BOTTOM) {

                    currentYJustifyDelta = (float) (target.getHeight() - (this.textLayouts.size() *
                            lineHeight) - ((this.textLayouts.size() - 1) * tempTextLayout.getLeading()) - (2 * borderSize*atScale)) - .5f;
                }
                
                point.y += currentYJustifyDelta;

                for (TextLayout tl : this.textLayouts) {
                    // if it's the last text layout then don't justify it
                    TextLayout justifiedLayout;
                    // The last line is not stretched, so a short closing line keeps its natural
                    // width.
                    if (this.textLayouts.indexOf(tl) == this.textLayouts.size() - 1) {
                        justifiedLayout = tl;
                    } else {
                        // Other lines stretch to the inner width, between the borders.
                        justifiedLayout = tl.getJustifiedLayout((float) (target.width - (2 * borderSize*atScale)));
                    }
                    point.y += tl.getAscent();

                    if (drawShadows) {
                        // use an atScale factor to scale the X and Y offsets
                        justifiedLayout.draw(g2DShadow, (int) (point.x - target.x + (2 * atScale)), (int) (point.y - target.y + (2 * atScale)));
                    } else {
                        justifiedLayout.draw(g2d, point.x,
                                point.y);
                    }

                    point.y += tl.getDescent();
                    if (this.newJustification.v ==
                            Justification.Justify.FULL) {
                        point.y += perLineJustifyHeight;
                    } else {
                        point.y += justifiedLayout.getLeading();
                    }
                }
            }
        }// if full justify
        else if (this.attributedString != null) {
            TextLayout tempTextLayout = new TextLayout(this.attributedString.getIterator(), frc);
            float lineHeight = tempTextLayout.getAscent() + tempTextLayout.getDescent();
            
            float perLineJustifyHeight = 0;
            if (this.newJustification.v == Justification.Justify.FULL) {
                perLineJustifyHeight = (float) (target.getHeight() - (2 * borderSize * atScale) - (this.textLayouts.size() * lineHeight)) /
                        (this.textLayouts.size() - 1);
            }

            float currentYJustifyDelta = 0;
            if (this.newJustification.v == Justification.Justify.CENTER) {
                currentYJustifyDelta = (float) (((target.getHeight() - (this.textLayouts.size() *
                        lineHeight) - ((this.textLayouts.size() - 1) * tempTextLayout.getLeading())) / 2.0) - (borderSize*atScale));
            } else if (this.newJustification.v ==
                    Justification.Justify.BOTTOM) {

                currentYJustifyDelta = (float) (target.getHeight() - (this.textLayouts.size() *
                        lineHeight) - ((this.textLayouts.size() - 1) * tempTextLayout.getLeading()) - (2 * borderSize*atScale)) - .5f;
            }

            point.y += currentYJustifyDelta;

            for (TextLayout tl : this.textLayouts) {
                // faux point to fix justification
                point.y += tl.getAscent();
                Point2D fauxpoint = new Point2D.Float(point.x, point.y);
                if (this.newJustification.h ==
                        Justification.Justify.LEFT) {
                    // shove it in to the left
                    fauxpoint.setLocation(fauxpoint.getX() - tl.getBounds().getX(),
                            fauxpoint.getY());
                }

                if (this.newJustification.h ==
                        Justification.Justify.CENTER) {

                    // The last line is centered on its bounds, the other
                    // lines on their visible advance (skipping trailing spaces).

                    if (this.textLayouts.indexOf(tl) == this.textLayouts.size() - 1) {
                        fauxpoint.setLocation(fauxpoint.getX() +
                                ((float) (target.getWidth() - tl.getBounds().getWidth() -
                                tl.getBounds().getX()) / 2.0f) -
                                (atScale * borderSize),
                                fauxpoint.getY());
                    } else {
                        fauxpoint.setLocation(fauxpoint.getX() +
                                ((float) (target.getWidth() - tl.getVisibleAdvance()) / 2.0f) -
                                (atScale * borderSize), fauxpoint.getY());
                    }
                } // if centered horizontally

                if (this.newJustification.h ==
                        Justification.Justify.RIGHT) {
                    // align the right edge of the line's bounds
                    fauxpoint.setLocation(fauxpoint.getX() +
                            ((float) (target.getWidth() - tl.getBounds().getWidth() -
                            tl.getBounds().getX())) -
                            (atScale * 2 * borderSize),
                            fauxpoint.getY());
                }

                if (drawShadows) {
                    // Shadow coordinates are made relative to the placement, because the shadow
                    // image starts at its corner.
                    tl.draw(g2DShadow, (int)(fauxpoint.getX() - target.x + (2 * atScale)),
                            (int)(point.y - target.y + (2 * atScale)));
                } else {
                    tl.draw(g2d, (float) fauxpoint.getX(),
                            point.y);
                }

                point.y += tl.getDescent();
                if (this.newJustification.v ==
                        Justification.Justify.FULL) {
                    point.y += perLineJustifyHeight;
                } else {
                    point.y += tl.getLeading();

                }
            }
        }
        
        if (drawShadows && shadowFilter != null) {
            shadowFilter.filter(shadowImage, tempImage);
            
            // The filtered image is drawn back offset up and left by the same amount the text was
            // pushed down and right.
            g2d.drawImage(tempImage, (int)(target.getX() - (2 * atScale)),
                (int)(target.getY() - (2 * atScale)), null);
        }
        
        if (g2DShadow != null) {
        	g2DShadow.dispose();
        }
        g2d.setClip(clear);

    } // paint(G2D)

    /**
     * How the text is fitted into the placement rectangle.
     */
    public enum Fit {

        /** A single line, no wrapping. */
        SingleLine,

        /** fit text to the width by breaking lines appropriately */
        WrapX,

        /** shrink the font until the wrapped text fits the placement */
        ShrinkFill
    }

} // class ParagraphAnnotation
