package onyx.framework.localization;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Loads the localized resources of a class, found through its {@link LanguageResourceKey}.
 *
 * @see BasicResourceLoader
 */
public interface ResourceLoader {

	/**
	 * Returns the strings of the class for the locale, or null when there are none.
	 */
	public HashMap<ResourceKey, String> getStrings(Class<?> clazz, Locale locale);

	/**
	 * Returns the stream of the named resource of the class for the locale, or null.
	 */
	public InputStream getStream(Class<?> clazz, Locale locale, String name);

	/**
	 * Returns the resource key of the class, or null when the class is not localized.
	 */
	public String getClassKey(Class<?> clazz);
}
