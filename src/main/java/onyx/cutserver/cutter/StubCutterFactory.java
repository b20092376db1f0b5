package onyx.cutserver.cutter;

import onyx.cutter.ICutter;
import onyx.repository.ICutterFactory;

/**
 * A stub implementation of the ICutterFactory. All methods currently return null.
 * 
 */
public class StubCutterFactory implements ICutterFactory {

    /**
     * Every cutter type yields null, so callers must handle a missing cutter.
     */
    @Override
    public ICutter createCutter(String cutterType) {
        return null;
    }

}
