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

	public static class Factory
	{

		private static ResourceProvider instance = null;
		private static Locale locale = null;

		public static synchronized ResourceProvider getInstance()
		{
			if (instance == null)
			{
				// The locale is fixed when the first instance is made; later changes go through
				// setLocale on the instance.
				if (locale == null)
					locale = Locale.getDefault();
				instance = new BasicResourceRepository(new BasicResourceLoader(),
					locale);
			}
			return instance;
		}

		public static synchronized void setLocale(Locale locale)
		{
			if (instance != null)
			{
				instance.setLocale(locale);
			}
			// Saved so that a provider created later starts with this locale. Passing null here makes
			// the next creation fall back to the default locale.
			Factory.locale = locale;
		}
	}
}
