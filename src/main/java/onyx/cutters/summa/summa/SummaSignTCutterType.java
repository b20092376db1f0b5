/*
 * Describes the SummaSign T cutter to the framework, with the key SUMMA_SIGN_T and a name read
 * through SummaCutter.getString. It reports the "SummaSign Series" ID rather than the Pro one, on
 * port 9100. It builds its SummaCutter with 600, 1000, true, true, so the last flag is true where
 * the Pro types pass false.
 */
package onyx.cutters.summa.summa;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.summa.SummaCutterConstraints;

public class SummaSignTCutterType extends AbstractCutterType
{

    public SummaSignTCutterType()
    {
        super("SUMMA_SIGN_T");

    }

    public String getModelName()
    {
        return SummaCutter.getString("summasign_t_modelname");
    }

    /**
     * The address does not affect the result; a new SummaCutterConstraints is returned each time.
     */
    public CutterConstraints createCutterConstraints(String address)
    {

        return new SummaCutterConstraints();

    }

    public String getPShopID()
    {
        return "SummaSign Series";
    }

    public int getPortNum()
    {
        return 9100;
    }

    public ICutter createNewCutter(String id, File عملية_الإلصاق)
    {

        return new SummaCutter(id, عملية_الإلصاق, this, 600, 1000, true, true);
    }

}
