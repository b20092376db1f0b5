/*
 * Reserves a margin around the printed files for the HP Latex cutter's registration marks and
 * works out where those marks and two barcodes go. Each of the four margins is the mark size plus
 * four mark sizes of clear space. getMarks places pairs of registration marks down the left and
 * right edges, widens the layout to a minimum spread, and sets the barcode and XY mark widths from
 * that spread. The bottom barcode carries the same message as the top one, and incrementBarcodeID
 * replaces both together.
 */
package onyx.cutters.summa;

import java.awt.Dimension;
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

/**
 * {@code CutterConstraints} implementation for the HP Latex cutters. Currently only
 * compensates for the cutter marks.
 */

public class HPLatexCutterConstraints extends RipableCutterConstraints
{

		private static final int MARK_WIDTH = UnitConvert.inches2mm(0.25);
		private static final int MARK_HEIGHT = UnitConvert.inches2mm(0.25);
		/**
		 * The clear gap kept between the files and each mark is four mark widths.
		 */
		private static final int spaceAroundMark = 4 * MARK_WIDTH;

		private static final SummaRegistrationMark mark = new SummaRegistrationMark();
		private static final SummaXYMark XYmark = new SummaXYMark();
		
		private double zoom = 1.d;
			
		
		/**
		 * The bottom barcode is built from the top barcode's message, so the two always carry the
		 * same message.
		 */
		private HPLatexBarcodeMark top_barcode = new HPLatexBarcodeMark(zoom,false);
		private HPLatexBarcodeMark bottom_barcode = new HPLatexBarcodeMark(zoom,true,
				top_barcode.getBarcodeMessage());
		

		/**
		 * Once the files are at least this tall, extra rows of marks are added so that rows are no
		 * more than this far apart.
		 */
		private static final int DESIRED_MARK_Y_DISTANCE = 400 * 100;

		public HPLatexCutterConstraints() 
		{
			super(2000,8000, 2000,2000,
				spaceAroundMark + MARK_HEIGHT, 	// top
				spaceAroundMark + MARK_HEIGHT,	// bottom
				spaceAroundMark + MARK_WIDTH, 	// left
				spaceAroundMark + MARK_WIDTH 	// right
				);
									
		}
		
		/**
		 * @return the marks to print when ripping this cutter design.
		 */
		public Collection<IRipable> getRipables()
		{
			// Only the registration mark and the XY mark are returned; the barcodes are not
			// included.
			LinkedList<IRipable> list = new LinkedList<IRipable>();
			list.add(mark);
			list.add(XYmark);
			return list;
		}

		public Collection<CutterConstraints.CutterMarkToPlace> getMarks(Rectangle files, Rectangle page, ICutFile main) 
		{
			// position start and end marks
			int side1 = (files.x - spaceAroundMark - MARK_WIDTH);
			int top = (files.y - spaceAroundMark - MARK_HEIGHT);
			int side2 = (files.x + files.width + spaceAroundMark + MARK_WIDTH);
			int bottom = (files.y + files.height + spaceAroundMark + MARK_HEIGHT);

			int totalMarkDist = (side2 - side1);
			// Forces the left and right marks at least 25400 plus two mark margins apart by
			// pushing side2 right.
			int minTotalMarkDist = 25400 + 2*(spaceAroundMark + MARK_WIDTH);
			if (totalMarkDist < minTotalMarkDist)
			{
				side2 = side1 + minTotalMarkDist;
				totalMarkDist = minTotalMarkDist;
			}
			// 1143 × 25 = 28575, the smallest width given to the barcodes and the XY mark.
			int minMarkSize = 1143 * 25;
			
			int markSize = Math.max(
					totalMarkDist - 2430, 
					minMarkSize);			

			top_barcode.setWidth(markSize);
			bottom_barcode.setWidth(markSize);
			XYmark.setWidth(markSize);

			String home = OnyxApp.getProperty("app_home_dir",new File("..").getAbsolutePath());
			home.substring(0,home.lastIndexOf(File.separator));

			int numYToPlace = 2;
			if (files.height >= DESIRED_MARK_Y_DISTANCE)
			{
				// When bottom − top is 90000, ceil(2.25) = 3, plus 1 gives 4 rows of marks.
				numYToPlace = (int) (Math.ceil((bottom-top) / (double)(DESIRED_MARK_Y_DISTANCE))) + 1;
			}

			// The mark height is subtracted so that the last row's mark ends exactly at bottom.
			int available = (bottom - mark.getSize().height) - top;
			int spaceBetweenYMarks = available / (numYToPlace-1);
			// Capacity covers the left and right mark of each row; the two barcodes added
			// afterwards grow the list.
			ArrayList<CutterConstraints.CutterMarkToPlace> markList = new ArrayList<CutterConstraints.CutterMarkToPlace>(numYToPlace<<1);
			
			for (int i = 0; i < numYToPlace; i++)
			{
				markList.add(new CutterConstraints.CutterMarkToPlace(mark, side1, top + (i * spaceBetweenYMarks)));
				markList.add(new CutterConstraints.CutterMarkToPlace(mark, side2, top + (i * spaceBetweenYMarks)));
			}

			// add the bar codes
			markList.add(new CutterConstraints.CutterMarkToPlace(top_barcode, 
									side1 + 1340,
									top));
			Dimension markDim = bottom_barcode.getSize();
			Dimension registrationMarkDim = mark.getSize();
			// Puts the barcode's right edge 1380 left of the right mark's right edge and aligns
			// its bottom edge with the bottom of the last-row mark.
			markList.add(
				new CutterConstraints.CutterMarkToPlace(bottom_barcode, 		
					side2 - (markDim.width + 1380 - registrationMarkDim.width),
					top + (spaceBetweenYMarks * (numYToPlace-1)) - markDim.height + registrationMarkDim.height
					)
			);

			return markList;
		}

		public void incrementBarcodeID()
		{
			// re-initialise
			top_barcode = new HPLatexBarcodeMark(zoom,false);
			bottom_barcode = new HPLatexBarcodeMark(zoom,true,
					top_barcode.getBarcodeMessage());
		}
		
		public String getBarcodeID()
		{
			String fullstr = top_barcode.getBarcodeMessage();
			// For a message of n characters this returns the middle n−2; a message shorter than
			// two characters makes substring throw.
			return fullstr.substring(1,fullstr.length()-1); // drop the first and last character
		}

		public void setZoom(double zoom)
		{
			// Only the current barcodes receive the new zoom.
			top_barcode.zoomChanged(zoom);
			bottom_barcode.zoomChanged(zoom);
		}
	
}
