/*
 * Registers the cutter type under the id GERBER_ODYSSEY. It supplies its model name, the same
 * string as its getPShopID value, new OdysseyCutterConstraints for any cutter id, and a new
 * OdysseyCutter for each cutter created.
 */
package onyx.cutters.gerber;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class OdysseyCutterType extends AbstractCutterType {

    public OdysseyCutterType () {
        super("GERBER_ODYSSEY");
    }
    
    public String getModelName() {
    	return "Gerber Odyssey";
    }
    
    
    public CutterConstraints createCutterConstraints(String cutterId) {
		return new OdysseyCutterConstraints();
	}

    public String getPShopID() {
        return "Gerber Odyssey";
    }

    protected ICutter createNewCutter(String cutterId, File cutterTypeDir) {
        return new OdysseyCutter(cutterId, cutterTypeDir, this);
    }

}
