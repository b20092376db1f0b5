/*
 * Draws the target image at full size, then draws the outgoing image on top of it, scaled down
 * step by step until it vanishes toward the top-left corner or toward the centre.
 */
package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

public class ShrinkTransition implements ITransition{
	
	public static final int SHRINK_TO_CENTER = 0;
	public static final int SHRINK_TO_TOP_LEFT = 1;
	
	private int steps;
	private int currentStep = 0;
	private int delay;
	private int type;
	
	public ShrinkTransition(){
		this(SHRINK_TO_CENTER, 40, 10);
	}
	
	public ShrinkTransition(int type, int steps, int delay){
		this.type = type;
		this.steps = steps;
		this.delay = delay;
	}

	@Override
	public int getTransitionDelay() {
		return delay;
	}

	@Override
	public void initialize() {
		currentStep = 0;
	}

	@Override
	public void performTransitionStep() {
		currentStep++;
	}

	@Override
	public boolean isComplete() {
		if(currentStep >= steps){
			return true;
		}
		return false;
	}

	@Override
	public void paint(Graphics g, int width, int height, Image fromImage, Image toImage) {
		Graphics2D g2 = (Graphics2D)g;
		g2.drawImage(toImage, 0, 0, null);
		AffineTransform at = g2.getTransform();
		// Scale falls from 1 to 0: with 30 steps, step 15 gives 0.5.
		double p = (double)(steps - currentStep) / (double)steps;
		
		if(type == SHRINK_TO_CENTER){
			// Centring uses the target's width and height for the horizontal and vertical offsets.
			double s = toImage.getWidth(null) * (1.0 - p) / 2.0;	
			double t = toImage.getHeight(null) * (1.0 - p) / 2.0;
			// The translation is set before scaling, so it is in unscaled pixels; a 200-pixel-wide
			// target at scale 0.5 shifts by 50.
			at.translate(s, t);
		}
		
		at.scale(p, p);
		g2.setTransform(at);
		
		g2.drawImage(fromImage, 0, 0, null);
	}

}
