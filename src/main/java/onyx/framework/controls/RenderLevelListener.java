package onyx.framework.controls;

/**
 * Told when the {@link RenderLevel} changes.
 */
public interface RenderLevelListener {

	public void renderLevelChanged();
}
