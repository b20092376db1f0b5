package onyx.printer.modedata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * A mode data type containing paper calibration values.
 */

public class CalibrationModeData extends BasicModeData {

	/**
	 * @param type
	 * @param uri
	 * @param parent
	 */
	protected CalibrationModeData(CMSType type, String uri, TableFile swatch,
			SwatchFile table, IMode parent) {
		// The parameter names are swapped relative to their types; positional order keeps the
		// files in their right slots.
		super(type, uri, swatch, table, parent);
	}

	/**
	 * An CALB is only valid if it contains readings from the engine.
	 * This is indicated by the existence of the 'Readings {' string in the
	 * swatch file.
	 * 
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		// Validity depends only on the swatch content; the table is not checked.
		return hasReadings();
	}

	private boolean hasReadings() {
		SwatchFile swatch = this.getSwatch();
		if (swatch != null && swatch.isValid()) {
			BufferedReader in = null;
			try {
				FileObject fileObj = swatch.getFile();
				FileContent fc = fileObj.getContent();
				in = new BufferedReader(new InputStreamReader(fc
						.getInputStream()));
				String str;
				while ((str = in.readLine()) != null) {
					// The check is ">= 0", so the marker may appear anywhere on its line,
					// including at the start.
					if (str.indexOf("Readings {") >= 0) {
						return true;
					}
				}
				// The finally block closes the reader again; that second close is harmless on a
				// BufferedReader.
				in.close();
			} catch (FileSystemException fse) {
			} catch (IOException ie) {
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ie) {
				}
			}
		}
		return false;
	}
	
	public boolean hasLinearization() {
		if (getModeData(CMSType.LINEAR, getName()) != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasMediaModel() {
		if (getModeData(CMSType.LNMODEL, getName()) != null) {
			return true;
		}
		return false;
	}
	
	public IModeData getLinearization() {
		return getModeData(CMSType.LINEAR, getName());
	}
	
	public IModeData getMediaModel() {
		return getModeData(CMSType.LNMODEL, getName());
	}
	
	public IModeData getModeData(CMSType type, String name) {
		// getMode() must be non-null, so calling this on shared or removed data throws a
		// NullPointerException. Matching is an exact, case-sensitive comparison of decoded names.
		for (IModeData modeData : this.getMode().getModeData(type)) {
			if (modeData.getName().equals(name)) {
				return modeData;
			}
		}
		return null;
	}

}
