package onyx.core.source;

/**
 * Which image of a source page a rendering is made from.
 */
public enum SourceRenderHint {
	/** The small thumbnail (stub) image. */
	THUMBNAIL,
	/** The screen preview image. */
	PREVIEW,
	/** The full resolution print image. */
	PRINT
}
