/*
 * Fades the target image in over the current picture, raising its opacity by one step's share on
 * each timer tick.
 */
package onyx.framework.ui.transitions;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

public class MorphTransition implements ITransition{

	private int steps = 40;
	private int currentStep = 0;
	private int delay = 10;

	
	public MorphTransition(){
		this(40, 10);
	}
	
	public MorphTransition(int steps, int delay){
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
		// Opacity is currentStep over steps, e.g. 10 of 40 draws at 0.25; the composite stays set
		// on the passed graphics afterwards.
		AlphaComposite c = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)currentStep / (float)steps);
		Graphics2D g2 = (Graphics2D)g;
		g2.setComposite(c);
		g2.drawImage(toImage, 0, 0, null);
	}
}
