package onyx.cutter;

/**
 * represents a cutter regmark
 * 
 */
public interface ICutterMark {

}
