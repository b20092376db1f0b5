/*
 * Registers the "AMEIDA" cutter type, creates AmeidaCutter instances for it, and supplies cutter
 * constraints. Constraints are cached in a static table keyed by the raw data string, so every
 * instance of this type shares them.
 */
package onyx.cutters.jingwei;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class AmeidaCutterType extends AbstractCutterType {
    
    /**
     * Shared by every instance of this type; entries are only ever added.
     */
    private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();
    
    public AmeidaCutterType() {
        super("AMEIDA");
    }
    
    public String getModelName() {
        return "Ameida Cutter";
    }
    
    /**
     * On a first call with a given string, a new JingweiCutterConstraints (false, true) is stored.
     * Repeat calls with the same string return that same object. A null rawData makes
     * Hashtable.containsKey throw NullPointerException.
     */
    public CutterConstraints createCutterConstraints(String rawData) {
        if (hashTable.containsKey(rawData)) {
            return hashTable.get(rawData);
        }
        
        JingweiCutterConstraints jw;
        jw = new JingweiCutterConstraints(false, true);
        hashTable.put(rawData, jw);
        
        return jw;
    }
    
    @Override
    public String getPShopID() {
        return "Ameida Cutter";
    }
    
    /**
     * Each cutter gets this type object, whose getPShopID the cutter's constructor uses.
     */
    protected ICutter createNewCutter(String inName, File cutterStore) {
        return new AmeidaCutter(inName, cutterStore, this);
    }
    
    public boolean isJingwei() {
        return true;
    }
    
}
