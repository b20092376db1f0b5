/*
 * Registers the XP cutter type under GERBER_ODYSSEY_XP with its own model name. It reuses
 * OdysseyCutterType's other choices: OdysseyCutterConstraints, OdysseyCutter instances and the
 * same getPShopID string.
 */
package onyx.cutters.gerber;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class OdysseyXPCutterType extends AbstractCutterType {

    public OdysseyXPCutterType () {
        super("GERBER_ODYSSEY_XP");
    }
    
    public String getModelName() {
    	return "Gerber Odyssey XP";
    }

    @Override
    public CutterConstraints createCutterConstraints(String cutterId) {
		return new OdysseyCutterConstraints();
	}
    
    public String getPShopID() {
    	// no separate PS printer driver available, return Odyssey's one instead
        return "Gerber Odyssey";
    }

    @Override
    protected ICutter createNewCutter(String cutterId, File cutterTypeDir) {
        // Cutters of this type are plain OdysseyCutter objects, with this type passed as the third
        // argument.
        return new OdysseyCutter(cutterId, cutterTypeDir, this);
    }

}
