/*
 * Registers the CE6000 model under the ID "GRAPHTEC_CE6000" and supplies its display name, the
 * shared Graphtec constraints, print-shop ID and port 9100, the same values the CE3000 and CE5000
 * types give.
 */
package onyx.cutters.graphtec;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class GraphtecCE6000CutterType extends AbstractCutterType {

    public GraphtecCE6000CutterType() {
        super("GRAPHTEC_CE6000");
    }

    @Override
    public String getModelName() {
        return "Graphtec CE6000";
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
		return new GraphtecFC8600Cutter(cutterName, file, this);

	}
}
