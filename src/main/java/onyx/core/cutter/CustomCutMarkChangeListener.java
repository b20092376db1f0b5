package onyx.core.cutter;

/**
 * Told when a custom cut mark has changed.
 */
public interface CustomCutMarkChangeListener {

	public void customCutMarkChanged();
}
