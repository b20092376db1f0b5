/*
 * Implements the software-key (HASP-SL) form of HardwareKey. initialize creates a Hasp handle for
 * the license feature and logs in through a scope limited to HASP-SL keys on the local license
 * manager. It keeps the session only when the key reports type HASP-SL and a non-empty serial
 * number. login records loggedIn, the serial number (through GetSessionInfo) and loginScopeIn, and
 * initialize checks these under the shared lock before calling initializeMaps.
 */
package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

public class HardwareKey_SW extends HardwareKey{
	public HardwareKey_SW(String sUserName)
	{
		super(sUserName);
	}

	public int getLicenseExpirationDate()
	{
		KeyFeature keyfeature = new KeyFeature(this, FeatureDefinition.LICENSE);
		// Only trial or perpetual license features get a date, computed as start time plus total
		// time; for example, start 1000 and total 500 give 1500. Any other kind returns 0.
		int iDate = ((keyfeature.isTrial() || keyfeature.isPerpetual()) ?                      
				(int)(keyfeature.getStartTime() + keyfeature.getTotalTime()) : 0);
		return iDate;

	}

	@Override
	public boolean initialize()
	{
		try
		{
			hasp = new Hasp(FeatureDefinition.LICENSE.getId());
		}
		catch(UnsatisfiedLinkError e)
		{
			// The Hasp constructor needs the native library, so a missing library ends
			// initialization with false rather than an error.
			ErrorLog.getInstance().logInfo(e.getMessage());
			return false;
		}

		synchronized(lock)
		{
			loggedIn = login(hasp);
			if (loggedIn)
			{
				keyType = getKeytype();

				// The session is dropped unless the key is HASP-SL and both serial and type are
				// known; loggedIn ends false and the scope is cleared.
				if ((!keyType.equals("HASP-SL") || (serialNumber.isEmpty() || keyType.isEmpty())))
				{
					logout(hasp);
					loggedIn = false;		
					loginScopeIn = "";
				}
				else
				{
					//Software key with a serial number is available; keep the session and build the feature maps.
					initializeMaps();
				}
			}
			/* If login failed with error 41, probe the key without a feature id */
			else if(getLastError() == 41)
			{
				// Feature id 0 logs in without naming the license feature, so the key type can
				// still be read before the session is closed.
				hasp = new Hasp(0);
				loggedIn = login(hasp);

				if(loggedIn)
				{
					keyType = getKeytype();

					logout(hasp);
				}

				hasp = new Hasp(FeatureDefinition.LICENSE.getId());
				loggedIn = false;
				loggedIn = login(hasp);

				if(loggedIn)
				{
					logout(hasp);
				}
			}
			return loggedIn;
		}
	}

	@Override
	protected boolean login(Hasp aHasp, boolean logError)
	{
		if(aHasp == null) return false;

		synchronized(lock)
		{
			// A second login on the same active handle returns true without opening another
			// session.
			if(aHasp == hasp && loggedIn)
				return true;
		}

		boolean isSuccess = aHasp.loginScope("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope>"+
				"   <hasp type=\"HASP-SL\" >"+
				"     <license_manager hostname=\"localhost\" />"+
				"   </hasp>"+
				"</haspscope>", vendorCode);

		if (!isSuccess && !logError)
		{
			ErrorLog.getInstance().logInfo("Failed to log in to hasp SRM Software key: "+ aHasp.getLastError());
		}
		else
		{
			// This branch runs when login succeeded or logError is true. The serial read from the
			// session info decides the result: a non-empty serial becomes the id-only scope in
			// loginScopeIn, and an empty one forces false and logs out.
			loggedIn = true;

			GetSessionInfo(getKeyInfo());

			if (!serialNumber.isEmpty())
			{
				loginScopeIn ="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope>"+
						"  <hasp id=\""+ serialNumber+"\" />" +
						"</haspscope>";
			}
			else
			{
				isSuccess = false;
				logout(aHasp);
				loginScopeIn = "";
			}
		}

		return isSuccess;
	}

	private boolean login(Hasp aHasp) { return login(aHasp, false);
	}
}
