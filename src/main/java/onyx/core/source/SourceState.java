package onyx.core.source;

/**
 * The interpretation state of a source.
 */
public enum SourceState {
	/** The source file has not been interpreted (yet): its pages are not known. */
	UNINTERPRETED,
	/** The source file has been interpreted: its pages are known. */
	INTERPRETED,
	/** Interpreting the source file failed. */
	INTERPRETING_FAILED
}
