/*
 * Describes one SummaSign cutter model to the cutter framework. The key SUMMASIGN_T610_PRO goes to
 * the base constructor, and the display name is read through SummaCutter.getString. The type
 * reports the "SummaSign Pro Series" ID and port 9100. createNewCutter passes the id, the file and
 * this type to SummaCutter, with the fixed arguments 600, 1000, true, false.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT610ProCutterType extends AbstractCutterType
{

    public SummaSignT610ProCutterType()
    {
        super("SUMMASIGN_T610_PRO");

    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t610pro_modelname");
    }

    /**
     * The address is ignored; each call returns a new SummaCutterConstraints.
     */
    public CutterConstraints createCutterConstraints(String address)
    {

        return new SummaCutterConstraints();
    }

    public String getPShopID()
    {
        return "SummaSign Pro Series";
    }

    public int getPortNum()
    {
        return 9100;
    }

    public ICutter createNewCutter(String id, File عملية_الإلصاق)
    {

        return new SummaCutter(id, عملية_الإلصاق, this, 600, 1000, true, false);
    }

}
