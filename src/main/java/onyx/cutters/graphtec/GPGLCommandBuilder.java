/*
 * Builds the byte strings for individual GPGL commands sent to a Graphtec cutter. Each public
 * static method writes a fixed command prefix, then its arguments as decimal text separated by
 * commas, and ends with the shared comma terminator. Because every result ends that way, callers
 * can join the returned strings in whatever order the device needs. The class keeps no state apart
 * from that constant.
 */
package onyx.cutters.graphtec;

import java.awt.Point;

import onyx.framework.utils.ByteString;

/**
 * Static helper to build GPGL commands
 * 
 */
public class GPGLCommandBuilder {
	/**
	 * Comma appended to every command, so commands can be joined one after another with no further
	 * separator.
	 */
	private static final ByteString TERMINATOR = new ByteString(",");

	public static ByteString MoveTo(int x, int y) {
		return new ByteString("M" + x + "," + y).add(TERMINATOR);
	}
	
	public static ByteString MoveToRelative(int x, int y) {
		return new ByteString("O" + x + "," + y).add(TERMINATOR);
	}
	
	public static ByteString CutTo(int x, int y) {
		return new ByteString("D" + x + "," + y).add(TERMINATOR);
	}

	public static ByteString CutToRelative(int x, int y) {
		return new ByteString("E" + x + "," + y).add(TERMINATOR);
	}
	
	/**
	 * Example: a=(0,0), b=(10,0), c=(10,10), d=(20,10), cut=true gives
	 * "BZ1,0,0,10,0,10,10,20,10,", where the digit after BZ is 1 to cut and 0 to move.
	 */
	public static ByteString BezierCurve(Point a, Point b, Point c, Point d, boolean cut) {
		ByteString result = new ByteString("BZ");
		result.add(cut ? "1" : "0");
		result.add(PointEntry(a, false));
		result.add(PointEntry(b, false));
		result.add(PointEntry(c, false));
		result.add(PointEntry(d, false));
		return result.add(TERMINATOR);
	}

	/**
	 * When isLast is false a comma is put before the coordinates, and every caller here passes
	 * false, so each point begins with a comma and follows the previous text directly.
	 */
	private static ByteString PointEntry(Point point, boolean isLast) {
		ByteString s = new ByteString(10);
		
		if(!isLast)
			s.add(",");
		
		s.add(Integer.valueOf(point.x).toString());
		s.add(",");
		s.add(Integer.valueOf(point.y).toString());
		return s;
	}

	/**
	 * Gives the same "TB99," text as EndMarkCommands.
	 */
	public static ByteString BeginMarkCommands() {
		return new ByteString("TB99").add(TERMINATOR);
	}

	public static ByteString EndMarkCommands() {
		return new ByteString("TB99").add(TERMINATOR);
	}

	public static ByteString ResetMarkCommands() {
		return new ByteString("TB0").add(TERMINATOR);
	}

	public static ByteString Copies(int x, int y) {
		return new ByteString("TB57," + x + "," + y).add(TERMINATOR);
	}
	
	public static ByteString MarkArrays(int x, int y) {
		return new ByteString("TB59," + x + "," + y).add(TERMINATOR);
	}
	
	public enum MarkShape {
		TYPE1,
		TYPE2
	};
	
	/**
	 * Any value other than TYPE2 gives shape 1, and a null argument makes the switch throw
	 * NullPointerException.
	 */
	public static ByteString MarkShape(MarkShape markShape) {
		
		switch (markShape) {
		case TYPE2:
			return new ByteString("TB52,2").add(TERMINATOR);

		default:
			return new ByteString("TB52,1").add(TERMINATOR);
		}
		
	}
	
	public static ByteString MarkOffset(int x, int y) {
		return new ByteString("TB54," + x + "," + y).add(TERMINATOR);
	}
	
	public static ByteString DistanceCorrecton(boolean isActive) {
		if(isActive) {
			return new ByteString("TB55,1").add(TERMINATOR);
		} else {
			return new ByteString("TB55,0").add(TERMINATOR);
		}
	}
	
	public enum MediaDirection {
		NORMAL,
		ROTATED
	}
	
	/**
	 * NORMAL and any other value both give 0, and only ROTATED gives 1.
	 */
	public static ByteString MediaLoadDirection(MediaDirection mediaOrientation) {
		switch(mediaOrientation) {
		case ROTATED:
			return new ByteString("TB50,1").add(TERMINATOR);
		case NORMAL:
		default:
			return new ByteString("TB50,0").add(TERMINATOR);
		}
	}
	
	public static ByteString MarkLength(int length) {
		return new ByteString("TB51," + length).add(TERMINATOR);
	}
	
	public static ByteString MarkThickness(int thickness) {
		return new ByteString("TB53," + thickness).add(TERMINATOR);
	}
	
	public static ByteString LineType(int type) {
		return new ByteString("L" + type).add(TERMINATOR);
	}
	
	/**
	 * The space is appended as decimal text, like the numbers in the other commands.
	 */
	public static ByteString Perform2MarkDetection(int space) {
		return new ByteString("TB22," + space).add(TERMINATOR);
	}

	/**
	 * Example: preScan 1 and initialWait 5 give "TB23,1,5,".
	 */
	public static ByteString Perform3MarkDetection(int preScan, int initialWait) {
		return new ByteString("TB23," + preScan).add("," + initialWait).add(TERMINATOR);
	}

	public static ByteString Perform4MarkDetection(int preScan, int initialWait) {
		return new ByteString("TB24," + preScan).add("," + initialWait).add(TERMINATOR);
	}

	/**
	 * A literal 0 is placed between horizontal and vertical, so (100, 3, 4) gives
	 * "TB25,100,3,0,4,".
	 */
	public static ByteString PerformMultiMarkDetection(int totalMarkSpace, int horizontal, int vertical) {
		return new ByteString("TB25," + totalMarkSpace).add("," + horizontal).add(",0," + vertical).add(TERMINATOR);
	}

	/**
	 * Same layout as the multi-mark command, so (2, 3, 1) gives "TB26,2,3,0,1,".
	 */
	public static ByteString PerformSegmentAreaCorrection(int zonesHorizontal, int zonesVertical, int style) {
		return new ByteString("TB26," + zonesHorizontal).add("," + zonesVertical).add(",0," + style).add(TERMINATOR);
	}

	public static ByteString Condition(int condition) {
		return new ByteString("J" + condition).add(TERMINATOR);
	}

	public static ByteString Speed(int speed) {
		// Values below 10 get the text "10" put in front: speed 5 gives "TC1,105," while speed 12
		// gives "TC1,12,".
		if(speed < 10) {
			return new ByteString("TC1,10" + speed).add(TERMINATOR);
		} else {
			return new ByteString("TC1," + speed).add(TERMINATOR);
		}
	}

	public static ByteString AccelerationAndForce(int acceleration, int cutForce) {
		// Puts two commands in one string, so (2, 20) gives "TC2,2,TC3,20,".
		return new ByteString("TC2," + acceleration + ",TC3," + cutForce).add(TERMINATOR);
	}

	public static ByteString Factor(int x1, int y2, int z) {
		return new ByteString("&" + x1 + "," +  y2 + "," + z).add(TERMINATOR);
	}
	
	public static ByteString Offset(int x, int y) {
		return new ByteString("^" + x + "," +  y).add(TERMINATOR);
	}

	public static ByteString SetStep() {
		return new ByteString("TC1007,4,5").add(TERMINATOR);
	}

	public static ByteString SetCondition(int condition) {

		return new ByteString("TC1002,1," + condition).add(TERMINATOR);
	}
}
