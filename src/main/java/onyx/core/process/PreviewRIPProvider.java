package onyx.core.process;

import net.jcip.annotations.GuardedBy;

import onyx.framework.ui.OnyxApp;

/**
 * The RIP provider for screen previews.
 */
public class PreviewRIPProvider extends RIPProvider {

    @GuardedBy("PreviewRIPProvider.class")
    private static PreviewRIPProvider instance;

    /**
     * Built once on first call with the licensed number of rips, which the
     * "override_rip_limit_num" property may lower.
     */
    public static synchronized PreviewRIPProvider getInstance() {
        if (instance == null) {
            int limit = OnyxApp.getInstance().getNumRips();

            String value = OnyxApp.getProperty("override_rip_limit_num");
            if (value != null)
                limit = Integer.parseInt(value);

            instance = new PreviewRIPProvider(Math.min(limit, OnyxApp.getInstance().getNumRips()));
        }

        return instance;
    }

    private PreviewRIPProvider(int limit) {
        super(RIPProvider.RIPType.RIP_PREVIEW, limit);
    }
}
