package onyx.cutters.mutohscpro;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The strings of the Mutoh SC Pro and ValueCut drivers are looked up under this class.
 */
@LanguageResourceKey("cutters/mutohscpro")
public final class SCPROCutter {

	private SCPROCutter() {
	}

	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(SCPROCutter.class, key);
	}
}
