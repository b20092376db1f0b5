/*
 * Static helpers that each build a new ByteString holding one HPGL-2 command mnemonic, optionally
 * followed by decimal numbers or coordinates and the shared ";" Terminator. Coordinates always go
 * through PointEntry, which writes "x,y" and can prefix a comma so several points chain into one
 * parameter list. Methods with a terminate or command flag append the terminator only when the
 * flag is true; the others either always append it or never do. Callers that chain unterminated
 * commands must add the terminator themselves. The class holds no state beyond Terminator.
 */
package onyx.cutters.languages.hpgl2;

import java.awt.Point;

import onyx.framework.utils.ByteString;

public class HPGL2CommandBuilder
{
	/** This is the command terminator defined as ";" */
	public final static ByteString Terminator = new ByteString(";");
	
	/** Returns a new ByteString filled with the BeginPlot command */
	public static ByteString BeginPlot()
	{
		return new ByteString("BP");
	}
	
	/**
	 * The point follows BP with no space, so (10, 20, true) gives "BP10,20;".
	 */
	public static ByteString BeginPlot(int x, int y, boolean terminate)
	{
		if(terminate)
			return BeginPlot().add(PointEntry(x, y, true)).add(Terminator);
		else
			return BeginPlot().add(PointEntry(x, y, true));
	}
	
	public static ByteString DigitizePoint()
	{
		return new ByteString("DP").add(Terminator);
	}
	
	/** Returns a new ByteString filled with the Initialize command */
	public static ByteString Initialize()
	{
		return new ByteString("IN").add(Terminator);
	}
	
	/**
	 * The number is joined straight onto IN, so 500 gives "IN500;".
	 */
	public static ByteString Initialize(int MaxX)
	{
		return new ByteString("IN" + MaxX).add(Terminator);
	}
	
	/** Returns a new ByteString filled with the OutputDigitizedPointAndPenStatus command */
	public static ByteString OutputDigitizedPointAndPenStatus()
	{
		return new ByteString("OD").add(Terminator);
	}
	
	/** Returns a new ByteString filled with the OutputError command */
	public static ByteString OutputError()
	{
		return new ByteString("OE").add(Terminator);
	}
	
	public static ByteString OutputHardClipLimits()
	{
		return new ByteString("OH").add(Terminator);
	}
	
	public static ByteString OutputIdentification()
	{
		return new ByteString("OI").add(Terminator);
	}
	
	/** Returns a new ByteString filled with the OutputStatus command */
	public static ByteString OutputStatus()
	{
		return new ByteString("OS").add(Terminator);
	}
	
	public static ByteString PointEntry(Point p, boolean first)
	{
		return PointEntry(p.x, p.y, first);
	}
	
	/**
	 * Writes x and y in decimal, separated by a comma. When first is false a leading comma is
	 * added so that entries can follow one another, e.g. (3, -4, false) gives ",3,-4".
	 */
	public static ByteString PointEntry(int x, int y, boolean first)
	{
		ByteString bs = new ByteString(10);
		
		if (!first)
		{
			bs.add(",");
		}
		
		bs.add(Integer.valueOf(x).toString());
		bs.add(",");
		bs.add(Integer.valueOf(y).toString());
		
		return bs;
	}
	
	/**
	 * Unlike BeginPlot, a space follows the mnemonic, so (100, 200, true) gives "PS 100,200;".
	 */
	public static ByteString PageSize(int x, int y, boolean terminate)
	{
		return terminate?new ByteString("PS ").add(PointEntry(x, y, true)).add(Terminator):
							new ByteString("PS ").add(PointEntry(x, y, true));
	}
	
	public static ByteString PlotAbsolute()
	{
		return new ByteString("PA");
	}
	
	/**
	 * Ends with carriage return and line feed bytes instead of the ";" terminator.
	 */
	public static ByteString PlotAbsoluteCRLF()
	{
		return new ByteString("PA").add(0x0D).add(0x0A);
	}
	
	public static ByteString PlotAbsolute(int x, int y)
	{
		return PlotAbsolute().add(PointEntry(x, y, true));
	}
	
	public static ByteString PlotRelative(boolean terminate)
	{
		return terminate?new ByteString("PR").add(Terminator):new ByteString("PR");
	}
	
	public static ByteString PenDown()
	{
		return new ByteString("PD");
	}
	
	/**
	 * Puts a space between the mnemonic and the point, e.g. "PD 5,6"; the NS variant below omits
	 * the space ("PD5,6"). Neither variant appends a terminator.
	 */
	public static ByteString PenDown(int x, int y)
	{
		return PenDown().add(" ").add(PointEntry(x, y, true));
	}
	
	public static ByteString PenDownNS(int x, int y)
	{
		return PenDown().add(PointEntry(x, y, true));
	}
	
	public static ByteString PenUp()
	{
		return new ByteString("PU");
	}
	
	public static ByteString PenUp(int x, int y)
	{
		return PenUp().add(" ").add(PointEntry(x, y, true));
	}
	
	public static ByteString PenUpNS(int x, int y)
	{
		return PenUp().add(PointEntry(x, y, true));
	}

	/**
	 * Only the first point omits the leading comma, giving e.g. "BZ 1,2,3,4,5,6". A null Point
	 * throws NullPointerException when PointEntry reads its fields.
	 */
	public static ByteString BezierAbsolute(Point C1, Point C2, Point A)
	{
		return new ByteString("BZ ").add(PointEntry(C1, true))
									.add(PointEntry(C2, false))
									.add(PointEntry(A, false));
	}

	public static ByteString BezierRelative(Point C1, Point C2, Point A)
	{
		return new ByteString("BR ").add(PointEntry(C1, true))
									.add(PointEntry(C2, false))
									.add(PointEntry(A, false));
	}
	
	public static ByteString SelectPen()
	{
		return new ByteString("SP");
	}
	
	/**
	 * The tool number is appended directly with no terminator, e.g. 2 gives "SP2".
	 */
	public static ByteString SelectPen(int nTool)
	{
		return SelectPen().add(Integer.valueOf(nTool).toString());
	}

	public static ByteString VelocitySelect(boolean command)
	{
		ByteString bs = new ByteString("VS");
		
		if(command)
		{
			bs.add(Terminator);
		}
		
		return bs;
	}
	
	/**
	 * The base is built with false so the number comes before any terminator; (30, true) gives
	 * "VS30;". With true, the ";" would land ahead of the number.
	 */
	public static ByteString VelocitySelect(int nVelocity, boolean command)
	{
		ByteString bs = VelocitySelect(false).add(Integer.valueOf(nVelocity).toString());
		if(command)
			bs.add(Terminator);
		
		return bs;
	}
	
	public static ByteString ForceSelect(boolean command)
	{
		ByteString bs = new ByteString("FS");
		
		if(command)
		{
			bs.add(Terminator);
		}
		
		return bs;
	}
	
	/**
	 * Same ordering as VelocitySelect: (60, true) gives "FS60;".
	 */
	public static ByteString ForceSelect(int nForce, boolean command)
	{
		ByteString bs = ForceSelect(false).add(Integer.valueOf(nForce).toString());
		if(command)
			bs.add(Terminator);
		
		return bs;
	}
	
	public static ByteString ToolCheck()
	{
		return new ByteString("SQ");
	}
	
	public static ByteString ToolCheck(int nTool)
	{
		return ToolCheck().add(Integer.valueOf(nTool).toString());
	}
	
	public static ByteString FoilCut()
	{
		return new ByteString("FC");
	}
	
	/**
	 * No terminator is appended in either case.
	 */
	public static ByteString VacuumControl(boolean on)
	{
		if(on)
		{
			return new ByteString("PB2,1");
		}
		else
		{
			return new ByteString("PB2,0");
		}
	}
	
	/**
	 * The parameter is inverted relative to the flag: true yields "PB1,0" and false yields
	 * "PB1,1".
	 */
	public static ByteString VacuumDirection(boolean direction)
	{
		if(direction)
		{
			return new ByteString("PB1,0");
		}
		else
		{
			return new ByteString("PB1,1");
		}
	}
	
	public static ByteString ParkHeads()
	{
		return new ByteString("ZT0");
	}
	
	public static ByteString OvercutDistance(int nDistance)
	{
		return new ByteString("OV" + nDistance).add(Terminator);
	}
	
	/**
	 * The terminator is added to the point entry before that entry is appended to AA, so (10, 20,
	 * 90) still gives "AA10,20,90;".
	 */
	public static ByteString ArcAbsolute(int x, int y, int degrees)
	{
		return new ByteString("AA").add(PointEntry(x, y, true).add("," + degrees).add(Terminator));
	}
}
