package onyx.core.source.sourcebleed;

/**
 * Which setting of a source border (bleed) a bleed command changes; it names the command for undo.
 */
public enum BleedCommandType {
	TYPE, SIZE, COLOR, PLACEMENT
}
