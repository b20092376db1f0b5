/*
 * Describes the SummaSign T750 to the cutter framework, with the key SUMMASIGN_T750 and a name
 * read through SummaCutter.getString. It shares the "SummaSign Pro Series" ID and port 9100 with
 * the Pro types. Its SummaCutter gets 600 as the second numeric argument where the Pro types pass
 * 1000.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.summa.SummaCutterConstraints;

/**
 * SummaSign T750
 */
public class SummaSignT750CutterType extends AbstractCutterType
{

    public SummaSignT750CutterType()
    {
        super("SUMMASIGN_T750");

    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t750_modelname");
    }

    /**
     * The address is not used; a new SummaCutterConstraints is built on every call.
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

        return new SummaCutter(id, عملية_الإلصاق, this, 600, 600, true, false);
    }

}
