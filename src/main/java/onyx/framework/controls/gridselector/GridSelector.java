package onyx.framework.controls.gridselector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;

import onyx.framework.color.swatch.ISwatch;
import onyx.framework.controls.RoundedLabelToolTip;

/**
 * The GridSelector class allows you to create a grid with cells.  Column and row labels can be applied and the cells can
 * be selected.  The type of selection is defined by the selectionMode.
 *
 */
public class GridSelector extends JPanel implements MouseListener, MouseMotionListener {
    /**
     * Selection modes. The value chosen at construction decides how selectCell changes cell state
     * and whether dragging selects at all.
     */
    private static final long serialVersionUID = -4794201290199411986L;
	public static final int NO_SELECTION         = 0;  // Disallow selection completely
	public static final int SINGLE_SELECTION_ROW = 1;  // Single selection, only 1 full row can be selected
	public static final int SINGLE_SELECTION_COLUMN   = 2;  // Single selection, only 1 full column can be selected
	public static final int MULTIPLE_SELECTION    = 3;  // Multiple selection of individual cells possible
	public static final int CAP_SELECTION_ROW     = 4;  // Cap selection

	private boolean isEnabled;
	
	private int         selectionMode;
	/**
	 * Indexed as cells[row][column]. Every row is taken to be as long as row 0, because columns is
	 * read from cells[0] only.
	 */
	private IGridSelectable[][] cells;
	private int           rows;
	private int           columns;
	/**
	 * Row fixed by the first drag step. It keeps a drag from leaving that row, and -1 means no row
	 * is fixed yet.
	 */
	private int           draggingRow     = -1;

	// Row and column labels
	private GridLabelSelectable[] rowLabels;
	private GridLabelSelectable[] columnLabels;

	// Geometry
	private int    cellWidth        = 25;
	private int    cellHeight       = 25;
	private int    rowLabelWidth    = 25;
	private int    columnLabelHeight = 25;
	private int    horizontalSpacing = 2;
	private int    verticalSpacing   = 2;

	// Appearance
	private Color  gridBackground   = null;
	private boolean  drawGridBorder   = true;
	private Border gridBorder;
	
	// The mouse tooltip information
	private Point tooltipLocation;
	private String tooltipText;	
	/**
	 * One rectangle per row label, made during the first paint that draws row labels and used by
	 * mouseMoved for hit testing.
	 */
	private Rectangle[] tooltipLocations;
	private RoundedLabelToolTip tooltip;
	
	// Event support
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * The button from the last press is kept, because the drag event gives no reliable button.
     * Drags then select only after a left press.
     */
    private			    int mouseButton = MouseEvent.NOBUTTON;

	/**
	 * Constructs a grid selector without labels.
	 * 
	 * @param cells the array of cells to be put in the selector
	 * @param selectionMode the type of selection for the grid
	 */
    public GridSelector(IGridSelectable[][] cells, int selectionMode) {
    	this.cells = cells;
		
		// Determine number of rows and columns
		isEnabled  = true;
    	this.selectionMode = selectionMode;
		rows      = cells.length;
		// An empty outer array throws here, so the grid needs at least one row.
		columns   = cells[0].length;
		
		// Set up our border
		gridBorder = new LineBorder(Color.BLACK, 1);
		
		// A non-null tooltip text registers this component with the Swing tooltip manager. The
		// text itself is never shown, because createToolTip builds the tooltip from tooltipText.
		setToolTipText("ha");
		
		addMouseListener(this);
		addMouseMotionListener(this);
		
		setOpaque(false);
	}
    
	/**
	 * Constructs a grid selector with optional labels for the rows and columns.
	 * 
	 * @param cells the array of cells to be put in the selector
	 * @param rowLabelStrings an array containing the strings for each row
	 * @param columnLabelStrings an array containing the strings for each column
	 * @param selectionMode the type of selection for the grid
	 */
    public GridSelector(IGridSelectable[][] cells, String[] rowLabelStrings, String[]columnLabelStrings, int selectionMode) {
    	this(cells, selectionMode);

    	// Create and store the row labels
    	if (rowLabelStrings != null) {
			rowLabels = new GridLabelSelectable[rowLabelStrings.length];
			for (int i = 0; i < rowLabels.length; i++) {
				GridLabelSelectable label;
				// Row labels use the arguments 4, 0 and a right inset of 4, the same as
				// setHeaderForRow, so labels made either way look alike.
				label = new GridLabelSelectable(rowLabelStrings[i], 4, 0);
				label.setInsets(0, 0, 0, 4);
				rowLabels[i] = label;
			}
    	}

		// Create and store the column labels
    	if (columnLabelStrings != null) {
			columnLabels = new GridLabelSelectable[columnLabelStrings.length];
			for (int i = 0; i < columnLabels.length; i++) {
				columnLabels[i] = new GridLabelSelectable(columnLabelStrings[i], 0, 3);
			}
		}
    }
    
	/**
	 * Constructs a grid selector using information from an ISwatch object.
	 * 
	 * @param swatch the swatch on which this grid selector is based.
	 * @param selectionMode the type of selection for the grid
	 */
	public GridSelector(ISwatch swatch, int selectionMode) {
		this(swatch.getGridPatches(), swatch.getRowHeaders(), swatch.getColumnHeaders(), selectionMode);
	}
	
	/**
	 * Returns the number of rows in the grid.
	 * 
	 * @return the number of rows in the grid
	 */
	public int getRowCount() {
		return rows;
	}
	
	/**
	 * Returns the number of columns in the grid.
	 * 
	 * @return the number of columns in the grid
	 */
	public int getColumnCount() {
		return columns;
	}

	/**
	 * Sets or unsets the selection state of a particular cell 
	 * 
	 * @param row the row of the cell to select
	 * @param column the column of the cell to select
	 * @param selected whether the cell should be selected (true) or unselected (false)
	 */
	public void setCellSelected(int row, int column, boolean selected) {
		// Out-of-range indices are ignored without an event. No single-selection rule runs here,
		// so other cells in the row or column keep their state.
		if ((row >= 0) && (row <= rows - 1) && (column >= 0) && (column <= columns - 1)) {
			cells[row][column].setSelected(selected);
			this.fireGridSelectionEvent(new GridSelectionEvent(this, cells[row][column], row, column));
		}
	}

	/**
	 * Causes the specified cell to be selected.
	 * 
	 * @param selectable the cell to be selected
	 */
	public void selectCell(IGridSelectable selectable) {
		int selectedRow    = -1;
		int selectedColumn = -1;
		// The break leaves only the inner loop, so the outer loop keeps scanning. If a cell
		// appears more than once, its last match wins.
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				if (cells[row][column].equals(selectable)) {
					selectedRow    = row;
					selectedColumn = column;
					break;
				}
			}
		}
		
		if (selectedRow != -1 && selectedColumn != -1)
			selectCell(selectedRow, selectedColumn);
	}
	
	/**
	 * Causes the specified cell to be selected.  In multiple selection mode, the cell's selection state is toggled.
	 * 
	 * @param row the row of the cell to be selected
	 * @param column the column of the cell to be selected
	 */
	public void selectCell(int row, int column) {
		if ((row >= 0) && (row <= rows - 1) && (column >= 0) && (column <= columns - 1)) {
			// Perform the selection
			switch(selectionMode) {
			case SINGLE_SELECTION_ROW:
				// Clicking a cell that is already selected returns early, so no event is fired and
				// listeners hear only real changes.
				if (cells[row][column].isSelected())		// See if item is already selected
					return;			
				for (int i = 0; i < columns; i++)			// Selection mode has single selection
					cells[row][i].setSelected(i == column);	// Reset all other cells (see Note below)
				break;
			case SINGLE_SELECTION_COLUMN:
				if (cells[row][column].isSelected())		// See if item is already selected
					return;			
				for (int i = 0; i < rows; i++)				// Selection mode has single selection
					cells[i][column].setSelected(i == row);	// Reset all other cells (see Note below)
				break;
			case MULTIPLE_SELECTION:						// Toggle cell selection			
				// This is the only mode that toggles, so clicking the same cell twice selects it
				// and then clears it again.
				cells[row][column].setSelected(!cells[row][column].isSelected());
				break;
			case CAP_SELECTION_ROW:
				if (cells[row][column].isSelected())		// See if item is already selected
					return;			
				for (int i = 0; i < columns; i++) {			// Selection mode has single selection
					cells[row][i].setSelected(i == column);	// Reset all other cells (see Note below)
					// Cells up to and including the chosen column are flagged in cap range.
					// Choosing column 3 in a 6-wide row flags columns 0 to 3.
					cells[row][i].setInCapRange(i <= column? true:false);
				}
			}
			// NO_SELECTION matches no case, so no state changes, yet the event still fires for a
			// valid cell.
			this.fireGridSelectionEvent(new GridSelectionEvent(this, cells[row][column], row, column));
			
			// Note: Setting either specific entries to false wouldn't work, because if the 
			// selected cell is already selected, the selection state wouldn't change.
			// We'll use the brute-force method instead and set all entries apart from the
			// selected one to false.
		}
	}
	
	/**
	 * Returns the list of selected cells in a particular row.
	 * 
	 * @param row the row to return the selected cells from
	 * @return the list of cells in the row that are selected
	 */
	public IGridSelectable[] getSelectedCells(int row) {
		// An out-of-range row gives null. A valid row with nothing selected gives an empty array.
		if ((row > rows - 1) || (row < 0))
			return null;
		
		// Collect the selected cells and return them to the caller as an array.
		ArrayList<IGridSelectable> selectedCells = new ArrayList<IGridSelectable>();
		for (int column = 0; column < columns; column++)
			if (cells[row][column].isSelected())
				selectedCells.add((IGridSelectable)cells[row][column]);
		IGridSelectable[] result = new IGridSelectable[selectedCells.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = selectedCells.get(i);
		}

		return result;
	}
	
	/**
	 * No events are fired for cells cleared here, and cap-range flags are left as they were.
	 */
	public void clearSelection() {
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				if (cells[row][column].isSelected())
					cells[row][column].setSelected(false);
			}
		}
	}
	
	/**
	 * Sets or replaces the header for a particular column.
	 * 
	 * @param column the index of the column in which the header appears
	 * @param header the text for the header
	 */
	public void setHeaderForColumn(int column, String header) {
		if ((column > columns - 1) || (column < 0))
			return;
		
    	// Make sure we have set up our array.  If not, create it and fill it with empty labels.
    	if (columnLabels == null) {
    		// The array is sized to the grid, so later headers can be set for any column.
    		columnLabels = new GridLabelSelectable[columns];
			for (int i = 0; i < columnLabels.length; i++)
				columnLabels[i] = new GridLabelSelectable("", 0, 3);
    	}
		// This replaces the label object rather than changing its text, so any reference held
		// elsewhere to the old label goes stale.
		columnLabels[column] = new GridLabelSelectable(header, 0, 3);
	}

	/**
	 * Sets or replaces the header for a particular row.
	 * 
	 * @param row the index of the row in which the header appears
	 * @param header the text for the header
	 */
	public void setHeaderForRow(int row, String header) {
		if ((row > rows - 1) || (row < 0))
			return;
		
    	// Make sure we have set up our array.  If not, create it and fill it with empty labels.
    	if (rowLabels == null) {
    		rowLabels = new GridLabelSelectable[rows];
			for (int i = 0; i < rowLabels.length; i++) {
				rowLabels[i] = new GridLabelSelectable("", 4, 0);
				rowLabels[i].setInsets(0, 0, 0, 4);
			}
    	}
		rowLabels[row] = new GridLabelSelectable(header, 4, 0);
		rowLabels[row].setInsets(0, 0, 0, 4);
	}
	
	/**
	 * Returns the header for the specified column.
	 * 
	 * @param column the index of the column whose header string is to be returned.
	 * @return the header string for the column
	 */
	public String getHeaderForColumn(int column) {
		if ((columnLabels == null) || (column > columns - 1) || (column < 0))
			return null;
		
		return ((GridLabelSelectable)columnLabels[column]).getText();
	}
	
	/**
	 * Returns the header for the specified row.
	 * 
	 * @param row the index of the row whose header string is to be returned.
	 * @return the header string for the row
	 */
	public String getHeaderForRow(int row) {
		if ((rowLabels == null) || (row > rows - 1) || (row < 0))
			return null;
		
		return ((GridLabelSelectable)rowLabels[row]).getText();
	}
	
	/**
	 * Sets the size of the cells.
	 * 
	 * @param cellWidth the number of pixels in the horizontal dimension of the cell
	 * @param cellHeight the number of pixels in the vertical dimension of the cell
	 */
	public void setCellSize(int cellWidth, int cellHeight) {
		this.cellWidth  = cellWidth;
		this.cellHeight = cellHeight;
	}
	
	/**
	 * Sets the horizontal spacing between adjacent columns.  
	 * 
	 * @param width the number of pixels horizontally between adjacent cells
	 */
	public void setHorizontalSpacing(int width) {
		horizontalSpacing = width;
	}
	
	/**
	 * Sets the vertical spacing between adjacent rows.
	 * 
	 * @param height the number of pixels vertically between adjacent cells
	 */
	public void setVerticalSpacing(int height) {
		verticalSpacing = height;
	}
	
	/**
	 * Sets the width to use for row labels
	 * 
	 * @param width the width in pixles for the row labels
	 */
	public void setRowLabelWidth(int width) {
		rowLabelWidth = width;
	}
	
	/**
	 * Sets the height to use for column labels
	 * 
	 * @param height the number of pixels for the column labels
	 */
	public void setColumnLabelHeight(int height) {
		columnLabelHeight = height;
	}
	
	/**
	 * Sets the background color to draw behind the grid area.
	 * If set to null, the background color is not painted and the color of the Panel is used instead. 
	 * 
	 * @param color the background color
	 */
	public void setGridBackground(Color color) {
		gridBackground = color;
	}
	
	/**
	 * Specified whether or not a border should be drawn around the grid.  Note that the specified grid
	 * border (set by setGridBorder()) will not be drawn unless 'true' is passed into this method.  The 
	 * default is 'true'. 
	 * 
	 * @param drawBorder whether to draw the border (true) or not (false)
	 */
	public void drawGridBorder(boolean drawBorder) {
		drawGridBorder = drawBorder;
	}
	
	/**
	 * Sets the border for the grid.  The border specified is drawn
	 * around the outside of the grid if 'true' was specified as the parameter in drawGridBorder().  The default
	 * is a black line.
	 * 
	 * @param border the border to use for the grid
	 */
	public void setGridBorder(Border border) {
		this.gridBorder = border;
	}
	
    /**
     * Adds a GridSelectionListener.  GridSelectionListeners are notified of changes in cell selection.
     * 
     * @param gsl the GridSelectionListener to add
     */
    public void addGridSelectionListener(GridSelectionListener gsl) {
        listenerList.add(GridSelectionListener.class, gsl);
    }

    /**
     * Removes a GridSelectionListener if it is in our listener list.
     * @param listener The GridSelectionListener to remove
     */
    public void removeGridSelectionListener(GridSelectionListener listener) {
        listenerList.remove(GridSelectionListener.class, listener);
    }

    // Notifies all registered GridSelectionListeners of a change in cell selection
    private void fireGridSelectionEvent(GridSelectionEvent gse) {
        Object[] listeners = listenerList.getListenerList();
        for (int index = 0; index < listeners.length; index += 2) {
            if (listeners[index] == GridSelectionListener.class) {
                ((GridSelectionListener)listeners[index + 1]).gridSelectionPerformed(gse);
            }
        }
    }
    
    /**
     * Example: 20 columns of width 28 with spacing 2 give 20*28 + 19*2 = 598 pixels, before
     * labels, insets and grid border are added.
     */
    public Dimension getPreferredSize() {
    	// Determine (including the border if it is drawn) the dimensions of the grid
		int w = columns * cellWidth + (columns - 1) * horizontalSpacing;
		int h = rows    * cellHeight + (rows - 1) * verticalSpacing;
		if (rowLabels != null)
			w += rowLabelWidth;
		if (columnLabels != null)
			h += columnLabelHeight;
		Insets insets;
		if ((insets = this.getInsets()) != null) {
			w += insets.left + insets.right;
			h += insets.top + insets.bottom;
		}
		if (drawGridBorder) {
			// Border insets are counted only when the border is drawn, which keeps this in step
			// with adjustMousePoint.
			Insets grInsets = gridBorder.getBorderInsets(this);
			w += grInsets.left + grInsets.right;
			h += grInsets.top  + grInsets.bottom;
		}
		
		return new Dimension(w, h);
    }
    
    // This can be used to adjust a mouse press/drag point from using being refered to the displayed size
    // to the actual grid size (meaning including all empty space in the upper left originating from
    // panel insets, border, and row/column labels).
    private void adjustMousePoint(Point point) {
		if (rowLabels != null)						// Row labels (for row 0) are first
			point.x -= rowLabelWidth;
		if (columnLabels != null)					// Skip over column labels
			point.y -= columnLabelHeight;
		if (drawGridBorder) {						// Skip over border
			Insets grInsets = gridBorder.getBorderInsets(this);
			point.x -= grInsets.left;
			point.y -= grInsets.top;
		}
		Border border;
		Insets borderInsets;
		// This uses the panel border's insets, not getInsets(), so any inset that does not come
		// from the border is not subtracted.
		if (((border = this.getBorder()) != null) && ((borderInsets = border.getBorderInsets(this)) != null)) {
			point.x -= borderInsets.left;
			point.y -= borderInsets.top;
		}    	
    }
	
	public void paint(Graphics g) {
		// Paint all of the background
		super.paint(g);
		
		// Calculate the layout limits
		Insets inset = new Insets(0, 0, 0, 0);
		int x = 0;
		int y = 0;
		Insets insets;
		if ((insets = this.getInsets()) != null) {
			inset.set(insets.top, insets.left, insets.bottom, insets.right);
		}
		
		int borderXOffset = 0;
		int borderYOffset = 0;
		Insets grInsets;
		if ((grInsets = gridBorder.getBorderInsets(this)) != null) {
			borderXOffset = grInsets.left;
			borderYOffset = grInsets.top;
		}
		
		// The preferred size, not the actual size, sets the extent of the background and overlay,
		// so a stretched panel is not fully covered.
		Dimension gsSize = this.getPreferredSize();
		gsSize.width   -= inset.left + inset.right;
		gsSize.height  -= inset.top + inset.bottom;
		
		java.awt.Color saveColor;
		
		// Offset the actual drawing to account for the top and left of the panel, border, and 
		// row/column labels, if they exist.
		int cellX = x;
		int cellY = y;
		if (rowLabels != null)						// Row labels (for row 0) are first
			cellX += rowLabelWidth;
		if (columnLabels != null)					// Skip over column labels
			cellY += columnLabelHeight;
		
		int mcellX = cellX;
		int mcellY = cellY;
		saveColor  = g.getColor();

    	// Fill in the background of the grid itself
		if (gridBackground != null) {
			g.setColor(gridBackground);
			g.fillRect(cellX,                                // x 
					   cellY,                                // y
					   gsSize.width - cellX - 1,             // width 
					   gsSize.height - cellY - 1);           // height
		}
		g.setColor(saveColor);
		
		// Draw the border if we should.  Do it before the cells so the actual grid (drawn last) overwrites
		// the border in the right places.
		if (drawGridBorder)
			gridBorder.paintBorder(this, 
					               g,
					               cellX + inset.left,
					               cellY + inset.top, 
					               gsSize.width - cellX, 
					               gsSize.height - cellY);
		g.setColor(saveColor);
		
		cellX = inset.left;
		cellY = inset.top;
		if (rowLabels != null) {					// Row labels (for row 0) are first
			int labelY = cellY + borderYOffset;
			if (columnLabels != null)				// Skip over column labels
				labelY += columnLabelHeight;
			
			// Label rectangles are cached once. Changing label geometry later does not move them.
			if (tooltipLocations == null)
				tooltipLocations = new Rectangle[rowLabels.length];
			
			for (int currentRow = 0; currentRow < rows; currentRow++) {
				int newY = labelY + currentRow * (cellHeight + verticalSpacing);
				
				rowLabels[currentRow].paint(g, cellX, newY, rowLabelWidth, cellHeight);
				if (tooltipLocations[currentRow] == null)
					tooltipLocations[currentRow] = new Rectangle(cellX, newY, rowLabelWidth, cellHeight);
			}
		}
		
		if (columnLabels != null) {					// Skip over column labels
			int labelX = cellX + borderXOffset;
			if (rowLabels != null)					// Skip over row labels
				labelX += rowLabelWidth;
			for (int currentColumn = 0; currentColumn < columns; currentColumn++) {
				int newX = labelX + currentColumn * (cellWidth + horizontalSpacing);
				
				columnLabels[currentColumn].paint(g, newX, cellY, cellWidth, columnLabelHeight);
			}
		}
			
    	// Skip over the grid border if we're using one.
		if (drawGridBorder) {
	    	// Set up upper-left corner of grid
			grInsets = gridBorder.getBorderInsets(this);
			
			cellX += grInsets.left;
			cellY += grInsets.top;
		}
		if (rowLabels != null)						// Row labels (for row 0) are first
			cellX += rowLabelWidth;
		if (columnLabels != null)					// Skip over column labels
			cellY += columnLabelHeight;
		
		for (int currentRow = 0; currentRow < rows; currentRow++) {
			for (int currentColumn = 0; currentColumn < columns; currentColumn++) {
				int newX = cellX + currentColumn * cellWidth + currentColumn * horizontalSpacing;
				int newY = cellY + currentRow    * cellHeight + currentRow    * verticalSpacing;
				
				cells[currentRow][currentColumn].paint(g, newX, newY, cellWidth, cellHeight);
			}
		}
		
		if (!isEnabled)
		{
			// A translucent gray layer over the grid shows the disabled state, while the cells
			// keep their own look underneath.
			g.setColor(new Color(128, 128, 128, 64));
			
			g.fillRect(
					mcellX,                                // x 
					mcellY,                                // y
					gsSize.width - mcellX - 1,             // width 
					gsSize.height - mcellY - 1);           // height
		}
	}
   
	public void setEnabled(boolean enabled)
	{
		// The flag is kept in a separate field, which is what every listener method checks.
		super.setEnabled(enabled);
		isEnabled = enabled;
	}
	
	/**
	 * This method is required by the MouseListener interface.  It does nothing.
	 */
	public void mouseClicked(MouseEvent e) {
		if (!isEnabled)
			return;
	}
	
	/**
	 * This method is required by the MouseListener interface.  It selects cells.
	 */		
	public void mousePressed(MouseEvent e) {
		// Make sure we're enabled
		if (!isEnabled)
			return;
		
		mouseButton = e.getButton();
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		
		// Check to see if the mouse button was pressed inside a cell
		int currentY;
		Point loc = e.getPoint();
		adjustMousePoint(loc);
	
		currentY = verticalSpacing + cellHeight;  // adjust for spacing
		// A point in the spacing gap fails this test. With cellHeight 25 and spacing 2, y = 26
		// gives 27*0 + 25 = 25, which is not greater than 26, so it is ignored.
		if (loc.y >= (currentY * (loc.y / currentY))  &&
			loc.y <  (currentY * (loc.y / currentY) + cellHeight)) {
			// Click is within a row of cells; determine which row
			int currentRow;
			currentRow = loc.y / currentY;  // adjust for spacing
			// While a drag has fixed a row, a press uses that row instead of the one under the
			// pointer.
			if (draggingRow >= 0)
				currentRow = draggingRow;
					
				// Make sure it's in range
				if ((currentRow < 0) || (currentRow >= rows)) {
					return;
				}
				currentRow = Math.max(0, currentRow);
				currentRow = Math.min(rows - 1, currentRow);
			
				// Adjust for horizontal spacing
				currentY = horizontalSpacing + cellWidth;
				if ((loc.x >= (currentY * (loc.x / currentY))) &&
				    (loc.x <  (currentY * (loc.x / currentY) + cellWidth))) {
					// Now check to make sure we're in range of this column
					int currentColumn = loc.x / currentY;
				
					// Make sure column is in range
					if ((currentColumn < 0) || (currentColumn >= columns))
						return;
					
					currentColumn = Math.max(0, currentColumn);
					currentColumn = Math.min(columns - 1, currentColumn);
				
					// Issue an event for this cell if it hasn't already been selected
					selectCell(currentRow, currentColumn);
					this.repaint();
				}
		}
		// Any press, including one that missed every cell, ends the row lock held by an earlier
		// drag.
		draggingRow = -1;
	}
	
	/**
	 * This method is required by the MouseListener interface.  It finishes off cell selection by resetting the current row
	 * number.
	 */
	public void mouseReleased(MouseEvent e) {
		if (!isEnabled)
			return;
		
		draggingRow = -1;
	}
		
	/**
	 * This method is required by the MouseListener.
	 */
	public void mouseEntered(MouseEvent e) {
		if (!isEnabled)
			return;
	}
	
	/**
	 * This method is required by the MouseListener.
	 */
	public void mouseExited(MouseEvent e) {
		if (!isEnabled)
			return;		
	}

	/**
	 * This method is required by the MouseMotionListener.  This follows the position of the mouse during drags and updates
	 * our display to reflect the selection.
	 */
	public void mouseDragged(MouseEvent e) {
		if (!isEnabled)
			return;

		if (mouseButton != MouseEvent.BUTTON1)
			return;
		
		Point loc = e.getPoint();
		adjustMousePoint(loc);
	
		// Dragging does not select cells in multiple selection mode
		if (selectionMode == MULTIPLE_SELECTION) {
			draggingRow = -1;
			return;
		}

		if (draggingRow == -1) {
			int currentY = verticalSpacing + cellHeight;
	    	if ((loc.y >= (currentY * (loc.y / currentY))) &&
		        (loc.y <  (currentY * (loc.y / currentY) + cellHeight))) {
		    	// The row is not range-checked here. A row past the end gives a draggingRow that
		    	// selectCell then ignores.
		    	draggingRow = loc.y / currentY;  // adjust for spacing
	    	}
		}

		if (draggingRow >= 0) {
    		int currentY = horizontalSpacing + cellWidth;
    		
    		// Now check to make sure we're in range of this column
    		if ((loc.x >= (currentY * (loc.x / currentY))) &&
			    (loc.x <  (currentY * (loc.x / currentY) + cellWidth))) {
				int currentColumn = loc.x / currentY;
			
				// Make sure column is in range
			
				if ((currentColumn < 0) || (currentColumn >= columns))
						return;
				
				currentColumn = Math.max(0, currentColumn);
				currentColumn = Math.min(columns - 1, currentColumn);
				
				selectCell(draggingRow, currentColumn);
				repaint();
    		}
		}
	}
	
	/**
	 * This method is required by the MouseMotionListener.  It updates the tooltip for the row label under the mouse.
	 */
	public void mouseMoved(MouseEvent e) {
				if (!isEnabled)
					return;
	
				Point loc = e.getPoint();
				tooltipText = "";
				// The empty statement leaves tooltipText empty when no label rectangles exist yet.
				if ((tooltipLocations == null) || (rowLabels == null))
					;
				else {
					for (int i = 0; i < tooltipLocations.length; i++) {
						Rectangle r = tooltipLocations[i];
						
						if (loc.x > r.x && loc.x < r.x + r.width &&
							loc.y > r.y && loc.y < r.y + r.height &&
							r.width >= rowLabelWidth) {
							tooltipLocation = r.getLocation();
							tooltipText = rowLabels[i].getText();
							
							if (tooltip != null)
								tooltip.setText(rowLabels[i].getText());
							// Ctrl+F1 makes Swing show the tooltip immediately
							dispatchEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
							return;
						}
					}
					tooltipText = "";
					if ((tooltip != null) && (tooltip.isVisible()))
						tooltip.setVisible(false);
				}
			}

	@Override
	public Point getToolTipLocation(MouseEvent event) {
		// Returning null lets Swing place the tooltip by its default rule.
		return tooltipLocation;
	}
	


	@Override
	public JToolTip createToolTip() {
		JLabel label = new JLabel(tooltipText, null, JLabel.LEFT);
		
		// The tooltip is kept so that mouseMoved can change its text or hide it later.
		tooltip = new RoundedLabelToolTip(label);
		tooltip.setComponent(this);
		
		    		
		return tooltip;
	}
}
