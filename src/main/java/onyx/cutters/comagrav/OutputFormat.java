/*
 * Output formats the driver can write, each with its folder-port file extension.
 */
package onyx.cutters.comagrav;

public enum OutputFormat {
	GCODE("cnc"),
	HPGL("plp"),
	NUL("");

	private String extension;

	private OutputFormat(String extension) {
		this.extension = extension;
	}

	public final String getExtension() {
		return extension;
	}

}
