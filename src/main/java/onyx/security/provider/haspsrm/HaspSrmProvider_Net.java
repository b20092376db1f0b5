package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

/**
 * A utility class to evaluate licenses from Aladdin HASP Hardlock System
 */
public final class HaspSrmProvider_Net extends HaspJavaSrmProvider
{
	protected static HaspSrmProvider_Net instance = null;
	/**
	 * The private constructor to construct an instance of the
	 * HaspSrmProvider_Net Class
	 */
	private HaspSrmProvider_Net()
	{
		synchronized(HaspSrmProvider_Net.class)
		{
			try
			{
				key = new HardwareKey_Net("");
	
				if( !key.initialize() )
				{
					// Same error-41 handling as the hardware-lock provider: keep the serial, mark
					// expired and loaded, record the expired-date error, and leave last error at
					// 41.
					if (key.getLastError() == 41)
					{
						licenseSerial = key.serialNumber; // Set it so that we can read this key later
						// Readl licences not available - Key is fine but license expired
						//Set license error to LICENSE_ERR_EXPIREDDATE if this is the case.
						expired = true;
						isLoaded.set(true);
						errorList.add(LicenseError.LICENSE_ERR_EXPIREDDATE);
						key.setLastError(41);
					}
					else
						isLoaded.set(false);					// Could not initialize this license so cleanup
					key = null;
					return;
				}	
				parseKeyData();
				// LICENSE_ERR_WRONGVERSION still counts as loaded here; it is only logged. Any
				// other error leaves isLoaded untouched and keeps the key.
				if( getLastLicenseError().equals( LicenseError.LICENSE_ERR_SUCCESS )  || getLastLicenseError().equals( LicenseError.LICENSE_ERR_WRONGVERSION ) )
				{
					if( getLastLicenseError().equals( LicenseError.LICENSE_ERR_WRONGVERSION ))
					{
						ErrorLog.getInstance().logError("HaspSrmProvider_Net: Initialized but it will show wrong version");
					}
					isLoaded.set(true);
				}
			}
			finally
			{
				initializing = false;
			}
		}
	}
	
	/**
	 * Gets the instance of the HaspSrmProvider_Net class
	 *
	 * @return an instance of HaspSrmProvider_Net
	 */
	public static synchronized HaspSrmProvider_Net getInstance()
	{
		if( instance == null )
		{
			instance = new HaspSrmProvider_Net();
		}
		return instance;
	}

	/**
	 * Loads the security provider library
	 */
	public static boolean load()
	{
		boolean loaded = false;
		HaspSrmProvider_Net p = getInstance();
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
				instance.key.cleanup();
			}
			instance = null;
		}
	}
	
	@Override
	public LicenseProvider getProductType()
	{
		return getProductType(ReadingOptions.READING_OPT_NONE);
	}

	@Override
	public LicenseProvider getProductType( ReadingOptions option )
	{
		return LicenseProvider.LICENSEPROVIDER_SRM_NET;
	}
	
	/**
	 * Gets the number of licensed application(s) available for processing
	 * 
	 * @param app The type of application
	 * @param maxcopies The maximum # of instances requested
	 * @return the number of licenses allocated
	 */
	@Override
	public int getLicenses(Application app, int maxcopies)
	{
		int numAllocated = 0;
		FeatureDefinition feat = findFeature(Application.get(app));
		if( key != null )
		{
			// Takes handles one at a time until the key refuses one or maxcopies is reached;
			// maxcopies of zero or less allocates nothing. Example: maxcopies 3, second request
			// fails, returns 1.
			for( int i =0; i < maxcopies; i++ )
			{
				Hasp h = key.getFeatureHandle(feat);
				if( h != null )
				{
					numAllocated = i + 1;
				}
				else
				{
					break;
				}
			}
			// The key's last error is recorded once after the loop, whether or not all copies were
			// granted.
			errorList.add(key.GetLastKeyError());
		}
		else
			errorList.add(LicenseError.LICENSE_ERR_BADKEY);
		return numAllocated;
	}
	/**
	 * Releases the license handles to this application that are being used.
	 * 
	 * @param app The application whose licenses are being released.
	 * @param maxcopies the number to return.
	 * @return the number of licenses released.
	 */
	@Override
	public int releaseLicenses(Application app, int maxcopies)
    {    		
    	int numReleased = 0;
    	FeatureDefinition feat = findFeature(Application.get(app));
    	if( key != null )
    	{
	   		// Stops at the first failed release, so the count is the number of consecutive
	   		// successes.
	   		for( int i = 0; i< maxcopies; i++ )
	   		{
	   			if( key.releaseFeatureHandle(feat) )
	   			{
	   				numReleased = i + 1;
	   			}
	   			else
	   				break;
	   		}
       }
    	return numReleased;
    }
	/**
	 * Gets the maximum number of licensed application(s) available for processing, based on
	 * the concurrent logins specified in the feature's license.
	 * 
	 * @param app The application whose max number is being requested
	 * @return The number of licenses available for the application.
	 */
	@Override
	public int getMaxLicense( Application app )
	{
		int nRtnVal=0;
		FeatureDefinition feat = findFeature(Application.get(app));
		// feat is dereferenced before key is checked, so a null feature fails here even when there
		// is no key.
		Hasp hasp = new Hasp(feat.getId());
		String sessioninfo =null;
		// Session info is read without logging in; any step returning null or false leaves the
		// result at 0.
		if( key != null && ( sessioninfo = key.getNonLoginInfo(hasp,feat.getId()) ) != null && key.GetRealSessionInfo(sessioninfo)) 
		{
		    // Parse the key information string
			if( !key.numConcurrent.isEmpty() && !key.numLogins.isEmpty()  )
				nRtnVal = (Integer.parseInt(key.numConcurrent));
		}
		return nRtnVal;
	}


	/**
	 * Gets the number of licensed application(s) available for processing
	 */
	@Override
    public int getNumAvailLicenses( Application app )
	{
    	int numAvail = 0;   	
    	FeatureDefinition feat = findFeature(Application.get(app));
    	Hasp hasp = new Hasp(feat.getId());
		String sessioninfo =null;
		if( key != null && ( sessioninfo = key.getNonLoginInfo(hasp,feat.getId()) ) != null && key.GetRealSessionInfo(sessioninfo)) 
		{
		    // Parse the key information string
			if( !key.numConcurrent.isEmpty() && !key.numLogins.isEmpty()  )
				numAvail = (Integer.parseInt(key.numConcurrent))-(Integer.parseInt(key.numLogins));
		}
		return( numAvail );
    }
	
	@Override
	public boolean containsLicenseError( LicenseError error )
	{
		return( false );
	}

	@Override
	public LicenseError activateLicense( String newKey )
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
