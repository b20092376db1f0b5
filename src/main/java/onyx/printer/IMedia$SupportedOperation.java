package onyx.printer;

/** Types of supported operations for a media instance. */
public enum IMedia$SupportedOperation { EDIT, MODE_DATA, SETTINGS };
