package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.ui.ToolPanelUI;

/**
 * Panel to hold a grid of colors. It uses the ISavedColorsProvider interface
 * to fill the colors in the grid.
 */
public class SavedColorsPanel
	extends JPanel implements MouseListener
{

	private static final long serialVersionUID = -2179041810438618823L;

	private static Color defaultColor = Color.white;
	private static Color highlightColor = Color.BLUE;

	/**
	 * These grid sizes are public and mutable and are shared by every panel, while the provider
	 * keeps its own constants.
	 */
	public static int numRows = 3;
	public static int numCols = 3;

	/**
	 * size for main swatches
	 */
	private int swatchSize;
	/**
	 * padding size for swatches.
	 */
	private int paddingSize;

	ISavedColorsProvider colorsProvider;
	
	/**
	 * Kept in a field so that the same instance can be removed when the provider is swapped.
	 */
	private IResponse repaintListener = new IResponse()
	{
		public void respond()
		{
			repaint();
		}
	};
	
	/**
	 * create SavedColorsPanel with designated swatch and padding size
	 * 
	 * @param modelSavedColors -
	 *            ISavedColorsProvider to use
	 * @param swatchSize -
	 *            size for swatches
	 * @param paddingSize -
	 *            size for padding in between swatches. Keep it small to fit
	 *            panel
	 */
	public SavedColorsPanel(ISavedColorsProvider modelSavedColors, int swatchSize, int paddingSize)
	{
		// The delegated constructor sets the default sizes of 20 and 2 first, and these
		// assignments then overwrite them.
		this(modelSavedColors);
		this.swatchSize = swatchSize;
		this.paddingSize = paddingSize;
	}

	/**
	 * create SavedColorsPanel with default swatch and padding size
	 * 
	 * @param modelSavedColorsProvider -
	 *            ISavedColorsProvider to use; an empty provider is used if null
	 */
	public SavedColorsPanel(ISavedColorsProvider modelSavedColorsProvider)
	{
		// make it not opaque so we can see the its background
		this.setOpaque(false);
		swatchSize = 20;
		paddingSize = 2;
		// A null provider gets a stub that paints every cell in the default color and never
		// reports a selection.
		if (modelSavedColorsProvider == null)
		{
			this.colorsProvider = new ISavedColorsProvider()
			{

				public Color getPaintColor(int col, int row)
				{
					return null;
				}
				
				public void addRepaintListener(IResponse eventListener)
				{
				}

				public void removeRepaintListener(IResponse eventListener)
				{
				}

				public void setSelectedLocation(Point selectedLoc)
				{
				}

				public Point getSelectedLocation()
				{
					return null;
				}
			};
		} else
		{
			this.colorsProvider = modelSavedColorsProvider;
		}
		this.colorsProvider.addRepaintListener(repaintListener);
		// listen to mouse to select swatches
		this.addMouseListener(this);
	}

	/**
	 * changes model reference and handles listeners
	 * 
	 * @param modelSavedColors
	 *            - new model. No action if null.
	 */
	public void changeColorsProvider(ISavedColorsProvider modelSavedColors)
	{
		if (modelSavedColors == null)
			return;
		// The listener must be detached from the old provider, or that provider would keep
		// repainting this panel and keep it reachable.
		this.colorsProvider.removeRepaintListener(repaintListener);
		this.colorsProvider = modelSavedColors;
		this.colorsProvider.addRepaintListener(repaintListener);
		repaint();
	}

	/**
	 * selects a color when clicking in a swatch
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent evt)
	{
		// With the defaults the step is 22, so a click at x = 45 lands in column 2. Clicks in the
		// padding count toward the swatch to their right and below, and clicks past the grid clamp
		// to the last cell.
		int increment = paddingSize + swatchSize;
		int x = evt.getX();
		int col = x / increment;
		int y = evt.getY();
		int row = y / increment;

		if (col < 0)
			col = 0;
		else if (col >= numCols)
			col = numCols - 1;
		if (row < 0)
			row = 0;
		else if (row >= numRows)
			row = numRows - 1;

		Point loc = new Point(col, row);

		// Re-clicking the selected swatch does nothing, so the provider sees no repeated
		// selection.
		if (!loc.equals(colorsProvider.getSelectedLocation()))
		{
			colorsProvider.setSelectedLocation(loc);
			repaint();
		}
	}

	// Listener stubs
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	// /////////////////////////////////
	// Interface
	// ////////////////////////////////
	/**
	 * returns the preferred size of the swatch grid including padding
	 * 
	 * @return - preferred Dimensions to use
	 */
	public Dimension getPreferredSize()
	{
		// With a 3x3 grid, 20-pixel swatches and 2-pixel padding this gives 3*20 + 4*2 = 68 pixels
		// per side.
		int w = (numCols * swatchSize) + ((numCols + 1) * paddingSize);
		int h = (numRows * swatchSize) + ((numRows + 1) * paddingSize);
		return new Dimension(w, h);
	}

	public void paintComponent(Graphics g)
	{
		int increment = paddingSize + swatchSize;

		// clamp the selected location into the grid
		Point aSwatch = colorsProvider.getSelectedLocation();
		// A null selection highlights cell (0,0).
		if (aSwatch == null)
		{
			aSwatch = new Point();
		} else
		{
			// This clamps the Point object the provider returned, so a provider that returns its
			// own field has its selection changed in place.
			if (aSwatch.x < 0)
				aSwatch.x = 0;
			else if (aSwatch.x >= numCols)
				aSwatch.x = numCols - 1;
			if (aSwatch.y < 0)
				aSwatch.y = 0;
			else if (aSwatch.y >= numRows)
				aSwatch.y = numRows - 1;
		}

		// offset for highlight around the selected swatch
		int hX = aSwatch.x * increment;
		int hY = aSwatch.y * increment;

		g.setColor(highlightColor);
		// The highlight is one step plus one padding wide (24 pixels by default), which leaves a
		// padding-wide frame around the selected swatch.
		g.fillRect(hX, hY, increment + paddingSize, increment + paddingSize);

		// offset for swatch starts paddingSize from corner
		int sX = hX + paddingSize;
		int sY = hY + paddingSize;
		// The swatch area is cleared to the background so that translucent swatch colors blend
		// with the background rather than with the highlight.
		g.setColor(this.getBackground());
		g.fillRect(sX, sY, swatchSize, swatchSize);

		// Draw the colors in their correct swatches
		for (int row = 0; row < numRows; row++)
		{
			for (int col = 0; col < numCols; col++)
			{
				Color swatchColor;
				// Cells are drawn after the highlight, so only the highlight frame stays visible
				// around the selected swatch.
				swatchColor = colorsProvider.getPaintColor(col, row);
				if (swatchColor == null)
					swatchColor = defaultColor;
				// offset to draw at is multiple of col, row number times size of
				// swatch plus padding
				int startCol = (col * increment) + paddingSize;
				int startRow = (row * increment) + paddingSize;
				g.setColor(swatchColor);
				g.fillRect(startCol, startRow, swatchSize, swatchSize);
			}
		}
	}

	/**
	 * test
	 */
	public static void main(String[] args)
	{
		// create GUI components
		JFrame frame = new JFrame();
		frame.setTitle("SavedColorsPanel Test");
		frame.setSize(new Dimension(200, 200));
		frame.setLocation(400, 400);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		final TestSavedColorsProvider provider = new TestSavedColorsProvider();
		SavedColorsPanel panel = new SavedColorsPanel(provider);
		JButton buttonRed = ToolPanelUI.getButton("make Red", null);
		// add the listener to the jbutton to handle the "pressed" event
		buttonRed.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent)
			{
				provider.setSelectedColor(new OnxColor(255, 0, 0), "Red");
			}
		});
		JButton buttonGreen = ToolPanelUI.getButton("make Green-Transparent", null);
		// add the listener to the jbutton to handle the "pressed" event
		buttonGreen.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent)
			{
				provider.setSelectedColor(new OnxColor(0, 255, 0, 128), "Green-trans");
			}
		});
		JButton buttonBlue = ToolPanelUI.getButton("make Blue", null);
		// add the listener to the jbutton to handle the "pressed" event
		buttonBlue.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent)
			{
				provider.setSelectedColor(new OnxColor(0, 0, 255), "Blue");
			}
		});
		JPanel mainPanel = ToolPanelUI.getStackedBorderPanel();
		mainPanel.add(panel, BorderLayout.CENTER);
		mainPanel.add(buttonRed, BorderLayout.SOUTH);
		mainPanel.add(buttonGreen, BorderLayout.SOUTH);
		mainPanel.add(buttonBlue, BorderLayout.SOUTH);

		frame.getContentPane().add(mainPanel);

		frame.setVisible(true);
	}

	/**
	 * color and name in panel
	 */
	public static class SavedColor
	{
		/**
		 * actual color
		 */
		private OnxColor color = null;
		/**
		 * name for color
		 */
		private String colorName = "";
		/**
		 * color to use for painting
		 */
		private Color paintColor = null;

		/**
		 * constructor, if no color is passed, then its set to null and name is
		 * ignored, generates a name based on values otherwise
		 * 
		 * @param color -
		 *            color to use
		 * @param colorName -
		 *            name for color. Ignore if null
		 */
		public SavedColor(OnxColor color, String colorName)
		{
			if (color == null)
				return;
			this.color = color;
			// The true flag keeps the alpha byte that getRGB packs, so translucent colors paint
			// translucent.
			paintColor = new Color(color.getRGB(), true);
			if (colorName == null || colorName.length() <= 0)
			{
				// Only an empty or null name triggers a generated name. With a null color the name
				// stays empty and the paint color stays null.
				this.colorName = ColorHelper.createComponentNamePercent(this.color);
			} else
			{
				this.colorName = colorName;
			}
		}

		public OnxColor getColor()
		{
			return this.color;
		}

		public String getColorName()
		{
			return this.colorName;
		}

		public Color getPaintColor()
		{
			return this.paintColor;
		}
	}

	/**
	 * test/demo implementation
	 */
	public static class TestSavedColorsProvider
		implements ISavedColorsProvider
	{

		private HashMap<Point, SavedColor> savedColors = new HashMap<Point, SavedColor>();
		private Point selectedLoc;
		private Collection<IResponse> repaintListeners;

		public TestSavedColorsProvider()
		{
			savedColors.put(new Point(0, 0), new SavedColor(new OnxColor(255, 0, 0), "Red"));
			savedColors.put(new Point(1, 0), new SavedColor(new OnxColor(0, 255, 0, 128), "Green-trans"));
			savedColors.put(new Point(2, 0), new SavedColor(new OnxColor(255, 0, 0), "Red"));
			savedColors.put(new Point(0, 1), new SavedColor(new OnxColor(0, 255, 0, 128), "Green-trans"));
			savedColors.put(new Point(1, 1), new SavedColor(new OnxColor(0, 0, 255), "Blue"));
			savedColors.put(new Point(2, 1), new SavedColor(new OnxColor(255, 0, 0), "Red"));
			savedColors.put(new Point(0, 2), new SavedColor(new OnxColor(0, 255, 0, 128), "Green-trans"));
			savedColors.put(new Point(1, 2), new SavedColor(new OnxColor(255, 0, 0), "Red"));
			savedColors.put(new Point(2, 2), new SavedColor(new OnxColor(0, 255, 0, 128), "Green-trans"));
			// This reuses the key (0,0), so the first cell ends up blue and the earlier red entry
			// is replaced.
			savedColors.put(new Point(0, 0), new SavedColor(new OnxColor(0, 0, 255), "Blue"));
			// The starting selection lies outside the grid, and the panel clamps it to (0,2) when
			// painting.
			this.selectedLoc = new Point(-1, 3);
			repaintListeners = Collections.synchronizedCollection(new LinkedList<IResponse>()); // of
																										// IResponse
		}

		public Color getPaintColor(int col, int row)
		{
			Color ret = null;
			Point p = new Point(col, row);
			SavedColor sc = savedColors.get(p);
			if (sc == null)
				return ret;
			ret = sc.getPaintColor();
			return ret;
		}

		public void setSelectedLocation(Point loc)
		{
			this.selectedLoc = loc;
		}

		public Point getSelectedLocation()
		{
			return selectedLoc;
		}

		public void addRepaintListener(IResponse eventListener)
		{
			if (eventListener == null)
				return;
			if (repaintListeners.contains(eventListener) == false)
			{
				repaintListeners.add(eventListener);
			}
		}

		public void removeRepaintListener(IResponse eventListener)
		{
			if (eventListener == null)
				return;
			if (repaintListeners.contains(eventListener) == true)
			{
				repaintListeners.remove(eventListener);
			}
		}

		private void notifyRepaintListeners()
		{
			for (IResponse listener : repaintListeners.toArray(new IResponse[0]))
			{
				listener.respond();
			}
		}

		public void setSelectedColor(OnxColor c, String name)
		{
			// Stores under the current selection as given, so a location set directly to an
			// off-grid value stores a cell that is never drawn.
			savedColors.put(selectedLoc, new SavedColor(c, name));
			notifyRepaintListeners();
		}

	}

	/**
	 * model support for colorChooser, a 2d map of location to colors
	 */
	public static interface ISavedColorsProvider
	{
		/**
		 * The panel reads its own numRows and numCols fields, not these constants, so the two must
		 * be kept equal by hand.
		 */
		public static final int savedColorsRows = 3;
		public static final int savedColorsCols = 3;

		/**
		 * return paint color. should return null for undefined color.
		 * 
		 * @param col
		 * @param row
		 */
		public Color getPaintColor(int col, int row);

		/**
		 * sets the currently selected location.
		 * 
		 * @param loc -
		 *            new location
		 */
		public void setSelectedLocation(Point loc);

		/**
		 * get current selected location
		 * 
		 * @return - current location
		 */
		public Point getSelectedLocation();

		/**
		 * listener to provide call back to when repaint is necessary
		 * 
		 * @param eventListener
		 */
		public void addRepaintListener(IResponse eventListener);

		public void removeRepaintListener(IResponse eventListener);
	}

}
