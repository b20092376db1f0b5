package onyx.mediamanager.workflow;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Shared helpers of the workflows.
 */
@LanguageResourceKey("mediamanager/workflow")
public class WorkflowUtils
{
	/**
	 * Looks up the localized string of the workflows for the given key.
	 */
	public static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(WorkflowUtils.class, key);
	}
}
