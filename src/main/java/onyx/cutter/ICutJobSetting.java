package onyx.cutter;

/**
 * contains a set of values needed for cut job operations.
 * 
 */
public interface ICutJobSetting extends ICutterSetting {

   

}
