package onyx.core.source.sourcemark;

/**
 * Which kind of mark a marks command sets; it names the command for undo.
 */
public enum MarkCommandType {
	REGISTRATION, CROP, OUTLINE, CUSTOM, OVERLAP, ZERO_LINE, DOTTED_OVERLAP, DOTTED_TOP, DOTTED_LEFT, DOTTED_BOTTOM, DOTTED_RIGHT
}
