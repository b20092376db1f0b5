package onyx.cutters.graphtec.fc5100;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * The strings of the Graphtec FC5100 settings are looked up under this class.
 */
@LanguageResourceKey("cutters/graphtec/fc5100")
public final class GraphtecFC5100Cutter {

	private GraphtecFC5100Cutter() {
	}

	public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(GraphtecFC5100Cutter.class, key);
	}
}
