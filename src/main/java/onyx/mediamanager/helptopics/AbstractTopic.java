package onyx.mediamanager.helptopics;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.wizard.ITopic;

/**
 * Base for help topics. Every subclass reads its strings from this class's resource key.
 */
@LanguageResourceKey("mediamanager/helptopics")
public abstract class AbstractTopic implements ITopic
{
	/*(non-Javadoc)
	 * @see onyx.mediamanager.wizard.ITopic#getTopic()
	 */
	abstract public String getTopic();

	/* (non-Javadoc)
	 * @see onyx.mediamanager.wizard.ITopic#getName()
	 */
	// description: Name of the topic
	abstract public String getName();

	/**
	 * Looks up the localized string for the given key.
	 */
	public static String getString(String key)
	{
		// Keyed on AbstractTopic.class rather than getClass(), so all subclasses share one string
		// bundle.
		return ResourceProvider.Factory.getInstance().getString(AbstractTopic.class,key);
	}

}
