package onyx.web.media.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A printer model of a manufacturer with its media configurations, grouped by OEM.
 */
public class PrinterInfo implements Comparable<PrinterInfo> {
    private final String name;
    private ManufacturerInfo manufacturer;
    private final List<MediaConfigInfo> configs = new ArrayList<MediaConfigInfo>();
    private final List<OEMInfo> oems = new ArrayList<OEMInfo>();

    public PrinterInfo(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ManufacturerInfo getManufacturer() {
        return manufacturer;
    }

    void setManufacturer(final ManufacturerInfo manufacturer) {
        this.manufacturer = manufacturer;
    }

    public List<MediaConfigInfo> getConfigs() {
        return configs;
    }

    public void addConfig(final MediaConfigInfo config) {
        configs.add(config);
    }

    /**
     * @return the OEMs of the printer's configurations, in the order they first appear
     */
    public List<OEMInfo> getOEMs() {
        return oems;
    }

    /**
     * Returns the OEM of the given name, creating it when the printer has none of that name yet.
     */
    OEMInfo getOEM(final String oemName) {
        for (final OEMInfo oem : oems) {
            if (oem.getName().equals(oemName)) {
                return oem;
            }
        }
        final OEMInfo oem = new OEMInfo(oemName);
        oems.add(oem);
        return oem;
    }

    @Override
    public int compareTo(final PrinterInfo o) {
        return name.compareToIgnoreCase(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
