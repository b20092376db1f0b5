package onyx.core.process;

/**
 * The processing state of the preview or print image of an IRipable.
 */
public enum ProcessState
{
	/** Never ripped. */
	UNPROCESSED,
	/** Ripped, and the image is up to date. */
	PROCESSED_VALID,
	/** Ripped, but the image no longer matches the settings; it may be ripped again. */
	PROCESSED_INVALID,
	/** The source must be loaded again: a running rip is dropped and a new one started. */
	PROCESSED_RELOAD
}
