package onyx.web.media.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An OEM of a printer and the media configurations made for it.
 */
public class OEMInfo {
    private final String name;
    private final List<MediaConfigInfo> configs = new ArrayList<MediaConfigInfo>();

    public OEMInfo(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<MediaConfigInfo> getConfigs() {
        return configs;
    }

    public void addConfig(final MediaConfigInfo config) {
        config.setOEM(this);
        configs.add(config);
    }

    @Override
    public String toString() {
        return name;
    }
}
