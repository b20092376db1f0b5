package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

/**
 *  Zund Cut Center cutter type.
 */

public class ZundCutCenterCutterType extends AbstractCutterType
{
    /**
     * Static, so every instance of this type shares one constraints object per cutter ID.
     */
    private static Hashtable<String, CutterConstraints> hashTable =
			new Hashtable<String, CutterConstraints>();

    /**
	 * Constructor
	 */
	public ZundCutCenterCutterType()
	{
		super("ZUND_CUTCENTER");
	}

	/**
	 * Get the name of the cutter model
	 * @return cutter model string
	 */
	public String getModelName()
	{
		return "Zund Cut Center";
	}

	/**
	 * Cutter is not a flatbed.
	 * @return true iff the engine can perform flatbed cuts.
	 */
	public boolean isFlatbed()
	{
		return false;
	}

	/**
	 * Return a unique cutter constraints for the specified cutter.
	 * @param cutterID is the cutter identification string returned in the GetConfigurationProfile
	 * @return class implementing the CutterConstraints.
	 */
	public CutterConstraints createCutterConstraints(String cutterID)
	{
		CutterConstraints ret;

		// Repeated calls with the same ID return the same instance, so changes to it are visible
		// to every caller. A null ID makes Hashtable throw a NullPointerException.
		if (hashTable.containsKey(cutterID))
		{
			ret = (hashTable.get(cutterID));
		}
		else
		{
			ret = new ZundCutterConstraints(false, true);
			hashTable.put(cutterID, ret);
		}
		return ret;
	}

    /**
     * Get the PShop ID
     * @return PShop id
     */
	public String getPShopID()
    {
        return "Zund Cut Center";
    }

    /**
     * Get the port number of the model
     * @return port number
     */
	public int getPortNum()
    {
        return 51000;
    }

    /**
     *  Factory method for creating an ICutter.
	 *  @param description the description of the cutter
	 *  @param store the storage directory for the cutter
     *  @return a newly created ICutter
     */
    protected ICutter createNewCutter(String description, File store)
    {
    	return new ZCCCutter(description, store, this);
    }
}
