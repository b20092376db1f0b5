/*
 * Holds a network HL key session and hands out one `Hasp` login per licensed feature. `initialize`
 * builds `loginScopeIn` from the serial number given by `GetNetKeySerialNum` before the first
 * `login`, so every later scope login targets that key. `getFeatureHandle` gives nine features one
 * stored handle each. The RIP, profile generator and three printer-group features instead get
 * stacks of handles, each a fixed array plus a count. `releaseFeatureHandle` pops or clears these.
 * `hasFeature` reads them and, on error 9 or 39, waits, re-logs every held handle through
 * `reLoadLicenses`, and tries again.
 */
package onyx.security.provider.haspsrm;

import Aladdin.Hasp;

import onyx.framework.utils.ErrorLog;
import onyx.security.provider.FeatureDefinition;

public class HardwareKey_Net extends HardwareKey
{
	/**
	 * Capacity of the `ripHandles` and `profileGenerator` stacks; `getFeatureHandle` returns null
	 * for either feature once its count reaches this.
	 */
	private static final int maxRipHandles = 128;
	/**
	 * Capacity of each printer-group stack, checked the same way in `getFeatureHandle`.
	 */
	private static final int maxPrintHandles = 50;

	/**
	 * Each count is both the number of live handles in its array and the index of the next free
	 * slot. Entries 0 to count-1 are filled, and the newest is at count-1.
	 */
	private int numRipHandles = 0;
	private int numProfGenHandles = 0;
	private int numGroupAPrinters = 0;
	private int numGroupBPrinters = 0;
	private int numGroupCPrinters = 0;
	private Hasp[] ripHandles = new Hasp[maxRipHandles];
	private Hasp[] profileGenerator = new Hasp[maxRipHandles];
	private Hasp[] printerGroupAHandles = new Hasp[maxPrintHandles];
	private Hasp[] printerGroupBHandles = new Hasp[maxPrintHandles];
	private Hasp[] printerGroupCHandles = new Hasp[maxPrintHandles];
	/**
	 * Single-slot handles hold at most one session per feature. `getFeatureHandle` sets them on a
	 * successful login and `releaseFeatureHandle` nulls them.
	 */
	private Hasp serverHasp = null;
	private Hasp layoutHasp = null;
	private Hasp mediamanagerHasp = null;
	private Hasp preflightHasp = null;
	private Hasp stepandrepeatHasp = null;
	private Hasp cadprintHasp = null;
	private Hasp cadprintXTHasp = null;
	private Hasp webuiHasp = null;
	private Hasp dashboardHasp = null;
		
	public HardwareKey_Net(String paramString) {
		super(paramString);
		for (int i = 0; i < maxRipHandles; i++) {
			ripHandles[i] = null;
			profileGenerator[i] = null;
		}
		for (int i = 0; i < maxPrintHandles; i++) {
			printerGroupAHandles[i] = null;
			printerGroupBHandles[i] = null;
			printerGroupCHandles[i] = null;
		}
	}

	/**
	 * Logs in to the network key whose serial number is reported by GetNetKeySerialNum().
	 */
	@Override
	public boolean initialize() {
		try {
			hasp = new Hasp(FeatureDefinition.LICENSE.getId());
		} catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logInfo(e.getMessage());
			return false;
		}
		
		// Without a serial number no key-specific scope can be built, so the method gives up
		// before any login.
		String sn = GetNetKeySerialNum();
		if (sn.isEmpty()) {
			return false;
		}
		
		// The scope names the serial number so that `login` picks that one network key.
		loginScopeIn = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
						"<haspscope>" +
						"  <hasp type=\"HASP-HL\" >" +
						"  <hasp id=\"" + sn + "\" />" +
						"    </hasp></haspscope>";

		synchronized(lock) {
			loggedIn = login(hasp);

			if (loggedIn) {
				keyType = getKeytype();
				// A logged-in key of a type other than "HASP-HL", or one without a serial number,
				// is logged out, and `loginScopeIn` is cleared.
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

				// The license feature is tried again after the type read. The result goes to
				// `loggedIn`, but the session is closed at once and the maps are not initialized.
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
	protected boolean login(Hasp paramHasp, boolean silent) {
		boolean bool = true;

		if (paramHasp == null) {
			return false;
		}
		synchronized(lock) {
			if ((paramHasp == hasp) && (loggedIn)) {
				return true;
			}
		}
		// An empty `loginScopeIn` falls back to a scope that accepts any HL key; this happens
		// after a rejected key.
		if (loginScopeIn.isEmpty()) {
			bool = paramHasp.loginScope("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope>   <hasp type=\"HASP-HL\" >   </hasp></haspscope>", vendorCode);
		} else {
			bool = paramHasp.loginScope(loginScopeIn, vendorCode);
		}

		// The error is read directly after `loginScope`, and on the logged failure path it is
		// stored with `setLastError`.
		int Ret = paramHasp.getLastError();

		if (!bool && !silent) {
			ErrorLog.getInstance().logDebug("Failed to log in to hasp SRM network key: " + Ret);
			setLastError(Ret);
		} else {
			loggedIn = true;
			GetSessionInfo(getKeyInfo());

			// A session that reports no serial number is closed and reported as failed.
			if (serialNumber.isEmpty()) {
				logout(paramHasp);
				bool = false;
				loginScopeIn = "";
			} else if (loginScopeIn.isEmpty()){
				loginScopeIn = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><haspscope>  <hasp id=\"" + serialNumber + "\" /></haspscope>";
			}
		}

		return bool;
	}

	private boolean login(Hasp paramHasp) {
		return login(paramHasp, false);
	}

	/**
	 * Each held single-slot handle is logged out and logged in again through `loginScope`. If a
	 * handle was `parentHasp` before, `parentHasp` points back at it afterwards. `bool` keeps only
	 * the latest of these results. The stack loops below run only while `bool` is true, so a false
	 * result from the last single-slot re-login skips them.
	 */
	private boolean reLoadLicenses() {
		boolean bool = true;
		boolean wasParent = false;

		if (serverHasp != null) {
			if (parentHasp == serverHasp) {
				wasParent = true;
			}
			serverHasp.logout();
			bool = loginScope(serverHasp);
			if (wasParent) {
				parentHasp = serverHasp;
				wasParent = false;
			}
		}
		if (preflightHasp != null) {
			if (parentHasp == preflightHasp) {
				wasParent = true;
			}
			preflightHasp.logout();
			bool = loginScope(preflightHasp);
			if (wasParent) {
				parentHasp = preflightHasp;
				wasParent = false;
			}
		}
		if (layoutHasp != null) {
			if (parentHasp == layoutHasp) {
				wasParent = true;
			}
			layoutHasp.logout();
			bool = loginScope(layoutHasp);
			if (wasParent) {
				parentHasp = layoutHasp;
				wasParent = false;
			}
		}
		if (mediamanagerHasp != null) {
			if (parentHasp == mediamanagerHasp) {
				wasParent = true;
			}
			mediamanagerHasp.logout();
			bool = loginScope(mediamanagerHasp);
			if (wasParent) {
				parentHasp = mediamanagerHasp;
				wasParent = false;
			}
		}
		if (stepandrepeatHasp != null) {
			if (parentHasp == stepandrepeatHasp) {
				wasParent = true;
			}
			stepandrepeatHasp.logout();
			bool = loginScope(stepandrepeatHasp);
			if (wasParent) {
				parentHasp = stepandrepeatHasp;
				wasParent = false;
			}
		}
		if (cadprintHasp != null) {
			if (parentHasp == cadprintHasp) {
				wasParent = true;
			}
			cadprintHasp.logout();
			bool = loginScope(cadprintHasp);
			if (wasParent) {
				parentHasp = cadprintHasp;
				wasParent = false;
			}
		}
		if (cadprintXTHasp != null) {
			if (parentHasp == cadprintXTHasp) {
				wasParent = true;
			}
			cadprintXTHasp.logout();
			bool = loginScope(cadprintXTHasp);
			if (wasParent) {
				parentHasp = cadprintXTHasp;
				wasParent = false;
			}
		}
		if (webuiHasp != null) {
			if (parentHasp == webuiHasp) {
				wasParent = true;
			}
			webuiHasp.logout();
			bool = loginScope(webuiHasp);
			if (wasParent) {
				parentHasp = webuiHasp;
				wasParent = false;
			}
		}
		if (dashboardHasp != null) {
			if (parentHasp == dashboardHasp) {
				wasParent = true;
			}
			dashboardHasp.logout();
			bool = loginScope(dashboardHasp);
			if (wasParent) {
				parentHasp = dashboardHasp;
			}
		}
		// A count of zero or less nulls every slot of the stack. Otherwise entries 0 to count-1
		// are re-logged, and the loop stops at the first failed login.
		if (numProfGenHandles <= 0) {
			for (int i = 0; i < maxRipHandles; i++) {
				profileGenerator[i] = null;
			}
		} else {
			for (int i = 0; i < numProfGenHandles && bool == true; i++) {
				if (profileGenerator[i] != null) {
					profileGenerator[i].logout();
					bool = loginScope(profileGenerator[i]);
				}
			}
		}
		if (numRipHandles <= 0) {
			for (int i = 0; i < maxRipHandles; i++) {
				ripHandles[i] = null;
			}
		} else {
			for (int i = 0; i < numRipHandles && bool == true; i++) {
				if (ripHandles[i] != null) {
					ripHandles[i].logout();
					bool = loginScope(ripHandles[i]);
				}
			}
		}
		if (numGroupAPrinters <= 0) {
			for (int i = 0; i < maxPrintHandles; i++) {
				printerGroupAHandles[i] = null;
			}
		} else {
			for (int i = 0; i < numGroupAPrinters && bool == true; i++) {
				if (printerGroupAHandles[i] != null) {
					printerGroupAHandles[i].logout();
					bool = loginScope(printerGroupAHandles[i]);
				}
			}
		}
		if (numGroupBPrinters <= 0) {
			for (int i = 0; i < maxPrintHandles; i++) {
				printerGroupBHandles[i] = null;
			}
		} else {
			for (int i = 0; i < numGroupBPrinters && bool == true; i++) {
				if (printerGroupBHandles[i] != null) {
					printerGroupBHandles[i].logout();
					bool = loginScope(printerGroupBHandles[i]);
				}
			}
		}
		if (numGroupCPrinters <= 0) {
			for (int i = 0; i < maxPrintHandles; i++) {
				printerGroupCHandles[i] = null;
			}
		} else {
			for (int i = 0; i < numGroupCPrinters && bool == true; i++) {
				if (printerGroupCHandles[i] != null) {
					printerGroupCHandles[i].logout();
					bool = loginScope(printerGroupCHandles[i]);
				}
			}
		}
		
		return bool;
	}

	@Override
	public boolean hasFeature(FeatureDefinition paramFeatureDefinition) {
		boolean result = false;
		Hasp testParent = null;
		int Ret = 0;

		// For stacked features the newest handle is checked, at count-1. A held handle of any kind
		// makes the feature available without asking the key.
		switch (paramFeatureDefinition)	{
		case POSTSCRIPTRIP:
			if (numRipHandles > 0)
				testParent = ripHandles[numRipHandles - 1];
			break;
		case PROFILE_GENERATOR:
			if (numProfGenHandles > 0)
				testParent = profileGenerator[numProfGenHandles - 1];
			break;
		case PRINTER_GROUPA:
			if (numGroupAPrinters > 0)
				testParent = printerGroupAHandles[numGroupAPrinters - 1];
			break;
		case PRINTER_GROUPB:
			if (numGroupBPrinters > 0)
				testParent = printerGroupBHandles[numGroupBPrinters - 1];
			break;
		case PRINTER_GROUPC:
			if (numGroupCPrinters > 0)
				testParent = printerGroupCHandles[numGroupCPrinters - 1];
			break;
		case SERVER:
			testParent = serverHasp;
			break;
		case PREFLIGHT:
			testParent = preflightHasp;
			break;
		case LAYOUT:
			testParent = layoutHasp;
			break;
		case MEDIAMANAGER:
			testParent = mediamanagerHasp;
			break;
		case STEPREPEAT:
			testParent = stepandrepeatHasp;
			break;
		case CADPRINT:
			testParent = cadprintHasp;
			break;
		case CADPRINTXT:
			testParent = cadprintXTHasp;
			break;
		case WEBUI:
			testParent = webuiHasp;
			break;
		case DASHBOARD:
			testParent = dashboardHasp;
			break;
		default:
			break;
		}
		if (testParent == null) {
			// These four features, when no handle is held, are checked against the key directly
			// rather than through `roFeatureMap`.
			if (paramFeatureDefinition == FeatureDefinition.LICENSE ||
				paramFeatureDefinition == FeatureDefinition.APPE ||
				paramFeatureDefinition == FeatureDefinition.POSTSCRIPTRIP ||
				paramFeatureDefinition == FeatureDefinition.GLOBAL_JAWS) {
				// With no parent session, a temporary handle is logged in and out just to probe
				// the feature. For APPE, POSTSCRIPTRIP and GLOBAL_JAWS, a failed login with error
				// 38 still gives true.
				if (parentHasp == null) {
					testParent = new Hasp(paramFeatureDefinition.getId());
					result = loginScope(testParent);
					if (result)
						logout(testParent);
					else
						/* Error 38 still counts as available for APPE, PostScript RIP and global JAWS */
						if ((Ret = testParent.getLastError()) == 38 && (paramFeatureDefinition == FeatureDefinition.APPE ||
																		paramFeatureDefinition == FeatureDefinition.POSTSCRIPTRIP ||
																		paramFeatureDefinition == FeatureDefinition.GLOBAL_JAWS)) {
							result = true;
						}
				} else {
					// With a parent session, the feature counts as present when reading size for
					// 0xFFF5 returns more than zero.
					result = parentHasp.getSize(0xFFF5) > 0;
					if (!result)
						Ret = parentHasp.getLastError();
				}

			} else {
				// Any other feature is looked up by id in `roFeatureMap`; a missing entry gives
				// false and error 31.
				if (roFeatureMap.get(paramFeatureDefinition.getId()) == null) {
					Ret = 31;
					result = false;
				} else {
					result = true;
				}
			}
		} else {
			result = true;
		}

		// On error 9 or 39 the method sleeps 4000 ms, re-logs all held handles and, if that
		// succeeds, calls itself again. For example, Ret 9, a successful reload and a true inner
		// call return true. The outer call then sets the last error to 9.
		if (result == false &&
			(Ret == 9 || Ret == 39)) {
			try {
				Thread.sleep(4000L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
			result = reLoadLicenses();
			if (result) {
				result = hasFeature(paramFeatureDefinition);
			}
		}
		setLastError(Ret);

		return result;
	}

	@Override
	public Hasp getFeatureHandle(FeatureDefinition paramFeatureDefinition) {
		Hasp networkHasp = null;
		int Ret = 0;

		// Stacked features return null when full and otherwise always get a fresh handle.
		// Single-slot features reuse the handle they already hold.
		switch (paramFeatureDefinition)	{
		case POSTSCRIPTRIP:
			if (numRipHandles >= maxRipHandles) {
				return null;
			}
			break;
		case PROFILE_GENERATOR:
			if (numProfGenHandles >= maxRipHandles) {
				return null;
			}
			break;
		case PRINTER_GROUPA:
			if (numGroupAPrinters >= maxPrintHandles) {
				return null;
			}
			break;
		case PRINTER_GROUPB:
			if (numGroupBPrinters >= maxPrintHandles) {
				return null;
			}
			break;
		case PRINTER_GROUPC:
			if (numGroupCPrinters >= maxPrintHandles) {
				return null;
			}
			break;
		case SERVER:
			networkHasp = serverHasp;
			break;
		case PREFLIGHT:
			networkHasp = preflightHasp;
			break;
		case LAYOUT:
			networkHasp = layoutHasp;
			break;
		case MEDIAMANAGER:
			networkHasp = mediamanagerHasp;
			break;
		case STEPREPEAT:
			networkHasp = stepandrepeatHasp;
			break;
		case CADPRINT:
			networkHasp = cadprintHasp;
			break;
		case CADPRINTXT:
			networkHasp = cadprintXTHasp;
			break;
		case WEBUI:
			networkHasp = webuiHasp;
			break;
		case DASHBOARD:
			networkHasp = dashboardHasp;
			break;
		default:
			break;
		}
		if (networkHasp == null) {
			// A failed login records the key's error, logs the handle out and returns null. A
			// feature with no `case` below gets its handle returned but not stored.
			networkHasp = new Hasp(paramFeatureDefinition.getId());
			if (!loginScope(networkHasp)) {
				Ret = networkHasp.getLastError();
				networkHasp.logout();
				networkHasp = null;
			} else {
				switch (paramFeatureDefinition)	{
				case POSTSCRIPTRIP:
					// The post-increment fills the next free slot and bumps the count. For
					// example, two RIP requests fill `ripHandles[0]` and `ripHandles[1]` and leave
					// `numRipHandles` at 2.
					ripHandles[numRipHandles++] = networkHasp;
					break;
				case PROFILE_GENERATOR:
					profileGenerator[numProfGenHandles++] = networkHasp;
					break;
				case PRINTER_GROUPA:
					printerGroupAHandles[numGroupAPrinters++] = networkHasp;
					break;
				case PRINTER_GROUPB:
					printerGroupBHandles[numGroupBPrinters++] = networkHasp;
					break;
				case PRINTER_GROUPC:
					printerGroupCHandles[numGroupCPrinters++] = networkHasp;
					break;
				case SERVER:
					serverHasp = networkHasp;
					break;
				case PREFLIGHT:
					preflightHasp = networkHasp;
					break;
				case LAYOUT:
					layoutHasp = networkHasp;
					break;
				case MEDIAMANAGER:
					mediamanagerHasp = networkHasp;
					break;
				case STEPREPEAT:
					stepandrepeatHasp = networkHasp;
					break;
				case CADPRINT:
					cadprintHasp = networkHasp;
					break;
				case CADPRINTXT:
					cadprintXTHasp = networkHasp;
					break;
				case WEBUI:
					webuiHasp = networkHasp;
					break;
				case DASHBOARD:
					dashboardHasp = networkHasp;
					break;
				default:
					break;
				}
			}
		}
		// `Ret` stays 0 on reuse or success, so the last error is cleared.
		setLastError(Ret);
		return networkHasp;
	}

	@Override
	public boolean releaseFeatureHandle(FeatureDefinition paramFeatureDefinition) {
		Hasp releasedHasp = null;
		boolean result = false;

		// Stacks are released last-in first-out: the count drops first, so it falls even if that
		// slot is null, and the result is the logout outcome. Single-slot features are logged out
		// and nulled, and any other feature returns false.
		switch (paramFeatureDefinition)	{
		case POSTSCRIPTRIP:
			if (numRipHandles > 0) {
				numRipHandles--;
				if (ripHandles[numRipHandles] != null) {
					releasedHasp = ripHandles[numRipHandles];
					ripHandles[numRipHandles] = null;
					result = releasedHasp.logout();
				}
			}
			break;
		case PROFILE_GENERATOR:
			if (numProfGenHandles > 0) {
				numProfGenHandles--;
				if (profileGenerator[numProfGenHandles] != null) {
					releasedHasp = profileGenerator[numProfGenHandles];
					profileGenerator[numProfGenHandles] = null;
					result = releasedHasp.logout();
				}
			}
			break;
		case PRINTER_GROUPA:
			if (numGroupAPrinters > 0) {
				numGroupAPrinters--;
				if (printerGroupAHandles[numGroupAPrinters] != null) {
					releasedHasp = printerGroupAHandles[numGroupAPrinters];
					printerGroupAHandles[numGroupAPrinters] = null;
					result = releasedHasp.logout();
				}
			}
			break;
		case PRINTER_GROUPB:
			if (numGroupBPrinters > 0) {
				numGroupBPrinters--;
				if (printerGroupBHandles[numGroupBPrinters] != null) {
					releasedHasp = printerGroupBHandles[numGroupBPrinters];
					printerGroupBHandles[numGroupBPrinters] = null;
					result = releasedHasp.logout();
				}
			}
			break;
		case PRINTER_GROUPC:
			if (numGroupCPrinters > 0) {
				numGroupCPrinters--;
				if (printerGroupCHandles[numGroupCPrinters] != null) {
					releasedHasp = printerGroupCHandles[numGroupCPrinters];
					printerGroupCHandles[numGroupCPrinters] = null;
					result = releasedHasp.logout();
				}
			}
			break;
		case SERVER:
			result = serverHasp.logout();
			serverHasp = null;
			break;
		case PREFLIGHT:
			result = preflightHasp.logout();
			preflightHasp = null;
			break;
		case LAYOUT:
			result = layoutHasp.logout();
			layoutHasp = null;
			break;
		case MEDIAMANAGER:
			result = mediamanagerHasp.logout();
			mediamanagerHasp = null;
			break;
		case STEPREPEAT:
			result = stepandrepeatHasp.logout();
			stepandrepeatHasp = null;
			break;
		case CADPRINT:
			result = cadprintHasp.logout();
			cadprintHasp = null;
			break;
		case CADPRINTXT:
			result = cadprintXTHasp.logout();
			cadprintXTHasp = null;
			break;
		case WEBUI:
			result = webuiHasp.logout();
			webuiHasp = null;
			break;
		case DASHBOARD:
			result = dashboardHasp.logout();
			dashboardHasp = null;
			break;
		default:
			break;
		}
		return result;

	}
}
