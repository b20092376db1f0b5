/*
 * Lazily creates one shared print RIPProvider whose concurrency limit is the app's RIP count,
 * optionally overridden by the override_rip_limit_num property.
 */
package onyx.core.process;

import net.jcip.annotations.GuardedBy;

import onyx.framework.ui.OnyxApp;

public class PrintRIPProvider extends RIPProvider {

    @GuardedBy("PrintRIPProvider.class")
    private static PrintRIPProvider instance;

    public static synchronized PrintRIPProvider getInstance() {
        if (instance == null) {
            int limit = OnyxApp.getInstance().getNumRips();

            String value = OnyxApp.getProperty("override_rip_limit_num");
            if (value != null)
                limit = Integer.parseInt(value);

            // Math.min lets the override only lower the limit: 4 RIPs with an override of 8 gives
            // 4.
            instance = new PrintRIPProvider(Math.min(limit, OnyxApp.getInstance().getNumRips()));
        }

        return instance;
    }

    private PrintRIPProvider(int limit) {
        super(RIPProvider.RIPType.RIP_PRINT,limit);
    }
}
