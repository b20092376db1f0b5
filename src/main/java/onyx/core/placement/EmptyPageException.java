package onyx.core.placement;

/**
 * thrown when a page cannot be filled with any content ie tiles are too big to be placed.
 */
public class EmptyPageException extends PlacementException
{
	/**
	 * This is a fixed serialization id for the exception class.
	 */
	private static final long	serialVersionUID	= 8130220980827913983L;

	public EmptyPageException(){
	}

	/**
	 * The message is fixed and carries no detail about the page or tiles.
	 */
	@Override
	public String toString()
	{
		return "Unable to place any tiles onto page"; 
	}
}
