/*
 * Mutable holder pairing a roll job's barcode, empty by default, with its rotation.
 */
package onyx.cutfile;

public class RollJobInfo {
	public String barcode = "";
	public CutRotation rotate = CutRotation.ROTATE_0;
}
