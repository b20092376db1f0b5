/*
 * Slides the target image in horizontally over a fixed number of steps, from the left or from the
 * right.
 */
package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Image;

public class CurtainTransition implements ITransition{

	public static final int CURTAIN_LEFT = 0;
	public static final int CURTAIN_RIGHT = 1;

	private int steps = 40;
	/**
	 * Starts at 40, the field default, until initialize resets it to zero.
	 */
	private int currentStep = steps;
	private int delay = 10;
	private int type;

	public CurtainTransition(){
		this(CURTAIN_LEFT, 40, 10);
	}
	
	public CurtainTransition(int type, int steps, int delay){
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
		
		int pos = 0;
		
		if(type == CURTAIN_LEFT){
			// With 40 steps and width 200, step 10 gives 50 - 200 = -150 for the left curtain,
			// reaching 0 at the last step; any other type keeps pos at 0.
			pos =(int)(((double)currentStep / (double)steps * (double)width) - width);
		}else if(type == CURTAIN_RIGHT){
			pos =(int)(width - ((double)currentStep / (double)steps * (double)width));
		}
		
		g.drawImage(toImage, pos, 0, null);
	}
}
