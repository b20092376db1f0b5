/*
 * Registers the CE3000 model under the ID "GRAPHTEC_CE3000" and supplies its display name, the
 * shared Graphtec constraints and print-shop ID, port 9100, and a GraphtecCutter for each new
 * cutter.
 */
package onyx.cutters.graphtec;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class GraphtecCE3000CutterType extends AbstractCutterType {

    public GraphtecCE3000CutterType() {
        super("GRAPHTEC_CE3000");
    }

    @Override
    public String getModelName() {
        return "Graphtec CE3000";
    }

    @Override
    public CutterConstraints createCutterConstraints(String cutterID) {
        return new GraphtecCutterConstraints();
    }
    
    @Override
	public String getPShopID() {
		return "Graphtec Cutter";
	}
    
    @Override
    public int getPortNum() {
    	return 9100;
    }
    
    @Override
	protected ICutter createNewCutter(String cutterName, File file) {
		return new GraphtecCutter(cutterName, file, this);

	}
}
