package onyx.framework.ui.transitions;

import java.awt.Graphics;
import java.awt.Image;

/**
 * A step-wise animation from one image to another, driven by a {@link TransitionPanel} timer.
 */
public interface ITransition {

	/**
	 * @return the milliseconds between two steps
	 */
	public int getTransitionDelay();

	/**
	 * Resets the transition to its first step.
	 */
	public void initialize();

	public void performTransitionStep();

	public boolean isComplete();

	/**
	 * Paints the current step.
	 */
	public void paint(Graphics g, int width, int height, Image fromImage, Image toImage);
}
