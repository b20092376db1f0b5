package onyx.cutters.icut;

import onyx.framework.localization.LanguageResourceKey;

/**
 * The i-cut cutters (Zund) share one resource bundle, looked up under this class.
 */
@LanguageResourceKey("cutters/icut")
public final class ICutCutter {

    private ICutCutter() {
    }
}
