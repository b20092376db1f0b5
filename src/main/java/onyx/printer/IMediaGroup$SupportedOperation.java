package onyx.printer;

/** Types of supported operations for a media group instance. */
public enum IMediaGroup$SupportedOperation { EDIT };
