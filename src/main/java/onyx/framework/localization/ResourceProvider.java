package onyx.framework.localization;

import java.io.InputStream;
import java.util.Locale;

/**
 * The resource provider interface is exposed to the <i>user</i>.
 * <p>
 * This provides access to resource strings. If the resource string is tagged to
 * be translatable, then it will be translated.
 */
public interface ResourceProvider
{
	/**
	 * Returns the resource string identified by the parameter.
	 */
	public String getString(Class<?> _class, String key);

	/**
	 * Returns the resource string identified by the parameters.
	 */
	public String getString(Class<?> _class, Locale locale, String key);

	/**
	 * Returns the stream associated with the resource identified by the key
	 * parameter and in the current locale.
	 */
	public InputStream getStream(Class<?> _class, String key);

	/**
	 * Returns the stream associated with the resource identified by the key
	 * parameter and in the given locale.
	 */
	public InputStream getStream(Class<?> _class, Locale locale, String key);

	/**
	 * Set the locale for strings the repository provides.
	 */
	public void setLocale(Locale locale);
	
}
