package onyx.core.source.sourcelabel;

/**
 * Which setting of a source label a label command changes; it names the command for undo.
 */
public enum LabelCommandType {
	FONT, LOCATION, DISTANCE, COMMENT, IMAGE_NAME, DATE_TIME, WIDTH_HEIGHT, ROW_COLUMN, COPY_COUNT, PROFILES, PRINT_MODE
}
