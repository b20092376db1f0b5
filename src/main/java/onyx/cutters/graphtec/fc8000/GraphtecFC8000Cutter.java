package onyx.cutters.graphtec.fc8000;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The strings of the Graphtec FC8000 settings are looked up under this class.
 */
@LanguageResourceKey("cutters/graphtec/fc8000")
public final class GraphtecFC8000Cutter {

	private GraphtecFC8000Cutter() {
	}

	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(GraphtecFC8000Cutter.class, key);
	}
}
