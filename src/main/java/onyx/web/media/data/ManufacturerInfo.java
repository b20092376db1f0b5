package onyx.web.media.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A printer manufacturer and its printers; the manufacturer's name is also the folder of its
 * media files.
 */
public class ManufacturerInfo implements Comparable<ManufacturerInfo> {
    private final String name;
    private final List<PrinterInfo> printers = new ArrayList<PrinterInfo>();

    public ManufacturerInfo(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PrinterInfo> getPrinters() {
        return printers;
    }

    public void addPrinter(final PrinterInfo printer) {
        printer.setManufacturer(this);
        printers.add(printer);
    }

    @Override
    public int compareTo(final ManufacturerInfo o) {
        return name.compareToIgnoreCase(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
