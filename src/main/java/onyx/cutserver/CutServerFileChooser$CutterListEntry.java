package onyx.cutserver;

import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;

/**
 * One combo row pairing a cutter with the type it was listed under.
 */
class CutServerFileChooser$CutterListEntry {
	public ICutter cutter;
	public ICutterType cutterType;

	public CutServerFileChooser$CutterListEntry(ICutter cutter, ICutterType cutterType) {
		this.cutter = cutter;
		this.cutterType = cutterType;
	}
	
	/**
	 * The combo shows this text, so a cutter whose getDescription returns null gives an
	 * empty-looking row.
	 */
	public String toString() {
		return cutter.getDescription();
	}
}
