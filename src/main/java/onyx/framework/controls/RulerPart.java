package onyx.framework.controls;

/**
 * A piece of the ruler of a {@link PageScrollRuler} that is brought up to date when the ruler's
 * units, zoom or origin change.
 */
public interface RulerPart {

	public void update();
}
