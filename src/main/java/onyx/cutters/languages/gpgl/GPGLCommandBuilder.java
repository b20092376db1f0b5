/*
 * Builds GPGL command text as ByteStrings, one command per method. Each command is a code followed
 * by comma-separated decimal arguments, closed by the shared comma TERMINATOR. No method keeps
 * state, so callers join the returned pieces in whatever order the device needs. The builder only
 * formats commands; it does not check whether a command is valid at that point. toString reports
 * the language name.
 */
package onyx.cutters.languages.gpgl;

import java.awt.Point;

import onyx.cutter.ICommandBuilder;
import onyx.framework.utils.ByteString;

public class GPGLCommandBuilder
	implements ICommandBuilder
{
	/**
	 * Absolute move: MoveTo(100, 250) gives M100,250 and then the terminator comma. The relative
	 * and cutting variants below differ only in their leading letter.
	 */
	public ByteString MoveTo(int tox, int toy)
	{
		return new ByteString("M" + tox+"," + toy).add(TERMINATOR);
	}
	
	public ByteString MoveToRelative(int tox, int toy)
	{
		return new ByteString("O" + tox+"," + toy).add(TERMINATOR);
	}
	
	public ByteString CutTo(int tox, int toy)
	{
		return new ByteString("D" + tox+"," + toy).add(TERMINATOR);

	}
	public ByteString CutToRelative(int tox, int toy)
	{
		return new ByteString("E" + tox+"," + toy).add(TERMINATOR);
	}
	
	/**
	 * Writes BZ, then 1 or 0 for lp, then the four points in argument order (p1, cp1, p2, cp2),
	 * each with a leading comma, then the terminator. For example, lp true with points (0,0),
	 * (1,2), (3,4), (5,6) gives BZ1,0,0,1,2,3,4,5,6, with the trailing comma.
	 */
	public ByteString BezierCurve(Point p1, Point cp1, Point p2, Point cp2, boolean lp)
	{
		return new ByteString("BZ").add(lp ? "1" : "0")
			.add(PointEntry(p1, false))
			.add(PointEntry(cp1, false))
			.add(PointEntry(p2, false))
			.add(PointEntry(cp2, false))
			.add(TERMINATOR);
	}
	
	/**
	 * Writes x and y as decimal text joined by a comma. When start is false, a comma goes first so
	 * the entry can follow earlier text; every caller here passes false.
	 */
	private ByteString PointEntry(Point pt, boolean start)
	{
		ByteString	result = new ByteString(10);
		if (!start) result.add(",");
		result.add(Integer.valueOf(pt.x).toString());
		result.add(",");
		result.add(Integer.valueOf(pt.y).toString());
		return result;
		
	}
	
	public enum MarkShape
	{
		TYPE1,
		TYPE2
	};
	public enum MediaDirection
	{
		NORMAL,
		ROTATED
	};
	
	/**
	 * Produces exactly the same bytes as EndMarkCommands.
	 */
	public ByteString BeginMarkCommands()
	{
 		return new ByteString("TB99").add(TERMINATOR);
	}
	
	public ByteString EndMarkCommands()
	{
		return new ByteString("TB99").add(TERMINATOR);
	}
	
	public ByteString ResetMarkCommands()
	{
		return new ByteString("TB0").add(TERMINATOR);
	}
	
	public ByteString Copies(int copies, int sets)
	{
		return new ByteString("TB57," + copies + "," + sets).add(TERMINATOR);
	}
	
	public ByteString MarkArrays(int xoffset, int yoffset)
	{
		return new ByteString("TB59," + xoffset + "," + yoffset).add(TERMINATOR);
	}
	
	/**
	 * TYPE2 maps to TB52,2; TYPE1, or any other value, falls to the default branch and gives
	 * TB52,1.
	 */
	public ByteString MarkShape(MarkShape shape)
	{
		switch (shape)
		{
			case TYPE2:
				return new ByteString("TB52,2").add(TERMINATOR);
			case TYPE1:
			default:
				return new ByteString("TB52,1").add(TERMINATOR);
		}
	}
	
	public ByteString MarkOffset(int x, int y)
	{
		return new ByteString("TB54," + x + "," + y).add(TERMINATOR);
	}
	
	public ByteString DistanceCorrecton(boolean activate)
	{
		if (activate)
			return new ByteString("TB55,1").add(TERMINATOR);
		else
			return new ByteString("TB55,0").add(TERMINATOR);
	}
	
	public ByteString MediaLoadDirection(MediaDirection direction)
	{
		switch (direction)
		{
		case ROTATED:
			return new ByteString("TB50,1").add(TERMINATOR);
		case NORMAL:
		default:
			return new ByteString("TB50,0").add(TERMINATOR);
		}
	}
	
	public ByteString MarkLength(int length)
	{
		return new ByteString("TB51," + length).add(TERMINATOR);
	}
	
	public ByteString MarkThickness(int thickness)
	{
		return new ByteString("TB53," + thickness).add(TERMINATOR);
	}
	
	public ByteString LineType(int line)
	{
		return new ByteString("L" + line).add(TERMINATOR);
	}
	
	public ByteString Perform2MarkDetection(int marksize)
	{
		// The mark size is appended as decimal text, like the numbers in the other commands.
		return new ByteString("TB22," + marksize).add(TERMINATOR);
	}

	public ByteString Perform3MarkDetection(int screenx, int screeny)
	{
		// Built in pieces, the result is TB23,x,y followed by the terminator; for example, (300,
		// 400) gives TB23,300,400, with the trailing comma.
		return new ByteString("TB23," + screenx).add("," + screeny).add(TERMINATOR);
	}

	public ByteString Perform4MarkDetection(int screenx, int screeny)
	{
		return new ByteString("TB24," + screenx).add("," + screeny).add(TERMINATOR);
	}

	public ByteString PerformMultiMarkDetection(int markwidth, int t1, int t2)
	{
		// A fixed 0 sits between t1 and t2: (5, 10, 20) gives TB25,5,10,0,20, with the trailing
		// comma.
		return new ByteString("TB25," + markwidth).add("," + t1).add(",0," + t2).add(TERMINATOR);
	}

	public ByteString PerformSegmentAreaCorrection(int xcount, int ycount, int markwidth)
	{
		// A fixed 0 also comes before the mark width: (3, 4, 5) gives TB26,3,4,0,5, with the
		// trailing comma.
		return new ByteString("TB26," + xcount).add("," + ycount).add(",0," + markwidth).add(TERMINATOR);
	}

	public ByteString Condition(int condition)
	{
		return new ByteString("J" + condition).add(TERMINATOR);
	}
	
	public ByteString Speed(int speed)
	{
		// Speeds below 10 get the digits 10 written in front of them, so speed 5 gives TC1,105
		// with the terminator. Speed 10 is written unchanged as TC1,10 with the terminator.
		if (speed < 10)
			return new ByteString("TC1," + "10" + speed).add(TERMINATOR);
		else
			return new ByteString("TC1," + speed).add(TERMINATOR);
	}
	
	public ByteString AccelerationAndForce(int accel, int force)
	{
		// Two commands share one result: (2, 80) gives TC2,2,TC3,80 and then the terminator. The
		// inner comma separates them as the terminator does elsewhere.
		return new ByteString("TC2," + accel + ",TC3," + force).add(TERMINATOR);
	}
	
	public ByteString Factor(int speed, int power, int freq)
	{
		return new ByteString("&" + speed + "," + power + "," + freq).add(TERMINATOR);
	}
	
	public ByteString Offset(int x, int y)
	{
		return new ByteString("^" + x + "," + y).add(TERMINATOR);
	}

	public ByteString SetStep()
	{
		return new ByteString("TC1007,4,5").add(TERMINATOR); 
	}
	
	public ByteString SetCondition(int condition)
	{
		return new ByteString("TC1002,1," + condition).add(TERMINATOR);
	}
	
	/**
	 * The comma appended to every command. Because it is static, it is set up before any instance
	 * method runs, even though it is declared after them.
	 */
	protected static final ByteString TERMINATOR = new ByteString(",");
	@Override
	public String toString()
	{
		return "GPGL";
	}

}
