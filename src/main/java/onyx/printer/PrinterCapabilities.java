/*
 * Defines named bit masks for printer capability flags, image data layouts, per-channel color
 * abilities and bidirectional options. Each constant carries its own label, mask and descriptive
 * text. The groups overlap: capability flags use single bits from 0x01 through 0x8000000, image
 * types combine the three low capability bits, color abilities restart at 0x01, and the two
 * bidirectional flags restart again. A mask therefore only has meaning together with its group,
 * and the enum offers no lookup from a mask back to a constant.
 */
package onyx.printer;

public enum PrinterCapabilities {
	/**
	 * Bit 0x01 doubles as the contone/halftone switch: with the bit cleared the data is halftone,
	 * which is how the image-type constants below read it.
	 */
	SP_CONTONE (
			"SP_CONTONE",
			0x01, 
			"!SP_CONTONE = SP_HALFTONE"),
	/**
	 * Bit 0x02 set means interleaved data; cleared means planar.
	 */
	SP_INTERLEAVE (
			"SP_INTERLEAVE",
			0x02, 
			"!SP_INTERLEAVE = SP_PLANAR"),
	/**
	 * In the image types below this bit appears only together with 0x02; set selects pixel
	 * interleave, cleared selects line interleave.
	 */
	SP_PIXEL_INTERLEAVE (
			"SP_PIXEL_INTERLEAVE",
			0x04, 
			"!SP_PIXEL_INTERLEAVE = SP_LINE_INTERLEAVE"),
	SP_SKIP_LINES (
			"SP_SKIP_LINES",
			0x08, 
			"If set, printer has ability to send a skip lines command"),
	SP_PRINTER_CENTERS (
			"SP_PRINTER_CENTERS",
			0x10, 
			"If set, printer centers everything coming in (i.e. RGI)"),
	SP_PRINTER_COPIES (
			"SP_PRINTER_COPIES",
			0x20, 
			"If set, printer can do its own copying (i.e. RGI)"),
	SP_PRINTER_WANTS_FLIPPED_COLUMNS (
			"SP_PRINTER_WANTS_FLIPPED_COLUMNS",
			0x40, 
			"If set, printer wants every other column flipped vertically"),
	SP_FORCE_NESTING (
			"SP_FORCE_NESTING", 
			0x80,
			"If set, printer wants nesting by tiles if tiles > 1, " + 
				"or printer wants nesting by copies per 1 row if tiles == 1 " +
				"SP_FORCE_NESTING is used in conjunction with SP_PRINTER_COPIES"),
	SP_PRINTER_RIGHT_JUSTIFIES (
			"SP_PRINTER_RIGHT_JUSTIFIES",
			0x100,
			"If set, printer right justifies everything coming in"),
	SP_CUSTOM_PAGE_SIZES (
			"SP_CUSTOM_PAGE_SIZES",
			0x200,
			"If set, allows printer to have custom page sizes."),
	SP_PRINTER_JUSTIFIES (
			"SP_PRINTER_JUSTIFIES",
			0x400,
			"If set, send justify command to printer with left justified data"),
	SP_MULTI_LEVEL_OPTION (
			"SP_MULTI_LEVEL_OPTION",
			0x800,
			"if set, printer optionally has ability to print HT dots with multiple levels"),
	SP_MULTI_LEVEL_ONLY (
			"SP_MULTI_LEVEL_ONLY",
			0x1000,
			"if set, printer prints HT dots with multiple levels"),
	SP_USE_DEFAULT_EDIT_INFO (
			"SP_USE_DEFAULT_EDIT_INFO",
			0x2000,
			"If set, then apps will not use printer's edit info."),
	SP_RENDER_CONTONE_OUTPUT_FILES (
			"SP_RENDER_CONTONE_OUTPUT_FILES",
			0x4000,
			"If set, processing will query printer with " +
				"SP_get_info_num(.., SP_INFO_NUM_RENDER_CONTONE_OUPTUT_FILES) " +
				"to determine whether to render contone files."),
	SP_MARK_ALL_SEPS (
			"SP_MARK_ALL_SEPS",
			0x8000,
			"If set, then printer wants marks on all color seps."),
	SP_NEED_PREVIEW (
			"SP_NEED_PREVIEW",
			0x10000,
			"If set, then printer wants preview image in start_print"),
	SP_NO_INKLIMIT (
			"SP_NO_INKLIMIT",
			0x20000,
			"If set, the printer does not use an inklimit"),
	SP_SUGGEST_INK_RESTRICT (
			"SP_SUGGEST_INK_RESTRICT",
			0x40000,
			"If set, then printer should use ink restrictions for " +
				"non-multi-level printing"),
	SP_ALLOW_USER_RESOLUTIONS (
			"SP_ALLOW_USER_RESOLUTIONS",
			0x80000,
			"If set, then printer suppports user defined process resolutions" +
			"(print resolutions are fixed)"),
	SP_PRINTER_PLACES (
			"SP_PRINTER_PLACES",
			0x100000,
			"If set, printer can do its own placement (i.e. LightJet)"),
	SP_PRINTER_CONTOUR_CUTTER (
			"SP_PRINTER_CONTOUR_CUTTER",
			0x200000,
			"If set, printer can accept contour cutter paths."),
	SP_SIMULATION_PRINTER (
			"SP_SIMULATION_PRINTER",
			0x400000,
			"If set, the printer is a simulation printer, and processing/printing" +
			" cannot be performed."),
	SP_NO_DOTCOUNT (
			"SP_NO_DOTCOUNT",
			0x800000,
			"If set, dot counting will not be configurable in the UI"),
	SP_MULTI_PLANE (
			"SP_MULTI_PLANE",
			0x1000000,
			"If set, the printer is capable of multi-plane printing " +
				"(originally for white ink printing)"),
	SP_CONVERT_ALL_MODES (
			"SP_CONVERT_ALL_MODES",
			0x2000000,
			"If set, conversion utilities must convert all modes to a printer " +
			"repository"),
	SP_EDIT_MODE_SETTINGS (
			"SP_EDIT_MODE_SETTINGS",
			0x4000000,
			"If set, the sp_edit_media function can be called to set priter mode settings"),
	SP_EDIT_USER_INK_CONFIGS (
			"SP_EDIT_USER_INK_CONFIGS",
			0x8000000,
			"If set, the printer allows user to define ink configurations"),
	// HT Image Types
	SP_HALFTONE_PLANAR (
			"SP_HALFTONE_PLANAR",
			0x00,
			"SP_HALFTONE && SP_PLANAR (Normal for E-stats)"),
	/**
	 * Image types combine the three low bits, so SP_HALFTONE_PLANAR above has mask 0x00; a zero
	 * mask ANDed with any word gives zero, so that type can only be recognised by comparing the
	 * low three bits for equality.
	 */
	SP_HALFTONE_LINE_INTERLEAVE (
			"SP_HALFTONE_LINE_INTERLEAVE",
			0x02,
			"SP_HALFTONE && SP_INTERLEAVE && SP_LINE_INTERLEAVE (Normal for Ink Jets)"),
	SP_HALFTONE_PIXEL_INTERLEAVE (
			"SP_HALFTONE_PIXEL_INTERLEAVE",
			0x06,
			"SP_HALFTONE && SP_INTERLEAVE && SP_PIXEL_INTERLEAVE"),
	// Contone Image Types
	SP_CONTONE_PLANAR (
			"SP_CONTONE_PLANAR",
			0x01,
			"SP_CONTONE && SP_PLANAR"),
	SP_CONTONE_LINE_INTERLEAVE (
			"SP_CONTONE_LINE_INTERLEAVE",
			0x03,
			"SP_CONTONE && SP_INTERLEAVE && SP_LINE_INTERLEAVE"),
	/**
	 * 0x07 = 0x01 | 0x02 | 0x04, the only image type with all three low bits set.
	 */
	SP_CONTONE_PIXEL_INTERLEAVE (
			"SP_CONTONE_PIXEL_INTERLEAVE",
			0x07,
			"SP_CONTONE && SP_INTERLEAVE && SP_PIXEL_INTERLEAVE"),
	/**
	 * Color abilities restart at bit 0x01, so this mask equals SP_CONTONE's; black takes 0x01 and
	 * colors 3 to 16 take one bit each, up to 0x4000.
	 */
	SP_BLACK_ABILITY (
			"SP_BLACK_ABILITY",
			0x01,
			""),
	SP_COLOR3_ABILITY (
			"SP_COLOR3_ABILITY",
			0x02,
			""),
	SP_COLOR4_ABILITY (
			"SP_COLOR4_ABILITY",
			0x04,
			""),
	SP_COLOR5_ABILITY (
			"SP_COLOR5_ABILITY",
			0x08,
			""),
	SP_COLOR6_ABILITY (
			"SP_COLOR6_ABILITY",
			0x10,
			""),
	SP_COLOR7_ABILITY (
			"SP_COLOR7_ABILITY",
			0x20,
			""),
	SP_COLOR8_ABILITY (
			"SP_COLOR8_ABILITY",
			0x40,
			""),
	SP_COLOR9_ABILITY (
			"SP_COLOR9_ABILITY",
			0x80,
			""),
	SP_COLOR10_ABILITY (
			"SP_COLOR10_ABILITY",
			0x100,
			""),
	SP_COLOR11_ABILITY (
			"SP_COLOR11_ABILITY",
			0x200,
			""),
	SP_COLOR12_ABILITY (
			"SP_COLOR12_ABILITY",
			0x400,
			""),
	SP_COLOR13_ABILITY (
			"SP_COLOR13_ABILITY",
			0x800,
			""),
	SP_COLOR14_ABILITY (
			"SP_COLOR14_ABILITY",
			0x1000,
			""),
	SP_COLOR15_ABILITY (
			"SP_COLOR15_ABILITY",
			0x2000,
			""),
	SP_COLOR16_ABILITY (
			"SP_COLOR16_ABILITY",
			0x4000,
			""),
	/**
	 * 0x7ffe is the OR of the COLOR3 to COLOR16 bits (0x02 through 0x4000) and leaves out the
	 * black bit 0x01, so ANDing it with an ability word is nonzero whenever any non-black color
	 * bit is set.
	 */
	SP_ANYCOLOR_ABILITY (
			"SP_ANYCOLOR_ABILITY",
			0x7ffe,
			""),
	// for BiDi Printer
	SP_BIDIR_ENABLE (
			"SP_BIDIR_ENABLE",
			0x01,
			""),
	/**
	 * The bidirectional flags start again at 0x01 and share masks with SP_CONTONE and
	 * SP_INTERLEAVE.
	 */
	SP_BIDIR_PAGE_SIZE (
			"SP_BIDIR_PAGE_SIZE",
			0x02,
			"");
	
	private final long mask;
	private final String name;
	private final String description;
	
	/**
	 * The label is passed separately from the constant; every constant here repeats its own
	 * identifier, so getName and name() give the same text for all of them.
	 */
	private PrinterCapabilities(String name, 
			long mask, 
			String description) {
		this.name = name;
		this.mask = mask;
		this.description = description;
	}

	public final long getMask() {
		return mask;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}
	
	/**
	 * Prints the mask in decimal, not hex: SP_PRINTER_COPIES gives SP_PRINTER_COPIES [32] and
	 * SP_ANYCOLOR_ABILITY gives SP_ANYCOLOR_ABILITY [32766].
	 */
	public final String toString() {
		return getName() + " [" + getMask() + "]";
	}
	
}
