/*
 * Describes the SummaSign T750 Pro to the cutter framework with the key SUMMASIGN_T750_PRO. Its
 * port, series ID and SummaCutter arguments (600, 1000, true, false) match the T610 Pro type. Only
 * the key and the name resource differ from that type.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignT750ProCutterType extends AbstractCutterType
{

    public SummaSignT750ProCutterType()
    {
        super("SUMMASIGN_T750_PRO");

    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t750pro_modelname");
    }

    /**
     * The address is ignored; every call returns a fresh SummaCutterConstraints.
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
