/*
 * Describes a flatbed cutter type registered as "ZUND" that builds ZundCutter instances. It hands
 * out one ZundCutterConstraints per key, cached in a static table shared by every instance of this
 * class.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class ZundCutterType extends AbstractCutterType
{
    /**
     * Static, so every ZundCutterType shares the cache; Hashtable rejects null keys.
     */
    private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

    public ZundCutterType()
    {
        super("ZUND");
    }

    public String getModelName()
    {
        return "Zund Cutter";
    }

    public boolean isFlatbed()
    {
        return true;
    }

    public CutterConstraints createCutterConstraints(String s)
    {
        // A repeated key returns the same constraints object that was stored the first time.
        if(hashTable.containsKey(s))
            return hashTable.get(s);
        CutterConstraints cutterConstraint = new ZundCutterConstraints(false, true);
        hashTable.put(s, cutterConstraint);
        return cutterConstraint;
    }

    @Override
    public String getPShopID()
    {
        return "Zund Cutter";
    }

    public int getPortNum()
    {
        return 51000;
    }

    protected ICutter createNewCutter(String s, File file)
    {
        return new ZundCutter(s, file, this);
    }
}
