package onyx.cutters.languages.mhgl2;

import onyx.framework.utils.ByteString;

public class MHGL2CommandBuilder {
	// Ends each command
	public static final ByteString TERMINATOR = new ByteString(";");

	/**
	 * Carriage return byte, kept apart from TERMINATOR, which ends commands sent to the plotter.
	 */
	public static final byte OUTPUT_TERMINATOR = 0x0D;

	// ///////////////////////////////
	// / General Commands
	// ///////////////////////////////
	/**
	 * Command two letter code - <b>OH</b>
	 */
	public static ByteString OutputHardClipLimit() {
		return new ByteString("OH").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>OA</b>
	 */
	public static ByteString OutputActualPenStatus() {
		return new ByteString("OA").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>OC</b>
	 */
	public static ByteString OutputCommandPenStatus() {
		return new ByteString("OC").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>OF</b>
	 */
	public static ByteString OutputFactors() {
		return new ByteString("OF").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>OI</b>
	 */
	public static ByteString OutputIdentification() {
		return new ByteString("OI").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>IN</b>
	 */
	public static ByteString Initialize() {
		return new ByteString("IN").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>IN</b>
	 * <br><i>with CRLF</i>
	 */
	public static ByteString InitializeCRLF() {
		// Carriage return and line feed follow the semicolon, e.g. "IN;" then 0x0D 0x0A.
		ByteString command = new ByteString("IN").add(TERMINATOR).add(0x0D)
				.add(0x0A);
		return command;
	}

	// ///////////////////////////////
	// / Table Related Commands
	// ///////////////////////////////
	/**
	 * Command two letter code - <b>SO</b>
	 */
	public static ByteString SetOrigin() {
		return new ByteString("SO").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>SP</b>
	 * <br><i>the selection is left out when null</i>
	 */
	public static ByteString SelectPen(Integer selection) {
		ByteString command = new ByteString(5);

		command.add("SP");

		if (selection != null)
			command.add(selection.toString());

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>PG</b>
	 */
	public static ByteString Page(Integer parameter) {
		ByteString command = new ByteString("PG");

		if (parameter != null) {
			// A space separates the code from its first parameter, e.g. 3 gives "PG 3;".
			command.add(" " + parameter.toString());
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>PG</b>
	 */
	public static ByteString PageForUltima(Integer parameter1,
			Integer parameter2) {
		ByteString command = new ByteString("PG");

		// The second parameter is only sent after the first, so a null first parameter drops both
		// and gives "PG;".
		if (parameter1 != null) {
			command.add(" " + parameter1.toString());

			if (parameter2 != null) {
				command.add("," + parameter2.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>VS</b>
	 */
	public static ByteString VelocitySelect(Integer value, Integer penNumber) {
		ByteString command = new ByteString("VS");

		// The pen number is only written when a value is present, e.g. (5, 2) gives "VS 5,2;" and
		// (null, 2) gives "VS;".
		if (value != null) {
			command.add(" " + value.toString());

			if (penNumber != null) {
				command.add("," + penNumber.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>VS</b>
	 * <br><i>Defaults (no parameters)</i>
	 */
	public static ByteString VelocitySelect() {
		return new ByteString("VS").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>VS</b>
	 * <br><i>with double parameter for fraction</i>
	 */
	public static ByteString VelocitySelect(Double value, Integer penNumber) {
		ByteString command = new ByteString("VS");

		if (value != null) {
			// Double.toString gives e.g. "12.5" for 12.5, but uses exponent form for values below
			// 0.001.
			command.add(" " + value.toString());

			if (penNumber != null) {
				command.add("," + penNumber.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>AS</b>
	 */
	public static ByteString AccelerationSelect(Integer value, Integer penNumber) {
		ByteString command = new ByteString("AS");

		if (value != null) {
			command.add(" " + value.toString());

			if (penNumber != null) {
				command.add("," + penNumber.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>AS</b>
	 * <br><i>Defaults (no parameters)</i>
	 */
	public static ByteString AccelerationSelect() {
		return new ByteString("AS").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>AS</b>
	 * <br><i>with double parameter for fraction</i>
	 */
	public static ByteString AccelerationSelect(Double value, Integer penNumber) {
		ByteString command = new ByteString("AS");

		if (value != null) {
			command.add(" " + value.toString());

			if (penNumber != null) {
				command.add("," + penNumber.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>ZF</b>
	 */
	public static ByteString ForceSelect(Integer value, Integer penNumber) {
		ByteString command = new ByteString("ZF");

		if (value != null) {
			command.add(" " + value.toString());

			if (penNumber != null) {
				command.add("," + penNumber.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>ZF</b>
	 * <br><i>Defaults (no parameters)</i>
	 */
	public static ByteString ForceSelect() {
		return new ByteString("ZF").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>ZF</b>
	 * <br><i>Other form</i>
	 */
	public static ByteString ForceSetting(Integer value, Integer penNumber) {
		ByteString command = new ByteString("ZF");

		if (value != null) {
			command.add(" " + value.toString());

			if (penNumber != null) {
				command.add("," + penNumber.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>FS</b>
	 */
	public static ByteString ForceFSSelect(Integer value, Integer penNumber) {
		ByteString command = new ByteString("FS");

		if (value != null) {
			command.add(" " + value.toString());

			if (penNumber != null) {
				command.add("," + penNumber.toString());
			}
		}

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>FS</b>
	 * <br><i>Defaults (no parameters)</i>
	 */
	public static ByteString ForceFSSelect() {
		return new ByteString("FS").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>TO</b>
	 */
	public static ByteString ToolOffsetSelect(Double parameter) {
		ByteString command = new ByteString("TO");

		// No null check here, unlike the other builders; a null parameter throws
		// NullPointerException.
		command.add(" " + parameter.toString());

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>TO</b>
	 * <br><i>Defaults (no parameters)</i>
	 */
	public static ByteString ToolOffsetSelect() {
		ByteString command = new ByteString("TO");

		command.add(TERMINATOR);

		return command;
	}

	/**
	 * Command two letter code - <b>LS#;</b>
	 * <br><i># = 1 for on, 0 for off</i>
	 */
	public static ByteString LaserSetting(boolean parameter) {
		if (parameter)
			return new ByteString("LS1").add(TERMINATOR);
		return new ByteString("LS0").add(TERMINATOR);
	}

	/**
	 * Command two letter code - <b>MP</b>
	 */
	public static ByteString ManualTargeting(int title, int targetType,
			int curvePosition, int alignmentMark) {
		// Four values follow the prefix, comma separated, e.g. (2,0,1,3) gives "MP1,2,0,1,3;".
		return addTargetPositions(new ByteString("MP1,"), title, targetType,
				curvePosition, alignmentMark);
	}

	/**
	 * Command two letter code - <b>AL</b>
	 * otherwise known as "automatic targeting"
	 * <br><i>full options</i>
	 */
	public static ByteString AutomaticTargeting(int title, int targetType,
			int curvePosition, int alignmentMark) {
		return addTargetPositions(new ByteString("AL3,"), title, targetType,
				curvePosition, alignmentMark);
	}

	/**
	 * Appends to and returns the same command object it is given.
	 */
	private static ByteString addTargetPositions(ByteString command,
			int title, int targetType, int curvePosition, int alignmentMark) {
		command.add(title + ",");
		command.add(targetType + ",");
		command.add(curvePosition + ",");
		command.add("" + alignmentMark);
		command.add(TERMINATOR);

		return command;
	}

	//
	// Segmented file processing
	//
	/**
	 * Command two letter code - <b>@SEGMENTEDFILESTART</b>
	 */
	public static ByteString AutomaticMultiframeTargeting(int title) {
		// The marker is framed by CRLF on both sides so it stands on its own line, e.g. title 7
		// gives CRLF "@SEGMENTEDFILESTART7;" CRLF.
		ByteString command = new ByteString("");

		command.add(0x0D).add(0x0A);
		command.add("@SEGMENTEDFILESTART" + title + ";");
		command.add(0x0D).add(0x0A);

		return command;
	}

	/**
	 * Command two letter code - <b>@SEGMENTSTART1;</b>
	 * <br>followed by<br>
	 * <b>AL5,0,1,0</b>
	 */
	public static ByteString MultiframeStartSegment() {
		ByteString command = new ByteString("");

		command.add("@SEGMENTSTART1;");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);
		// No terminator is added here, so the caller can append positions with
		// addMultiframeTargetPositions before ending the command.
		command.add("AL5,0,1,0");

		return command;
	}

	/**
	 * Same as MultiframeStartSegment() but for the VC variant, ending
	 * with <b>AL5,1,0,0</b>
	 */
	public static ByteString MultiframeStartSegmentVC() {
		ByteString command = new ByteString("");

		command.add("@SEGMENTSTART1;");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);
		command.add("AL5,1,0,0");

		return command;
	}

	/**
	 * Command two letter code - <b>@SEGMENTSTART#;</b>
	 */
	public static ByteString MultiframeNormalSegment(int segmentNumber) {
		ByteString command = new ByteString("");

		// The segment header is one higher than the AL5 field, e.g. segmentNumber 2 gives
		// "@SEGMENTSTART3;" and "AL5,2,0,0".
		command.add("@SEGMENTSTART" + (segmentNumber + 1) + ";");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);
		command.add("AL5," + segmentNumber + ",0,0");

		return command;
	}

	/**
	 * As MultiframeNormalSegment(int segmentNumber) but for the VC variant,
	 * which uses the segment number unchanged
	 */
	public static ByteString MultiframeNormalSegmentVC(int segmentNumber) {
		ByteString command = new ByteString("");

		// Here the header and the AL5 field use the same number, e.g. 2 gives "@SEGMENTSTART2;"
		// and "AL5,2,0,0".
		command.add("@SEGMENTSTART" + segmentNumber + ";");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);
		command.add("AL5," + segmentNumber + ",0,0");

		return command;
	}

	/**
	 * Command two letter code - <b>@SEGMENTSTART;</b>
	 * <br><i>with custom segment number</i>
	 */
	public static ByteString MultiframeStopSegment(int segmentNumber) {
		ByteString command = new ByteString("");

		command.add("@SEGMENTSTART" + (segmentNumber + 1) + ";");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);
		// Differs from the normal segment only in the last field, 1 instead of 0.
		command.add("AL5," + segmentNumber + ",0,1");

		return command;
	}

	/**
	 * Same as MultiframeStopSegment but for the VC variant
	 */
	public static ByteString MultiframeStopSegmentVC(int segmentNumber) {
		ByteString command = new ByteString("");

		command.add("@SEGMENTSTART" + segmentNumber + ";");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);
		command.add("AL5," + segmentNumber + ",0,1");

		return command;
	}

	/**
	 * <b>AL5,2;</b> followed by <b>@SEGMENTEND#;</b>
	 */
	public static ByteString MultiframeSegmentEnd(int segmentNumber) {
		ByteString command = new ByteString("");

		command.add("AL5,2;");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);
		// The end marker uses segmentNumber + 1, matching the non-VC start headers.
		command.add("@SEGMENTEND" + (segmentNumber + 1) + ";");
		command.add(0x0D).add(0x0A);
		command.add(0x0D).add(0x0A);

		return command;
	}

	/**
	 * Appends the two target positions, each preceded by a comma
	 */
	public static ByteString addMultiframeTargetPositions(ByteString command,
			int curvePosition, int alignmentMark) {
		// Adds no terminator; the caller must end the command.
		command.add("," + curvePosition);
		command.add("," + alignmentMark);
		return command;
	}

	/**
	 * Command two letter code - <b>@SEGMENTEDFILEEND</b>
	 */
	public static ByteString endAutomaticMultiframeTargeting(int segmentNumber) {
		// The segment number is written unchanged, e.g. 4 gives "@SEGMENTEDFILEEND4;" followed by
		// CRLF.
		ByteString command = new ByteString("@SEGMENTEDFILEEND");

		command.add(segmentNumber + ";");
		command.add(0x0D).add(0x0A);

		return command;
	}

	/**
	 * Same as endAutomaticMultiframeTargeting but for the VC variant,
	 * without a segment number
	 */
	public static ByteString endAutomaticMultiframeTargetingVC() {
		ByteString command = new ByteString("@SEGMENTEDFILEEND;");

		command.add(0x0D).add(0x0A);

		return command;
	}

	// /////////////////////////////
	// / Stepping Commands
	// /////////////////////////////
	/**
	 * Sends <b>PROGSTEP10</b> if <b>true</b>, otherwise <b>PROGSTEP25</b>
	 */
	public static ByteString ProgramStep(boolean usePROGSTEP10) {
		if (usePROGSTEP10)
			return new ByteString("PROGSTEP10").add(TERMINATOR);
		else
			return new ByteString("PROGSTEP25").add(TERMINATOR);
	}

}
