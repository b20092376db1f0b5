/*
 * Turns one plotter status byte into six flags that are set once by the constructor and then only
 * read through the getters. Each of the low six bits, 0x01 through 0x20, sets its own flag, and
 * the top two bits are ignored.
 */
package onyx.cutters.languages.hpgl2;

/*
 * Decodes the status byte returned by the plotter
 * (see parseStatusByte for the bits checked)
 */
public class OSResponse {
	boolean isPenDown = false;

	boolean p1P2NewlyEstablished = false;

	boolean digitizedPointEntered = false;

	boolean initialized = false;

	boolean readyForData = false;

	boolean error = false;

	@SuppressWarnings("unused")
	private OSResponse() {
	}

	public OSResponse(byte statusByte) {
		this();
		parseStatusByte(statusByte);
	}

	/**
	 * Each test runs on its own, so several flags can be true at once. For example, status byte
	 * 0x18 sets initialized (0x08) and readyForData (0x10) and leaves the other four flags false.
	 */
	private void parseStatusByte(byte statusByte) {
		if ((statusByte & 0x01) == 0x01) {
			isPenDown = true;
		}

		if ((statusByte & 0x02) == 0x02) {
			p1P2NewlyEstablished = true;
		}

		if ((statusByte & 0x04) == 0x04) {
			digitizedPointEntered = true;
		}

		if ((statusByte & 0x08) == 0x08) {
			initialized = true;
		}

		if ((statusByte & 0x10) == 0x10) {
			readyForData = true;
		}

		if ((statusByte & 0x20) == 0x20) {
			error = true;
		}
	}

	public boolean isPenDown() {
		return isPenDown;
	}

	public boolean isP1OrP2NewlyEstablished() {
		return p1P2NewlyEstablished;
	}

	public boolean isDigitizedPointEntered() {
		return digitizedPointEntered;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isReadyForData() {
		return readyForData;
	}

	public boolean isError() {
		return error;
	}

}
