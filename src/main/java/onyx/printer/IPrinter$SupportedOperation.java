package onyx.printer;

/** Types of supported operations for a printer instance. */
public enum IPrinter$SupportedOperation { EDIT, SETTINGS };
