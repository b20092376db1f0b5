/*
 * Registers the P2C 600 model without OPOS under a fixed id. It supplies the localized model name
 * and P2C constraints, and it builds P2C600Cutter objects that point back to this type.
 */
package onyx.cutters.summa.gerber;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.summa.P2CCutterConstraints;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("cutters/summa/gerber") 

public class P2C600CutterType
    extends AbstractCutterType 
{

    public P2C600CutterType() {
        super("GERBER_P2C_600_NO_OPOS");
    }
	
    public String getModelName() {
        // Looked up on each call from the resource provider, keyed by this class and the key
        // shown.
        return ResourceProvider.Factory.getInstance().getString(getClass(),  "P2C600_modelname");
    }

    public CutterConstraints createCutterConstraints(String id) {
        // Ignores the id and returns new constraints each time.
        return new P2CCutterConstraints();
    }
	
    public String getPShopID() {
        return "Gerber P2C Plotters";
    }
	
    public int getPortNum() {
        return 9100;
    }
	
    public ICutter createNewCutter(String description, File store) {
        // The cutter is given this object as its type, linking it to the factory that created it.
        return new P2C600Cutter(description, store, this);
    }

}
