/*
 * Builds a window that stacks four grid selectors in one vertical panel and prints each selection
 * event they fire. The frame registers itself as the listener on every grid, so clicks, drags and
 * the programmatic selection made during construction all reach gridSelectionPerformed. The grids
 * show single row selection over images, single row selection over color ramps with labels,
 * toggling multiple selection, and cap selection built from a color space swatch.
 */
package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.swatch.ColorSpaceSwatch;
import onyx.framework.utils.ImageUtil;

public class GridSelectorTest extends JFrame implements GridSelectionListener
{

	private static final long	serialVersionUID	= -6953533932389353952L;

	public GridSelectorTest()
	{
		JPanel panel;
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		GridImageSelectable[][] iselectors = new GridImageSelectable[1][6];
		for (int row = 0; row <= 0; row++)
		{
			for (int column = 0; column<6; column++)
			{
				Image img;
				// Cycles three images across the six columns: columns 0 and 3 get testImage01, 1
				// and 4 get testImage02, 2 and 5 get testImage03.
				switch (column % 3)
				{
					case 1: img = ImageUtil.createImageIcon(this.getClass(), "testImage02.png").getImage();
							break;
					case 2: img = ImageUtil.createImageIcon(this.getClass(), "testImage03.png").getImage();
							break;
					default: img = ImageUtil.createImageIcon(this.getClass(), "testImage01.png").getImage();
							 break;
				}
				iselectors[0][column] = new GridImageSelectable(img);
			}
		}
		
		// Because this cell starts selected, a later click on it returns early in single row mode
		// and fires no event.
		iselectors[0][1].setSelected(true);
		String[] imgLabels = new String[6];
		for (int i = 0; i < 6; i++)
			imgLabels[i] = "Image " + i;
		
		GridSelector imgGrid;
		// With null row labels the grid reserves no label column, so the six column headers sit
		// directly above the 1 by 6 cells.
		imgGrid = new GridSelector(iselectors, null, imgLabels, GridSelector.SINGLE_SELECTION_ROW);
		imgGrid.addGridSelectionListener(this);
		
		imgGrid.setGridBorder(BorderFactory.createLineBorder(Color.RED));
		imgGrid.drawGridBorder(true);
		imgGrid.setCellSize(60, 60);
		imgGrid.setColumnLabelHeight(24);
		
		panel.add(new JLabel("Single Image Selection"));
		panel.add(imgGrid);
		
		// Create a test grid
		GridColorSelectable[][] cselectors = new GridColorSelectable[4][20];
		Color selColor = Color.red;
		Color color = null;
		for (int row = 0; row < 4; row++)
		{
			switch (row)
			{
				case 0: color = Color.red;
						break;
				case 1: color = Color.green;
						break;
				case 2: color = Color.blue;
						break;
				case 3: color = Color.white;
						break;
				default:
						break;
			}
			for (int column = 0; column < 20; column++)
			{
				int rgb;
				Color cellColor;
				
				// Fades the varying channel from 255 at column 0 to 0 at column 19; for column 10,
				// 10/19.0*255.0 is about 134.2, truncated to 134, giving 121.
				rgb = 255 - ((int)(column/19.0 * 255.0));
				switch (row)
				{
					case 1: cellColor = new Color(255, rgb, 255);
							break;
					case 2: cellColor = new Color(255, 255, rgb);
							break;
					case 3: cellColor = new Color(rgb, rgb, rgb);
							break;
					default: cellColor = new Color(rgb, 255, 255);
								 break;
				}
				
				cselectors[row][column] = new GridColorSelectable(cellColor);
				cselectors[row][column].setSelectionColor(color);
			}
		}
		
		String[] columnLabels = new String[4];
		columnLabels[0] = "C";
		columnLabels[1] = "M";
		columnLabels[2] = "Y";
		columnLabels[3] = "K";
		String[] rowLabels = new String[20];
		for (int i = 0; i < 20; i++)
			rowLabels[i] = Integer.toString((i + 1) * 5);
		
		GridSelector p;
		// The four strings fill the row label slot and the twenty the column slot, which matches
		// the 4 by 20 grid, since painting indexes row labels up to the row count and column
		// labels up to the column count.
		p = new GridSelector(cselectors, columnLabels, rowLabels, GridSelector.SINGLE_SELECTION_ROW);
		p.addGridSelectionListener(this);

		// An outer border like this is subtracted from mouse points before hit testing, so clicks
		// still map to the right cells.
		p.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		p.setCellSize(28, 28);
		p.setGridBackground(Color.lightGray);
		p.setGridBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		Font originalFont = p.getFont();
		p.setFont(originalFont.deriveFont(originalFont.getStyle() | Font.BOLD, originalFont.getSize()));
		
		panel.add(Box.createVerticalStrut(8));
		panel.add(new JLabel("Single Color Selection"));
		panel.add(p);


		// Do a multiple selection grid
		GridColorSelectable[][] multiSelectors = new GridColorSelectable[4][20];
		for (int row = 0; row < 4; row++)
		{
			for (int column = 0; column < 20; column++)
			{
				int rgbVal = 255 - ((int)(column/19.0 * 255.0));
				switch (row)
				{
					case 1: color = new Color(rgbVal, 255, rgbVal);
							break;
					case 2: color = new Color(rgbVal, rgbVal, 255);
							break;
					case 3: color = new Color(rgbVal, rgbVal, rgbVal);
							break;
					default: color = new Color(255, rgbVal, rgbVal);
								 break;
				}
				multiSelectors[row][column] = new GridColorSelectable(color);
			}
		}
		
		// No labels are given here; clicks toggle single cells, and drags select nothing in this
		// mode.
		p = new GridSelector(multiSelectors, GridSelector.MULTIPLE_SELECTION);
		p.addGridSelectionListener(this);
		p.setCellSize(28, 28);
		panel.add(Box.createVerticalStrut(8));
		panel.add(new JLabel("Multiple Color Selection"));
		panel.add(p);

		String[] rowArry = new String[20];
    	for (int i = 0; i < 20; i++)
    		rowArry[i] = Integer.toString((int)((i + 1) * 5.0));
    	ColorSpace cs = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYKRGB);
    	ColorSpaceSwatch swatch = new ColorSpaceSwatch(cs, 20, rowArry);
    	ArrayList<Integer> vis = new ArrayList<Integer>();
    	vis.add(1);
    	vis.add(3);
    	swatch.setVisibleRows(vis);
    	
		p = new GridSelector(swatch, GridSelector.CAP_SELECTION_ROW);
		p.addGridSelectionListener(this);
		p.setCellSize(28, 28);
		p.setGridBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// The listener is already added, so this call prints row 1, column 10 at startup and marks
		// columns 0 through 10 of that row as in the cap range; an index outside the grid would be
		// ignored.
		p.selectCell(1, 10);
		panel.add(Box.createVerticalStrut(8));
		panel.add(new JLabel("Color Cap Selection"));
		panel.add(p);
		
		this.add(panel);
		// Packing sizes the frame from each grid's preferred size, which adds cells, spacing,
		// labels, insets and grid border.
		pack();
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		this.setVisible(true);		
	}
	
   public static void main(String[] args) {
    
    	new GridSelectorTest();
    }
    
    public void gridSelectionPerformed(GridSelectionEvent gse) {
    	System.out.println("Grid Event: row = "+ gse.getRow() + ", column = " + gse.getColumn());
    }
}
