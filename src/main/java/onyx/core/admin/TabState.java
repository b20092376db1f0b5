package onyx.core.admin;

/**
 * What saving an {@link AdminTab} changed.
 */
public class TabState
{
	private final boolean itemChanged;
	private final boolean needsRestart;

	/**
	 * @param itemChanged true when a setting was changed
	 * @param needsRestart true when a change only takes effect after a restart
	 */
	public TabState(boolean itemChanged, boolean needsRestart)
	{
		this.itemChanged = itemChanged;
		this.needsRestart = needsRestart;
	}

	public boolean itemChanged()
	{
		return itemChanged;
	}

	public boolean needsRestart()
	{
		return needsRestart;
	}
}
