package onyx.security.provider.haspsrm;

import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;

/**
 * A utility class to evaluate licenses from HASP HL(HardwareLock) key.
 */
public final class HaspSrmProvider_HL extends HaspJavaSrmProvider
{
	/**
	 * Single shared provider; getInstance creates it lazily and unload clears it so the next
	 * getInstance builds a new one.
	 */
	protected static HaspSrmProvider_HL instance = null;
	/**
	 * The private constructor to construct an instance of the
	 * HaspSrmProvider_HL Class
	 */
	private HaspSrmProvider_HL()
	{
		synchronized(HaspSrmProvider_HL.class)
		{
			try
			{
				key = new HardwareKey_HL("");
	
				// A failed initialize leaves key null, so later calls that need the key see no key
				// rather than a half-initialized one.
				if( !key.initialize() )
				{
					// Error 41 is handled apart from other failures: the serial is kept, the
					// provider is marked expired and loaded, and the expired-date error is
					// recorded.
					if (key.getLastError() == 41)
					{
						licenseSerial = key.serialNumber; // Set it so that we can read this key later
						// Readl licences not available - Key is fine but license expired
						//Set license error to LICENSE_ERR_EXPIREDDATE if this is the case.
						expired = true;
						errorList.add(LicenseError.LICENSE_ERR_EXPIREDDATE);
						// The last error is set back to 41 here, after the serial and error list
						// have been updated, so callers reading the key's error still see the same
						// code.
						key.setLastError(41);
						isLoaded.set(true);
					}
					else
						isLoaded.set(false);					// Could not initialize this license so cleanup
					key = null;
					return;
				}	
				// parseKeyData runs only after a successful initialize; anything other than
				// LICENSE_ERR_SUCCESS afterwards drops the key.
				parseKeyData();
				if( getLastLicenseError().equals( LicenseError.LICENSE_ERR_SUCCESS ) )
					isLoaded.set(true);
				else
				{					
					isLoaded.set(false);					// Could not initialize this license so cleanup
					key = null;
				}
			}
			finally
			{
				// Cleared on every path, including the early return and exceptions, because it
				// sits in finally.
				initializing = false;
			}
		}
	}
	
	/**
	 * Gets the total number of RIPs available for processing
	 * @return the number of RIPs available
	 */
    public int getNumAvailRips()
    {
    	return getNumRips();
    }
    
    /**
     * Gets the number of licensed RIPs available for processing
     *
     * @param concRipCount 
     * @return the number of RIPs allocated
     */
    public int getRipLicenses(int concRipCount)
    {
    	// Returns the requested count unchanged; the key is not consulted.
    	return concRipCount;
    }
	/**
	 * Gets the instance of the HaspSrmProvider_HL class
	 * 
	 * @return an instance of HaspSrmProvider_HL
	 */
	public static synchronized HaspSrmProvider_HL getInstance()
	{
		if( instance == null )
		{
			instance = new HaspSrmProvider_HL();
		}
		return instance;
	}

	/**
	 * Loads the security provider library
	 */
	public static boolean load()
	{
		boolean loaded = false;
		HaspSrmProvider_HL p = getInstance();
		// getInstance never returns null, so the result depends only on isLoaded.
		if( p != null && p.isLoaded.get() )
		{
			loaded = true;
		}
		return loaded;
	}

	/**
	 * Performs the necessary cleanup
	 */
	public synchronized static void unload()
	{
		if( instance != null )
		{
			if( instance.key != null )
			{
				// key may already be null after a failed initialize, so cleanup is skipped in that
				// case.
				instance.key.cleanup();
			}
			instance = null;
		}
	}
	
	@Override
	public LicenseProvider getProductType()
	{
		return LicenseProvider.LICENSEPROVIDER_SRM_HW;
	}

	@Override
	public boolean containsLicenseError( LicenseError error )
	{
		return( false );
	}
	
	@Override
	public LicenseError activateLicense( String xmlkey )
	{
		return( null );
	}

	@Override
	public LicenseError generateLicenseFile( String customer, String path )
	{
		return( null );
	}

	@Override
	public boolean isTrial()
	{
		return(false);
	}

	

}
