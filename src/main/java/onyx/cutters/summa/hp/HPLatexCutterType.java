/*
 * Registers the HP Latex cutter model under the id "HP_LATEX_CUTTER". It supplies the localized
 * model name, constraints, an identifier string and port 9100, and creates HPLatexCutter instances
 * with fixed capabilities.
 */
package onyx.cutters.summa.hp;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.summa.HPLatexCutterConstraints;

public class HPLatexCutterType extends AbstractCutterType
{
    public HPLatexCutterType()
    {
        super("HP_LATEX_CUTTER");
    }

    @Override
    public String getModelName()
    {
        return HPLatexCutter.getString("hp_latex_modelname");
    }

    @Override
    public CutterConstraints createCutterConstraints(String name)
    {
        return new HPLatexCutterConstraints();
    }

    @Override
    public String getPShopID()
    {
        return "HP Latex Cutter";
    }

    @Override
    public int getPortNum()
    {
        return 9100;
    }

    @Override
    public ICutter createNewCutter(String description, File cutterFolder)
    {
        // Fixed arguments: max pressure 400, speed 1000, no tangential knife, cut-off media
        // supported. As a result, layer settings get the four-tool drag-knife list.
        return new HPLatexCutter(description,cutterFolder,this,400, 1000,false,true);
    }

}
