package onyx.cutters.summa;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

public class SummaCutterConstraints extends RipableCutterConstraints
{
	/**
	 * One quarter inch, converted by UnitConvert.inches2mm.
	 */
	private final static int MARK_WIDTH = UnitConvert.inches2mm(0.25);
	private final static int MARK_HEIGHT = UnitConvert.inches2mm(0.25);
	/**
	 * Clear space of four mark widths kept between the job and each mark.
	 */
	private final static int spaceAroundMark = 4*MARK_WIDTH;
	/**
	 * Shared by every instance and returned by getRipables.
	 */
	private final static SummaRegistrationMark mark = new SummaRegistrationMark();
	private final static SummaXYMark XYmark = new SummaXYMark();
	private double zoom = 1.0;
	
	private SummaBarcodeMark top_barcode = new SummaBarcodeMark(zoom,false);
	/**
	 * The bottom barcode reuses the top barcode's message, so both carry the same ID.
	 */
	private SummaBarcodeMark bottom_barcode = new SummaBarcodeMark(zoom,true,top_barcode.getBarcodeMessage());

	/** Desired distance between marks on the same side of the cutter.
	 */
	private final static int DESIRED_MARK_Y_DISTANCE = 40000;
	
	public SummaCutterConstraints()
	{
		// The last four margins reserve the clear space plus one mark on each side, so the marks
		// fit outside the job.
		super(2000, 8000, 2000, 2000,
				spaceAroundMark+MARK_HEIGHT, spaceAroundMark+MARK_HEIGHT,
				spaceAroundMark+MARK_WIDTH, spaceAroundMark+MARK_WIDTH);
	}	
	
	public Collection<IRipable> getRipables()
	{
		LinkedList<IRipable> l = new LinkedList<IRipable>();
		l.add(mark);
		l.add(XYmark);
		return l;
	}

	public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle layoutBounds, Rectangle coordinateRange, ICutFile cutfile)
	{
		//layoutBounds == outside extremes of the entire job
		//coordinateRange == inside extremes of the entire job (without considering marks)
		
		int left   = layoutBounds.x           - spaceAroundMark - MARK_WIDTH;
		// left is the mark's own left edge, so the mark ends spaceAroundMark before the layout.
		// right starts spaceAroundMark after the layout.
		int right  = layoutBounds.x + layoutBounds.width  + spaceAroundMark;
		int bottom = layoutBounds.y           - spaceAroundMark - MARK_HEIGHT;		
		int top    = layoutBounds.y + layoutBounds.height + spaceAroundMark;
		
		XYmark.setWidth( right - left - 2430);
		
		String homedir = OnyxApp.getProperty("app_home_dir", new File("..").getAbsolutePath());
		// The home directory must contain a separator, otherwise lastIndexOf returns -1 and
		// substring throws.
		String xyParseString = homedir.substring(0,homedir.lastIndexOf(File.separator));
				
		String xyPath = xyParseString + "\\XY.no";
		
		//Barcodes and XY marks are only placed when no XY.no file exists
		//next to the home directory
		boolean XY = false;
		boolean barcode = false;
		
		if (!(new File(xyPath).exists()))
			XY = true;
		
		barcode = XY;
		
		int numYMarks;
		// At least two rows, so the division below never divides by zero.
		if (layoutBounds.height < DESIRED_MARK_Y_DISTANCE)
		{
			numYMarks = 2;
		} else 
		{
			//Desired number of marks is the number of marks to put the marks 
			//roughly DESIRED_MARK_Y_DISTANCE um apart 
			numYMarks = (int)Math.ceil(((double)(top - bottom)) / DESIRED_MARK_Y_DISTANCE) + 1;
		}
		
		//subtract mark height so that marks don't actually get partially placed
		//outside of the extremes.
		int markSpacing = (top-mark.getSize().height-bottom)/(numYMarks-1); 
		
		// Two marks per row, one on the left and one on the right.
		ArrayList<CutterConstraints.CutterMarkToPlace> registrationMarks = new ArrayList<CutterConstraints.CutterMarkToPlace>(numYMarks<<1);
		
		//register marks from left to right and bottom to top.
		for (int i = 0; i < numYMarks; i++)
		{
			
			registrationMarks.add(new CutterConstraints.CutterMarkToPlace(mark, left, (bottom + i*markSpacing)));		
			registrationMarks.add(new CutterConstraints.CutterMarkToPlace(mark, right, (bottom + i*markSpacing)));
		}
		if (XY)
		{
			registrationMarks.add(new CutterConstraints.CutterMarkToPlace(XYmark, left + 1340, bottom));		
			// The second XY mark goes on the top row, at the same height as the last registration
			// marks.
			registrationMarks.add(new CutterConstraints.CutterMarkToPlace(XYmark, left + 1340, bottom + (numYMarks - 1)*markSpacing));
		}
		
		if (barcode)
		{
			registrationMarks.add(new CutterConstraints.CutterMarkToPlace(top_barcode, left + 1340, bottom + 340));
			registrationMarks.add(new CutterConstraints.CutterMarkToPlace(bottom_barcode, right - 22540 , bottom + (numYMarks - 1)*markSpacing - 950));
			
		}
			
		
		
		return registrationMarks;
	}
	
	//Recreates the two barcodes to draw a new code on the next cut
	public void incrementBarcodeID()
	{
		top_barcode = new SummaBarcodeMark(zoom,false);
		bottom_barcode = new SummaBarcodeMark(zoom,true,top_barcode.getBarcodeMessage());		
	}

	public String getBarcodeID()
	{
		String fullBarcode = top_barcode.getBarcodeMessage();
		// Drops the first and last characters of the barcode message.
		return fullBarcode.substring(1, fullBarcode.length()-1);
		
	}
	
	


}
