package onyx.cutter;

/**
 * These are the kinds of unit a writer can accept for cutting.
 */
public enum ICutWriter$SupportType{CutLayer, CutPath}
