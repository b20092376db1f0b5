/*
 * Answers license and feature queries from a protection key held in the key field, and answers
 * layout features from a signed permission set. A single shared instance comes from getInstance,
 * and its constructor tries to load the permission set. parseKeyData must run once the key is
 * assigned: it reads the serial, port and license type, and sets the expired, wrong-version and
 * wrong-product flags that most is...Supported queries check first. Key reads go through getItem,
 * and the typed helpers turn absent items into false, 0 or empty strings. Errors and successes are
 * appended to errorList, and getLastLicenseError reports the newest entry.
 */
package onyx.security.provider.haspsrm;

import static onyx.framework.security.Definitions.Application.*;
import static onyx.framework.security.Definitions.CutterSupport.*;
import static onyx.framework.security.Definitions.GlobalFeature.*;
import static onyx.framework.security.Definitions.JobType.*;
import static onyx.framework.security.Definitions.LicenseLimits.*;
import static onyx.framework.security.Definitions.LicenseProvider.*;
import static onyx.framework.security.Definitions.LicenseType.*;
import static onyx.framework.security.Definitions.PreflightFeature.*;
import static onyx.framework.security.Definitions.ProductVersion.*;
import static onyx.framework.security.Definitions.ProfilerFeature.*;
import static onyx.framework.security.Definitions.ReadingOptions.*;
import static onyx.framework.security.Definitions.ServerFeature.*;
import static onyx.framework.security.Definitions.WorkflowActivity.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.jcip.annotations.GuardedBy;

import onyx.framework.security.Definitions.AccuBoostFeature;
import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.ColorCheckFeature;
import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.Definitions.GlobalFeature;
import onyx.framework.security.Definitions.JavaPackage;
import onyx.framework.security.Definitions.JobType;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseLimits;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.LicenseType;
import onyx.framework.security.Definitions.OEMType;
import onyx.framework.security.Definitions.PreflightFeature;
import onyx.framework.security.Definitions.PrereleaseFeature;
import onyx.framework.security.Definitions.PrintDataPlatformFeature;
import onyx.framework.security.Definitions.PrintDataPlatformVersion;
import onyx.framework.security.Definitions.PrinterGroup;
import onyx.framework.security.Definitions.ProductVersion;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.security.Definitions.ServerFeature;
import onyx.framework.security.Definitions.WorkflowActivity;
import onyx.framework.security.IProvider;
import onyx.framework.security.Permission;
import onyx.framework.security.SecurityPermissionParser;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.ItemDefinitions.CutterItem;
import onyx.security.provider.ItemDefinitions.ItemId;
import onyx.security.provider.ItemDefinitions.JobSupportItem;
import onyx.security.provider.ItemDefinitions.LayoutItem;
import onyx.security.provider.ItemDefinitions.LicenceItem;
import onyx.security.provider.ItemDefinitions.MediaManagerItem;
import onyx.security.provider.ItemDefinitions.PostScriptRIPItem;
import onyx.security.provider.ItemDefinitions.PreflightItem;
import onyx.security.provider.ItemDefinitions.PrinterItem;
import onyx.security.provider.ItemDefinitions.ProcessingItem;
import onyx.security.provider.ItemDefinitions.ServerItem;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Most queries come in pairs: the overload without ReadingOptions forwards READING_OPT_NONE, and
 * none of the option-taking overloads here read the option.
 */
public class HaspJavaSrmProvider implements IProvider {

	/**
	 * The protection key every feature lookup reads; it is not assigned in this class, so most
	 * readers check it for null and then report no feature, 0 or false.
	 */
	HardwareKey key;
	/**
	 * Printer ids the key allows, filled by initializePrinterMap on first use; four byte items
	 * with offsets 0, 256, 512 and 768 are merged, so ids range from 0 to 1023.
	 */
	Set<Integer> printerMap;

	/**
	 * OEM ids the key allows, one per unsigned byte of the OEM_ID item, so only values 0 to 255
	 * can be present; filled by initializeOemMap on first use.
	 */
	Set<Integer> OemMap;

	/**
	 * Port address read from the key info XML by parseKeyData; 0 until then.
	 */
	int keyPort;

	/**
	 * Key id text from the key info XML; getLicenseSerial prefixes it and getLicenseSerialNum
	 * parses it as a number.
	 */
	String licenseSerial;
	/**
	 * Set by parseKeyData to "trial", "srmhl" or empty from markers in the raw key XML; isTrial
	 * treats empty as unknown and asks the key feature instead.
	 */
	String licenseType;

	/**
	 * Warning flags set only by parseKeyData; once set they make the is...Supported checks return
	 * false, while the plain getters still return key values.
	 */
	protected boolean expired;
	protected boolean wrongversion;
	protected boolean wrongproduct;

	/**
	 * Layout permissions keyed by Permission.key(), loaded from the signed config jar; single get
	 * and put calls are synchronized, but the empty check and reload in isLayoutFeatureSupported
	 * are separate steps.
	 */
	private final Map<String, Permission> permissions;

	/**
	 * Shared instance created by getInstance and cleared by unload, both synchronized on the
	 * class.
	 */
	protected static HaspJavaSrmProvider instance;

	/**
	 * Append-only log of results; nothing here removes entries, and the plain LinkedList has no
	 * locking of its own.
	 */
	LinkedList<LicenseError> errorList = new LinkedList<LicenseError>();

	/**
	 * Reported by load(); the constructor sets it false on both early-return paths.
	 */
	protected AtomicBoolean isLoaded = new AtomicBoolean(false);

	/**
	 * Because the class lock is reentrant, only a nested construction on the same thread can see
	 * this flag true; such a construction returns at once with isLoaded false.
	 */
	@GuardedBy("HaspSrmProvider.class")
	protected static boolean initializing = false;


	protected static final String vendorCode = "";


	public HaspJavaSrmProvider() {
		// Created before the lock so every instance, including one that returns early, has a
		// usable map.
		permissions = Collections.synchronizedMap(new HashMap<String, Permission>());

		// Serializes construction across threads; the finally block resets initializing even when
		// initializePermissions throws.
		synchronized (HaspJavaSrmProvider.class) {

			try {

				if (initializing) {
					isLoaded.set(false);
					return;
				}

				initializing = true;

				// Java-only runs skip the field setup and the permission load entirely.
				if (OnyxApp.runJavaOnly()) {
					isLoaded.set(false);
					return;
				}

				this.licenseType = "";
				this.licenseSerial = "";
				this.keyPort = 0;
				// Loads layout permissions now; if that finds nothing, isLayoutFeatureSupported
				// retries on each later call while the map is empty.
				this.initializePermissions();

			} finally {
				initializing = false;
			}

		}
	}



	/*
	 * Utility Methods
	 */

	public FeatureDefinition findFeature(int application) {
		// Maps a numeric id from any of several Definitions enums to the key feature that licenses
		// it. Branches are tested top to bottom and the first match wins, so an id listed in two
		// branches takes the earlier one: PREFLIGHTFEATURE_STEPREPEAT appears in both the SERVER
		// and PREFLIGHT lists and resolves to SERVER. Ids matching no list give NOTAFEATURE.
		FeatureDefinition feature = null;

		if (application == ServerFeature.get(ServerFeature.SERVERFEATURE_CHINESEONLY)
				|| application == ServerFeature.get(ServerFeature.SERVERFEATURE_LATAMONLY)
				|| application == onyx.framework.security.Definitions.GlobalFeature.get(GLOBALFEATURE_ENCRYPTPROFILE)
				|| application == LicenseLimits.get(LICENSELIMITS_EXPIREHOURS)
				|| application == LicenseLimits.get(LICENSELIMITS_EXPIREDATE)
				|| application == LicenseLimits.get(LICENSELIMITS_TECHSUPPORT)
				|| application == LicenseLimits.get(LICENSELIMITS_EXPIREAREA)
				|| application == LicenseLimits.get(LICENSELIMITS_EVAL)
				|| application == LicenseLimits.get(LICENSELIMITS_VIEWKEYINFO)
				|| application == LicenseLimits.get(LICENSELIMITS_DEVKEY)
				|| application == LicenseLimits.get(LICENSELIMITS_PROCESSLOCAL)
				|| application == LicenseLimits.get(LICENSELIMITS_PROCESSREMOTE)
				|| application == LicenseLimits.get(LICENSELIMITS_PRINTREMOTE)
				|| application == FeatureDefinition.get(FeatureDefinition.LICENSE)) {
			// License limits, the region-only server features and the encrypt-profile flag resolve
			// to LICENSE because their items live in that feature.
			feature = FeatureDefinition.LICENSE;
		} else if (application == ServerFeature.get(ServerFeature.SERVERFEATURE_ARTFUL)
				|| application == ServerFeature.get(ServerFeature.SERVERFEATURE_WHITEINK)
				|| application == onyx.framework.security.Definitions.GlobalFeature.get(GLOBALFEATURE_MULTILVLBLACK)
				|| application == onyx.framework.security.Definitions.GlobalFeature.get(GLOBALFEATURE_WATERMARK)
				|| application == onyx.framework.security.Definitions.GlobalFeature.get(GLOBALFEATURE_ADVANCED_SPOT_SUPPORT)
				|| application == FeatureDefinition.get(FeatureDefinition.PROCESSING)) {
			// Artful, white ink, multilevel black, watermark and advanced spot support all read
			// PROCESSING items in the is...Supported methods, so they share this feature.
			feature = FeatureDefinition.PROCESSING;
		} else if (application == FeatureDefinition.get(FeatureDefinition.CUTTER)) {
			feature = FeatureDefinition.CUTTER;
		} else if (application == FeatureDefinition.get(FeatureDefinition.POSTSCRIPTRIP)
				|| application == Application.get(Application.APPLICATION_RIP)) {
			feature = FeatureDefinition.POSTSCRIPTRIP;
		} else if (application == FeatureDefinition.get(FeatureDefinition.JOBSUPPORT)) {
			feature = FeatureDefinition.JOBSUPPORT;
		} else if (application == FeatureDefinition.get(FeatureDefinition.PRINTERS)) {
			feature = FeatureDefinition.PRINTERS;
		} else if (application == ServerFeature.get(ServerFeature.SERVERFEATURE_PROCESS)
				|| application == ServerFeature.get(ServerFeature.SERVERFEATURE_PRINT)
				|| application == ServerFeature.get(ServerFeature.SERVERFEATURE_PROOF)
				|| application == ServerFeature.get(ServerFeature.SERVERFEATURE_PRINTZEROAREA)
				|| application == ServerFeature.get(ServerFeature.SERVERFEATURE_BROADCAST_PRINTERS)
				|| application == Application.get(Application.APPLICATION_SERVER)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_STEPREPEAT)
				|| application == FeatureDefinition.get(FeatureDefinition.SERVER)) {
			// Process, print, proof and zero-area printing read SERVER items, so they and the
			// server application map here.
			feature = FeatureDefinition.SERVER;
		} else if (application == FeatureDefinition.get(FeatureDefinition.PREFLIGHT)
				|| application == Application.get(Application.APPLICATION_PREFLIGHT)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_PREVIEW)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_TILE)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT1)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT2)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_COLORCORRECT3)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_PROCESS)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_PRINT)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_CLIENT)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_STEPREPEAT)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_COLORWAYS)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_SWATCHBOOK)
				|| application == PreflightFeature.get(PreflightFeature.PREFLIGHTFEATURE_BLEED)) {
			feature = FeatureDefinition.PREFLIGHT;
		} else if (application == Application.get(Application.APPLICATION_LAYOUT)
				|| application == FeatureDefinition.get(FeatureDefinition.LAYOUT)) {
			feature = FeatureDefinition.LAYOUT;
		} else if (application == FeatureDefinition.get(FeatureDefinition.MEDIAMANAGER)
				|| application == Application.get(Application.APPLICATION_PROFILER)) {
			feature = FeatureDefinition.MEDIAMANAGER;
		} else if (application == FeatureDefinition.get(FeatureDefinition.LIGHTJETFPS)
				|| application == Application.get(Application.APPLICATION_LIGHTJET_FPS)) {
			feature = FeatureDefinition.LIGHTJETFPS;
		} else if (application == FeatureDefinition.get(FeatureDefinition.STEPREPEAT)
				|| application == Application.get(Application.APPLICATION_STEPREPEAT)) {
			feature = FeatureDefinition.STEPREPEAT;
		} else if (application == FeatureDefinition.get(FeatureDefinition.CADPRINT)
				|| application == Application.get(Application.APPLICATION_CADPRINT)) {
			feature = FeatureDefinition.CADPRINT;
		} else if (application == FeatureDefinition.get(FeatureDefinition.WEBUI)
				|| application == Application.get(Application.APPLICATION_WEBUI)) {
			feature = FeatureDefinition.WEBUI;
		} else if (application == FeatureDefinition.get(FeatureDefinition.DASHBOARD)
				|| application == Application.get(Application.APPLICATION_DASHBOARD)) {
			feature = FeatureDefinition.DASHBOARD;
		}

		else if (application == Application.get(Application.APPLICATION_CADPRINTXT)) {
			feature = FeatureDefinition.CADPRINTXT;
		} else if (application == Application.get(Application.APPLICATION_CUSTOMONDEMAND)) {
			feature = FeatureDefinition.CUSTOMONDEMAND;
		} else if (application == Application.get(Application.APPLICATION_APPE)) {
			feature = FeatureDefinition.APPE;
		} else if (application == Application.get(Application.APPLICATION_JAWS)) {
			feature = FeatureDefinition.GLOBAL_JAWS;
		} else if (application == Application.get(Application.APPLICATION_PRINTCONNGROUPA)) {
			feature = FeatureDefinition.PRINTER_GROUPA;
		} else if (application == Application.get(Application.APPLICATION_PRINTCONNGROUPB)) {
			feature = FeatureDefinition.PRINTER_GROUPB;
		} else if (application == Application.get(Application.APPLICATION_PRINTCONNGROUPC)) {
			feature = FeatureDefinition.PRINTER_GROUPC;
		} else if (application == Application.get(Application.APPLICATION_PROFILEOPTIMIZER)) {
			feature = FeatureDefinition.PROFILE_OPTIMIZER;
		} else if (application == FeatureDefinition.get(FeatureDefinition.TEST)) {
			feature = FeatureDefinition.TEST;
		} else {
			// NOTAFEATURE lets setParentAppHandle skip the key call; the license counters pass it
			// to hasFeature as is.
			feature = FeatureDefinition.NOTAFEATURE;
		}

		return feature;
	}

	public boolean isKeyExpired() {
		// The three flags are set only by parseKeyData; before it runs they read false.
		return expired;
	}

	public boolean isKeyWrongVersion() {
		return wrongversion;
	}

	public boolean isKeyWrongProduct() {
		return wrongproduct;
	}

	/*
	 * Licensing APIs
	 */

	public synchronized static HaspJavaSrmProvider getInstance() {
		// Lazy creation; the constructor reads the config jar under this lock, so the first caller
		// pays that cost while others wait.
		if (instance == null) {
			instance = new HaspJavaSrmProvider();
		}

		return instance;
	}

	public static boolean load() {
		// Reports whether the shared instance marked itself loaded; calling this creates the
		// instance if none exists yet.
		HaspJavaSrmProvider provider = HaspJavaSrmProvider.getInstance();
		if (provider != null) {
			if (provider.isLoaded.get()) {
				return true;
			}
		}

		return false;
	}

	public synchronized static void unload() {
		// Drops the reference so the next getInstance builds a fresh provider; the old one keeps
		// its key until finalize calls cleanup.
		instance = null;
	}

	public LicenseError generateLicenseFile(String path, String licFileName) {
		// The license-file and activation calls return null rather than an error code and log
		// nothing.
		return null;
	}

	public LicenseError activateLicense(String activationCode) {
		return null;
	}

	public LicenseError updateLicense(String activationCode) {
		return null;
	}

	public long getAreaCredits() {
		// Unsupported calls append NOT_SUPPORTED so getLastLicenseError reports it, then return a
		// neutral value.
		errorList.add(LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return 0;
	}

	@Deprecated
	public String getBCSFileName() {
		errorList.add(LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return null;
	}

	public JavaPackage getJavaPackageID(ReadingOptions option) {
		// A key with the LAYOUT feature selects the layout package; anything else, including no
		// key, yields NONE, and initializePermissions then loads nothing.
		JavaPackage retval = JavaPackage.JAVAPACKAGE_NONE;
		if (key != null && key.hasFeature(FeatureDefinition.LAYOUT)) {
			retval = JavaPackage.JAVAPACKAGE_LAYOUT;
		}

		return retval;
	}

	public JavaPackage getJavaPackageID() {
		return getJavaPackageID(READING_OPT_NONE);
	}

	public LicenseError getLastLicenseError() {
		// Returns the newest entry, so a NOT_SUPPORTED from a later unsupported call hides an
		// earlier parse result; an empty log gives UNKNOWN.
		LicenseError retval = LicenseError.LICENSE_ERR_UNKNOWN;

		if (errorList.isEmpty()) {
			return retval;
		}

		retval = errorList.getLast();

		return retval;
	}

	public int getLicenseExpirationDate(ReadingOptions option) {
		// Reads the 4-byte expiration item of the LICENSE feature; an absent or wrongly sized item
		// gives 0.
		return getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.EXPIRATIONDATE);
	}

	@Override
	public int getLicenseExpirationDate() {
		return getLicenseExpirationDate(READING_OPT_NONE);
	}

	public int getExpirationDateForFeature(Application feature, boolean processKey, ReadingOptions option) {
		// Only the switch configurator has its own expiration item; every other application gives
		// 0.
		int retval = 0;
		FeatureDefinition tmpFeature = FeatureDefinition.LICENSE;

		switch (feature) {
			case APPLICATION_SWITCHCONFIGURATOR:
				retval = getIntegerValue(FeatureDefinition.SWITCHCONFIGURATOR, LicenceItem.EXPIRATIONDATE);
				break;
			default:
				break;
		}

		return retval;
	}

	public int getExpirationDateForFeature(Application feature, boolean processKey) {
		return getExpirationDateForFeature(feature, processKey, READING_OPT_NONE);
	}

	public int getLicenseRemainingDays(ReadingOptions option) {
		/* Returns the license expiration date item, not a count of days */
		return getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.EXPIRATIONDATE);
	}

	public int getLicenseRemainingDays() {
		return getLicenseRemainingDays(READING_OPT_NONE);
	}

	/**
	 * Declared native, so the result comes from native code rather than from the key reads in this
	 * class.
	 */
	public native int getRemainingDaysForFeature(Application feature, boolean processKey, ReadingOptions option);

	public int getRemainingDaysForFeature(Application feature, boolean processKey) {
		return getRemainingDaysForFeature(feature, processKey, READING_OPT_NONE);
	}

	public int getLicensePort() {
		return keyPort;
	}

	public String getLicenseSerial(ReadingOptions option) {
		// The prefix is added even when no serial has been parsed, giving just the prefix for an
		// empty serial.
		return "SRM-" + this.licenseSerial;
	}

	@Override
	public String getLicenseSerial() {
		return getLicenseSerial(READING_OPT_NONE);
	}

	public double getLicenseSerialNum(ReadingOptions option) {
		// An empty serial gives 0; otherwise the text is converted by DefaultParser.parseDouble.
		double retval = 0;

		if (licenseSerial.isEmpty()) {
			return retval;
		}

		retval = DefaultParser.parseDouble(licenseSerial);

		return retval;
	}

	public double getLicenseSerialNum() {
		return getLicenseSerialNum(READING_OPT_NONE);
	}

	public String getProductID(ReadingOptions option) {
		// No product id is kept for this key type, so the result is the empty string.
		String retval = "";

		return retval;
	}

	public String getProductID() {
		return getProductID(READING_OPT_NONE);
	}

	public LicenseType getLicenseType(ReadingOptions option) {
		// Order matters: an expired or wrong-version key is INVALID even with DEVKEY set;
		// otherwise a set DEVKEY gives INTERNAL, a key carrying the LICENSE feature gives NORMAL,
		// and anything else stays INVALID. The single | evaluates both flag reads. The
		// wrong-product flag is not consulted here.
		LicenseType retval = LICENSETYPE_INVALID;

		if (this.isKeyExpired()|this.isKeyWrongVersion()) { // Single OR
			retval = LICENSETYPE_INVALID;
		} else if (this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.DEVKEY)) {
			retval = LICENSETYPE_INTERNAL;
		} else if (key != null && key.hasFeature(FeatureDefinition.LICENSE)) {
			retval = LICENSETYPE_NORMAL;
		}

		return retval;
	}

	public LicenseType getLicenseType() {
		return getLicenseType(READING_OPT_NONE);
	}

	public int getLicenseVersion(ReadingOptions option) {
		// 0 without a key; otherwise the version the key object reports.
		int retval = 0;

		if (key != null) {
			retval = key.getVersion();
		}

		return retval;
	}

	public int getLicenseVersion() {
		return getLicenseVersion(READING_OPT_NONE);
	}

	public int getMaxLicensePrinters(ReadingOptions option) {
		return getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.MAXNUMSUPPORTEDPRINTERS);
	}

	public int getMaxLicensePrinters() {
		return getMaxLicensePrinters(READING_OPT_NONE);
	}

	public int getMaxNumQueues(ReadingOptions option) {
		return getIntegerValue(FeatureDefinition.SERVER, ServerItem.MAXNUMQUEUES);
	}

	public int getMaxNumQueues() {
		return getMaxNumQueues(READING_OPT_NONE);
	}

	public int getMaxNumSupportedPrinters(ReadingOptions option) {
		// Reads the same item as getMaxLicensePrinters and getMaxNumPrinters, so the three agree.
		return getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.MAXNUMSUPPORTEDPRINTERS);
	}

	public int getMaxNumSupportedPrinters() {
		return getMaxNumSupportedPrinters(READING_OPT_NONE);
	}

	public boolean isPrinterSupported(int printerID, ReadingOptions option) {
		// Warning flags win before the map is touched. An empty set is rebuilt, so a key that
		// lists no printers is re-read on every call. Example: byte 0x05 in the PRINTERS_256 item
		// makes printer id 261 supported.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (this.printerMap == null || this.printerMap.isEmpty()) {
			this.initializePrinterMap();
		}

		if (this.printerMap.contains(printerID)) {
			retval = true;
		}

		return retval;
	}

	public boolean isPrinterSupported(int printerID) {
		return isPrinterSupported(printerID, READING_OPT_NONE);
	}

	public int getNumQueues(ReadingOptions option) {
		return getIntegerValue(FeatureDefinition.SERVER, ServerItem.NUMQUEUES);
	}

	public int getNumQueues() {
		return getNumQueues(READING_OPT_NONE);
	}

	public int getNumRips(ReadingOptions option) {
		// Number of RIPs the POSTSCRIPTRIP feature allows; getMaxLicense also returns this for
		// APPLICATION_RIP.
		return getIntegerValue(FeatureDefinition.POSTSCRIPTRIP, PostScriptRIPItem.NUMRIPS);
	}

	public int getNumRips() {
		return getNumRips(READING_OPT_NONE);
	}

	public OEMType getOEMID() {
		errorList.add(LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return null;
	}

	@Deprecated
	public int getOMBCSId() {
		errorList.add(LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return 0;
	}

	public int getPSFontSerial(ReadingOptions option) {
		// Unlike getIntegerValue, this does not require exactly 4 bytes; the whole array goes to
		// KeyUtils.getInteger.
		int retval = 0;
		Item psFontSerialItem;

		psFontSerialItem = this.getItem(FeatureDefinition.POSTSCRIPTRIP, PostScriptRIPItem.PS_FONT_SERIAL);
		if (psFontSerialItem != null) {
			retval = KeyUtils.getInteger(((ByteItem)psFontSerialItem).getValue());
		}

		return retval;
	}

	public int getPSFontSerial() {
		return getPSFontSerial(READING_OPT_NONE);
	}

	public LicenseProvider getProductType(ReadingOptions option) {
		errorList.add(LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return LICENSEPROVIDER_INVALID;
	}

	public LicenseProvider getProductType() {
		return getProductType(READING_OPT_NONE);
	}

	public int getNumLFPClients(ReadingOptions option) {
		return getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.MAXNUMLFPCLIENTS);
	}

	public int getNumLFPClients() {
		return getNumLFPClients(READING_OPT_NONE);
	}

	public int getNumLFPLiteClients(ReadingOptions option) {
		return getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.MAXNUMLFPLITECLIENTS);
	}

	public int getNumLFPLiteClients() {
		return getNumLFPLiteClients(READING_OPT_NONE);
	}

	public int getLicenseProductType(ReadingOptions option) {
		return getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.PRODUCTTYPE);
	}

	public int getLicenseProductType() {
		return getLicenseProductType(READING_OPT_NONE);
	}

	public int getLicenseStartTime(ReadingOptions option) {
		return 0;
	}

	public int getLicenseStartTime() {
		return getLicenseStartTime(READING_OPT_NONE);
	}

	public int getLicenseTotalTime(ReadingOptions option) {
		return 0;
	}

	public int getLicenseTotalTime() {
		return getLicenseTotalTime(READING_OPT_NONE);
	}

	public int getProductVersion(ProductVersion productVersionField, ReadingOptions option) {
		int productVersion = 0;

		// Only the release major and minor fields are stored on the key; any other field gives 0
		// without reading it.
		if (productVersionField != PRODUCTVERSION_RELEASE_MAJOR
				&& productVersionField != PRODUCTVERSION_RELEASE_MINOR) {
			return productVersion;
		}

		Item productVersionAttr = this.getItem(FeatureDefinition.LICENSE, LicenceItem.PRODUCTVERSION);

		if (productVersionAttr != null) {
			// The item holds two 4-byte values, bytes 0-3 for major and 4-7 for minor; copyOfRange
			// pads with zero bytes when the item ends before the requested end index.
			byte[] productVersionAttrValues = ((ByteItem)productVersionAttr).getValue();

			if (productVersionField == PRODUCTVERSION_RELEASE_MAJOR) {
				productVersion = KeyUtils.getInteger(Arrays.copyOfRange(productVersionAttrValues, 0, 4));
			} else if (productVersionField == PRODUCTVERSION_RELEASE_MINOR) {
				productVersion = KeyUtils.getInteger(Arrays.copyOfRange(productVersionAttrValues, 4, 8));
			}
		}

		return productVersion;
	}

	public int getPrintDataPlatformVersion(PrintDataPlatformVersion field) {
		return getPrintDataPlatformVersion(field, READING_OPT_NONE);
	}

	public int getPrintDataPlatformVersion(PrintDataPlatformVersion field, ReadingOptions option) {
		// No print data platform data is held for this key type, so every field reads 0.
		return 0;
	}

	public int getProductVersion(ProductVersion productVersionField) {
		return getProductVersion(productVersionField, READING_OPT_NONE);
	}

	public int getUpdateCount(ReadingOptions option) {
		// 0 without a key; otherwise the key's own update counter.
		int retval = 0;

		if (key != null) {
			retval = key.getUpdateCount();
		}

		return retval;
	}

	public int getUpdateCount() {
		return getUpdateCount(READING_OPT_NONE);
	}

	public int getSubscriptionExpiration(ReadingOptions option) {
		// 0 means no subscription expiration, and parseKeyData then skips its build-date check.
		return this.getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.SUBSCRIPTIONEXPIRATION);
	}

	public int getSubscriptionExpiration() {
		return getSubscriptionExpiration(READING_OPT_NONE);
	}

	public boolean isActivitySupportedGroup(PrinterGroup printerGroup, WorkflowActivity activityID) {
		// Reads the PROCESSING flag for one of four workflow activities; any other activity gives
		// false.
		boolean retval = false;

		if (expired || wrongversion || wrongproduct) {
			return false; // Expired versions don't get anything...
		}

		if (activityID == WORKFLOW_ACTIVITY_PRINTLOCAL) {
			retval = getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PRINTLOCAL);
		} else if (activityID == WORKFLOW_ACTIVITY_PRINTREMOTE) {
			retval = getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PRINTREMOTE);
		} else if (activityID == WORKFLOW_ACTIVITY_PROCESSLOCAL) {
			retval = getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PROCESSLOCAL);
		} else if (activityID == WORKFLOW_ACTIVITY_PROCESSREMOTE) {
			retval = getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PROCESSREMOTE);
		}

		return retval;
	}

	public boolean isActivitySupportedPrinter(int printerID, WorkflowActivity activityID) {
		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}
		// The printer must be in the key's printer set before any activity flag is read.
		if(!isPrinterSupported(printerID)){
			return false;
		}
		// A null activityID throws NullPointerException at this equals call, unlike the == tests
		// in isActivitySupportedGroup.
		if (activityID.equals(WORKFLOW_ACTIVITY_PRINTLOCAL)) {
			return this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PRINTLOCAL);
		} else if (activityID.equals(WORKFLOW_ACTIVITY_PRINTREMOTE)) {
			return this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PRINTREMOTE);
		} else if (activityID.equals(WORKFLOW_ACTIVITY_PROCESSLOCAL)) {
			return this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PROCESSLOCAL);
		} else if (activityID.equals(WORKFLOW_ACTIVITY_PROCESSREMOTE)) {
			return this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.PROCESSREMOTE);
		} else {
			return false;
		}

	}

	public boolean isApplicationSupported(Application applicationID) {
		return isApplicationSupported(applicationID, READING_OPT_NONE);
	}

	public boolean isApplicationSupported(Application applicationID, ReadingOptions option) {
		// Each application maps to one key feature, mostly by name; APPLICATION_PROFILER maps to
		// MEDIAMANAGER and APPLICATION_RIP to POSTSCRIPTRIP. Without a key the result is false and
		// nothing is logged; with a key, an unmapped application is logged as a warning and gives
		// false.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (this.key != null) {
			if (applicationID == APPLICATION_SERVER) {
				retval = this.key.hasFeature(FeatureDefinition.SERVER);
			} else if (applicationID == APPLICATION_LIGHTJET_FPS) {
				retval = this.key.hasFeature(FeatureDefinition.LIGHTJETFPS);
			} else if (applicationID == APPLICATION_POSTERGENIE) {
				retval = this.key.hasFeature(FeatureDefinition.POSTERGENIE);
			} else if (applicationID == APPLICATION_PREFLIGHT) {
				retval = this.key.hasFeature(FeatureDefinition.PREFLIGHT);
			} else if (applicationID == APPLICATION_PROFILER) {
				retval = this.key.hasFeature(FeatureDefinition.MEDIAMANAGER);
			} else if (applicationID == APPLICATION_RIP) {
				retval = this.key.hasFeature(FeatureDefinition.POSTSCRIPTRIP);
			} else if (applicationID == APPLICATION_APPE) {
				retval = this.key.hasFeature(FeatureDefinition.APPE);
			} else if (applicationID == APPLICATION_JAWS) {
				retval = this.key.hasFeature(FeatureDefinition.GLOBAL_JAWS);
			} else if (applicationID == APPLICATION_LAYOUT) {
				retval = this.key.hasFeature(FeatureDefinition.LAYOUT);
			} else if (applicationID == APPLICATION_STEPREPEAT) {
				retval = this.key.hasFeature(FeatureDefinition.STEPREPEAT);
			} else if (applicationID == APPLICATION_CADPRINT) {
				retval = this.key.hasFeature(FeatureDefinition.CADPRINT);
			} else if (applicationID == APPLICATION_WEBUI) {
				retval = this.key.hasFeature(FeatureDefinition.WEBUI);
			} else if (applicationID == APPLICATION_DASHBOARD) {
				retval = this.key.hasFeature(FeatureDefinition.DASHBOARD);
			} else if (applicationID == APPLICATION_CADPRINTXT) {
				retval = this.key.hasFeature(FeatureDefinition.CADPRINTXT);
			} else if (applicationID == APPLICATION_CUSTOMONDEMAND) {
				retval = this.key.hasFeature(FeatureDefinition.CUSTOMONDEMAND);
			} else if (applicationID == APPLICATION_APPE) {
				retval = this.key.hasFeature(FeatureDefinition.APPE);
			} else if (applicationID == APPLICATION_PRINTCONNGROUPA) {
				retval = this.key.hasFeature(FeatureDefinition.PRINTER_GROUPA);
			} else if (applicationID == APPLICATION_PRINTCONNGROUPB) {
				retval = this.key.hasFeature(FeatureDefinition.PRINTER_GROUPB);
			} else if (applicationID == APPLICATION_PRINTCONNGROUPC) {
				retval = this.key.hasFeature(FeatureDefinition.PRINTER_GROUPC);
			} else {
				ErrorLog.getInstance().logWarning("Security provider asked about unknown application " + applicationID);
			}
		}

		return retval;
	}

	public boolean isCutterSupported(CutterSupport cutterDeviceID) {
		return isCutterSupported(cutterDeviceID, READING_OPT_NONE);
	}

	public boolean isCutterSupported(CutterSupport cutterDeviceID, ReadingOptions option) {
		// Three cutter types map to CUTTER items; other ids give false.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (cutterDeviceID == CUTTERSUPPORT_CONTOUR_CUTTER) {
			retval = this.getBooleanValue(FeatureDefinition.CUTTER, CutterItem.CONTOUR_CUTTER);
		} else if (cutterDeviceID == CUTTERSUPPORT_ICUT) {
			retval = this.getBooleanValue(FeatureDefinition.CUTTER, CutterItem.ICUT);
		} else if (cutterDeviceID == CUTTERSUPPORT_PRINT_CUT) {
			retval = this.getBooleanValue(FeatureDefinition.CUTTER, CutterItem.PRINT_CUT);
		}

		return retval;
	}

	public boolean isGlobalFeatureSupported(GlobalFeature globalFeatureID, ReadingOptions option) {
		// LZW needs no key item, so it is true whenever no warning flag is set, even with no key
		// present.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (globalFeatureID == GLOBALFEATURE_ENCRYPTPROFILE) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.ENCRYPTPROFILE);
		} else if (globalFeatureID == GLOBALFEATURE_LZW) {
			retval = true; // These are supported by all versions
		} else if (globalFeatureID == GLOBALFEATURE_MULTILVLBLACK) {
			retval = this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.MULTILEVELBLACK);
		} else if (globalFeatureID == GLOBALFEATURE_WATERMARK) {
			retval = this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.WATERMARK);
		} else if (globalFeatureID == GLOBALFEATURE_ADVANCED_SPOT_SUPPORT) {
			retval = this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.ADVINKSETUP);
		}

		return retval;
	}

	public boolean isGlobalFeatureSupported(GlobalFeature globalFeatureID) {
		return isGlobalFeatureSupported(globalFeatureID, READING_OPT_NONE);
	}

	public boolean isJobTypeSupported(JobType jobID, ReadingOptions option) {
		// Each job type reads its own JOBSUPPORT flag; unlisted types give false.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (jobID == JOBTYPE_POSTSCRIPT) {
			retval = this.getBooleanValue(FeatureDefinition.JOBSUPPORT, JobSupportItem.POSTSCRIPT);
		} else if (jobID == JOBTYPE_RASTER) {
			retval = this.getBooleanValue(FeatureDefinition.JOBSUPPORT, JobSupportItem.RASTER);
		} else if (jobID == JOBTYPE_POSTERGENIEJOB) {
			retval = this.getBooleanValue(FeatureDefinition.JOBSUPPORT, JobSupportItem.POSTERGENIE);
		} else if (jobID == JOBTYPE_JDF) {
			retval = this.getBooleanValue(FeatureDefinition.JOBSUPPORT, JobSupportItem.JDF);
		} else if (jobID == JOBTYPE_WALLART) {
			retval = this.getBooleanValue(FeatureDefinition.JOBSUPPORT, JobSupportItem.WALLART);
		} else if (jobID == JOBTYPE_SWITCHCONFIGURATOR) {
			retval = this.getBooleanValue(FeatureDefinition.JOBSUPPORT, JobSupportItem.SWITCHCONFIGURATOR);
		}

		return retval;
	}

	public boolean isJobTypeSupported(JobType jobID) {
		return isJobTypeSupported(jobID, READING_OPT_NONE);
	}

	public boolean isLicenseLimitSupported(LicenseLimits licenseLimitID, ReadingOptions option) {
		// Each listed limit reads the LICENSE flag of the same name; limits not listed, such as
		// LICENSELIMITS_PROCESSLOCAL, give false.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (licenseLimitID == LICENSELIMITS_DEVKEY) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.DEVKEY);
		} else if (licenseLimitID == LICENSELIMITS_EVAL) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.EVAL);
		} else if (licenseLimitID == LICENSELIMITS_EXPIREAREA) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.EXPIREAREA);
		} else if (licenseLimitID == LICENSELIMITS_EXPIREDATE) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.EXPIREDATE);
		} else if (licenseLimitID == LICENSELIMITS_EXPIREHOURS) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.EXPIREHOURS);
		} else if (licenseLimitID == LICENSELIMITS_TECHSUPPORT) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.TECHSUPPORT);
		} else if (licenseLimitID == LICENSELIMITS_VIEWKEYINFO) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.VIEWKEYINFO);
		} else if (licenseLimitID == LICENSELIMITS_VIRTUALPRINTING) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.VIRTUALPRINTING);
		}

		return retval;
	}

	public boolean isLicenseLimitSupported(LicenseLimits licenseLimitID) {
		return isLicenseLimitSupported(licenseLimitID, READING_OPT_NONE);
	}

	public boolean isPreflightFeatureSupported(PreflightFeature preflightFeatureID, ReadingOptions option) {
		// PREFLIGHTFEATURE_STEPREPEAT is answered by the SERVER DATACOLLECTION flag because the
		// first matching branch wins; colorways and swatchbook share the PREFLIGHT CLIENT flag.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (preflightFeatureID == PREFLIGHTFEATURE_CLIENT) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.CLIENT);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_COLORCORRECT1) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.COLORCORRECT1);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_COLORCORRECT2) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.COLORCORRECT2);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_COLORCORRECT3) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.COLORCORRECT3);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_STEPREPEAT) {
			retval = this.getBooleanValue(FeatureDefinition.SERVER, ServerItem.DATACOLLECTION);

		} else if (preflightFeatureID == PREFLIGHTFEATURE_PREVIEW) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.PREVIEW);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_PRINT) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.PRINT);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_PROCESS) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.PROCESS);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_TILE) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.TILE);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_STEPREPEAT) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.CLIENT);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_COLORWAYS) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.CLIENT);
		} else if (preflightFeatureID == PREFLIGHTFEATURE_SWATCHBOOK) {
			retval = this.getBooleanValue(FeatureDefinition.PREFLIGHT, PreflightItem.CLIENT);
		}

		return retval;
	}

	public boolean isPreflightFeatureSupported(PreflightFeature preflightFeatureID) {
		return isPreflightFeatureSupported(preflightFeatureID, READING_OPT_NONE);
	}

	public boolean isProfilerFeatureSupported(ProfilerFeature profilerFeatureID, ReadingOptions option) {
		// Every profiler feature reads a MEDIAMANAGER flag, the same feature that licenses the
		// profiler application in isApplicationSupported.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (profilerFeatureID == PROFILERFEATURE_BUILDCOLOR) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.BUILDCOLOR);
		} else if (profilerFeatureID == PROFILERFEATURE_BUILDMULTICOLOR) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.BUILDMULTICOLOR);
		} else if (profilerFeatureID == PROFILERFEATURE_EXPORTPROFILES) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.EXPORTPROFILES);
		} else if (profilerFeatureID == PROFILERFEATURE_MONITORPROFILES) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.MONITORPROFILES);
		} else if (profilerFeatureID == PROFILERFEATURE_NOBUILDLIMIT) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.NOBUILDLIMIT);
		} else if (profilerFeatureID == PROFILERFEATURE_ONXBUILDICC) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.ONXBUILDICC);
		} else if (profilerFeatureID == PROFILERFEATURE_ONXMULTICOLOR) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.ONXMULTICOLOR);
		} else if (profilerFeatureID == PROFILERFEATURE_ONXTWEAKCOLOR) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.ONXTWEAKCOLOR);
		} else if (profilerFeatureID == PROFILERFEATURE_PRINTERPROFILES) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.PRINTERPROFILES);
		} else if (profilerFeatureID == PROFILERFEATURE_SCANNERPROFILES) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.SCANNERPROFILES);
		} else if (profilerFeatureID == PROFILERFEATURE_TWEAKCOLOR) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.TWEAKCOLOR);
		} else if (profilerFeatureID == PROFILERFEATURE_CUSTOMINKCFG) {
			retval = this.getBooleanValue(FeatureDefinition.MEDIAMANAGER, MediaManagerItem.CUSTOMEINKCFG);
		}

		return retval;
	}

	public boolean isProfilerFeatureSupported(ProfilerFeature profilerFeatureID) {
		return isProfilerFeatureSupported(profilerFeatureID, READING_OPT_NONE);
	}

	public boolean isServerFeatureSupported(ServerFeature serverFeatureID, ReadingOptions option) {
		// The region-only features are LICENSE flags, artful and white ink are PROCESSING flags,
		// and print, zero-area print, proof and process are SERVER flags.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (serverFeatureID == SERVERFEATURE_ARTFUL) {
			retval = this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.ARTFUL);
		} else if (serverFeatureID == SERVERFEATURE_CHINESEONLY) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.CHINESEONLY);
		} else if (serverFeatureID == SERVERFEATURE_LATAMONLY) {
			retval = this.getBooleanValue(FeatureDefinition.LICENSE, LicenceItem.LATAMONLY);
		} else if (serverFeatureID == SERVERFEATURE_PRINT) {
			retval = this.getBooleanValue(FeatureDefinition.SERVER, ServerItem.PRINT);
		} else if (serverFeatureID == SERVERFEATURE_PRINTZEROAREA) {
			retval = this.getBooleanValue(FeatureDefinition.SERVER, ServerItem.PRINTZEROAREA);
		} else if (serverFeatureID == SERVERFEATURE_PROCESS) {
			retval = this.getBooleanValue(FeatureDefinition.SERVER, ServerItem.PROCESS);
		} else if (serverFeatureID == SERVERFEATURE_PROOF) {
			retval = this.getBooleanValue(FeatureDefinition.SERVER, ServerItem.PROOF);
		} else if (serverFeatureID == SERVERFEATURE_WHITEINK) {
			retval = this.getBooleanValue(FeatureDefinition.PROCESSING, ProcessingItem.WHITEINK);
		} else if (serverFeatureID == SERVERFEATURE_BROADCAST_PRINTERS) {
			retval = this.getBooleanValue(FeatureDefinition.PROCESSING, ServerItem.BROADCASTPRINTERS);
		}

		return retval;
	}

	public boolean isServerFeatureSupported(ServerFeature serverFeatureID) {
		return isServerFeatureSupported(serverFeatureID, READING_OPT_NONE);
	}

	public boolean isPrereleaseFeatureSupported(PrereleaseFeature feature) {
		// The prerelease, print data platform, hub, color check and AccuBoost families are not
		// carried by this key type and report false for every feature.
		return false;
	}

	public boolean isPrereleaseFeatureSupported(PrereleaseFeature feature, ReadingOptions option) {
		return false;
	}



	public boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature feature) {
		return false;
	}



	public boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature feature, ReadingOptions option) {
		return false;
	}



	public boolean isOnyxHubFeatureSupported(onyx.framework.security.Definitions.OnyxHubFeature feature) {
		return false;
	}



	public boolean isOnyxHubFeatureSupported(onyx.framework.security.Definitions.OnyxHubFeature feature, ReadingOptions option) {
		return false;
	}



	public boolean isColorCheckFeatureSupported(ColorCheckFeature feature) {
		return false;
	}



	public boolean isColorCheckFeatureSupported(ColorCheckFeature feature, ReadingOptions option) {
		return false;
	}



	public boolean isAccuBoostFeatureSupported(AccuBoostFeature feature) {
		return false;
	}



	public boolean isAccuBoostFeatureSupported(AccuBoostFeature feature, ReadingOptions option) {
		return false;
	}



	public boolean isLayoutFeatureSupported(LayoutFeature feature) {
		// Resolution goes from LayoutFeature to LayoutItem, then its featureId string, then the
		// Permission in the map; a miss at any step gives false. Unlike the other is...Supported
		// methods, this does not check the warning flags, and it depends on the permission set,
		// which this class loads only for a key with the LAYOUT feature.
		LayoutItem fid = LayoutItem.get(feature);
		if (fid == null) {
			return false;
		}

		String lookup = fid.featureId;
		if (lookup == null) {
			return false;
		}

		// An empty map means the earlier load failed or found nothing, so the load is retried,
		// costing a jar scan and signature check each time the map stays empty.
		if (permissions.isEmpty()) {
			initializePermissions();
		}

		Permission getPermission = permissions.get(lookup);
		if (getPermission == null) {
			return false;
		} else {
			return getPermission.isSupported();
		}

	}



	private void initializePermissions() {
		// Looks for config.jar in three places under the directory named by the ONYX_INSTALL
		// variable, in the order shown, and uses the first that exists.
		String onyxInstallDir = System.getenv("ONYX_INSTALL");
		String permissionName = onyxInstallDir + "/Common/config.jar";
		File permissionFile = new File(permissionName);

		JarFile configJarFile = null;
		InputStream permissionStream = null;
		try {
			if (!permissionFile.exists()) {
				permissionName = onyxInstallDir + "lib/config.jar";
				permissionFile = new File(permissionName);
			}

			if (!permissionFile.exists()) {
				permissionName = onyxInstallDir + "/xrip/lib/config.jar";
				permissionFile = new File(permissionName);
			}

			if (!permissionFile.exists()) {
				// A missing jar, or one that fails validateJarFile, ends the method through the
				// catch and leaves the map unchanged.
				throw new IOException("Invalid application configuration");
			}

			configJarFile = new JarFile(permissionFile);

			// Signatures are checked before any entry is read, so an unsigned or foreign-signed
			// jar yields no permissions.
			if (!this.validateJarFile(configJarFile)) {
				configJarFile.close();
				throw new IOException("Invalid application configuration");
			}


			// Only the permissions.xml entry is read from the jar.
			JarEntry permissionEntry = new JarEntry("permissions.xml");
			permissionStream = configJarFile.getInputStream(permissionEntry);
		} catch (IOException ex) {
			return;
		} finally {
			try {
				if (configJarFile != null) {
					configJarFile.close();
				}
			} catch (IOException ex) {
				// A close failure is only printed, and the method carries on.
				ex.printStackTrace();
			}
		}

		JavaPackage packageID;

		try {
			// The package id filters which permissions the parser returns; a SecurityException
			// from the key layer leaves the map empty.
			packageID = this.getJavaPackageID();
		} catch (onyx.framework.jni.exceptions.SecurityException ex) {
			return;
		}

		if (packageID.equals(JavaPackage.JAVAPACKAGE_NONE)) {
			return;
		}

		// Items are stored by key, so if the set holds two items with the same key, the one
		// iterated last stays.
		Collection<Permission> loadedPermissions = SecurityPermissionParser.loadPermissionSet(permissionStream, packageID);
		if (loadedPermissions != null) {
			for (Permission item: loadedPermissions) {
				permissions.put(item.key(), item);
			}
		}
	}

	private boolean validateJarFile(JarFile jar) {
		// Returns true only when each file entry outside META-INF is signed and at least one of
		// its signers has a first certificate whose public key matches the certificate stored
		// under the expected alias in the bundled keystore.
		List<JarEntry> entries = new ArrayList<JarEntry>();
		byte[] buffer = new byte[8192];

		if (jar == null) {
			return false;
		}

		Enumeration<JarEntry> jarEnum = jar.entries();

		try {
			// Entries must be read fully before their signers are available
			while (jarEnum.hasMoreElements()) {
				JarEntry entry = jarEnum.nextElement();
				entries.add(entry);

				InputStream permissionStream = jar.getInputStream(entry);
				// The loop discards the data; reading each entry to the end is what makes the jar
				// verify it and fill in its code signers.
				while (permissionStream.read(buffer, 0, buffer.length) != -1) {}
				permissionStream.close();
			}
		} catch (onyx.framework.jni.exceptions.SecurityException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		}

		try {
			// The keystore comes from a resource next to the Permission class; if the resource is
			// absent, load receives null and creates an empty store, which lacks the alias and
			// fails the check below.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(Permission.class.getResourceAsStream("resources/store.bin"), "KEYSTORE_PASSWORD".toCharArray());

			if (!keyStore.containsAlias("onyx")) {
				return false;
			}

			Certificate certificate = keyStore.getCertificate("onyx");

			for (JarEntry entry : entries) {
				// Directories and META-INF files such as the manifest and signature files carry no
				// signers themselves, so they are skipped; toUpperCase makes the prefix test
				// case-insensitive.
				if (entry.isDirectory() || entry.getName().toUpperCase().startsWith("META-INF/")) {
					continue;
				}

				CodeSigner[] signers = null;
				signers = entry.getCodeSigners();
				if (signers == null || signers.length == 0) {
					return false;
				}

				boolean signedByOnyx = false;
				for (CodeSigner signer : signers) {
					// Public keys are compared rather than whole certificates, so any certificate
					// for the same key pair counts; only the first certificate in each signer's
					// path is examined.
					if (((java.security.cert.Certificate)signer.getSignerCertPath().getCertificates().get(0)).getPublicKey().equals(certificate.getPublicKey())) {
						signedByOnyx = true;
						break;
					}
				}

				if (!signedByOnyx) {
					return false;
				}
			}

		} catch (FileNotFoundException e) {
			return false;
		} catch (onyx.framework.jni.exceptions.SecurityException e) {
			return false;
		} catch (KeyStoreException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		} catch (CertificateException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return true;
	}


	public boolean isOEMIDSupported(OEMType OEMID, ReadingOptions option) {
		// OEMType.get yields the numeric id compared with the unsigned key bytes; for example, key
		// byte 0xFF stands for id 255, not -1.
		boolean retval = false;

		/* Enforce WARNING keys */
		if (expired || wrongversion || wrongproduct) {
			return false;
		}

		if (this.OemMap == null || this.OemMap.size() == 0) {
			this.initializeOemMap();
		}

		if (this.OemMap.contains(OEMType.get(OEMID))) {
			// This is a simple integer comparision
			retval = true;
		}

		return retval;
	}

	public boolean isOEMIDSupported(OEMType OEMID) {
		return isOEMIDSupported(OEMID, READING_OPT_NONE);
	}

	public boolean containsLicenseError(LicenseError error) {
		// This provider does not search its error log, so it reports false for every error.
		return false;
	}

	public boolean refreshLicense() {
		// Refreshing is not supported; the error is logged and false is returned.
		errorList.add(LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		return false;
	}


	public String getKeyProductName(ReadingOptions option) {
		// The product name comes from the PARTIDENTIFIER bytes of the LICENSE feature, or is empty
		// when the item is absent.
		return getStringValue(FeatureDefinition.LICENSE, LicenceItem.PARTIDENTIFIER);
	}

	public String getKeyProductName() {
		return getKeyProductName(READING_OPT_NONE);
	}

	/*
	 * Generic helper methods
	 */

	private Item getItem(FeatureDefinition feature, ItemId item) {
		// Both the feature and the item must be on the key; the hasItem test keeps getItem from
		// being called for a missing item.
		if (key != null && key.hasFeature(feature)) {
			if (key.hasItem(feature, item)) {
				return this.key.getItem(feature, item);
			}
		}

		return null;
	}

	private boolean getBooleanValue(FeatureDefinition feature, ItemId item) {
		boolean retval = false;
		Item tmpItem;

		tmpItem = this.getItem(feature, item);
		if (tmpItem != null) {
			// The item must be a BooleanItem; any other Item subtype fails the cast with
			// ClassCastException.
			if (((BooleanItem)tmpItem).getValue()) {
				retval = true;
			}
		}

		return retval;
	}

	private int getIntegerValue(FeatureDefinition feature, ItemId item) {
		int retval = 0;
		Item tmpItem = this.getItem(feature, item);

		if (tmpItem != null) {
			byte[] tmpBytes = ((ByteItem)tmpItem).getValue();
			// Only 4-byte items are read as integers; any other length gives 0 rather than a
			// partial value.
			if (tmpBytes.length != 4) {
				return retval;
			}

			retval = KeyUtils.getInteger(tmpBytes);
		}

		return retval;
	}

	private String getStringValue(FeatureDefinition feature, ItemId item) {
		String retval = "";
		Item tmpItem;

		tmpItem = this.getItem(feature, item);
		if (tmpItem != null) {
			// The bytes are decoded with the platform default charset.
			retval = new String(((ByteItem)tmpItem).getValue());
		}

		return retval;
	}

	/*
	 * Utility Initialization
	 */

	private void initializeOemMap() {
		// A fresh set replaces the old one, so repeated calls do not accumulate ids; with no OEM
		// item the set stays empty.
		this.OemMap = new HashSet<Integer>();
		Item oemIDAttr = this.getItem(FeatureDefinition.LICENSE, LicenceItem.OEM_ID);
		if (oemIDAttr != null) {
			byte[] tmpBytes = ((ByteItem)oemIDAttr).getValue();
			for (int i = 0; i < tmpBytes.length; i++) { // These are all just unsigned bytes that need to be converted to int normally...
				Byte byteVal = tmpBytes[i];
				// Masking turns Java's signed byte into 0-255; for example, byte -56 (0xC8)
				// becomes 200.
				int unsigned = byteVal & 0xff;

				this.OemMap.add(unsigned);
			}
		}
	}

	private void initializePrinterMap() {
		// Each of the four PRINTERS items lists printer ids within one 256-wide block, offset by
		// 0, 256, 512 and 768; all go into one set, so duplicates collapse.
		this.printerMap = new HashSet<Integer>();

		Item printerAttr = this.getItem(FeatureDefinition.PRINTERS, PrinterItem.PRINTERS_0);
		if (printerAttr != null) {
			byte[] tmpBytes = ((ByteItem)printerAttr).getValue();
			for (int i = 0; i < tmpBytes.length; i++) { // These are all just unsigned bytes that need to be converted to int normally...
				Byte byteVal = tmpBytes[i];
				int unsigned = byteVal & 0xff;

				this.printerMap.add(unsigned);
			}
		}

		printerAttr = this.getItem(FeatureDefinition.PRINTERS, PrinterItem.PRINTERS_256);
		if (printerAttr != null) {
			byte[] tmpBytes = ((ByteItem)printerAttr).getValue();
			for (int i = 0; i < tmpBytes.length; i++) { // These are all just unsigned bytes that need to be converted to int normally...
				Byte byteVal = tmpBytes[i];
				int unsigned = byteVal & 0xff;

				// Example: byte 0x10 in this item becomes printer 16 + 256 = 272.
				this.printerMap.add(unsigned + 256);
			}
		}

		printerAttr = this.getItem(FeatureDefinition.PRINTERS, PrinterItem.PRINTERS_512);
		if (printerAttr != null) {
			byte[] tmpBytes = ((ByteItem)printerAttr).getValue();
			for (int i = 0; i < tmpBytes.length; i++) { // These are all just unsigned bytes that need to be converted to int normally...
				Byte byteVal = tmpBytes[i];
				int unsigned = byteVal & 0xff;

				this.printerMap.add(unsigned + 512);
			}
		}

		printerAttr = this.getItem(FeatureDefinition.PRINTERS, PrinterItem.PRINTERS_768);
		if (printerAttr != null) {
			byte[] tmpBytes = ((ByteItem)printerAttr).getValue();
			for (int i = 0; i < tmpBytes.length; i++) { // These are all just unsigned bytes that need to be converted to int normally...
				Byte byteVal = tmpBytes[i];
				int unsigned = byteVal & 0xff;

				this.printerMap.add(unsigned + 768);
			}
		}
	}

	public void parseKeyData() {
		Document keyXML;
		String xmlData; // The Key XML Data

		// Without a key nothing is read and KEYREMOVED is logged; the warning flags keep whatever
		// values they had.
		if (key == null) {
			this.errorList.add(LicenseError.LICENSE_ERR_KEYREMOVED);
			return;
		}

		/* Pull the XML data from the key object */
		xmlData = key.getKeyInfo();

		/* Parse the key information XML */
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Rejecting DOCTYPE declarations stops the key XML from declaring entities, and
			// coalescing merges CDATA into the surrounding text so node content reads as one
			// string.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setIgnoringComments(true);
			factory.setCoalescing(true);
			factory.setNamespaceAware(false);
			factory.setValidating(false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			StringReader ks = new StringReader(xmlData);
			InputSource xs = new InputSource(ks);
			keyXML = builder.parse(xs);
		} catch (ParserConfigurationException ex) {
			this.errorList.add(LicenseError.LICENSE_ERR_INITIALIZE);
			return;
		} catch (SAXException ex) {
			this.errorList.add(LicenseError.LICENSE_ERR_INITIALIZE);
			return;
		} catch (IOException ex) {
			this.errorList.add(LicenseError.LICENSE_ERR_INITIALIZE);
			return;
		}

		// Read the key serial, port and license type from the key XML
		if (keyXML != null) {
			// Serial and port come from fixed paths in the key info XML; the port text is
			// converted by DefaultParser.parseInt.
			this.licenseSerial = XMLUtil.getNodeContent(keyXML, "/hasp_info/keyspec/hasp/haspid");
			String tmpPort = XMLUtil.getNodeContent(keyXML, "/hasp_info/keyspec/port/address");
			this.keyPort = DefaultParser.parseInt(tmpPort);
			// The license type tests the raw XML text, not a node; the software marker is checked
			// first, so text with both markers counts as trial.
			if (xmlData.contains("haspsl")) {
				this.licenseType = "trial";
			} else if (xmlData.contains("hasphl")) {
				this.licenseType = "srmhl";
			} else {
				this.licenseType = "";
			}
		}

		// Compare the build date in "app_version" (yyyymmdd between parentheses) with the subscription expiration
		String prodInfoVal = OnyxApp.getProperty("app_version", "");
		if (!prodInfoVal.isEmpty()) {
			// The value must hold '(' followed by at least eight digits and then ')'; otherwise
			// substring or parseInt throws out of this method before any key check runs.
			int rightParen = prodInfoVal.indexOf('(', 0);
			String exactDate = prodInfoVal.substring(rightParen + 1, prodInfoVal.indexOf(')', rightParen + 1));

			int intDate;
			int year = Integer.parseInt(exactDate.substring(0, 4));
			int month = Integer.parseInt(exactDate.substring(4, 6));
			int day = Integer.parseInt(exactDate.substring(6, 8));
			// Packs the date with the year in the high 16 bits, the month in bits 8-15 and the day
			// in bits 0-7, so integer order matches date order; for example, month 12 and day 31
			// fill the low 16 bits with 0x0C1F. The packed value is compared with the key's
			// subscription expiration as a plain int.
			intDate = (year << 16) | (month << 8) | day;

			// An unset subscription expiration is 0 and skips the check
			if ((this.getSubscriptionExpiration() != 0) && (intDate > this.getSubscriptionExpiration())) {
				// A build newer than the subscription logs INITIALIZE and stops before the
				// version, product and expiry checks.
				this.errorList.add(LicenseError.LICENSE_ERR_INITIALIZE);
				return;
			}
		}

		/* Check for WrongVersion */
		LicenseError checkResult = key.isWrongVersionKey();

		// Three key checks run in order: version, product, expiry. INITIALIZE from any of them
		// stops parsing; wrong version and expiry set their flags and continue, while wrong
		// product sets its flag and stops.
		if (checkResult == LicenseError.LICENSE_ERR_INITIALIZE) {
			this.errorList.add(LicenseError.LICENSE_ERR_INITIALIZE);
			return;
		} else if (checkResult == LicenseError.LICENSE_ERR_WRONGVERSION) {
			this.wrongversion = true;
			this.errorList.add(LicenseError.LICENSE_ERR_WRONGVERSION);
			// Don't return, we'll pass this check anyway
		}

		/* Check for WrongProduct */
		checkResult = key.isWrongProductKey();

		if (checkResult == LicenseError.LICENSE_ERR_INITIALIZE) {
			this.errorList.add(LicenseError.LICENSE_ERR_INITIALIZE);
			return;
		} else if (checkResult == LicenseError.LICENSE_ERR_WRONGVERSION) {
			// The product check reports a wrong product with the WRONGVERSION code, and that code
			// is logged; parsing stops here, so no SUCCESS entry follows.
			this.wrongproduct = true;
			this.errorList.add(LicenseError.LICENSE_ERR_WRONGVERSION);
			return;
		}


		/* Check to see if this key is expired */
		checkResult = key.isExpiredKey();

		if (checkResult == LicenseError.LICENSE_ERR_INITIALIZE) {
			this.errorList.add(LicenseError.LICENSE_ERR_INITIALIZE);
			return;
		} else if (checkResult == LicenseError.LICENSE_ERR_EXPIREDDATE) {
			// Because expiry and wrong version do not stop parsing, the last entry becomes SUCCESS
			// even for such keys; callers must read the flags, not getLastLicenseError, to see
			// these states.
			this.expired = true;
			this.errorList.add(LicenseError.LICENSE_ERR_EXPIREDDATE);
			// Don't return, have check in is***Supported()
		}

		// If we got to this point and haven't done an early return, mark that everything's good
		this.errorList.add(LicenseError.LICENSE_ERR_SUCCESS);
	}

	public int getTimeRemaining(FeatureDefinition f) {
		// Days remaining, started state and perpetual state come from a KeyFeature built on each
		// call over the current key and feature; nothing is cached.
		KeyFeature kf = new KeyFeature(key, f);
		return kf.getDaysRemaining();
	}

	public boolean isStarted(FeatureDefinition f) {
		KeyFeature kf = new KeyFeature(key, f);
		return kf.isStarted();
	}

	public boolean isTrial() {
		// The no-argument form reports false regardless of the key.
		return false;
	}

	public boolean isTrial(FeatureDefinition f) {
		// An empty licenseType means parseKeyData found no type marker or has not run: the key
		// feature decides when there is a key, and with no key only a HaspSrmProvider_SW instance
		// counts as trial. Otherwise only the "trial" type counts.
		if (this.licenseType.isEmpty()) {
			if (this.key != null) {
				KeyFeature kf = new KeyFeature(key, f);
				return kf.isTrial();
			} else {
				if (this instanceof HaspSrmProvider_SW) {
					return true;
				}
			}
			return false;
		}

		return (this.licenseType.equals("trial"));
	}

	public boolean isPerpetual(FeatureDefinition f) {
		KeyFeature kf = new KeyFeature(key, f);
		return kf.isPerpetual();
	}

	public boolean softwareKeyPresent() {
		// The scope limits the query to software-type keys through the local license manager, and
		// the format asks only for feature ids; any returned text counts as present, and no key
		// object gives false.
		String scope = "<haspscope>" +
				"  <hasp type=\"HASP-SL\">" +
				"   <license_manager hostname=\"localhost\" />" +
				"  </hasp>" +
				"</haspscope>";

		String format = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<haspformat root=\"hasp_info\">" +
				"    <feature>" +
				"       <attribute name=\"id\" />" +
				"    </feature>" +
				"</haspformat>";

		String keyInfo = null;

		if (this.key != null) {
			keyInfo = this.key.getKeyInfo(scope, format);
		}

		if (keyInfo != null) {
			return true;
		}

		return false;
	}

	public int releaseLicenses(Application application, int total) {
		int result = 0;
		// No counts are kept: when the key has the application's feature the whole total is
		// reported released, otherwise 0; for example, total 3 for a licensed application returns
		// 3.
		int appId = (int) Application.get(application);

		FeatureDefinition feature = this.findFeature(appId);

		if (this.key != null && this.key.hasFeature(feature)) {
			result = total;
		}

		return result;
	}


	public int getLicenses(Application application, int requested) {
		// Grants the full request when the key has the feature, so a request of 5 gives 5; a
		// missing feature logs NOT_SUPPORTED and a missing key logs BADKEY, and both return 0.
		int result = 0;
		int appId = (int) Application.get(application);

		FeatureDefinition feature = findFeature(appId);
		if (this.key != null) {
			if (this.key.hasFeature(feature)) {
				result = requested;
			} else {
				this.errorList.add(LicenseError.LICENSE_ERR_NOT_SUPPORTED);
			}
		} else {
			this.errorList.add(LicenseError.LICENSE_ERR_BADKEY);
		}

		return result;
	}

	public boolean setParentAppHandle(Application application) {
		boolean result = false;
		// Applications that map to no key feature are rejected before the key is called.
		FeatureDefinition feature = findFeature((int) Application.get(application));

		if (feature != FeatureDefinition.NOTAFEATURE) {
			if (this.key != null) {
				result = this.key.setParentAppHandle(feature);
			}
		}

		return result;
	}

	public int getNumAvailLicenses(Application application) {
		// Reports at most one available license: 1 when the key holds the application's feature,
		// else 0.
		int result = 0;
		int appId = (int) Application.get(application);

		FeatureDefinition feature = findFeature(appId);
		if (this.key != null && this.key.hasFeature(feature)) {
			result = 1;
		}

		return result;
	}

	public int getMaxLicense(Application application) {
		// Printer groups report the licensed printer count only when the group is supported; the
		// RIP reports its RIP count; the profile generator reports 1 with no key check; any other
		// application gives 1 if supported, else 0.
		int result = 0;

		switch (application) {
			case APPLICATION_PRINTCONNGROUPA:
			case APPLICATION_PRINTCONNGROUPB:
			case APPLICATION_PRINTCONNGROUPC:
				if (this.isApplicationSupported(application)) {
					result = this.getMaxNumPrinters();
				}
				break;
			case APPLICATION_RIP:
				result = this.getNumRips();
				break;
			case APPLICATION_PROFILEGENERATOR:
				result = 1;
				break;
			default:
				result = this.isApplicationSupported(application) ? 1 : 0;
				break;
		}

		return result;
	}

	int getMaxNumPrinters() {
		return this.getIntegerValue(FeatureDefinition.LICENSE, LicenceItem.MAXNUMSUPPORTEDPRINTERS);
	}

	@Override
	protected void finalize() {
		// Releases the key before the superclass finalizer runs; because this finalize declares no
		// checked exceptions, any Throwable is rethrown unchanged through sneakyThrow instead of
		// being wrapped.
		try {
			if (key != null) {
				key.cleanup();
			}
			super.finalize();
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/* Rethrows any throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so nothing is checked at run time and the original throwable
		// propagates; the RuntimeException return type only lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}

}
