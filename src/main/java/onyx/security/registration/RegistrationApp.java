package onyx.security.registration;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The licence registration and activation part of the applications; its dialogs take their texts
 * from its resources.
 */
@LanguageResourceKey("registration")
public class RegistrationApp
{
	public static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(RegistrationApp.class, key);
	}
}
