package onyx.framework.security;

/**
 * Each nested enum maps its constants to int codes and back. Most codes are base + ordinal, so the
 * order of the constants is the code table. Inserting, removing or reordering a constant changes
 * the code of every constant after it.
 */
public class Definitions
{
	public enum AccuBoostFeature {
		/** AccuBoost **/
		ACCUBOOST_BASE;

		public final static int base = 2500;

		/**
		 * Indexed by ordinal in getString, so this array must keep exactly one entry per constant,
		 * in declaration order.
		 */
		public final static String[] names = new String[]{"AccuBoost"};

		/**
		 * value is a local copy, so subtracting base does not affect the caller. 2500 gives
		 * ACCUBOOST_BASE, and 2499 or 2501 gives null.
		 */
		public static AccuBoostFeature get(int value)
		{
			value -= base;
			AccuBoostFeature[] values = AccuBoostFeature.values();
			if (value >= 0 && value < values.length)
				return values[value];
			else
				return null;
		}

		/**
		 * Throws NullPointerException on null, because ordinal() is called on the argument. The
		 * same holds for every int get(constant) in this file.
		 */
		public static int get(AccuBoostFeature value)
		{
			return base + value.ordinal();
		}

		public static String getString(AccuBoostFeature value)
		{
			return names[value.ordinal()];
		}
	}

	public enum Application {
		/** Base */
		APPLICATION_BASE,

		/** Disallow All Processes */
		APPLICATION_NONE,

		/** PosterShop */
		APPLICATION_PREFLIGHT,

		/** RIP */
		APPLICATION_RIP,

		/** ProfileMaker */
		APPLICATION_PROFILER,

		/** Server */
		APPLICATION_SERVER,

		/** LightJet */
		APPLICATION_LIGHTJET_FPS,

		/** PosterGenie */
		APPLICATION_POSTERGENIE,

		/** JNI Client */
		APPLICATION_JNICLIENT,

		/** Step and Repeat */
		APPLICATION_STEPREPEAT,

		/** CadPrint */
		APPLICATION_CADPRINT,

		/** WebUI */
		APPLICATION_WEBUI,

		/** LPF Editor */
		APPLICATION_LPF_EDITOR,

		/** Layout */
		APPLICATION_LAYOUT,

		/** CadPrint OEM Text Output */
		APPLICATION_CADPRINTXT,

		/** Custom On Demand */
		APPLICATION_CUSTOMONDEMAND,

		/** APPE */
		APPLICATION_APPE,

		/** Jaws */
		APPLICATION_JAWS,

		/** ProfileGenerator */
		APPLICATION_PROFILEGENERATOR,

		/** Color Profile Print Connector Group A */
		APPLICATION_PRINTCONNGROUPA,

		/** Color Profile Print Connector Group B */
		APPLICATION_PRINTCONNGROUPB,

		/** Color Profile Print Connector Group C */
		APPLICATION_PRINTCONNGROUPC,

		/** Dashboard */
		APPLICATION_DASHBOARD,

		/** PODS License Manager */
		APPLICATION_LICENSE,

		/** Profile Optimizer */
		APPLICATION_PROFILEOPTIMIZER,
		
		/** Verona Interface */
		APPLICATION_VERONAINTERFACE,
		
		/** Verona Preflight */
		APPLICATION_VERONAPREFLIGHTING,

		/** Switch Configurator */
		APPLICATION_SWITCHCONFIGURATOR,

		/** Print Data Platform */
		APPLICATION_PRINTDATAPLATFORM,

		/** Hub */
		APPLICATION_ONYXHUB,

		/** ColorCheck */
		APPLICATION_COLORCHECK,

		/** Editor AccuBoost */
		APPLICATION_ACCUBOOST,
		
		/** APPE RIP */
		APPLICATION_APPE_RIP;

		/**
		 * Codes run from 500 up to 500 + values().length - 1. With the 33 constants listed, that
		 * is 500 to 532. For example, APPLICATION_RIP is 503.
		 */
		public static final int base = 500;

		/**
		 * Returns null for any code outside this enum's range. Callers must handle null rather
		 * than expect an exception.
		 */
		public static Application get(final int value)
		{
			final int index = value - base;

			final Application[] values = Application.values();
			// Both bounds are checked, so codes from another enum's range, such as 2500, give null
			// instead of an array error.
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final Application value)
		{
			return base + value.ordinal();
		}
	}

	public enum ColorCheckFeature {
		/** ColorCheck Baseline Swatch **/
		COLORCHECK_BASELINE_SWATCH,

		/** Gamut Verify Swatch (EFI ProofMaker) **/
		COLORCHECK_ONYX_VERIFY_SWATCH,

		/** Contone G7 Swatch **/
		COLORCHECK_G7_SWATCH,

		/** Standards Sim Swatch (Offset Sim) **/
		COLORCHECK_STDSIM_SWATCH;

		/**
		 * Codes 2400 to 2403. COLORCHECK_G7_SWATCH is 2402.
		 */
		public final static int base = 2400;

		/**
		 * Indexed by ordinal in getString, so entry i names the constant with ordinal i. Adding a
		 * constant without adding a name makes getString throw ArrayIndexOutOfBoundsException for
		 * it.
		 */
		public final static String[] names = new String[]{"Baseline", "Example Gamut Verify", "G7", "Standards Simulation"};

		public static ColorCheckFeature get(int value)
		{
			value -= base;
			ColorCheckFeature[] values = ColorCheckFeature.values();
			if (value >= 0 && value < values.length)
				return values[value];
			else
				return null;
		}

		public static int get(ColorCheckFeature value)
		{
			return base + value.ordinal();
		}

		/**
		 * The display name comes from names by ordinal, not from the constant's name.
		 */
		public static String getString(ColorCheckFeature value)
		{
			return names[value.ordinal()];
		}
	}

	public enum CutterSupport {
		/** Base **/
		CUTTERSUPPORT_BASE,

		/** Contour Cutter Support **/
		CUTTERSUPPORT_CONTOUR_CUTTER,

		/** i-cut Support **/
		CUTTERSUPPORT_ICUT,

		/** Print & Cut Support **/
		CUTTERSUPPORT_PRINT_CUT,
		
		/**
		 * Holds ordinal 4, so it maps to code 404 like any other constant.
		 */
		CUTTERSUPPORT_VALID;

		/**
		 * Codes 400 to 404. CUTTERSUPPORT_ICUT is 402.
		 */
		public static final int base = 400;

		public static CutterSupport get(final int value)
		{
			final int index = value - base;

			final CutterSupport[] values = CutterSupport.values();
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final CutterSupport value)
		{
			return base + value.ordinal();
		}
	}

	public enum GlobalFeature {
		/** Base **/
		GLOBALFEATURE_BASE,

		GLOBALFEATURE_LZW,

		GLOBALFEATURE_MULTILVLBLACK,

		GLOBALFEATURE_WATERMARK,

		/** Used for encrypting ICC profiles **/
		GLOBALFEATURE_ENCRYPTPROFILE,

		/** Used for Advanced Spot Support **/
		GLOBALFEATURE_ADVANCED_SPOT_SUPPORT;

		/**
		 * Codes 700 to 705. GLOBALFEATURE_WATERMARK is 703.
		 */
		public static final int base = 700;

		public static GlobalFeature get(final int value)
		{
			final int index = value - base;

			final GlobalFeature[] values = GlobalFeature.values();
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final GlobalFeature value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * No base is used here, so codes equal ordinals, from 0 to 2. Reordering the constants changes
	 * their codes directly.
	 */
	public enum GroupActivity {
		/** ONXWGroupActivity_ProcessLocal **/
		GROUPACTIVITY_PROCESSLOCAL,

		/** ONXWGroupActivity_PrintLocal **/
		GROUPACTIVITY_PRINTLOCAL,

		/** ONXWGroupActivity_PrintRemote **/
		GROUPACTIVITY_PRINTREMOTE;

		/**
		 * Accepts only 0 up to values().length - 1. Negative values give null.
		 */
		public static GroupActivity get(final int value)
		{
			final GroupActivity[] values = GroupActivity.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final GroupActivity value)
		{
			return value.ordinal();
		}
	}

	/**
	 * Codes equal ordinals. JAVAPACKAGE_PRO is 4.
	 */
	public enum JavaPackage {
		/** ActiveX **/
		JAVAPACKAGE_NONE,

		/** OEM Developer **/
		JAVAPACKAGE_OEM,

		/** ACT Light Edge **/
		JAVAPACKAGE_LE,

		/** ACT Standard Edge **/
		JAVAPACKAGE_SE,

		/** PosterShop, PosterGenie **/
		JAVAPACKAGE_PRO,

		/** PosterJet, PostRip aka Layout **/
		JAVAPACKAGE_LAYOUT;

		public static JavaPackage get(final int value)
		{
			final JavaPackage[] values = JavaPackage.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final JavaPackage value)
		{
			return value.ordinal();
		}
	}

	/**
	 * Codes 600 to 607. JOBTYPE_JDF is 605.
	 */
	public enum JobType {
		/** Base **/
		JOBTYPE_BASE,

		/** Invalid **/
		JOBTYPE_NONE,

		/** PosterGenie **/
		JOBTYPE_POSTERGENIEJOB,

		/** PostScript **/
		JOBTYPE_POSTSCRIPT,

		/** Raster **/
		JOBTYPE_RASTER,

		/** Print Definition Format **/
		JOBTYPE_JDF,

		/** Wall Art **/
		JOBTYPE_WALLART,
		
		/** Switch Configuration **/
		JOBTYPE_SWITCHCONFIGURATOR;

		public static final int base = 600;

		/**
		 * value is reduced by base in place, so after this line it holds the index, not the
		 * original code.
		 */
		public static JobType get(int value)
		{
			value -= base;
			final JobType[] values = JobType.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final JobType value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes start at 1500, one per constant in declaration order. LAYOUTFEATURE_CUT is 1503.
	 * Growing this list moves its upper end toward 1600, where the next range starts.
	 */
	public enum LayoutFeature {
		/** Base inclusive */
		LAYOUTFEATURE_BASE,

		/** Print */
		LAYOUTFEATURE_PRINT,

		/** Print to RIP Queue */
		LAYOUTFEATURE_PRINT_TO_RIPQUEUE,

		/** Cut */
		LAYOUTFEATURE_CUT,

		/** Cut to Cutter Server */
		LAYOUTFEATURE_CUT_TO_CUTSERVER,

		/** Flatbed Cutting */
		LAYOUTFEATURE_FLATBED,

		/** Laser Cutting */
		LAYOUTFEATURE_I_CUT,

		/** Custom Crop Marks */
		LAYOUTFEATURE_CUSTOM_CROP_MARKS,

		/** Access to dynamically scaling plt type images */
		LAYOUTFEATURE_PLT_IMAGES,

		/** Access to eps, pdf, ai, etc. type images */
		LAYOUTFEATURE_POSTSCRIPT_IMAGES,

		/** TIFF/JPEG dropping plus PostScript multi-page */
		LAYOUTFEATURE_MULTI_PAGE_IMAGES,

		/**
		 * Duplication support for images smaller than printer limits. When disabled
		 * you may create only one copy of the original image.
		 */
		LAYOUTFEATURE_MULTI_IMAGE_COPY,

		/** Automatic, aspected nesting */
		LAYOUTFEATURE_AUTO_NESTING_SIMPLE,

		/** Rudimentary smart nesting via the Tiling Tool */
		LAYOUTFEATURE_AUTO_NESTING_SMART,

		/** Enable disproportional scaling */
		LAYOUTFEATURE_DISPROPORTIONAL_SCALING,

		/** Backgrounded image processing */
		LAYOUTFEATURE_BACKGROUND_PROCESSING,

		/** Job list */
		LAYOUTFEATURE_JOB_LIST,

		/** Open maximum size dialog */
		LAYOUTFEATURE_MAXIMUM_SIZE_DIALOG,

		/** Multiple printer license */
		LAYOUTFEATURE_MULTIPLE_PRINTERS,

		/** Multiple nest license */
		LAYOUTFEATURE_MULTIPLE_NESTS,

		/** Archived print frames */
		LAYOUTFEATURE_ARCHIVE_PRINT_FRAMES,

		/** Spot color matching and color table creation */
		LAYOUTFEATURE_SPOT_COLOR_MATCHING,

		/**
		 * Recalibration mode; tools will not work although the middle panel will be
		 * present
		 */
		LAYOUTFEATURE_RECALIBRATE_MODE,

		/** Basic tiling */
		LAYOUTFEATURE_TOOL_TILING_BASIC,

		/** Advanced tiling */
		LAYOUTFEATURE_TOOL_TILING_ADVANCED,

		/** Basic color correction */
		LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC,

		/** Advanced color correction */
		LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED,

		/** Color replacement */
		LAYOUTFEATURE_TOOL_COLOR_REPLACEMENT,

		/** Cut path creation */
		LAYOUTFEATURE_TOOL_CUT_PATH_CREATION,

		/** Basic marks */
		LAYOUTFEATURE_TOOL_MARKS_BASIC,

		/** Labels and textual information */
		LAYOUTFEATURE_TOOL_LABELS,

		/** Size and cropping */
		LAYOUTFEATURE_TOOL_SIZE_CROP,

		/** Image bleeding */
		LAYOUTFEATURE_TOOL_IMAGE_BLEEDING,

		/** Control strips */
		LAYOUTFEATURE_TOOL_CONTROL_STRIP,

		/** Copies */
		LAYOUTFEATURE_TOOL_COPIES,

		/** Variable data input */
		LAYOUTFEATURE_TOOL_VARIABLE_DATA,

		/** Image based templating */
		LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES,

		/** Undo/redo */
		LAYOUTFEATURE_UNDO,

		/** Presets */
		LAYOUTFEATURE_PRESETS,

		/** Job saving */
		LAYOUTFEATURE_JOB_SAVING;
		
		/**
		 * Adding constants past ordinal 99 would produce codes from 1600, which LicenceIndex.get
		 * also accepts.
		 */
		public static final int base = 1500;

		public static LayoutFeature get(final int value)
		{
			final int index = value - base;

			final LayoutFeature[] features = LayoutFeature.values();
			if ((index >= 0) && (index < features.length))
			{
				return features[index];
			}
			return null;
		}

		public static int get(final LayoutFeature value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes 1600 to 1619. LICENSEINDEX_NUMQUEUES is 1605.
	 */
	public enum LicenceIndex {
		/** Base **/
		LICENSEINDEX_BASE,

		/** LicensePort **/
		LICENSEINDEX_LICENSEPORT,

		/** OEMID **/
		LICENSEINDEX_OEMID,

		/** Legacy OEMID Serial **/
		LICENSEINDEX_LICENSESERIAL,

		/** UpdateCount **/
		LICENSEINDEX_UPDATECOUNT,

		/** Number of Installed Queues **/
		LICENSEINDEX_NUMQUEUES,

		/** Maximum allowed amount of queues **/
		LICENSEINDEX_MAXNUMQUEUES,

		/** Number of Available RIP channels **/
		LICENSEINDEX_NUMRIPS,

		/** PostScript Font zone **/
		LICENSEINDEX_PSFONTSERIAL,

		/** LicenseVersion **/
		LICENSEINDEX_LICENSEVERSION,

		/** Maximum Number of Supported Printers **/
		LICENSEINDEX_MAXNUMSUPPORTEDPRINTERS,

		/** JavaPackageID **/
		LICENSEINDEX_JAVAPACKAGEID,

		/** Remaining Area Credits **/
		LICENSEINDEX_AREACREDITS,

		/** Full Product Version **/
		LICENSEINDEX_PRODUCTVERSION,

		/** Maximum Number of Installed Printers **/
		LICENSEINDEX_MAXLICENSEPRINTERS,

		/** Accumulated Count of Supported Print Devices **/
		LICENSEINDEX_NUMPRINTERDEVICESSUPPORTED,

		/** License Expiration Date **/
		LICENSEINDEX_LICENSEEXPIRATIONDATE,

		/** Broadcast authorization zone **/
		LICENSEINDEX_OMBCSID,
		
		/** Product Type */
		LICENSEINDEX_PRODUCTTYPE,

		/** LicenseSerial **/
		LICENSEINDEX_LICENSESERIALSTRING;

		/**
		 * The range ends at 1619, so there is room up to 1999 before PrereleaseFeature codes begin
		 * at 2000.
		 */
		public static final int base = 1600;

		public static LicenceIndex get(int value)
		{
			value -= base;
			final LicenceIndex[] values = LicenceIndex.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			else return null;
		}

		public static int get(final LicenceIndex value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes equal ordinals. LICENSE_ERR_SUCCESS is 0 and LICENSE_ERR_UNKNOWN is 29. New errors
	 * belong at the end, because inserting one shifts every later code.
	 */
	public enum LicenseError {
		LICENSE_ERR_SUCCESS, LICENSE_ERR_NOINIT, LICENSE_ERR_INITIALIZE, LICENSE_ERR_NOTONYXKEY, LICENSE_ERR_NOSYSTEMDRIVER,
		LICENSE_ERR_WRONGVERSION, LICENSE_ERR_EXPIREDDATE, LICENSE_ERR_EXPIREDHOURS, LICENSE_ERR_NOTBETAKEY,
		LICENSE_ERR_NOTNORMALKEY, LICENSE_ERR_KEYREMOVED, LICENSE_ERR_KEYCHANGED, LICENSE_ERR_BUSY,
		LICENSE_ERR_DRIVERERROR, LICENSE_ERR_MUTEXLOCK, LICENSE_ERR_INTERNAL, LICENSE_ERR_NOTOEMKEY, LICENSE_ERR_BADKEY,
		LICENSE_ERR_SAVE, LICENSE_ERR_NOT_SUPPORTED, LICENSE_ERR_READ, LICENSE_ERR_WRITE, LICENSE_ERR_UPDATE,
		LICENSE_ERR_COMM, LICENSE_ERR_BADBATTERY, LICENSE_ERR_INVALID_FILE, LICENSE_ERR_INVALID_UPDATE_OBJ,
		LICENSE_ERR_UPDATE_TOO_NEW, LICENSE_ERR_UPDATE_TOO_OLD, LICENSE_ERR_UNKNOWN;

		/**
		 * Values above 29 or below 0 give null, not LICENSE_ERR_UNKNOWN.
		 */
		public static LicenseError get(final int value)
		{
			final LicenseError[] values = LicenseError.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final LicenseError value)
		{
			return value.ordinal();
		}
	}

	/**
	 * Codes 200 to 212. LICENSELIMITS_VIRTUALPRINTING is 212.
	 */
	public enum LicenseLimits {
		/** Base **/
		LICENSELIMITS_BASE,

		/** Expiration Hours **/
		LICENSELIMITS_EXPIREHOURS,

		/** Expiration Date **/
		LICENSELIMITS_EXPIREDATE,

		/** Tech Support **/
		LICENSELIMITS_TECHSUPPORT,

		/** Restricted Pool Key **/
		LICENSELIMITS_EXPIREAREA,

		/** Limit Feature Evaluation **/
		LICENSELIMITS_EVAL,

		/** View Key Info **/
		LICENSELIMITS_VIEWKEYINFO,

		/** Development Key **/
		LICENSELIMITS_DEVKEY,

		/** Process Local **/
		LICENSELIMITS_PROCESSLOCAL,

		/** Process Remote **/
		LICENSELIMITS_PROCESSREMOTE,

		/** Print Local **/
		LICENSELIMITS_PRINTLOCAL,

		/** Print Remote **/
		LICENSELIMITS_PRINTREMOTE,

		/** Virtual Printing **/
		LICENSELIMITS_VIRTUALPRINTING;

		/**
		 * This range must stay below 300, where ServerFeature codes begin. That leaves room for up
		 * to 100 constants.
		 */
		public static final int base = 200;

		public static LicenseLimits get(int value)
		{
			value -= base;
			final LicenseLimits[] values = LicenseLimits.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final LicenseLimits value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes equal ordinals. LICENSEPROVIDER_INVALID is 7 and is an ordinary value here, not a null
	 * result.
	 */
	public enum LicenseProvider {
		/** Legacy Aladdin Provider, no signature */
		LICENSEPROVIDER_HASP4,

		/** Default provider type: Aladdin Provider with signature */
		LICENSEPROVIDER_HASP4_SIGNEZ,

		/** Legacy Aladdin Provider, no signature */
		LICENSEPROVIDER_HASPHL,

		/** LicenseProvider type: SafeNet Provider */
		LICENSEPROVIDER_SRM_HW,

		/** LicenseProvider: Safenet Software provider */
		LICENSEPROVIDER_SRM_SW,

		/** LicenseProvider: Safenet Network provider */
		LICENSEPROVIDER_SRM_NET,

		/** LicenseProvider: Safenet RMS Provider */
		LICENSEPROVIDER_SENTINEL_RMS,

		/** LicenseProvider: Invalid provider */
		LICENSEPROVIDER_INVALID;

		public static LicenseProvider get(final int value)
		{
			final LicenseProvider[] values = LicenseProvider.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final LicenseProvider value)
		{
			return value.ordinal();
		}
	}

	/**
	 * Codes equal ordinals. LICENSETYPE_INVALID is 5 and is returned as a constant, while 6 and
	 * above give null.
	 */
	public enum LicenseType {
		/** Normal License **/
		LICENSETYPE_NORMAL,

		/** Beta License **/
		LICENSETYPE_BETA,

		/** Dealer License **/
		LICENSETYPE_DEALER,

		/** Internal License **/
		LICENSETYPE_INTERNAL,

		/** Trial License **/
		LICENSETYPE_TRIAL,

		/** Invalid License **/
		LICENSETYPE_INVALID;

		public static LicenseType get(final int value)
		{
			final LicenseType[] values = LicenseType.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final LicenseType value)
		{
			return value.ordinal();
		}
	}

	/**
	 * Unlike the other enums, codes here are the explicit id values, and several constants share
	 * id 0.
	 */
	public enum OEMType {
		OEMTYPE_ONYX(0x0000),

		OEMTYPE_AGFA(0x0000),

		OEMTYPE_MUTOH(0x0000),

		OEMTYPE_MILLER(0x0000),

		OEMTYPE_DESKTOP(0x0000),

		OEMTYPE_DESKTOP_PLUS(0x0000),

		OEMTYPE_KODAK(0x0000),

		OEMTYPE_RGI(0x0001),

		OEMTYPE_ILFORD(0x0002),

		OEMTYPE_INTERNAL(0x0003),

		OEMTYPE_INVALID(0x0004);

		public final int id;

		OEMType(final int id) {
			this.id = id;
		}

		/** Returns the first type with the given id; several types share id 0. */
		public static OEMType get(final int value)
		{
			final OEMType[] values = OEMType.values();
			if ((value >= 0) && (value < values.length))
			{
				// Declaration order decides which constant wins a shared id, so moving
				// OEMTYPE_ONYX away from the front changes what id 0 resolves to.
				for (final OEMType type : values)
					if (type.id == value)
						return type;
			}
			return null;
		}

		/**
		 * Returns id, not ordinal, so get(get(x)) gives back x only for the first constant of each
		 * id. For example, OEMTYPE_KODAK gives 0, and 0 resolves to OEMTYPE_ONYX.
		 */
		public static int get(final OEMType value)
		{
			return value.id;
		}
	}

	/**
	 * Codes start at 2300. With a single constant, the only valid code is 2300.
	 */
	public enum OnyxHubFeature {
		/** Base **/
		ONYXHUB_BASE;

		public final static int base = 2300;

		/**
		 * Parallel to the constants by ordinal, like the other names arrays.
		 */
		public final static String[] names = new String[]{"Example Hub"};

		/**
		 * Only the int-to-constant direction is declared here. 2300 gives ONYXHUB_BASE, and
		 * anything else gives null.
		 */
		public static OnyxHubFeature get(int value)
		{
			value -= base;
			OnyxHubFeature[] values = OnyxHubFeature.values();
			if (value >= 0 && value < values.length)
				return values[value];
			else
				return null;
		}
	}

	/**
	 * Codes 800 to 814. PREFLIGHTFEATURE_TILE is 803.
	 */
	public enum PreflightFeature {
		/** Base **/
		PREFLIGHTFEATURE_BASE,

		/** Thumbnail Preview **/
		PREFLIGHTFEATURE_NONE,

		/** Preview **/
		PREFLIGHTFEATURE_PREVIEW,

		/** Tile **/
		PREFLIGHTFEATURE_TILE,

		/** Color Correction 1 **/
		PREFLIGHTFEATURE_COLORCORRECT1,

		/** Color Correction 2 **/
		PREFLIGHTFEATURE_COLORCORRECT2,

		/** Color Correction 3 **/
		PREFLIGHTFEATURE_COLORCORRECT3,

		/** Process **/
		PREFLIGHTFEATURE_PROCESS,

		/** Print **/
		PREFLIGHTFEATURE_PRINT,

		/** Client Options **/
		PREFLIGHTFEATURE_CLIENT,

		/** Step&Repeat **/
		PREFLIGHTFEATURE_STEPREPEAT,

		/** Color Ways **/
		PREFLIGHTFEATURE_COLORWAYS,

		/** Swatch Book **/
		PREFLIGHTFEATURE_SWATCHBOOK,

		/** Bleed **/
		PREFLIGHTFEATURE_BLEED,

		/** Grommet **/
		PREFLIGHTFEATURE_GROMMET;

		/**
		 * The range must stay below 900, where ProfilerFeature begins.
		 */
		public static final int base = 800;

		public static PreflightFeature get(final int value)
		{
			final int index = value - base;

			final PreflightFeature[] values = PreflightFeature.values();
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final PreflightFeature value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes 2000 to 2004. PRERELEASEFEATURE_PR3 is 2003.
	 */
	public enum PrereleaseFeature {
		/** Base **/
		PRERELEASEFEATURE_BASE,

		/** PR1 **/
		PRERELEASEFEATURE_PR1,

		/** PR2 **/
		PRERELEASEFEATURE_PR2,

		/** PR3 **/
		PRERELEASEFEATURE_PR3,

		/** PR4 **/
		PRERELEASEFEATURE_PR4;

		public static final int base = 2000;

		public static PrereleaseFeature get(final int value)
		{
			final int index = value - base;

			final PrereleaseFeature[] values = PrereleaseFeature.values();
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final PrereleaseFeature value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Single constant, so 2100 is the only valid code.
	 */
	public enum PrintDataPlatformFeature {
		/** Base */
		PRINTDATAPLATFORMFEATURE_BASE;

		public final static int base = 2100;

		public static PrintDataPlatformFeature get(int value)
		{
			value -= base;
			PrintDataPlatformFeature[] values = PrintDataPlatformFeature.values();
			if (value >= 0 && value < values.length)
				return values[value];
			else
				return null;
		}

		public static int get(PrintDataPlatformFeature value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes 2200 to 2203. PRINTDATAPLATFORMVERSION_END is 2203 and maps like any other constant.
	 */
	public enum PrintDataPlatformVersion {
		/** Base */
		PRINTDATAPLATFORMVERSION_BASE,

		/** Release major */
		PRINTDATAPLATFORMVERSION_RELEASE_MAJOR,

		/** Release minor */
		PRINTDATAPLATFORMVERSION_RELEASE_MINOR,
		
		/** End */
		PRINTDATAPLATFORMVERSION_END;

		public final static int base = 2200;

		public static PrintDataPlatformVersion get(int value)
		{
			value -= base;
			PrintDataPlatformVersion[] values = PrintDataPlatformVersion.values();
			if (value >= 0 && value < values.length)
				return values[value];
			else
				return null;
		}

		public static int get(PrintDataPlatformVersion value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes 1100 to 1118. PRINTERGROUP_ANY is 1118. The sentinel constants take codes like the
	 * others.
	 */
	public enum PrinterGroup {

		/** (sentinel) Base */
		PRINTERGROUP_BASE,

		/** Inkjet Ledger */
		PRINTERGROUP_IJ_LEDGER,

		/** Inkjet Small */
		PRINTERGROUP_IJ_SMALL,

		/** Inkjet MidSize */
		PRINTERGROUP_IJ_MIDSIZE,

		/** Inkjet Large */
		PRINTERGROUP_IJ_LARGE,

		/** Inkjet Wide */
		PRINTERGROUP_IJ_WIDE,

		/** Toner Laser */
		PRINTERGROUP_ES,

		/** Toner Color Laser */
		PRINTERGROUP_COLORLASER,

		/** FILE */
		PRINTERGROUP_FILE,

		/** Grand Format */
		PRINTERGROUP_GRAND,

		/** On Demand Presses, Wide */
		PRINTERGROUP_FR_LARGE,

		/** On Demand Presses, Small */
		PRINTERGROUP_FR_SMALL,

		/** Simulation */
		PRINTERGROUP_SIM,

		/** User12 */
		PRINTERGROUP_12,

		/** User13 */
		PRINTERGROUP_13,

		/** User14 */
		PRINTERGROUP_14,

		/** User15 */
		PRINTERGROUP_15,

		/** Unknown */
		PRINTERGROUP_UNKNOWN,

		/** (sentinel) Any */
		PRINTERGROUP_ANY;

		/**
		 * PRINTERGROUP_UNKNOWN is 1117. It is a real constant, unlike out-of-range codes, which
		 * give null.
		 */
		public static final int base = 1100;

		public static PrinterGroup get(final int value)
		{
			final int index = value - base;

			final PrinterGroup[] values = PrinterGroup.values();
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final PrinterGroup value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes 1200 to 1203. PRODUCTTYPE_POSTERGENIE is 1203.
	 */
	public enum ProductType {
		/** Base **/
		PRODUCTTYPE_BASE,

		/** Internal **/
		PRODUCTTYPE_INTERNAL,

		/** PosterShop **/
		PRODUCTTYPE_POSTERSHOP,

		/** PosterGenie **/
		PRODUCTTYPE_POSTERGENIE;

		public static final int base = 1200;

		public static ProductType get(int value)
		{
			value -= base;
			final ProductType[] values = ProductType.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final ProductType value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes 1000 to 1005. PRODUCTVERSION_RELEASE_MINOR is 1004.
	 */
	public enum ProductVersion {
		/** Base */
		PRODUCTVERSION_BASE,

		/** Build version incompatible */
		PRODUCTVERSION_BETA_MAJOR,

		/** Incremental version incompatible */
		PRODUCTVERSION_BETA_MINOR,

		/** Build version incompatible */
		PRODUCTVERSION_RELEASE_MAJOR,

		/** Incremental version incompatible */
		PRODUCTVERSION_RELEASE_MINOR,

		/** Product Type */
		PRODUCTVERSION_TYPE;

		public static final int base = 1000;

		public static ProductVersion get(int value)
		{
			value -= base;
			final ProductVersion[] values = ProductVersion.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final ProductVersion value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes 900 to 918. PROFILERFEATURE_COLORBASE is 917, PROFILERFEATURE_DETAILSDIALOG 918. The range must stay below 1000, where
	 * ProductVersion starts.
	 */
	public enum ProfilerFeature {
		/** Base **/
		PROFILERFEATURE_BASE,

		/** None **/
		PROFILERFEATURE_NONE,

		/** Printers **/
		PROFILERFEATURE_PRINTERPROFILES,

		/** Scanner **/
		PROFILERFEATURE_SCANNERPROFILES,

		/** Monitors **/
		PROFILERFEATURE_MONITORPROFILES,

		/** Tweak **/
		PROFILERFEATURE_TWEAKCOLOR,

		/** Build **/
		PROFILERFEATURE_BUILDCOLOR,

		/** No Limits **/
		PROFILERFEATURE_NOBUILDLIMIT,

		/** Export Profile **/
		PROFILERFEATURE_EXPORTPROFILES,

		/** MultiColor Build **/
		PROFILERFEATURE_BUILDMULTICOLOR,

		/** Custom 2 Inks **/
		PROFILERFEATURE_CUSTOMCOLOR2,

		/** Build **/
		PROFILERFEATURE_ONXBUILDICC,

		/** MultiColor Build **/
		PROFILERFEATURE_ONXMULTICOLOR,

		/** Tweak **/
		PROFILERFEATURE_ONXTWEAKCOLOR,

		/** Custom 3 Inks **/
		PROFILERFEATURE_CUSTOMINKCFG,

		/** Generate G7 curve **/
		PROFILERFEATURE_GENERATEG7CURVE,

		/** Verify G7 curve **/
		PROFILERFEATURE_VERIFYG7CURVE,

		/** Color Base **/
		PROFILERFEATURE_COLORBASE,

		/** Details Dialog **/
		PROFILERFEATURE_DETAILSDIALOG;

		public static final int base = 900;

		public static ProfilerFeature get(final int value)
		{
			final int index = value - base;

			final ProfilerFeature[] values = ProfilerFeature.values();
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final ProfilerFeature value)
		{
			return base + value.ordinal();
		}
	}

	public enum ReadingOptions {

		/** 0x00 **/
		READING_OPT_NONE,

		/** 0x01 **/
		READING_OPT_KEYVIEWER;

		/**
		 * Any value other than 0x00 or 0x01 returns null.
		 */
		public static ReadingOptions get(final int value)
		{
			// The mapping is spelled out per value, but the reverse get uses ordinal. The two
			// agree only while READING_OPT_NONE stays first and READING_OPT_KEYVIEWER second.
			switch (value)
			{
			case 0x00:
				return READING_OPT_NONE;
			case 0x01:
				return READING_OPT_KEYVIEWER;
			}
			return null;
		}

		public static int get(final ReadingOptions value)
		{
			return value.ordinal();
		}
	}

	/**
	 * Codes 300 to 312. SERVERFEATURE_PRINT is 304.
	 */
	public enum ServerFeature {
		/** Base **/
		SERVERFEATURE_BASE,

		/** None **/
		SERVERFEATURE_NONE,

		/** Medacom **/
		SERVERFEATURE_MEDACOM,

		/** Process **/
		SERVERFEATURE_PROCESS,

		/** Print **/
		SERVERFEATURE_PRINT,

		/** PrintZeroArea **/
		SERVERFEATURE_PRINTZEROAREA,

		/** ChineseOnly **/
		SERVERFEATURE_CHINESEONLY,

		/** Proof **/
		SERVERFEATURE_PROOF,

		/** CustomColor3 **/
		SERVERFEATURE_CUSTOMCOLOR3,

		/** Artful **/
		SERVERFEATURE_ARTFUL,

		/** WhiteInk **/
		SERVERFEATURE_WHITEINK,

		/** Broadcast Printers **/
		SERVERFEATURE_BROADCAST_PRINTERS,

		/** LatAm Only **/
		SERVERFEATURE_LATAMONLY;

		/**
		 * The range must stay below 400, where CutterSupport begins.
		 */
		public static final int base = 300;

		public static ServerFeature get(final int value)
		{
			final int index = value - base;

			final ServerFeature[] values = ServerFeature.values();
			if ((index >= 0) && (index < values.length))
			{
				return values[index];
			}
			return null;
		}

		public static int get(final ServerFeature value)
		{
			return base + value.ordinal();
		}
	}

	/**
	 * Codes equal ordinals, from 0 to 3. The constants are ordered differently from GroupActivity,
	 * so the same int means different activities in the two enums. For example, 1 is PROCESSREMOTE
	 * here but PRINTLOCAL there.
	 */
	public enum WorkflowActivity {
		/** ONXWorkflowActivity_ProcessLocal **/
		WORKFLOW_ACTIVITY_PROCESSLOCAL,

		/** ONXWorkflowActivity_ProcessRemote **/
		WORKFLOW_ACTIVITY_PROCESSREMOTE,

		/** ONXWorkflowActivity_PrintLocal **/
		WORKFLOW_ACTIVITY_PRINTLOCAL,

		/** ONXWorkflowActivity_PrintRemote **/
		WORKFLOW_ACTIVITY_PRINTREMOTE;

		/**
		 * Returns null outside 0 to 3.
		 */
		public static WorkflowActivity get(final int value)
		{
			final WorkflowActivity[] values = WorkflowActivity.values();
			if ((value >= 0) && (value < values.length))
			{
				return values[value];
			}
			return null;
		}

		public static int get(final WorkflowActivity value)
		{
			return value.ordinal();
		}
	}
}
