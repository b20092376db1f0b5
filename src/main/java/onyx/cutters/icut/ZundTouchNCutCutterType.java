/*
 * Describes a flatbed cutter type registered as "ZUND_TOUCH&CUT" that builds the same ZundCutter
 * as ZundCutterType. It keeps its own static constraints cache and does not define getPortNum.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class ZundTouchNCutCutterType extends AbstractCutterType
{
    private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

    public ZundTouchNCutCutterType()
    {
        super("ZUND_TOUCH&CUT");
    }

    public String getModelName()
    {
        return "Zund Touch&Cut";
    }

    public boolean isFlatbed()
    {
        return true;
    }

    public CutterConstraints createCutterConstraints(String s)
    {
        // Each key gets one ZundCutterConstraints, built with the same arguments as in
        // ZundCutterType but stored in this class's separate table.
        if(hashTable.containsKey(s))
            return hashTable.get(s);
        CutterConstraints cutterConstraint = new ZundCutterConstraints(false, true);
        hashTable.put(s, cutterConstraint);
        return cutterConstraint;
    }

    @Override
    public String getPShopID()
    {
        return "Zund Touch&Cut";
    }

    protected ICutter createNewCutter(String s, File file)
    {
        return new ZundCutter(s, file, this);
    }
}
