package onyx.security.provider;

import onyx.framework.security.Definitions.LayoutFeature;

/**
 * Groups the item enums used when querying a security provider. Within one enum each id must be
 * unique, and ids are only meaningful inside their own enum.
 */
public class ItemDefinitions {
	/**
	 * Common view over all item enums, so callers can pass any item and read its numeric id.
	 */
	public interface ItemId {
		public int getId();
	}
	
	/**
	 * Ids are given explicitly instead of using ordinal(), so reordering the constants keeps the
	 * stored ids the same.
	 */
	public enum CutterItem implements ItemId {
		CONTOUR_CUTTER(0), // CONTOUR_CUTTER permission
		ICUT(1), // ICUT permission
		PRINT_CUT(2); // PRINT_CUT permission

		private int id;
		CutterItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	public enum JobSupportItem implements ItemId {
		POSTSCRIPT(0), // Postscript permission
		RASTER(1), // Raster permission
		POSTERGENIE(2), // Poster genie permission
		JDF(3), // JDF permission (e.g. send print job via JDF using Rip Api)
		WALLART(4), // Wall Art permission (e.g. add jobs to represent wall art in Genie
		// and/or create all designs from Genie)
		SWITCHCONFIGURATOR(5); // Switch Configurator permission (e.g. core)

		private int id;
		JobSupportItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	/**
	 * These keys match the <key> value in the xml configuration
	 * (JVLayoutConfiguration.xml).
	 */

	public enum LayoutItem implements ItemId {
		// ** PRODUCT ITEMS - controls many high level aspects of the software. **

		PRINT(0, "allow_print", LayoutFeature.LAYOUTFEATURE_PRINT),
		/**
		 * Each featureId must be unique; the string lookup keeps only the last item put under a
		 * key.
		 */
		PRINT_TO_RIPQUEUE(1, "allow_print_to_ripqueue", LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE),
		CUT(2, "allow_cut", LayoutFeature.LAYOUTFEATURE_CUT),
		CUT_TO_CUTSERVER(3, "allow_cut_to_cutserver", LayoutFeature.LAYOUTFEATURE_CUT_TO_CUTSERVER),
		FLATBED(4, "allow_flatbed", LayoutFeature.LAYOUTFEATURE_FLATBED),
		I_CUT(5, "allow_i_cut", LayoutFeature.LAYOUTFEATURE_I_CUT),
		CUSTOM_CROP_MARKS(6, "allow_custom_crop_marks", LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS),
		PLT_IMAGES(7, "allow_plt_images", LayoutFeature.LAYOUTFEATURE_PLT_IMAGES),
		POSTSCRIPT_IMAGES(8, "allow_postscript_images", LayoutFeature.LAYOUTFEATURE_POSTSCRIPT_IMAGES),
		MULTI_PAGE_IMAGES(9, "allow_multi_page_images", LayoutFeature.LAYOUTFEATURE_MULTI_PAGE_IMAGES),
		MULTI_IMAGE_COPY(10, "allow_multi_image_copy", LayoutFeature.LAYOUTFEATURE_MULTI_IMAGE_COPY),
		AUTO_NESTING_SIMPLE(11, "allow_auto_nesting_simple", LayoutFeature.LAYOUTFEATURE_AUTO_NESTING_SIMPLE),
		AUTO_NESTING_SMART(12, "allow_auto_nesting_smart", LayoutFeature.LAYOUTFEATURE_AUTO_NESTING_SMART),
		DISPROPORTIONAL_SCALING(13, "allow_disproportional_scaling", LayoutFeature.LAYOUTFEATURE_DISPROPORTIONAL_SCALING),
		BACKGROUND_PROCESSING(14, "allow_background_processing", LayoutFeature.LAYOUTFEATURE_BACKGROUND_PROCESSING),
		JOB_LIST(15, "allow_job_list", LayoutFeature.LAYOUTFEATURE_JOB_LIST),
		/**
		 * Id 16 is not used, so ids are not contiguous and an item's id cannot be used as an index
		 * into values().
		 */
		MULTIPLE_PRINTERS(17, "allow_multiple_printers", LayoutFeature.LAYOUTFEATURE_MULTIPLE_PRINTERS),
		MULTIPLE_NESTS(18, "allow_multiple_nests", LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS),
		ARCHIVE_PRINT_FRAMES(19, "allow_archive_print_frames", LayoutFeature.LAYOUTFEATURE_ARCHIVE_PRINT_FRAMES),
		SPOT_COLOR_MATCHING(20, "allow_spot_color_matching", LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING),
		RECALIBRATE_MODE(21, "allow_recalibrate_mode", LayoutFeature.LAYOUTFEATURE_RECALIBRATE_MODE),

		// ImagePrint tools
		TOOL_TILING_BASIC(22, "allow_tool_tiling_basic", LayoutFeature.LAYOUTFEATURE_TOOL_TILING_BASIC),
		TOOL_TILING_ADVANCED(23, "allow_tool_tiling_advanced", LayoutFeature.LAYOUTFEATURE_TOOL_TILING_ADVANCED),
		TOOL_COLOR_CORRECTION_BASIC(24, "allow_tool_color_correction_basic",
				LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC),
		TOOL_COLOR_CORRECTION_ADVANCED(25, "allow_tool_color_correction_advanced",
				LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED),
		TOOL_COLOR_REPLACEMENT(26, "allow_tool_color_replacement",
				LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_REPLACEMENT),
		TOOL_CUT_PATH_CREATION(27, "allow_tool_cut_path_creation",
				LayoutFeature.LAYOUTFEATURE_TOOL_CUT_PATH_CREATION),
		TOOL_MARKS_BASIC(28, "allow_tool_marks_basic", LayoutFeature.LAYOUTFEATURE_TOOL_MARKS_BASIC),
		TOOL_LABELS(29, "allow_tool_labels", LayoutFeature.LAYOUTFEATURE_TOOL_LABELS),
		TOOL_SIZE_CROP(30, "allow_tool_size_crop", LayoutFeature.LAYOUTFEATURE_TOOL_SIZE_CROP),
		TOOL_IMAGE_BLEEDING(31, "allow_tool_image_bleeding", LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_BLEEDING),
		TOOL_CONTROL_STRIP(32, "allow_tool_control_strip", LayoutFeature.LAYOUTFEATURE_TOOL_CONTROL_STRIP),
		TOOL_COPIES(33, "allow_tool_copies", LayoutFeature.LAYOUTFEATURE_TOOL_COPIES),
		TOOL_VARIABLE_DATA(34, "allow_tool_variable_data", LayoutFeature.LAYOUTFEATURE_TOOL_VARIABLE_DATA),
		TOOL_IMAGE_TEMPLATES(35, "allow_tool_image_templates",
				LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES),

		// ** FINISHING ITEMS **
		UNDO(36, "allow_undo_support", LayoutFeature.LAYOUTFEATURE_UNDO),
		PRESETS(37, "allow_presets", LayoutFeature.LAYOUTFEATURE_PRESETS),
		JOB_SAVING(38, "allow_job_saving", LayoutFeature.LAYOUTFEATURE_JOB_SAVING);

		private final int id;
		public final String featureId;
		public final LayoutFeature layoutFeature;
		LayoutItem(int id, String featureId, LayoutFeature layoutFeature) {
			this.id = id;
			this.featureId = featureId;
			this.layoutFeature = layoutFeature;
		}
		@Override public final int getId() { return id; }

		/* Support for mapping from string to id value. Binary search can't be used due to
		 * the disjoint range IDs used.
		 */
		private static java.util.Map<String, LayoutItem> stringMap = null;
		/**
		 * The map is built lazily on the first call and is not synchronized, so two threads
		 * calling at once may each build it; both builds hold the same entries. An unknown or null
		 * feature id returns null.
		 */
		public static LayoutItem get(final String feature_id) {
			if (stringMap == null) {
				stringMap = new java.util.HashMap<String, LayoutItem>();
				for (LayoutItem li : values()) {
					stringMap.put(li.featureId, li);
				}
			}
			return stringMap.get(feature_id);
		}

		private static java.util.Map<LayoutFeature, LayoutItem> layoutFeatureMap = null;
		/**
		 * Built lazily like the string map. If two items shared one LayoutFeature, the later one
		 * in declaration order would win, so each item needs its own feature.
		 */
		public static LayoutItem get(final LayoutFeature layout_feature) {
			if (layoutFeatureMap == null) {
				layoutFeatureMap = new java.util.HashMap<LayoutFeature, LayoutItem>();
				for (LayoutItem li : values()) {
					layoutFeatureMap.put(li.layoutFeature, li);
				}
			}
			return layoutFeatureMap.get(layout_feature);
		}
	}

	public enum LicenceItem implements ItemId {
		EXPIREHOURS(0), // used internally for the eval mode licences(hours)
		EXPIREDATE(1), // used in eval mode licences(date)
		TECHSUPPORT(2), // no tech support for OEM partners, tech support does not expire
		EXPIREAREA(3), // for time area expiration e.g. "format, start time, end time"
		EVAL(4), // eval keys are given out by account reps, so no expire date
		VIEWKEYINFO(5), // used when dealing with RMAs
		DEVKEY(6), // used in the development mode and plug and play key
		MAXNUMSUPPORTEDPRINTERS(7),
		MAXLICENSEPRINTERS(8),
		EXPIRATIONDATE(9), // Item id to switch between expiration by date/hours
		CHINESEONLY(10), // OEM clients need English and Chinese. Limit to Chinese only?
		PRODUCTVERSION(11), // Product "Version Location" to ensure licence is on right version of product.
		ENCRYPTPROFILE(12), // Flag for encrypting all profiles in the Media File.
		REGISTRATIONTIMEOUT(13), // Length of time to display registration info before installing a key.
		PARTIDENTIFIER(14), // Data get placed in a field of the file named by the SRC partner.
		MAXNUMLFPCLIENTS(15), // LFP CLIENTS are different than the printer itself (lfp client is usually a marker/cutter connected to the printer)
		OEM_ID(16), // Id for third party partner
		MAXNUMLFPLITECLIENTS(17), // Number of clients that can connect to the Tegra Lite LFP network server. 
		SUBSCRIPTIONEXPIRATION(18), // Subscription type keys expire after a certain number of days.
		VIRTUALPRINTING(19), // Productivity Packs that support virtual printers have a limit on number of printers.
		PRODUCTTYPE(20), // Some licence keys only include a subset of products
		LATAMONLY(21); // for latin america ArgentinaUnlocked vs ArgentinaLocked versions of key

		private int id;
		/**
		 * The raw id is masked to its low six bits, so ids stay in 0..63, the same range
		 * ItemIdentifier accepts; a raw id of 64 would become 0 and collide with EXPIREHOURS, so
		 * new ids must stay below 64.
		 */
		private LicenceItem(int rawId) { this.id = rawId & 0x3f; }
		@Override public final int getId() { return id; }
	}

	public enum MediaManagerItem implements ItemId {
		PRINTERPROFILES(0), // Enables: Building of printer profiles
		SCANNERPROFILES(1), // Enables: Building of scanner profiles
		MONITORPROFILES(2), // Enables: Building of monitor profiles
		TWEAKCOLOR(3), // Enables: Tweak Color
		BUILDCOLOR(4), // Enables: Build Color
		NOBUILDLIMIT(5), // Enables: No Build Limits
		EXPORTPROFILES(6), // Enables: Export of profiles
		BUILDMULTICOLOR(7), // Enables: Build Multicolor
		ONXBUILDICC(8), // Enables: onX Build ICC
		ONXMULTICOLOR(9), // Enables: onX Multicolor
		ONXTWEAKCOLOR(10), // Enables: onX Tweak Color
		CUSTOMEINKCFG(11), // Enables: Custom EInk Cfg
		/**
		 * These ids are reserved; keep them declared so later ids do not shift onto them.
		 */
		MMDONTUSEITEM12(12), // do not use
		MMDONTUSEITEM13(13), // do not use
		MMDONTUSEITEM14(14), // do not use
		GENERATEG7CURVE(15), // Enables: Creation of G7 curve creation GUI
		VERIFYG7CURVE(16), // Enables: Verification of  G7 curve creation GUI
		COLORBASE(17); // Enables: Filter media list based on Color Base

		private int id;
		private MediaManagerItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	public enum PostScriptRIPItem implements ItemId {
		PS_FONT_SERIAL(0), // Font number associated with postscript RIP
		NUMRIPS(1); // Number of PostScript RIP chains allowed

		private int id;
		private PostScriptRIPItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	public enum PreflightItem implements ItemId {
		PREVIEW(0), // Enables preflight of job used by preview panel
		TILE(1), // enables preflight of image tiles
		COLORCORRECT1(2),
		COLORCORRECT2(3),
		COLORCORRECT3(4),
		PROCESS(5), // enables preflight of jobs when RIPping
		PRINT(6), // enables preflight of jobs when printing
		CLIENT(7); // enables preflight of jobs on client machines

		private int id;
		private PreflightItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	/**
	 * Only the id is stored here; the numbers in the names are not used by this code.
	 */
	public enum PrinterItem implements ItemId {
		PRINTERS_0(0),
		PRINTERS_256(1),
		PRINTERS_512(2),
		PRINTERS_768(3);

		private int id;
		private PrinterItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	public enum ProcessingItem implements ItemId {
		// The next four items are specific to the input/output of a job.
		PRINTLOCAL(0), // Allows local printing from the Vista ImagePrint GUI
		PRINTREMOTE(1), // Allows remote printing from the Vista ImagePrint GUI
		PROCESSLOCAL(2), // Allows local processing from the Vista ImagePrint GUI
		PROCESSREMOTE(3), // Allows remote processing from the Vista ImagePrint GUI

		WATERMARK(4), // Whether the watermarking feature is allowed
		MULTILEVELBLACK(5), // Multi Level Black option is allowed
		WHITEINK(6), // Vista ImagePrint supports white ink
		ARTFUL(7), // Artful profiles are allowed
		PANTONE(8), // Enable or disable all Pantone ICC profiles
		ADVINKSETUP(9); // Enable advanced ink set dialog

		private int id;
		private ProcessingItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	public enum ServerItem implements ItemId {
		PROCESS(0), // feature is enabled in the ClientGUIs, only permission to use save file
		PRINT(1), // enable button for printing from Vista server
		PRINTZEROAREA(2), // enables printing of small images
		PROOF(3), // enables creation of proofs
		NUMQUEUES(4), // this entitlement is obsolete
		MAXNUMQUEUES(5), // permission for max number of queues is obsolete
		DATACOLLECTION(6), // Show Data Collection Tab In Server ConfigUI
		BROADCASTPRINTERS(7); // Each client connects to the same ripQueue that enables job tracking cross client

		private int id;
		private ServerItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}

	public enum TestItem implements ItemId {
		// test value definitions
		BOOLEAN(0),
		BYTE(1),
		SHORT(2),
		INTEGER(3),
		STRING(4),
		STRING_ENCRYPTED(5);
		
		private int id;
		private TestItem(int id) { this.id = id; }
		@Override public final int getId() { return id; }
	}
}
