package onyx.printer.modedata;

import onyx.framework.utils.FileUtils;
import onyx.printer.CMSType;
import onyx.printer.ICCProperties;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

/**
 * A factory to simplify creation and copying of mode data objects and thier
 * underlying files based on mode provider type. When a new mode data type is
 * added, all you need to do is add it to the type checks in the build method.
 */
public class ModeDataFactory {

	/** The swatch file extension. */
	private static final String SWATCH_FILE_SPECIFIER = "Swa";

	/**
	 * table and swatch must be non-null for every type; the ICC branch dereferences them right
	 * away, and the base constructor throws on null.
	 */
	public static IModeData build(CMSType type, String uri, TableFile table, SwatchFile swatch, IMode parent) {
		if ((type == CMSType.ICC) || (type == CMSType.ICC2STEP)) {
			try {
				// Without files on disk the ICC properties cannot be read, so trust the given type.
				// A link that cannot be resolved gives no file, which counts as missing.
				FileObject tableObject = table.getFile(), swatchObject = swatch.getFile();
				if ((tableObject == null || !tableObject.exists()) && (swatchObject == null || !swatchObject.exists())) {
					// With no files to read, the requested ICC or ICC2STEP type is trusted as
					// given.
					if (type.equals(CMSType.ICC)) {

						return new ICCModeData(CMSType.ICC, uri, table, swatch, parent);

					} else {
						return new ICCRevisedModeData(CMSType.ICC2STEP, uri, table, swatch, parent);
					}
				}
			} catch (FileSystemException fex) {
				// If checking for the files fails, the code falls through and tries to read the
				// profile anyway.
				fex.printStackTrace();
			}

			// Default to ModeData
			ICCModeData mode = new ICCModeData(CMSType.ICC, uri, table, swatch, parent);
			// A temporary ICCModeData is built just so ICCProperties can read the table; the
			// profile itself decides between ICC and ICC2STEP.
			ICCProperties iccProp = new ICCProperties(mode);

			if (iccProp.isRevised()) {
				return new ICCRevisedModeData(CMSType.ICC2STEP, uri, table, swatch, parent);
			}

			return mode;

		} else if (type == CMSType.LNCALB) {
			return new CalibrationModeData(type, uri, table, swatch, parent);
		} else if  (type == CMSType.LNMODEL) {
			return new LinearizationMediaModelModeData(type, uri, table, swatch, parent);
		} else if (type == CMSType.LINEAR) {
			return new LinearizationModeData(type, uri, table, swatch, parent);
		} else if (type == CMSType.GCR) {
			return new BlackGenerationModeData(type, uri, table, swatch, parent);
		} else if (type == CMSType.SCET) {
			return new SpotColorExtensionModeData(type, uri, table, swatch, parent);
		} else if (type == CMSType.G7) {
			return new G7ModeData(type, uri, table, swatch, parent);
		} else if (type == CMSType.G7_UPDATE) {
			return new G7UpdateModeData(type, uri, table, swatch, parent);
		} else if (type == CMSType.CCBASELINE) {
			return new BaselineModeData(type, uri, table, swatch, parent);
		} else if (type == CMSType.CCSWATCHDEF) {
			return new ColorCheckModeData(type, uri, table, swatch, parent);
		} else {
			// Any type not listed above gets the strict BasicModeData rule that requires both
			// table and swatch to be valid.
			return new BasicModeData(type, uri, table, swatch, parent);
		}
	}

	/**
	 * A factory for Mode Data to create and manipulate the underlying files
	 * needed to make Mode Data actually work in the Printer. All Mode Data
	 * objects consist of a Table and a Swatch.
	 * 
	 * @param source -
	 *            The mode data whose Table and Swatch files are copied
	 * @return A complete build or copy of the mode data.
	 */
	public static IModeData copyFrom(IModeData source, IMode parent, String newName) {

		if (source == null) {
			return null;
		}

		CMSType type = source.getType();
		FileObject possibleTable = null;
		FileObject possibleSwatch = null;
		FileObject finalTable = null;
		FileObject finalSwatch = null;
		TableFile table = null;
		SwatchFile swatch = null;

		// Try to copy the ModeData -- Start
		try {

			// Only the first extension of the type is used. For example, with newName "Paper" and
			// first extension "icc", the table is "Paper.icc" and the swatch is "Paper.iccSwa".
			// parent must be non-null.
			possibleTable = parent.getRepository().getRoot().resolveFile(
					UriParser.encode(newName + "." + type.getExtension()[0]));
			possibleSwatch = parent.getRepository().getRoot().resolveFile(
					UriParser.encode(newName + "." + type.getExtension()[0] + ModeDataFactory.SWATCH_FILE_SPECIFIER));
		} catch (FileSystemException fse) {
			possibleTable = null;
			possibleSwatch = null;
		}

		finalTable = possibleTable;
		finalSwatch = possibleSwatch;

		// If the target paths cannot be resolved, the new entry shares the source's file objects
		// and nothing is copied.
		if ((finalTable == null) || (finalSwatch == null)) {
			table = source.getTable();
			swatch = source.getSwatch();
		} else {
			// The swatch is written to a file whose name ends with the "Swa" suffix. The result of
			// the write is not checked before the file objects are wrapped.
			FileUtils.write(source.getTable().getFile(), finalTable);
			FileUtils.write(source.getSwatch().getFile(), finalSwatch);
			table = new TableFile(type, finalTable);
			swatch = new SwatchFile(type, finalSwatch);
		}

		// The new name is passed where build() expects an encoded uri, so it is decoded once more
		// in the constructor.
		return build(type, newName, table, swatch, parent);
	}
}
