package onyx.cutter;

/**
 * Called only through CutterConstraints.notifyListeners, which runs on the event thread.
 */
public interface CutterConstraintsChangeListener 
{
	/**
	 * Called when the cutter's constraints have changed. The event always goes out on the EDT.
	 * @param oldConstraints the old and now previous values for the cutter's constraints
	 */
	public void cutterConstraintsChanged(CutterConstraints oldConstraints);
}
