package onyx.core.placement;

/**
 * A way of placing all tiles of a container.
 */
public interface IPlacementStrategy
{
	/**
	 * The strategies a layout can use.
	 */
	public static enum PlacementStrategy
	{
		AUTO_LEFT,
		AUTO_RIGHT,
		AUTO_CENTER,
		BEST_FIT,
		CENTER_VERTICALLY
	}

	/**
	 * Places every tile of the container.
	 * @return true when the tiles were placed
	 */
	public boolean placeAll(IPlacementContainer container);
}
