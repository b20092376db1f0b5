package onyx.core.page;

/**
 * How far the print image of a mark has been ripped.
 */
public enum PrintRipState
{
	/** No print image; the next print request starts a rip. */
	UNPREPARED,
	/** The print image is being ripped. */
	RIPPING,
	/** The print image is ready. */
	COMPLETE
}
