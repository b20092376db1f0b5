package onyx.framework.localization;

import java.util.Locale;

public class ResourceProvider$Factory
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
		ResourceProvider$Factory.locale = locale;
	}
}
