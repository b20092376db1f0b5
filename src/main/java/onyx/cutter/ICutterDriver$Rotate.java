package onyx.cutter;

/**
 * These are clockwise or counter-clockwise quarter turns as the driver defines them, from 0 to 270
 * degrees.
 */
public enum ICutterDriver$Rotate{ROTATE_0,ROTATE_90,ROTATE_180,ROTATE_270}
