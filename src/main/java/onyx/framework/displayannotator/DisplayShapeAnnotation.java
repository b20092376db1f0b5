/*
 * Outlines or fills one shape with an optional colour, paint, stroke width and rendering hints.
 * The paint method saves the graphics context's colour, stroke, hints and paint, applies whichever
 * of its own are non-null, draws, then restores the saved values.
 */
package onyx.framework.displayannotator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;

public class DisplayShapeAnnotation implements IDisplayAnnotation{
	private Shape shape;
	private Color color;
	private BasicStroke stroke;
	private RenderingHints RH;
	private boolean doFill;
	private Paint paint;
	
	
	/**
	 * Paint-based constructors leave colour null, and colour-based ones leave paint null, so only
	 * one of the two is applied.
	 */
	public DisplayShapeAnnotation(Shape shape, Paint paint){
		this.shape = shape;
		this.color = null;
		this.stroke = null;
		this.RH = null;
		doFill = false;
		this.paint = paint;
	}
	
	public DisplayShapeAnnotation(Shape shape, Paint paint, boolean doFill){
		this(shape, paint);
		this.doFill = doFill;
	}
	
	public DisplayShapeAnnotation(Shape shape, Paint paint, float strokeWidth){
		this(shape, paint);
		this.stroke = new BasicStroke(strokeWidth);
	}
	
	public DisplayShapeAnnotation(Shape shape, Color color) {
		this.shape = shape;
		this.color = color;
		this.stroke = null;
		this.RH = null;
		doFill = false;
		this.paint = null;
	}
	
	public DisplayShapeAnnotation(Shape shape, Color color, boolean doFill){
		this(shape, color);
		this.doFill = doFill;
	}
	
	public DisplayShapeAnnotation(Shape shape, Color color, float strokeWidth){
		this(shape, color);
		this.stroke = new BasicStroke(strokeWidth);
	}
	
	public DisplayShapeAnnotation(Shape shape, Paint paint, Color color, float strokeWidth, boolean doFill, RenderingHints RH){
		this.shape = shape;
		this.color = color;
		// This constructor always builds a stroke, so the context's stroke is replaced even when
		// no other constructor would set one.
		this.stroke = new BasicStroke(strokeWidth);
		this.RH = RH;
		this.doFill = doFill;
		this.paint = paint;
	}
	
	@Override
	public void paint(Graphics2D g2) {
		Color tempColor = g2.getColor();
		Stroke tempStroke = g2.getStroke();
		RenderingHints tempRH = g2.getRenderingHints();
		Paint tempPaint = g2.getPaint();
		
		// Setting the paint after the colour means that, when both are given, the paint wins.
		if(color != null)
			g2.setColor(color);
		if(stroke != null)
			g2.setStroke(stroke);
		// Hints are merged into the context's existing hints rather than replacing them.
		if(RH != null)
			g2.addRenderingHints(RH);
		if(paint != null)
			g2.setPaint(paint);
		
		// Filling ignores the stroke, which only affects the outline drawn in the other branch.
		if (doFill) {
			g2.fill(shape);
		}else {
			g2.draw(shape);
		}
		
		g2.setColor(tempColor);
		g2.setStroke(tempStroke);
		// Restoring replaces the whole hint set with the saved one, undoing the merge above.
		g2.setRenderingHints(tempRH);
		g2.setPaint(tempPaint);
	}
}
