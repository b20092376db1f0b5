package onyx.cutters.graphtec;

import java.io.File;

import onyx.cutter.ICutterType;

/**
 * The Graphtec FC8600 / CE6000 cutters: GPGL cutters with the settings, ports and driver of the
 * other Graphtec models.
 */
public class GraphtecFC8600Cutter extends GraphtecCutter {

    public GraphtecFC8600Cutter(String description, File store, ICutterType type) {
        super(description, store, type);
    }
}
