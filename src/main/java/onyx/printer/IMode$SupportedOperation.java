package onyx.printer;

/** Types of supported operations for a mode instance. */
public enum IMode$SupportedOperation { EDIT, MODE_DATA, SETTINGS };
