package onyx.core.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.jnit.NativeException;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.ResData;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * Contains all the information about one specific OEMDotPattern.  An OEMDotPattern in this specific case means any RIP dot pattern.
 * <BR><BR>
 * This class uses native code to discover what dot patterns are available for the specific printer.
 */
public class OEMDotPattern implements IDotPattern {

    /**
     * OEM Dot Pattern (DP) returned status indicating the result of a manual configuration, or default configuration operation.
     */
    public enum DPStat {

        ERROR(-1),          /* general error */
        OK(0),              /* no problems   */
        BAD_PRINTER(1),     /* printer name invalid */
        UNSUPPORTED(2),     /* dot Pattern does not support the requested resolution */
        INVALID_CONFIG(3),  /* invalid configuration */
        INVALID_BUFFER(4),  /* an invalid buffer was provided to construct char array */
        MEM_ERR(5),         /* memory error occured */
        CANCEL(6),          /* user cancelled dialog */
        UNKNOWN(-2);        /* an unknown error occured */

        private final int statusValue;

        private DPStat(int value) {
            statusValue = value;
        }

        /**
         * Call this function to retrieve the value of the returned DPStat
         *
         * @return the integer value of the status
         */
        public final int statusValue() {
            return statusValue;
        }
    }

    // Return status values returned from the native configureDlg and defaultConfig methods.
    public static final int DPStat_Error = -1;      /* general error */
    public static final int DPStat_Ok = 0;          /* no problems   */
    public static final int DPStat_BadPrinter = 1;  /* printer name invalid */
    public static final int DPStat_Unsupported = 2; /* dot pattern does not support the requested resolution */
    public static final int DPStat_InvalidConfig = 3;
    public static final int DPStat_InvalidBuffer = 4;/* invalid buffer provided to construct char array */
    public static final int DPStat_MemErr = 5;      /* memory error occured */
    public static final int DPStat_Cancel = 6; /* user cancelled dialog */
    public static final int DPStat_InvalidBitDepth = 7;
    public static final int DPStat_ConfigNotNeeded = 8;

    public static final String OEM_PATTERN_IDENTIFIER = "OEM(";

    private static boolean loaded = false;
    private static final String NATIVE_LIBRARY = "joemdotpattern";
    /**
     * The File name of the Configuration Filename
     */
    public static final String DEFAULT_FILE_NAME = "CFG.DPCfg";
    public static final String UNSUPPORTED_RESOLUTION = "invalid resolution";

    private DPStat lastStatus = DPStat.UNKNOWN;

    private long objectPtr = 0;
    private int selectedIndex = -1; // index of the selected pattern in the list of dot pattern names

    private IPrinter printer;
    private boolean hasPatterns = false;

    private boolean[] hasOptions = null;
    private boolean[] supportsAutoInkRstrSeps = null;
    private File configFile = null;
    private boolean isValidPattern = false;
    private boolean available = true;
    private boolean editable = true;
    private ArrayList<String> oemDotPatternNames = new ArrayList<String>();
    private String oemNameString = null;
    private String oemOptionString = null;


    /**
     * Use this value to find out why a method returned false/null/inconclusive.
     * @return The DPStat representing the last known status.
     */
    public DPStat lastStatus() {
        return lastStatus;
    }

    public OEMDotPattern(IPrinter printer) {
        if (loaded) {
            try {
                if (objectPtr == 0) {
                    objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), "");
                }
                this.printer = printer;
            } catch (Exception e) {
                objectPtr = 0;
                this.printer = null;
                ErrorLog.getInstance().logError("Unable to create OEMDP for printer.");
            }
        }
    }

    /**
     * The name is URI-decoded when possible and parsed into its name and option parts. Without the
     * native library the pattern is marked unavailable and not editable.
     */
    public OEMDotPattern(IPrinter printer, String name) {
        try {
            setName(UriParser.decode(name));
        } catch (FileSystemException ex) {
            setName(name);
        }

        if (loaded) {
            if (objectPtr == 0) {
                // A full "OEM(...)" queue name is reduced to "name,options" before it reaches the
                // native constructor.
                if (isOemDpName(name)) {
                    name = getDpName();
                }
                objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), name);
            }
            this.printer = printer;
        } else {
            objectPtr = 0;
            this.printer = null;
            setAvailable(false);
            setEditable(false);
        }
    }

    private void initHasOptions() {
        hasOptions = new boolean[oemDotPatternNames.size()];
        for (int i = 0;i < oemDotPatternNames.size(); i++) {
            hasOptions[i] = OEMDotPattern.hasOemdpOptions(objectPtr, i);
        }
    }

    private void initSupportsAutoInkRstrSeps(int inkSetting, int rstrSetting, int sepSetting) {
        supportsAutoInkRstrSeps = new boolean[oemDotPatternNames.size()];
        for (int i = 0; i < oemDotPatternNames.size(); i++) {
            try {
                supportsAutoInkRstrSeps[i] = OEMDotPattern.supportsOemdpAutoInkRstrSeps(objectPtr, i, inkSetting, rstrSetting, sepSetting);
            } catch (NativeException ex) {
                supportsAutoInkRstrSeps[i] = false;
            }
        }
    }

    /**
     *
     * @param printer - IPrinter.
     * @return true if the printer has dot patterns, otherwise false.
     */
    public boolean hasDotPatterns(IPrinter printer) {

        if (!loaded) {
            return false;
        }

        // Native state belongs to one printer. A different printer discards the cached names and
        // the native object, and a new object is created below; equality goes through
        // IPrinter.equals, not identity.
        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), "");
        }

        // A false result is not cached, so the native query repeats on every call until it reports
        // patterns.
        if (!hasPatterns) {
            hasPatterns = OEMDotPattern.hasDotPatterns(objectPtr);
        }

        return hasPatterns;
    }

    public boolean hasDpOptions(IPrinter printer, int i) {

        if (!loaded) {
            return false;
        }

        // We have no dot patterns to reference.
        if (oemDotPatternNames.isEmpty()) {
            return false;
        }

        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), "");
        }

        if (hasOptions == null) {
            initHasOptions();
        }

        // Only true values are cached. A false entry is asked again on each call, since
        // initHasOptions may have run before the list was filled.
        if (!hasOptions[i]) {
            hasOptions[i] = OEMDotPattern.hasOemdpOptions(objectPtr, i);
        }

        return hasOptions[i];
    }

    public boolean supportsDpAutoInkRstrSeps(IPrinter printer , int i, int inkSetting, int rstrSetting, int sepSetting) {

        if (!loaded) {
            return false;
        }

        // We have no dot patterns to reference.
        if (oemDotPatternNames.isEmpty()) {
            return false;
        }

        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), "");
        }

        // The cache is filled with the ink, raster and separation settings from the first call.
        // Later calls with other settings reuse any cached true entry and only re-query entries
        // that are false.
        if (supportsAutoInkRstrSeps == null) {
            initSupportsAutoInkRstrSeps(inkSetting, rstrSetting, sepSetting);
        }

        if (!supportsAutoInkRstrSeps[i]) {
            try {
                supportsAutoInkRstrSeps[i] = OEMDotPattern.supportsOemdpAutoInkRstrSeps(objectPtr, i, inkSetting, rstrSetting, sepSetting);
            } catch(NativeException ex) {
                supportsAutoInkRstrSeps[i] = false;
            }
        }

        return this.supportsAutoInkRstrSeps[i];
    }

    /**
     * This overload never creates a native object and always asks about pattern index 0. It
     * returns false when the library is missing, no object exists, or the native call throws.
     */
    public boolean supportsDpAutoInkRstrSeps(int inkSetting, int rstrSetting, int sepSetting) {
        if (!loaded) {
            return false;
        }

        if (objectPtr == 0) {
            return false;
        }

        boolean supports = false;
        try {
            supports = OEMDotPattern.supportsOemdpAutoInkRstrSeps(objectPtr, 0, inkSetting, rstrSetting, sepSetting);
        } catch (NativeException e) {
            ErrorLog.getInstance().logError("OEMDotPattern (" + objectPtr + ") threw NativeException " + e.getMessage());
        }

        return supports;
    }

    /**
     *
     * @param printer - IPrinter.
     * @return present dot patterns if they exist.  If no dot patterns exist, an empty ArrayList will be returned.  Returns null when the native library isn't loaded.
     */
    public ArrayList<String> getDotPatternNames(IPrinter printer) {

        if (!loaded) {
            return null;
        }

        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), "");
        }

        // Names are appended, not replaced, so calling this again without clean() in between would
        // list each pattern twice. An empty list is returned when the printer reports no patterns.
        if (!hasDotPatterns(printer)) {
            return oemDotPatternNames;
        }

        String[] patNames = null;
        try {
            patNames = OEMDotPattern.getOEMDotPatterns(objectPtr);
        } catch (NativeException e) {
            ErrorLog.getInstance().logError("OEMDotPattern (" + objectPtr + ") threw NativeException " + e.getMessage());
        }

        if (patNames != null) {
            for (String str : patNames) {
                oemDotPatternNames.add(str);
            }

            // The option cache is rebuilt so its length matches the list just filled. hasDpOptions
            // indexes it by pattern position.
            if (oemDotPatternNames.size() > 0) {
                hasPatterns = true;
                initHasOptions();
            } else {
                hasPatterns = false;
            }
        }

        return this.oemDotPatternNames;
    }

    /**
     * Get a formatted String representing options that the DP supports.
     * This is NOT the same as the rip output queue name. The string value is in the format:<BR>
     * &nbsp;&nbsp;&nbsp;&nbsp;name=value,name=value,[...]
     * @param printer
     * @param index - this is the array index of the DP you are wanting to correspond to string values or options.
     * @return If it has options, format the list of options into the returned string.
     */
    public String getOption(IPrinter printer, int index) {

        if (!loaded) {
            return null;
        }

        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), "");
        }

        // The three results mean different things: null when the library is missing or the native
        // call throws, "" when the pattern has no options, otherwise a name=value,name=value list.
        if (hasDpOptions(printer, index)) {
            try {
                return OEMDotPattern.getOption(objectPtr, index);
            } catch (Exception e) {
                ErrorLog.getInstance().logError(e.getLocalizedMessage());
                return null;
            }
        }

        return "";
    }

    /**
     * Should be the information passed to the RIPQueue Dot Pattern field.
     * @param str - Corresponds to the name of the OEMDotPattern.  Example: OEM(name,true)
     */
    public void setOemNameString(String str) {
        if (str != null) {
            this.isValidPattern = true;
        }
        this.oemNameString = str;
    }

    /**
     * Should be the information passed to the RIPQueue Dot Pattern field.
     * @param str - Corresponds to the option list of the OEMDotPattern.  Example: OEM(foo,1,2,3)
     */
    public void setOemOptionString(String str) {
        this.oemOptionString = str;
    }

    /**
     * Takes the two values set for the DP and gets the output queue name that the RIP should use.
     * @return String.
     */
    public String getRipQueueNamingConvention() {
        // For name "foo" and options "1,2" this returns "OEM(foo,1,2)". Without options it returns
        // "OEM(foo)", and an empty or null name returns null.
        if (oemNameString != null && !oemNameString.equals("")) {
            String options = "";
            if (oemOptionString != null && !oemOptionString.equals("")) {
                options = "," + oemOptionString;
            }
            return "OEM(" + oemNameString + options + ")";
        }
        return null;
    }

    /**
     * This is the same text as getRipQueueNamingConvention without the "OEM(" and ")" wrapper,
     * e.g. "foo,1,2". It is the form passed to createOemdpObj and searched for in the name list.
     */
    private String getDpName() {
        return oemNameString == null || oemNameString.equals("") ? "" : this.oemNameString + (oemOptionString == null || oemOptionString.isEmpty() ? "" : ("," + oemOptionString));
    }

    /**
     *
     * @param queueNone - the name of a RIP queue.
     * @return true if this function thinks that the name represents an OEM dot pattern.
     */
    public static boolean isOemDpName(String queueNone) {
        // This is only a prefix and suffix test. It throws on a null argument.
        if (queueNone.startsWith(OEMDotPattern.OEM_PATTERN_IDENTIFIER) && queueNone.endsWith(")")) {
            return true;
        }
        return false;
    }

    /**
     * Obtain a String representing this dot pattern.
     * This is basically the return value of getName().
     * @return String
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Runs a default configuration for the specified Mode to find out whether the dot pattern needs configuring.
     *
     * Note that the mode and resolution is only used for filename identification purposes.
     *
     * @param printer - the printer.
     * @param mode - the mode to check.
     * @return true if the dot pattern needs configuration for the mode, false if it doesn't or no mode is given.
     */
    public boolean needConfig(IPrinter printer, IMode mode) {

        if (!loaded) {
            return false;
        }

        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), getDpName());
        }

        if (oemDotPatternNames.isEmpty()) {
            getDotPatternNames(printer);
        }

        // The selected index is the position of "name" or "name,options" in the native name list.
        // The result is -1 when the current name is not listed, and that -1 is passed to the
        // native call unchanged.
        selectedIndex = oemDotPatternNames.indexOf(getDpName()); // HACK: get the index of the name

        if (mode == null) {
            return false;
        }

        Resolution res = mode.getResolution();

        ResData rd = new ResData(res);

        String tempConfigFile = getTempConfigFilename(mode, rd);
        int stat = -1;
        try {
            stat = defaultConfig(objectPtr, this.selectedIndex, tempConfigFile, res.getName());
        } catch (Exception e) {
            logError("Exception: " + e.getMessage(), "needConfig","", mode.getMedia(), mode, null);
        } catch (Error e) {
            logError("Error: " + e.getMessage(), "needConfig", "", mode.getMedia(), mode, null);
        }

        // Every status other than ConfigNotNeeded counts as needing configuration. This includes
        // errors and the -1 left when the native call throws.
        return (stat != OEMDotPattern.DPStat_ConfigNotNeeded);
    }

    public boolean defaultConfig(IPrinter printer, IMode mode, ResData rd, boolean hasInc) {

        boolean ret_val = false;
        int stat = -1;

        if (!loaded)
        {
            return ret_val;
        }

        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        // A native object created only for this call is destroyed again before the normal return,
        // so the call leaves objectPtr as it found it. The early return when mode or rd is null
        // skips that cleanup.
        boolean cleanOnReturn = false;
        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), getDpName());
            cleanOnReturn = true;
        }

        if (oemDotPatternNames.isEmpty()) {
            getDotPatternNames(printer);
        }

        selectedIndex = oemDotPatternNames.indexOf(getDpName()); // HACK: get the index of the name

        if (mode == null || rd == null) {
            return ret_val;
        }

        String permFile = getPermConfigFilename(mode, rd);
        String tempConfigFile = getTempConfigFilename(mode, rd);

        // A leftover configFile means an earlier move failed. If it is still the temporary file,
        // another move to the permanent location is tried; if it is already the permanent file,
        // the configuration is done and true is returned without running the native default.
        if (configFile != null)
        {
            if (configFile.exists() && configFile.getAbsolutePath().equalsIgnoreCase(tempConfigFile))
            {
                moveConfigFile(new File(tempConfigFile), permFile);
            } else if (configFile.exists() && configFile.getAbsolutePath().equalsIgnoreCase(permFile)) {
                configFile = null;
                return true;
            }
            configFile = null;
        }

        File permConfigFile = new File(permFile);
        // An existing permanent file is reused unless hasInc asks for the default configuration to
        // be rerun over it.
        if (permConfigFile.exists() && (!hasInc)) {
            return true;
        }

        String resStr = getResolutionName(rd);

        if (isValidResData(resStr, getResX(rd), getResY(rd))) {
            try {
                stat = defaultConfig(objectPtr, this.selectedIndex, tempConfigFile, resStr);
            } catch (Exception e) {
                logError("Exception: " + e.getMessage(), "defaultConfig", tempConfigFile, mode.getMedia(), mode, rd);
            } catch (Error e) {
                logError("Error: " + e.getMessage(), "defaultConfig", tempConfigFile, mode.getMedia(), mode, rd);
            }
        } else {
            // resolution not supported.
            stat = DPStat_InvalidConfig;
        }

        ret_val = processReturnCode(stat);
        if (ret_val) {
            File config = new File(tempConfigFile);
            moveConfigFile(config, permFile);
        } else if (stat == DPStat_Cancel) {
            // On cancel, keep any configuration that was written and only log when there is none.
            File config;
            if ((config = new File(tempConfigFile)).exists()) {
                moveConfigFile(config, permFile);
            } else {
                logError("Status: " + lastStatus.toString(), "defaultConfig", permFile, mode.getMedia(), mode, rd);
            }
        } else {
            logError("Status: " + lastStatus.toString(), "defaultConfig", permFile, mode.getMedia(), mode, rd);
        }

        if (cleanOnReturn) {
            clean();
        }

        return ret_val;
    }

    /**
     *
     * @param printer - the printer.
     * @param media - the media.
     * @param mode - the mode loaded into the RIP queue.
     * @param rd - the resolution in the test mode.
     * @return DPStat value.
     */
    public DPStat configureDlg(IPrinter printer, IMedia media, IMode mode, ResData rd) {
        if (!loaded) {
            return DPStat.BAD_PRINTER;
        }

        if (!printer.equals(this.printer)) {
            clean();
            this.printer = printer;
        }

        boolean cleanOnReturn = false;
        if (objectPtr == 0) {
            objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), getDpName());
            cleanOnReturn = true;
        }

        if (oemDotPatternNames.isEmpty()) {
            getDotPatternNames(printer);
        }

        selectedIndex = oemDotPatternNames.indexOf(getDpName()); // HACK: get the index of the name

        if (media == null || mode == null || rd == null) {
            return DPStat.INVALID_CONFIG;
        }

        String permFile = getPermConfigFilename(mode, rd);
        String tempConfigFile = getTempConfigFilename(mode, rd);

        // The dialog edits the temporary file, so a configuration held at the permanent location
        // is moved to the temporary path first. That lets the native dialog start from the current
        // settings.
        if (configFile != null)
        {
            if (configFile.exists() && configFile.getAbsolutePath().equalsIgnoreCase(permFile))
            {
                moveConfigFile(new File(permFile), tempConfigFile);
            } else if (configFile.exists() && configFile.getAbsolutePath().equalsIgnoreCase(tempConfigFile)) {
                // already the temporary file
            }
            configFile = null;
        } else {
            File configFileA = new File(permFile);
            if (configFileA.exists()) {
                moveConfigFile(configFileA, tempConfigFile);
            }
        }

        // For group names with the "Default" setting, replace it with the DP group name.
        String groupName = media.getMediaGroup().getName();
        if (groupName.contains(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
        {
            groupName = groupName.replace(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME, "_Ungrouped_");
        }

        String mediaLabel = media.getFullName() + "[" + groupName + "]";
        String modeName = mode.getName();
        String resStr = getResolutionName(rd);
        double resX = getResX(rd);
        double resY = getResY(rd);

        int stat = -1;
        if (isValidResData(resStr, resX, resY)) {

            try {
                stat = configureDlg(objectPtr, this.selectedIndex, tempConfigFile, mediaLabel, modeName, resStr, resX, resY);
            } catch (Exception e) {
                logError("Exception: " + e.getMessage(), "configureDlg", tempConfigFile, media, mode, rd);
            } catch (Error e) {
                logError("Error: " + e.getMessage(), "configureDlg", tempConfigFile, media, mode, rd);
            }
        } else {
            stat = DPStat_InvalidConfig;
        }

        boolean ret_val = processReturnCode(stat);
        if (ret_val) {
            File config = new File(tempConfigFile);
            moveConfigFile(config, permFile);
        } else if (stat == DPStat_Cancel) {
            // On cancel, keep any configuration that was written and only log when there is none.
            File config;
            if ((config = new File(tempConfigFile)).exists()) {
                moveConfigFile(config, permFile);
            } else {
                logError("Status: " + lastStatus.toString(), "configureDlg", permFile, media, mode, rd);
            }
        } else {
            logError("Status: " + lastStatus.toString(), "configureDlg", permFile, media, mode, rd);
        }

        if (cleanOnReturn) {
            clean();
        }

        return lastStatus();
    }

    private String getResolutionName(ResData rd)
    {
        String resName;

        Resolution res = rd.getResolution();

        if (res != null)
        {
            resName = getResolutionName(res.toString());
        } else {
            resName = getResolutionName(rd.toString());
        }

        return resName;
    }

    /**
     * Names containing "@" pass through unchanged. Text after "#" is dropped before the name is
     * reduced further. "x" means two axes, and any other decimal is rounded to a whole number,
     * e.g. "720.0x1440.5#2" becomes "720x1441".
     */
    private String getResolutionName(String resString)
    {
        String resName = resString;

        if (!(resString.contains("@")))
        {
            if (resString.contains("#"))
            {
                resName = getResolutionName(resString.substring(0, resString.indexOf("#")));
            } else if (resString.contains("x"))
            {
                resName = getCrossResName(resString);
            } else if (resString.contains(".")) {
                resName = Integer.toString(getRoundedRes(resString));
            }
        }

        return resName;
    }

    private String getCrossResName(String resName)
    {
        String ret_val = resName;

        String resArray[] = resName.split("x");

        if (resArray.length == 2)
        {
            ret_val = getRoundedRes(resArray[0]) + "x" + getRoundedRes(resArray[1]);
        }

        return ret_val;
    }

    /**
     * The value is rounded half up using only the first two fraction digits: "359.49" gives 359,
     * "359.5" gives 360. Names containing #, x or @, and text that is not a number, give -1.
     */
    private int getRoundedRes(String resName)
    {
        int ret_val = -1;

        String resToTest = resName;

        if (resToTest.contains("#") || resToTest.contains("x") || resToTest.contains("@"))
        {
            return ret_val;
        }

        if (resToTest.contains("."))
        {
            int decamal = -1;
            int fraction = 0;

            try
            {
                decamal = Integer.valueOf(resToTest.substring(0, resToTest.indexOf(".")));

                String frac = resToTest.substring(resToTest.indexOf(".") + 1);

                // A single fraction digit is scaled to hundredths so that ".5" is compared as 50
                // and not 5.
                if (frac.length() == 1)
                {
                    frac = frac + "0";
                } else if (frac.length() > 2)
                {
                    frac = frac.substring(0, 2);
                }

                fraction = Integer.valueOf(frac);
            } catch (NumberFormatException e)
            {
                ErrorLog.getInstance().logWarning(e.getLocalizedMessage() + "\tThis shouldn't have happened.  onyx.core.printer.OEMDotPattern.getResolutionName(" + resName + ")");
                decamal = -1;
                fraction = 0;
            }

            if (fraction >= 50)
            {
                decamal += 1;
            }

            ret_val = decamal;
        } else {
            try
            {
                ret_val = Integer.valueOf(resToTest);
            } catch (NumberFormatException e)
            {
                // not a number, stays -1
            }
        }

        return ret_val;
    }

    private double getResX(ResData rd) {
        return rd.getResolution().getProcessResX();
    }

    private double getResY(ResData rd) {
        return rd.getResolution().getProcessResY();
    }

    /**
     * Only the UNSUPPORTED_RESOLUTION marker is rejected. The x and y values are not checked.
     */
    private boolean isValidResData(String resNameStr, double resX, double resY) {
        boolean ret_val = true;

        if (resNameStr.equals(UNSUPPORTED_RESOLUTION)) {
            ret_val = false;
        }

        return ret_val;
    }

    /**
     * Native codes 7 (InvalidBitDepth) and 8 (ConfigNotNeeded), and the -1 left when the native
     * call throws, all map to UNKNOWN and false here. Only 0 counts as success.
     */
    private boolean processReturnCode(int status)
    {
        boolean ret_val;
        switch (status)
        {
            case DPStat_Error:
                lastStatus = DPStat.ERROR; ret_val = false; break;
            case DPStat_Ok:
                lastStatus = DPStat.OK; ret_val = true; break;
            case DPStat_BadPrinter:
                lastStatus = DPStat.BAD_PRINTER; ret_val = false; break;
            case DPStat_Unsupported:
                lastStatus = DPStat.UNSUPPORTED; ret_val = false; break;
            case DPStat_InvalidConfig:
                lastStatus = DPStat.INVALID_CONFIG; ret_val = false; break;
            case DPStat_InvalidBuffer:
                lastStatus = DPStat.INVALID_BUFFER; ret_val = false; break;
            case DPStat_MemErr:
                lastStatus = DPStat.MEM_ERR; ret_val = false; break;
            case DPStat_Cancel:
                lastStatus = DPStat.CANCEL; ret_val = false; break;
            default:
                lastStatus = DPStat.UNKNOWN; ret_val = false; break;
        }

        return ret_val;
    }

    /**
     * Only text of the form prefix(name[,opt...]) is kept, with a non-empty prefix. The split on
     * "," happens at the first comma only: "OEM(foo,1,2)" gives name "foo" and option "1,2". Anything
     * else leaves the name and option null and marks the pattern invalid, so getName returns null.
     */
    public void setName(String name) {
        String[] temp = name.split("\\(");

        if (temp.length == 2 && !temp[0].equals("")) {
            temp = temp[1].split("\\)");
            if (temp[0].contains(",")) {
                temp = temp[0].split(",", 2);
                this.oemNameString = temp[0];
                this.oemOptionString = temp[1];
            } else {
                this.oemNameString = temp[0];
                this.oemOptionString = "";
            }
            isValidPattern = true;
        } else {
            this.isValidPattern = false;
            this.oemNameString = null;
            this.oemOptionString = null;
        }
    }

    @Override
    public String getName() {
        return isValidPattern ? getRipQueueNamingConvention() : null;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setAvailable(boolean b) {
        available = b;
    }

    public void setEditable(boolean b) {
        editable = b;
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable ex) {
            // ignored
        }
    }

    /**
     * This releases the native object and empties the name list. The cached option arrays and
     * hasPatterns are reset as well. Nothing is done when the library is not loaded.
     */
    public void clean() {
        if (loaded) {
            oemDotPatternNames.clear();
            hasPatterns = false;
            hasOptions = null;
            supportsAutoInkRstrSeps = null;

            if (objectPtr != 0) {
                try {
                    OEMDotPattern.destroyOemdpObj(objectPtr);
                } catch (NativeException ex) {
                    logError(ex.getLocalizedMessage(), "clean", "", null, null, null);
                }
                objectPtr = 0;
            }
        }
    }

    /**
     * A configuration is detected in either the permanent or the temporary file. A tracked
     * configFile that matches the permanent path is cleared, while one matching the temporary path
     * is kept for as long as the file exists. When configFile is set, a null mode or rd would
     * throw when the paths are built.
     */
    public boolean hasConfigurationFile(IMode mode, ResData rd)
    {
        boolean ret_val = false;

        if (configFile == null)
        {
            if (mode != null && rd != null)
            {
                File configFileA = new File(getPermConfigFilename(mode, rd));
                File configFileB = new File(getTempConfigFilename(mode, rd));
                if (configFileA.exists() || configFileB.exists())
                {
                    ret_val = true;
                }
            }
        } else
        {
            ret_val = configFile.exists();

            if (configFile.getAbsolutePath().equals(getPermConfigFilename(mode, rd)))
            {
                configFile = null;
            } else if (configFile.getAbsolutePath().equals(getTempConfigFilename(mode, rd)))
            {
                if (!ret_val)
                {
                    configFile = null;
                }
            }
        }

        return ret_val;
    }

    private String getPermConfigFilename(IMode mode, ResData rd)
    {
        return mode.getRepository().getPath() + "/" + DEFAULT_FILE_NAME;
    }

    /**
     * The temporary name is unique per mode and resolution, for example
     * "<temp_dir>/Mode_<rd>_CFG.DPCfg", while the permanent file is one CFG.DPCfg per mode
     * repository.
     */
    private String getTempConfigFilename(IMode mode, ResData rd)
    {
        return OnyxApp.getProperty("temp_dir") + "/" + mode.getName() + "_" + rd.toString() + "_" + DEFAULT_FILE_NAME;
    }

    private void moveConfigFile(File config, String permFile)
    {
        boolean success = false;
        if (config.exists())
        {
            if (permFile != null)
            {
                File configFileC = new File(permFile);

                if (config.canRead())
                {
                    // The destination is deleted before renameTo because File.renameTo may fail
                    // when the target exists, which would leave the stale permanent file in place.
                    if (configFileC.exists()) {
                        configFileC.delete();
                    }

                    success = config.renameTo(configFileC);
                }
            }
        }

        if (success) {
            configFile = null;
        } else {
            configFile = config;
        }
    }

    public void logError(String error, String functionName, String pathString, IMedia media, IMode mode, ResData resData)
    {
        ErrorLog.getInstance().logError(error + "\t\tin OEMDotPattern." + functionName + "\n\tobjectPtr=" + objectPtr + ",selectedIndex=" + selectedIndex + "\n\tpathString=" + pathString + "\n\tprinter: " + (media != null ? media.getMediaGroup().getPrinter().getName() : "null") + "\n\tmedia group: " + (media != null ? media.getMediaGroup().getName() : "null") + "\n\tmedia: " + (media != null ? media.getName() : "null") + "\n\tmode: " + (mode != null ? mode.getName() : "null") + "\n\tresolutionData: " + (resData != null ? getResolutionName(resData) + " with (" + getResX(resData) + " x " + getResY(resData) + ")" : "null"));
    }

    private static native void RegisterNatives();

    private static native long createOemdpObj(String printerName, String dpName);
    private static native void destroyOemdpObj(long ptr);
    private static native boolean hasDotPatterns(long ptr);
    private static native boolean hasOemdpOptions(long ptr, int index);
    private static native boolean supportsOemdpAutoInkRstrSeps(long ptr, int index, int incentFanInk, int incentFanRstr, int incentFanSep);
    private static native String[] getOEMDotPatterns(long ptr);
    private static native String getOption(long ptr, int index);
    private static native int defaultConfig(long ptr, int index, String CFGFileName, String resName);
    private static native int configureDlg(long ptr, int index, String CFGFileName, String customLabel, String modeName, String resName, double resX, double resY);
    static {
        // Load Dot Pattern dll.
        loaded = DllLoader.load(NATIVE_LIBRARY);
        if (loaded) {
            try {
                OEMDotPattern.RegisterNatives();
            } catch (Exception | UnsatisfiedLinkError e) {
                loaded = false;
            }
        }
    }

    /**
     * Copies this DP with its own option flags and list of dot pattern names.
     *
     * @return the cloned DotPattern.
     */
    @Override
    public OEMDotPattern clone() {
        OEMDotPattern oemDotPattern;
        try {
            oemDotPattern = (OEMDotPattern) super.clone();
            if (objectPtr != 0) {
                oemDotPattern.objectPtr = OEMDotPattern.createOemdpObj(printer.getName(), getDpName());
            }
            if (hasOptions != null) {
                oemDotPattern.hasOptions = new boolean[hasOptions.length];
                oemDotPattern.hasOptions = Arrays.copyOf(hasOptions, hasOptions.length);
            }

            oemDotPattern.oemDotPatternNames = new ArrayList<String>();
            for (String s : oemDotPatternNames) {
                oemDotPattern.oemDotPatternNames.add(s);
            }
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        return oemDotPattern;
    }

    /**
     * Equality and hash use only getName(), so two invalid patterns (both named null) are equal.
     */
    @Override
    public boolean equals(Object thatObject) {
        if (this == thatObject) {
            return true;
        }
        if (!(thatObject instanceof OEMDotPattern)) {
            return false;
        }

        OEMDotPattern that = (OEMDotPattern) thatObject;

        String name = getName();
        if (name != null ? !name.equals(that.getName()) : that.getName() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        String name = getName();
        if (name != null) {
            result = name.hashCode();
        }
        return result;
    }
}
