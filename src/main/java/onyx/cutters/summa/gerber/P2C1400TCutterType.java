/*
 * Registers one cutter model with a fixed type identifier. The display name is taken from
 * localized resources at the annotation's path, and each new cutter is a P2C1400TCutter linked to
 * this type.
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
public class P2C1400TCutterType extends AbstractCutterType {

    public P2C1400TCutterType() {
        super("GERBER_P2C_1400T");
    }

    @Override
    public String getModelName() {
        return ResourceProvider.Factory.getInstance().getString(getClass(), "P2C1400T_modelname");
    }

    @Override
    public CutterConstraints createCutterConstraints(String parentType) {
        // The parent type is unused; each call yields new P2C constraints.
        return new P2CCutterConstraints();
    }

    @Override
    public String getPShopID() {
        return "Gerber P2C Plotters";
    }

    @Override
    public int getPortNum() {
        // The same fixed port number is returned by the other two P2C types.
        return 9100;
    }

    @Override
    public ICutter createNewCutter(String cutterName, File configurationStore) {
        return new P2C1400TCutter(cutterName, configurationStore, this);
    }

}
