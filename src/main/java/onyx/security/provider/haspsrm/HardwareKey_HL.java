/*
 * Opens and checks a session on a local HL hardware key. `initialize` creates a `Hasp` for the
 * LICENSE feature and logs in through `login`, whose scope is limited to the localhost license
 * manager. The session is kept only when the key reports type "HASP-HL" and a serial number. A
 * successful `login` stores a serial-specific scope in `loginScopeIn`, and later `loginScope`
 * calls use that scope. `loggedIn` and `hasp` are read and written under the inherited `lock`.
 */
package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

public class HardwareKey_HL extends HardwareKey
{
	public HardwareKey_HL(String vendorCode)	{
		super(vendorCode);
	}

	@Override
	public boolean initialize() {
		try {
			hasp = new Hasp(FeatureDefinition.LICENSE.getId());
		} catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logInfo(e.getMessage());
			return false;
		}
		synchronized(lock) {
			// `login` sets `loggedIn` itself. A key of another type or with no serial number is
			// logged out again, and `loginScopeIn` is cleared so later scope logins do not target
			// it.
			loggedIn = login(hasp);

			if (loggedIn) {
				keyType = getKeytype();
				if (!keyType.equals("HASP-HL") || serialNumber.isEmpty() || keyType.isEmpty()) {
					logout(hasp);
					loggedIn = false;
					loginScopeIn = "";
				} else {
					initializeMaps();
				}
			} else if (getLastError() == 41) {
				// Read the key type through feature 0, then try the license feature again
				hasp = new Hasp(0L);
				loggedIn = login(hasp);

				if (loggedIn) {
					keyType = getKeytype();
					logout(hasp);
				}

				// The license feature is tried again after the type read. `loggedIn` reports this
				// retry, but the session is closed at once and `initializeMaps` is not run on this
				// path.
				hasp = new Hasp(FeatureDefinition.LICENSE.getId());
				loggedIn = false;
				loggedIn = login(hasp);
				if (loggedIn)
					logout(hasp);
			}

			return loggedIn;
		}
	}

	@Override
	public Hasp getFeatureHandle(FeatureDefinition paramFeatureDefinition) {
		// Only the first call creates the handle; later calls return the same `parentHasp`
		// whatever feature they pass.
		if (parentHasp == null) {
			parentHasp = new Hasp(paramFeatureDefinition.getId());
			if (parentHasp != null) {
				loginScope(parentHasp);
			}
		}
		return parentHasp;
	}

	@Override
	protected boolean login(Hasp paramHasp, boolean silent) {
		boolean bool = true;

		if (paramHasp == null) {
			return false;
		}
		synchronized(lock) {
			// The main handle already holding a session is reported as logged in without calling
			// the key again.
			if ((paramHasp == hasp) && (loggedIn)) {
				return true;
			}
		}
		bool = paramHasp.loginScope("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope>   <hasp type=\"HASP-HL\" >     <license_manager hostname=\"localhost\" />   </hasp></haspscope>", vendorCode);
		if (!bool && !silent) {
			ErrorLog.getInstance().logDebug("Failed to log in to hasp SRM hardware key: " + paramHasp.getLastError());
		} else {
			loggedIn = true;
			GetSessionInfo(getKeyInfo());

			// The session must report a serial number and a `netType` that is empty or "0". For
			// example, `netType` "1" logs out, clears the scope and returns false.
			if (serialNumber.isEmpty() || !(netType.isEmpty() || netType.equals("0"))) {
				logout(paramHasp);
				bool = false;
				loginScopeIn = "";
			} else {
				loginScopeIn = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + 
								"<haspscope>" +
								"  <hasp id=\"" + serialNumber + "\" /></haspscope>";
			}
		}

		return bool;
	}

	private boolean login(Hasp paramHasp) {
		return login(paramHasp, false);
	}
}
