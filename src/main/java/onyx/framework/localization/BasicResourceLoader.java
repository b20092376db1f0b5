package onyx.framework.localization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import onyx.framework.utils.ErrorLog;

/**
 * The default implementation for the {@link ResourceLoader ResourceLoader} class.<br>
 * <br>
 * It loads a default file in the path:<br>
 * <i>res/[localeunique]/strings.xml</i><br>
 * <br>
 * The [localeunique] key is based on the Class having a {@link LanguageResourceKey} Annotation on it that contains what is used.
 * The path is based on the Locale of the Object (if it is Locale specific) and the [localeunique] key.<br>
 */
public class BasicResourceLoader implements ResourceLoader {

	/**
	 * The Default file name.
	 */
	public static final String DEFAULT_FILE = "strings.xml";
	
	/*
	 * (non-Javadoc)
	 * @see onyx.framework.localization.ResourceLoader#getStrings(java.lang.Class, java.util.Locale)
	 */
	public HashMap<ResourceKey, String> getStrings(Class<?> clazz, Locale locale) {
		// get the stream for the strings.xml file
		if (getClassKey(clazz) != null) {
			IResourceParser parser =  new XMLResourceParser();
			InputStream stream = null;
			// With no locale the plain path is used, such as "res/framework/jni/strings.xml";
			// otherwise the file name carries the locale.
			if ( (stream = ClassLoader.getSystemResourceAsStream((locale==null)?getEntryKey(clazz, DEFAULT_FILE):getLocaleEntryKey(clazz, locale, DEFAULT_FILE)))!=null){
				parser.parse(stream);
				// Resources loaded without a locale are tagged as English.
				return parser.getResources((locale==null)?Locale.ENGLISH:locale);
			}
		}
		else {
			ErrorLog.getInstance().logError("Class ["+clazz+"] missing LanguageResourceKey Annotation.");
		}
		// Null is returned both for a missing annotation and for a missing strings file; only the
		// first is logged.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see onyx.framework.localization.ResourceLoader#getStream(java.lang.Class, java.util.Locale, java.lang.String)
	 */
	public InputStream getStream(Class<?> clazz, Locale locale, String name) {
		String key = (locale==null)?getEntryKey(clazz, name):getLocaleEntryKey(clazz, locale, name);
		try {
			// A class without the annotation gives a null key, and the lookup then throws; that
			// case is reported as null.
			return ClassLoader.getSystemResourceAsStream(key);
		}
		catch (NullPointerException e) {
			return null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see onyx.framework.localization.ResourceLoader#getClassKey(java.lang.Class)
	 */
	public String getClassKey(Class<?> clazz) {
		if (clazz == null) return null;
		LanguageResourceKey annotation = clazz.getAnnotation(LanguageResourceKey.class); 
		if (annotation!=null) {
			return annotation.value();
		}
		return null;
	}

	/**
	 * Gets the file key for the default file. The [name&#047;] is determined by the object being requested to be 
	 * localized (has a LanguageResourceKey Annotation) or not. For non-Localized objects the [name&#047;] has "" 
	 * (empty string) in it, unused by the path.
	 * 
	 * @param clazz The class
	 * @param file file name
	 * @return The path and file name
	 */
	private String getEntryKey(Class<?> clazz, String file) {
		String key;
		if ( (key = getClassKey(clazz))!=null) {
			// An empty annotation value puts files directly under "res/", as in "res/strings.xml",
			// with no double slash.
			return "res/" +key+ ((key.equals(""))?"":"/") +file;
		}
		return null;
	}
	
	/**
	 * Gets the file key for the default file. The [name&#047;] is determined by the object being requested to be 
	 * localized (has a LanguageResourceKey Annotation) or not. For non-Localized objects the [name&#047;] has "" 
	 * (empty string) in it, unused by the path.
	 * 
	 * @param clazz The class
	 * @param locale locale to convert
	 * @param file file name
	 * @return The path, file name and locale extension
	 */
	private String getLocaleEntryKey(Class<?> clazz, Locale locale, String file) {
		// The locale is folded into the file name before the class folder is prepended.
		return getEntryKey(clazz, LocaleUtilities.getLocaleResource(locale, file));
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
