/*
 * Registers one cutter model under a fixed type identifier. It reads the model's display name from
 * localized resources at the annotation's path and builds P2C1400Cutter instances tied to this
 * type.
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
public class P2C1400CutterType extends AbstractCutterType {

    public P2C1400CutterType() {
        super("GERBER_P2C_1400");
    }

    @Override
    public String getModelName() {
        return ResourceProvider.Factory.getInstance().getString(getClass(), "P2C1400_modelname");
    }

    @Override
    public CutterConstraints createCutterConstraints(String parentType) {
        // parentType is ignored; a new P2C constraints object is returned each time.
        return new P2CCutterConstraints();
    }

    @Override
    public String getPShopID() {
        return "Gerber P2C Plotters";
    }

    @Override
    public int getPortNum() {
        // This fixed port number is also returned by the other P2C types.
        return 9100;
    }

    @Override
    public ICutter createNewCutter(String cutterName, File configurationStore) {
        return new P2C1400Cutter(cutterName, configurationStore, this);
    }

}
