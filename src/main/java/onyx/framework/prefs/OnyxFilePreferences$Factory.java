package onyx.framework.prefs;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Each call builds a new root node, which replaces the previous root of that kind for the shutdown
 * flush.
 */
public class OnyxFilePreferences$Factory {

	public static Preferences userRoot(File file) {
		
		return new OnyxFilePreferences(file, true);
	}
	
	public static Preferences systemRoot(File file) {
		
		return new OnyxFilePreferences(file, false);
	}
}
