/*
 * Places registration marks around a cut area and issues barcode IDs from a counter kept in the
 * "icutBarcode" application property. Each construction reads the counter, builds an ID from it
 * plus the current date, and writes back the next number, so each new instance uses up one number.
 * incrementBarcodeID repeats this on the same instance and passes a snapshot of the prior values
 * to listeners.
 */
package onyx.cutters.gerbermseries;

import java.awt.Rectangle;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

public class GerberMCutterConstraints extends RipableCutterConstraints {

	private final static int SIDE_MARGIN = UnitConvert.inches2mm(.15);
	private final static int TOP_MARGIN = UnitConvert.inches2mm(.15);
	private final static int BOTTOM_MARGIN = UnitConvert.inches2mm(.15);
	private final static int MARK_WIDTH = UnitConvert.inches2mm(.5);
	private final static int MARK_HEIGHT = UnitConvert.inches2mm(.5);
	private final static int THREE_INCHES = UnitConvert.inches2mm(3.52);
	
	/**
	 * One static mark instance is shared by all constraints and is the only ripable returned.
	 */
	private final static CutterRegistrationMark mark = new Gerber125mmRegistrationMark();
	
	private String barcodeID;
	private String barcodeNumber;
	
	public GerberMCutterConstraints() {
		
		super(TOP_MARGIN, BOTTOM_MARGIN, SIDE_MARGIN, SIDE_MARGIN,
				MARK_WIDTH, MARK_WIDTH, MARK_WIDTH, MARK_WIDTH);
		createBarcodeID();
		// Stores the next number, so the next instance gets a fresh ID.
		OnyxApp.setProperty("icutBarcode", Integer.toString(Integer.parseInt(barcodeNumber) + 1));	
		
	}
	
	@Override
	public Collection<IRipable> getRipables() {
		LinkedList<IRipable> l = new LinkedList<IRipable>();
		l.add(mark);
		return l;
	}

	@Override
	public Collection<CutterMarkToPlace> getMarks(Rectangle cutArea,
			Rectangle imageCutArea, ICutFile cutfile) {
		
		int i = cutArea.x;
		int j = cutArea.y;
		
		int right = cutArea.x+cutArea.width+SIDE_MARGIN;
		int bottom = cutArea.y+cutArea.height+BOTTOM_MARGIN;
		// j moves above the cut area by the mark height plus the top margin and becomes the y of
		// the top-right mark.
		j = j-MARK_HEIGHT-TOP_MARGIN;
		
		// When the cut area is narrower than THREE_INCHES, right is pushed out to THREE_INCHES
		// plus two side margins and a mark width from the left edge.
		if(right < i+THREE_INCHES)
			right = cutArea.x+THREE_INCHES+SIDE_MARGIN+SIDE_MARGIN+MARK_WIDTH;
		if(bottom < j+THREE_INCHES+BOTTOM_MARGIN+MARK_HEIGHT)
			bottom = cutArea.y+THREE_INCHES+BOTTOM_MARGIN;
		
		// Five marks: two along the bottom row spaced THREE_INCHES apart, the bottom-right corner,
		// one THREE_INCHES above it, and the top-right corner.
		ArrayList<CutterMarkToPlace> a = new ArrayList<CutterMarkToPlace>(4);
		a.add(new CutterMarkToPlace(mark, i, bottom));
		a.add(new CutterMarkToPlace(mark, i+THREE_INCHES, bottom));
		a.add(new CutterMarkToPlace(mark, right, bottom));
		a.add(new CutterMarkToPlace(mark, right, bottom-THREE_INCHES));
		a.add(new CutterMarkToPlace(mark, right, j));
		return a;
	}

	@Override
	public GerberMCutterConstraints clone() {
		// Returns a fresh instance, so cloning runs the constructor and advances the stored
		// counter.
		return new GerberMCutterConstraints();
	}
	
	private void createBarcodeID()	{

				
		Calendar c = Calendar.getInstance();
		String[] letterForNumber = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V"};
		barcodeNumber = OnyxApp.getProperty("icutBarcode", "1000000");
		// Longer stored values are mapped back to seven digits: an eight-digit value drops
		// 10000000, so 10000005 becomes 1000005, and longer ones drop 10000000000; a negative
		// difference resets to 1000000.
		if (barcodeNumber.length() > 7)
		{
			long number = Long.parseLong(barcodeNumber);
			if (barcodeNumber.length()==8)
			{
				if ((int)(number-10000000)<0)
				{
					barcodeNumber = "1000000";
					
				}
				else
				{
					barcodeNumber = Integer.toString(1000000+(int)(number-10000000));
				}
			}
			else
			{
				if ((int)(number-10000000000L)<0)
				{
					barcodeNumber = "1000000";
				}
				else
				{
					barcodeNumber = Integer.toString(1000000+(int)(number-10000000000L));
				}
			
			}
		}
		barcodeID = barcodeNumber;
		Format formatter = new SimpleDateFormat("yy");
		barcodeID += formatter.format(new Date());
		// Month and day below 10 are appended as one digit; 10 and above map to letters starting
		// at A, so month 11 gives B and day 25 gives P.
		int month = c.get(Calendar.MONTH) + 1;
		if (month < 10) {
			barcodeID += month;
		} else {
			barcodeID += letterForNumber[month - 10];
		}
		int day = c.get(Calendar.DATE);
		if (day < 10) {
			barcodeID += day;
		} else {
			barcodeID += letterForNumber[day - 10];
		}
	}
	
	public String getBarcodeID() {
		return barcodeID;
	}
	
	public void incrementBarcodeID() {
		String stored = OnyxApp.getProperty("icutBarcode", "1000000");
		GerberMCutterConstraints old = clone();
		// Puts back the counter value that the clone's constructor advanced, so the snapshot
		// consumes no number.
		OnyxApp.setProperty("icutBarcode", stored);
		old.barcodeID = barcodeID;
		old.barcodeNumber = barcodeNumber;
		
		barcodeNumber = OnyxApp.getProperty("icutBarcode", "1000000");
		if (barcodeNumber.length() > 7)
		{
			long number = Long.parseLong(barcodeNumber);
			if (barcodeNumber.length()==8)
			{
				if ((int)(number-10000000)<0)
				{
					barcodeNumber = "1000000";
					
				}
				else
				{
					barcodeNumber = Integer.toString(1000000+(int)(number-10000000));
				}
			}
			else
			{
				if ((int)(number-10000000000L)<0)
				{
					barcodeNumber = "1000000";
				}
				else
				{
					barcodeNumber = Integer.toString(1000000+(int)(number-10000000000L));
				}
			
			}
		}
		// Rebuilds the ID from the current value, then stores the next number.
		createBarcodeID();
		OnyxApp.setProperty("icutBarcode", Integer.toString(Integer.parseInt(barcodeNumber)+1));
		// Listeners receive the snapshot holding the previous ID and number.
		notifyListeners(old);
	}
	
}
