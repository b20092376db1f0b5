package onyx.security.provider.haspsrm;

import Aladdin.HaspTime;

import java.util.Date;

import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.security.provider.FeatureDefinition;

/**
 * A utility class to evaluate licenses from Aladdin HASP Hardlock System
 */
public final class HaspSrmProvider_SW extends HaspJavaSrmProvider
{
	
	protected static HaspSrmProvider_SW instance = null;
	
	/**
	 * Constructs an instance of the HaspSrmProvider_SW Class
	 */
	public HaspSrmProvider_SW()
	{
		synchronized(HaspSrmProvider_SW.class)
		{
			try
			{
				key = new HardwareKey_SW("");
	
				if( !key.initialize() )
				{
					// Error 41 marks the provider expired and loaded but, unlike the other
					// providers, adds no error to the list.
					if (key.getLastError() == 41)
					{
						licenseSerial = key.serialNumber; // Set it so that we can read this key later
						// Readl licences not available - Key is fine but license expired
						expired = true;
						isLoaded.set(true);
					}
					else
						isLoaded.set(false);					// Could not initialize this license so cleanup
					key = null;
					return;
				}	
				parseKeyData();
				// A parse error after a successful initialize leaves isLoaded unchanged and keeps
				// the key.
				if( getLastLicenseError().equals( LicenseError.LICENSE_ERR_SUCCESS ) )
				{
					isLoaded.set(true);
				}
			}
			finally
			{
				initializing = false;
			}
		}
	}
	
	@Override
	public int getLicenseExpirationDate()
	{
		KeyFeature feature = new KeyFeature(key, FeatureDefinition.LICENSE);
		int expDate=0;
		long now_time = new Date().getTime()/1000;
		// Only trial and perpetual features use the key's start and total time; any other license
		// type falls back to the base class.
		if( feature.isTrial() || feature.isPerpetual() )
		{
			// Expired features give endTime 0, which is never after now, so 0 is returned.
			int endTime = feature.isExpired() ? 0 : (int) (feature.getStartTime() + feature.getTotalTime());
			if( endTime > now_time )
			{
				// Pack the date as (year << 16) + (month << 8) + day
				HaspTime expiredTime = new HaspTime(endTime);
				int year = expiredTime.getYear();
				int month = expiredTime.getMonth();
				int day = expiredTime.getDay();
				// Example: 2038-01-01 packs to (2038 << 16) + (1 << 8) + 1.
				expDate = (year << 16) + (month << 8) + day;
			}
			else
				expDate = endTime;
		} else
			expDate = super.getLicenseExpirationDate();
		return expDate;
	}
	
	
	/**
	 * Gets the instance of the HaspSrmProvider_SW class
	 *
	 * @return an instance of HaspSrmProvider_SW
	 */
	public static synchronized HaspSrmProvider_SW getInstance()
	{
		if( instance == null )
		{
			instance = new HaspSrmProvider_SW();
		}
		return instance;
	}

	/**
	 * Loads the security provider library
	 */
	public static boolean load()
	{
		boolean loaded = false;
		HaspSrmProvider_SW p = getInstance();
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
		return LicenseProvider.LICENSEPROVIDER_SRM_SW;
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
