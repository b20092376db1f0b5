/*
 * Registers one cutter model under a fixed type identifier. The model's display name is looked up
 * in localized resources under the annotation's path, and new cutters are created as P2C1200Cutter
 * bound to this type.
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
public class P2C1200CutterType extends AbstractCutterType {

    public P2C1200CutterType() {
        super("GERBER_P2C_1200");
    }

    @Override
    public String getModelName() {
        return ResourceProvider.Factory.getInstance().getString(getClass(), "P2C1200_modelname");
    }

    @Override
    public CutterConstraints createCutterConstraints(String parentType) {
        // The parent type is not read; each call returns new P2C constraints.
        return new P2CCutterConstraints();
    }

    @Override
    public String getPShopID() {
        return "Gerber P2C Plotters";
    }

    @Override
    public int getPortNum() {
        // The port number is fixed, and the other P2C types return the same value.
        return 9100;
    }

    @Override
    public ICutter createNewCutter(String cutterName, File configurationStore) {
        return new P2C1200Cutter(cutterName, configurationStore, this);
    }

}
