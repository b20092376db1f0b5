/*
 * Draws a string as wrapped lines starting at a top-left point, optionally clipped to a box
 * height. The paint method saves the context state, applies the optional colour, paint, hints and
 * font, lays out lines with a line-break measurer at width w, and restores the saved state
 * afterwards.
 */
package onyx.framework.displayannotator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;

import javax.swing.JLabel;

public class DisplayTextAnnotation implements IDisplayAnnotation{
	private Paint paint;
	private Color color;
	private RenderingHints RH;
	private Font font;
	private String string;
	private float x,y;
	/**
	 * Zero for either means unset, and paint resolves it as described below.
	 */
	private int w, h;
	
	
	public DisplayTextAnnotation(String string, float x, float y) {
		this.string = string;
		this.x = x;
		this.y = y;
		this.color = null;
		this.font = null;
		this.RH = null;
		this.paint = null;
		this.w = 0;
		this.h = 0;
	}
	
	public DisplayTextAnnotation(String string, float x, float y, Font font, Color color) {
		this(string, x, y);
		this.font = font;
		this.color = color;
	}
	
	public DisplayTextAnnotation(String string, float x, float y, Font font, Paint paint) {
		this(string, x, y);
		this.font = font;
		this.paint = paint;
	}
	
	public DisplayTextAnnotation(String string, float x, float y, int w, int h, Font font, Color color, RenderingHints RH) {
		this(string, x, y, font, color);
		this.w = w;
		this.h = h;
		this.RH = RH;
	}

	public DisplayTextAnnotation(String string, float x, float y, int w, int h, Font font, Paint paint, RenderingHints RH) {
		this(string, x, y, font, paint);
		this.w = w;
		this.h = h;
		this.RH = RH;
	}
	
	@Override
	public void paint(Graphics2D g2) {
		// An empty string draws nothing and leaves the context untouched.
		if(string.isEmpty())
			return;
		Color tempColor = g2.getColor();
		RenderingHints tempRH = g2.getRenderingHints();
		Paint tempPaint = g2.getPaint();
		Font tempFont = g2.getFont();
		
		if(color != null)
			g2.setColor(color);
		if(RH != null)
			g2.addRenderingHints(RH);
		if(paint != null)
			g2.setPaint(paint);
		// The default font is stored in the field, so later paints reuse it.
		if(font == null)
			font = new JLabel().getFont();
		
		g2.setFont(font);
		
		FontRenderContext frc = g2.getFontRenderContext();
		AttributedString styledText = new AttributedString(string);
		styledText.addAttribute(TextAttribute.FONT, font);
		LineBreakMeasurer measurer = new LineBreakMeasurer(styledText.getIterator(), frc);
		float drawPosY = y;
		
		// With no width and no height, w becomes the string's full width, giving a single line.
		// With a height only, w becomes 1, so the text breaks as narrowly as the measurer allows.
		// Either result is stored and kept for later paints.
		if(w == 0){
			if(h == 0)
				w = (int)Math.ceil(font.getStringBounds(string, 0, string.length(), frc).getWidth());
			else
				w = 1;
		}
		
		TextLayout layout;
		
		// Lay out and draw each line.
		while ((layout = measurer.nextLayout(w)) != null){
			// Because y is the top of the text, each baseline sits one ascent below the current
			// position. For example, with y=10, ascent 12, descent 3 and leading 2, the first
			// baseline is 22 and the next line starts at 27.
			drawPosY += layout.getAscent();
			
			// Stops at the first line whose descent would pass y+h. With y=10 and h=20, the limit
			// is 30: the first line ends at 25 and is drawn, but the second baseline at 39 plus
			// descent 3 exceeds it, so drawing stops.
			if(h != 0 && drawPosY + layout.getDescent() > y + h)
				break;
			
			layout.draw(g2, x, drawPosY);
			drawPosY += layout.getDescent() + layout.getLeading();
		}
		
		g2.setColor(tempColor);
		g2.setRenderingHints(tempRH);
		g2.setPaint(tempPaint);
		g2.setFont(tempFont);
	}
}
