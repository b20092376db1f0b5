package onyx.preflight.job.presets;

/**
 * Notified by the PresetManager whenever the stored presets change.
 */
public interface PresetUpdateListener
{
	/**
	 * Called after the presets have been saved.
	 */
	public void presetsUpdated();
}
