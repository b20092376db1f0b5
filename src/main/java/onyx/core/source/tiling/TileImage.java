package onyx.core.source.tiling;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import onyx.framework.utils.ImageUtil;

/**
 * Preview label that draws the page image with the tile grid on top. In manual mode it also
 * handles selecting and dragging lines. It reads and writes the dialog's lists and selection
 * fields directly.
 */
class TileImage extends JLabel implements MouseListener, MouseMotionListener
{
    //serialization information
    private static final long serialVersionUID = 6810489455489946661L;

    //tolerance within which mouse events are captured
    private static final int TOLERANCE = 3;

    //different kinds of cursors
    private final Cursor MOUSE_ROW = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    private final Cursor MOUSE_COLUMN = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    private final Cursor MOUSE_DEFAULT = Cursor.getDefaultCursor();

    //dragging of tile lines
    private boolean dragging = false;

    //preview image to display
    private Image image;

    //preview image dimensions
    private int previewWidth;
    private int previewHeight;

    //instance of manual tiling dialog that uses this
    final ManualTilingDialog dialog;

    public TileImage(ManualTilingDialog parent, ImageIcon defaultImage)
    {
        super();

        this.dialog = parent;

        // Set the size of the component to the 400x400 preview area
        Dimension a = new Dimension(400, 400);
        setPreferredSize(a);
        setSize(a);
        setMaximumSize(a);
        setMinimumSize(a);

        // Add mouse listeners to the component
        addMouseListener(this);
        addMouseMotionListener(this);

        // Scale the default image to fit within the preview area while maintaining its aspect ratio
        int w = defaultImage.getIconWidth();
        int h = defaultImage.getIconHeight();

        double ratio = 1.0;

        // Fits the longer side to 400, so that the fractions map onto previewWidth/Height.
        if((double) w / h >= 1.0)
            ratio = 400.0 / w;
        else if((double) w / h < 1.0)
            ratio = 400.0 / h;

        previewWidth = (int) (w * ratio);
        previewHeight = (int) (h * ratio);

        image = defaultImage.getImage().getScaledInstance(previewWidth, previewHeight, Image.SCALE_SMOOTH);
    }

    /**
     * Any change to the lists goes through here, so lines are re-sorted and merged before the next
     * paint.
     */
    public void update()
    {
        // Remove tile lines that are too close together
        cleanupTiles();
        // Repaint the component to update the display
        repaint();
    }

    public boolean isDragging()
    {
        return dragging;
    }

    @Override
    public void paint(Graphics g)
    {
        // Let the label paint itself first
        super.paint(g);

        // Calculate the position and size of the preview image
        int thisWidth = getWidth();
        int thisHeight = getHeight();
        // Same centering offsets as in the mouse handlers. They must stay in step, or clicks will
        // miss the lines drawn.
        int offsetWidth = (thisWidth - previewWidth) / 2;
        int offsetHeight = (thisHeight - previewHeight) / 2;

        // Cast the graphics object to a Graphics2D object to use advanced drawing features
        Graphics2D g2 = (Graphics2D) g;

        // Draw the preview image centered in the component
        g.drawImage(image, offsetWidth, offsetHeight, null);

        //draws the lines and overlaps
        if(dialog.tilingMode == TilingPolicy.TilingMode.MANUAL)
        {
            //selected line or tile is highlighted in translucent white
            if(dialog.draggingRow >= 0 || dialog.draggingColumn >= 0) g.setColor(new Color(255, 255, 255, 128));
            //if single column/row selected, white line cursor
            if(((dialog.draggingRow >= 0 ? 1 : 0) ^ (dialog.draggingColumn >= 0 ? 1 : 0)) != 0)
            {
                if(dialog.draggingRow >= 0)
                    g.fillRect(offsetWidth, offsetHeight + (int)(previewHeight * dialog.rowList.get(dialog.draggingRow)) - TOLERANCE, previewWidth, 2 * TOLERANCE);
                if(dialog.draggingColumn >= 0)
                    g.fillRect(offsetWidth + (int)(previewWidth * dialog.columnList.get(dialog.draggingColumn)) - TOLERANCE, offsetHeight, 2 * TOLERANCE, previewHeight);
            }
            //if tile selected, white box cursor
            else if(dialog.draggingRow >= 0 && dialog.draggingColumn >= 0)
            {
                //corners of selected tile
                int sx1 = offsetWidth + (int)(previewWidth * dialog.columnList.get(dialog.draggingColumn));
                int sx2 = offsetWidth + (int)(previewWidth * dialog.columnList.get(dialog.draggingColumn + 1));
                int sy1 = offsetHeight + (int)(previewHeight * dialog.rowList.get(dialog.draggingRow));
                int sy2 = offsetHeight + (int)(previewHeight * dialog.rowList.get(dialog.draggingRow + 1));

                g.fillRect(sx1, sy1 - TOLERANCE, sx2 - sx1, 2 * TOLERANCE);
                g.fillRect(sx1, sy2 - TOLERANCE, sx2 - sx1, 2 * TOLERANCE);

                g.fillRect(sx1 - TOLERANCE, sy1, 2 * TOLERANCE, sy2 - sy1);
                g.fillRect(sx2 - TOLERANCE, sy1, 2 * TOLERANCE, sy2 - sy1);
            }

            //drawing row lines
            for(Double d : dialog.rowList)
            {
                int temp = (offsetHeight + (int)(previewHeight * d));
                // A line at 1.0 would fall one pixel outside the image, so it is pulled in to the
                // last pixel row.
                if(temp > offsetHeight + previewHeight - 1)
                    temp = offsetHeight + previewHeight - 1;
                ImageUtil.drawDashedLine(g, offsetWidth, temp, offsetWidth + previewWidth - 1, temp, 5, 5, Color.WHITE, Color.BLACK);
            }

            //drawing column lines
            for(Double d : dialog.columnList)
            {
                int temp = (offsetWidth + (int)(previewWidth * d));
                if(temp > offsetWidth + previewWidth - 1)
                    temp = offsetWidth + previewWidth - 1;
                ImageUtil.drawDashedLine(g, temp, offsetHeight, temp, offsetHeight + previewHeight - 1, 5, 5, Color.WHITE, Color.BLACK);
            }

            //overlap rendering
            ArrayList<Double> columns = new ArrayList<Double>(dialog.columnList);
            if(!columns.contains(0.0)) columns.add(0.0);
            if(!columns.contains(1.0)) columns.add(1.0);
            Collections.sort(columns);

            ArrayList<Double> rows = new ArrayList<Double>(dialog.rowList);
            if(!rows.contains(0.0)) rows.add(0.0);
            if(!rows.contains(1.0)) rows.add(1.0);
            Collections.sort(rows);

            //iterating through cell spaces
            for(Double y : rows)
            {
                // indexOf finds the first equal value, so duplicate positions would be measured
                // against the wrong neighbour. cleanupTiles normally removes duplicates.
                if(rows.indexOf(y) == 0) continue; //skip top edge
                for(Double x : columns)
                {
                    if(columns.indexOf(x) == 0) continue; //skip left edge

                    //tiles that are too small/big are highlighted
                    int h = (int)Math.round(dialog.imageHeight * (y - rows.get(rows.indexOf(y) - 1)));
                    int w = (int)Math.round(dialog.imageWidth * (x - columns.get(columns.indexOf(x) - 1)));
                    // Tiles outside the min/max range are shaded with a gray gradient. The
                    // invalid_tile_message label explains the shading.
                    if(h > dialog.maxTileHeight || w > dialog.maxTileWidth || h < dialog.minTileHeight || w < dialog.minTileWidth)
                    {
                        int x1 = offsetWidth + (int)(previewWidth * columns.get(columns.indexOf(x) - 1));
                        int x2 = offsetWidth + (int)(previewWidth * x);
                        int y1 = offsetHeight + (int)(previewHeight * rows.get(rows.indexOf(y) - 1));
                        int y2 = offsetHeight + (int)(previewHeight * y);

                        //drawing transparent box filled with diagonal gradient
                        g2.setPaint(new GradientPaint(x1, y1, new Color(0xC0, 0xC0, 0xC0, 128), x2, y2, new Color(0x40, 0x40, 0x40, 128)));
                        g.fillRect(x1, y1, x2 - x1, y2 - y1);
                    }
                }
            }

            // Resets the composite mode only. The gradient paint stays set on g2.
            g.setPaintMode();
        }
        //equal mode rendering
        else if(dialog.tilingMode == TilingPolicy.TilingMode.EQUAL)
        {
            //renders the tile edge lines
            for(double i = 0; i < dialog.imageHeight; i += dialog.equalHeight)
            {
                int temp = (int)(i / dialog.imageHeight * previewHeight);
                ImageUtil.drawDashedLine(g, offsetWidth, offsetHeight + temp, offsetWidth + previewWidth - 1, offsetHeight + temp, 5, 5, Color.WHITE, Color.BLACK);
            }
            for(double i = 0; i < dialog.imageWidth; i += dialog.equalWidth)
            {
                int temp = (int)(i / dialog.imageWidth * previewWidth);
                ImageUtil.drawDashedLine(g, offsetWidth + temp, offsetHeight, offsetWidth + temp, offsetHeight + previewHeight - 1, 5, 5, Color.WHITE, Color.BLACK);
            }

            // The last cell in each direction is cut off at the page edge with Math.min, so only
            // that partial cell can fall below the minimum.
            for(double y = 0; y < dialog.imageHeight; y += dialog.equalHeight)
            {
                for(double x = 0; x < dialog.imageWidth; x += dialog.equalWidth)
                {
                    //calculates two opposing corners of edge cell
                    int x1 = offsetWidth + (int)(previewWidth * x / dialog.imageWidth);
                    int x2 = offsetWidth + (int)(previewWidth * (Math.min(dialog.imageWidth, x + dialog.equalWidth)) / dialog.imageWidth);
                    int y1 = offsetHeight + (int)(previewHeight * y / dialog.imageHeight);
                    int y2 = offsetHeight + (int)(previewHeight * (Math.min(dialog.imageHeight, y + dialog.equalHeight)) / dialog.imageHeight);

                    //checks if cell is too big or small
                    boolean cellOutOfRangeY = false;
                    boolean cellOutOfRangeX = false;

                    //checks along x
                    if(Math.min(dialog.imageWidth, x + dialog.equalWidth) - x > dialog.maxTileWidth
                            || Math.min(dialog.imageWidth, x + dialog.equalWidth) - x < dialog.minTileWidth)
                        cellOutOfRangeX = true;

                    //checks along y
                    if(Math.min(dialog.imageHeight, y + dialog.equalHeight) - y > dialog.maxTileHeight
                            || Math.min(dialog.imageHeight, y + dialog.equalHeight) - y < dialog.minTileHeight)
                        cellOutOfRangeY = true;
                    
                    if (cellOutOfRangeY || cellOutOfRangeX)
                    {
                        g2.setPaint(new GradientPaint(x1, y1, new Color(0xC0, 0xC0, 0xC0, 128), x2, y2, new Color(0x40, 0x40, 0x40, 128)));
                        g.fillRect(x1, y1, x2 - x1, y2 - y1);
                    }
                }
            }
        }
        //even mode rendering
        else if(dialog.tilingMode == TilingPolicy.TilingMode.EVEN)
        {
            // Tiles here use the exact double size for lines. The range check below uses integer
            // division, so a remainder of a few units is ignored.
            double evenWidth = ((double)dialog.imageWidth) / dialog.evenColumns;
            double evenHeight = ((double)dialog.imageHeight) / dialog.evenRows;

            //renders the tile edge lines
            for(double i = 0; i < dialog.imageHeight; i += evenHeight)
            {
                int temp = (int)(i / dialog.imageHeight * previewHeight);
                ImageUtil.drawDashedLine(g, offsetWidth, offsetHeight + temp, offsetWidth + previewWidth - 1, offsetHeight + temp, 5, 5, Color.WHITE, Color.BLACK);
            }

            for(double i = 0; i < dialog.imageWidth; i += evenWidth)
            {
                int temp = (int)(i / dialog.imageWidth * previewWidth);
                ImageUtil.drawDashedLine(g, offsetWidth + temp, offsetHeight, offsetWidth + temp, offsetHeight + previewHeight - 1, 5, 5, Color.WHITE, Color.BLACK);
            }

            // All even tiles are the same size, so one check decides whether every cell is shaded.
            if( dialog.imageHeight / dialog.evenRows > dialog.maxTileHeight
                    || dialog.imageWidth / dialog.evenColumns > dialog.maxTileWidth
                    || dialog.imageHeight / dialog.evenRows < dialog.minTileHeight
                    || dialog.imageWidth / dialog.evenColumns < dialog.minTileWidth )
            {
                int heightPerTile = dialog.imageHeight / dialog.evenRows;
                int widthPerTile = dialog.imageWidth / dialog.evenColumns;
                // Integer steps can leave a thin extra cell at the far edge. For example, a width
                // of 10 split into 3 gives steps of 3 and cells at 0, 3, 6 and 9, and the last one
                // is only 1 wide.
                for(double y = 0; y < dialog.imageHeight; y += heightPerTile)
                {
                    for(double x = 0; x < dialog.imageWidth; x += widthPerTile)
                    {
                        //calculates two opposing corners of edge cell
                        int x1 = offsetWidth + (int)(previewWidth * x / dialog.imageWidth);
                        int x2 = offsetWidth + (int)(previewWidth * (Math.min(dialog.imageWidth, x + widthPerTile)) / dialog.imageWidth);
                        int y1 = offsetHeight + (int)(previewHeight * y / dialog.imageHeight);
                        int y2 = offsetHeight + (int)(previewHeight * (Math.min(dialog.imageHeight, y + heightPerTile)) / dialog.imageHeight);

                        //checks if cell is too big or small
                        boolean cellOutOfRangeY = false;
                        boolean cellOutOfRangeX = false;

                        //checks along x
                        if(Math.min(dialog.imageWidth, x + widthPerTile) - x > dialog.maxTileWidth
                                || Math.min(dialog.imageWidth, x + widthPerTile) - x < dialog.minTileWidth)
                            cellOutOfRangeX = true;

                        //checks along y
                        if(Math.min(dialog.imageHeight, y + heightPerTile) - y > dialog.maxTileHeight
                                || Math.min(dialog.imageHeight, y + heightPerTile) - y < dialog.minTileHeight)
                            cellOutOfRangeY = true;

                        if (cellOutOfRangeY || cellOutOfRangeX)
                        {
                            g2.setPaint(new GradientPaint(x1, y1, new Color(0xC0, 0xC0, 0xC0, 128), x2, y2, new Color(0x40, 0x40, 0x40, 128)));
                            g.fillRect(x1, y1, x2 - x1, y2 - y1);
                        }
                    }
                }
            }

        }
        //renders border line last
        ImageUtil.drawDashedRectangle(g, offsetWidth, offsetHeight, offsetWidth + previewWidth - 1, offsetHeight + previewHeight - 1, 5, 5, Color.WHITE, Color.BLACK);
    }

    //cleans up markers and edges that are too close together
    final void cleanupTiles()
    {
        // Get the current selected row and column values
        Double selectedRow = null;
        Double selectedColumn = null;

        // The selected value is read before sorting, while the index still points to it.
        if(dialog.rowList.size() > 0 && dialog.draggingRow >= 0)
            selectedRow = dialog.rowList.get(dialog.draggingRow);

        if(dialog.columnList.size() > 0 && dialog.draggingColumn >= 0)
            selectedColumn = dialog.columnList.get(dialog.draggingColumn);

        // Add 0.0 and 1.0 to the rowList and columnList if they don't exist
        if(!dialog.rowList.contains(0.0))
            dialog.rowList.add(0, 0.0);

        if(!dialog.rowList.contains(1.0))
            dialog.rowList.add(1.0);

        if(!dialog.columnList.contains(0.0))
            dialog.columnList.add(0, 0.0);

        if(!dialog.columnList.contains(1.0))
            dialog.columnList.add(1.0);

        // Sort the rowList and columnList in ascending order
        Collections.sort(dialog.rowList);
        Collections.sort(dialog.columnList);

        // Create a list of indexes to remove from the rowList and columnList
        ArrayList<Integer> toRemove = new ArrayList<Integer>();

        //get rid of too close tiles
        for(int i = 0; i < dialog.rowList.size() - 1; i++)
        {
            int row = (int)(dialog.rowList.get(i) * previewHeight);
            int nextRow = (int)(dialog.rowList.get(i + 1) * previewHeight);
            if((nextRow - row) < TOLERANCE)
            {
                // When the pair includes the last entry, the inner line is removed so that the 1.0
                // edge stays.
                if((i + 1) == dialog.rowList.size() - 1)
                    toRemove.add(i);
                else
                    toRemove.add(i + 1);
            }
        }
        // Indexes are found in ascending order and removed from the last one back, skipping
        // repeats, so each removal leaves the earlier indexes in place.
        for(int j = toRemove.size() - 1; j >= 0; j--)
            if(j == toRemove.size() - 1 || !toRemove.get(j).equals(toRemove.get(j + 1)))
                dialog.rowList.remove(toRemove.get(j).intValue());
        toRemove.clear();

        for(int i = 0; i < dialog.columnList.size() - 1; i++)
        {
            int col = (int)(dialog.columnList.get(i) * previewWidth);
            int nextCol = (int)(dialog.columnList.get(i + 1) * previewWidth);
            if((nextCol - col) < TOLERANCE)
            {
                if((i + 1) == dialog.columnList.size() - 1)
                    toRemove.add(i);
                else
                    toRemove.add(i + 1);
            }
        }
        for(int j = toRemove.size() - 1; j >= 0; j--)
            if(j == toRemove.size() - 1 || !toRemove.get(j).equals(toRemove.get(j + 1)))
                dialog.columnList.remove(toRemove.get(j).intValue());

        // If the selected line was removed, indexOf returns -1 and the selection clears.
        if(dialog.draggingRow >= 0)
            dialog.draggingRow = dialog.rowList.indexOf(selectedRow);

        if(dialog.draggingColumn >= 0)
            dialog.draggingColumn = dialog.columnList.indexOf(selectedColumn);

        repaint();
    }

    //mouse events
    @Override
    public void mouseClicked(MouseEvent e){}

    /**
     * Selection depends on the cursor that mouseMoved set. On a row line it picks that row, on a
     * column line that column, and anywhere else the tile under the pointer.
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // If the tiling mode is not MANUAL, do nothing
        if(dialog.tilingMode != TilingPolicy.TilingMode.MANUAL)
            return;

        int thisWidth = getWidth();
        int thisHeight = getHeight();

        int offsetWidth = (thisWidth - previewWidth) / 2;
        int offsetHeight = (thisHeight - previewHeight) / 2;

        // Check if the mouse click is within the bounds of the tile image
        if(e.getX() > offsetWidth - TOLERANCE && e.getX() < offsetWidth + previewWidth + TOLERANCE
                && e.getY() > offsetHeight - TOLERANCE && e.getY() < offsetHeight + previewHeight + TOLERANCE)
        {
            //determine if selected a line
            //check in rows
            if(dialog.getCursor().equals(MOUSE_ROW))
            {
                for(Double d : dialog.rowList)
                {
                    double temp = (offsetHeight + (int)(previewHeight * d));
                    if(e.getY() < temp + TOLERANCE && e.getY() > temp - TOLERANCE)
                    {
                        // If the mouse cursor is within the tolerance range of a row, select that row and deselect any column selection
                        dialog.draggingRow = dialog.rowList.indexOf(d);
                        dialog.draggingColumn = -1;
                        break;
                    }
                }
            }
            //check in columns
            else if(dialog.getCursor().equals(MOUSE_COLUMN))
            {
                for(Double d : dialog.columnList)
                {
                    double temp = (offsetWidth + (int)(previewWidth * d));
                    if(e.getX() < temp + TOLERANCE && e.getX() > temp - TOLERANCE)
                    {
                        // If the mouse cursor is within the tolerance range of a column, select that column and deselect any row selection
                        dialog.draggingColumn = dialog.columnList.indexOf(d);
                        dialog.draggingRow = -1;
                        break;
                    }
                }
            }
            else
            {
                //determine which tile we're inside of
                for(int i = 1; i < dialog.rowList.size(); i++)
                {
                    double temp = (offsetHeight + (int)(previewHeight * dialog.rowList.get(i)));
                    if(e.getY() < temp)
                    {
                        // The mouse cursor is above this row line, so select the row ending there
                        dialog.draggingRow = i - 1;
                        break;
                    }
                }
                
                for(int i = 1; i < dialog.columnList.size(); i++)
                {
                    double temp = (offsetWidth + (int)(previewWidth * dialog.columnList.get(i)));
                    if(e.getX() < temp)
                    {
                        // The mouse cursor is left of this column line, so select the column ending there
                        dialog.draggingColumn = i - 1;
                        break;
                    }
                }
            }

            // Enable the necessary UI components based on the current drag mode and selected values
            if(((dialog.draggingRow >= 0 ? 1 : 0) ^ (dialog.draggingColumn >= 0 ? 1 : 0)) != 0)
            {
                if(dialog.draggingRow >= 0)
                {
                    dialog.columnPositionIE.setEnabled(false);
                    dialog.rowPositionIE.setEnabled(true);
                    // updating is set so these writes are not turned back into list edits by
                    // stateChanged.
                    dialog.updating = true;
                    dialog.rowPositionIE.setmmValue(dialog.rowList.get(dialog.draggingRow) * dialog.imageHeight);
                    dialog.updating = false;
                }
                if(dialog.draggingColumn >= 0)
                {
                    dialog.rowPositionIE.setEnabled(false);
                    dialog.columnPositionIE.setEnabled(true);
                    dialog.updating = true;
                    dialog.columnPositionIE.setmmValue(dialog.columnList.get(dialog.draggingColumn) * dialog.imageWidth);
                    dialog.updating = false;
                }
                dialog.columnWidthIE.setEnabled(false);
                dialog.rowHeightIE.setEnabled(false);
            }
            // A tile selection fills both size fields from adjacent entries, which needs index+1
            // to exist.
            if(dialog.draggingRow >= 0 && dialog.draggingColumn >= 0)
            {
                dialog.columnPositionIE.setEnabled(false);
                dialog.rowPositionIE.setEnabled(false);
                dialog.columnWidthIE.setEnabled(true);
                dialog.rowHeightIE.setEnabled(true);
                dialog.updating = true;
                dialog.columnWidthIE.setmmValue((dialog.columnList.get(dialog.draggingColumn + 1) - dialog.columnList.get(dialog.draggingColumn)) * dialog.imageWidth);
                dialog.rowHeightIE.setmmValue((dialog.rowList.get(dialog.draggingRow + 1) - dialog.rowList.get(dialog.draggingRow)) * dialog.imageHeight);
                dialog.updating = false;
            }
        }
        else
        {
            // A click outside the image clears the selection and disables all manual fields.
            dialog.draggingRow = -1;
            dialog.draggingColumn = -1;
            dialog.columnPositionIE.setEnabled(false);
            dialog.rowPositionIE.setEnabled(false);
            dialog.columnWidthIE.setEnabled(false);
            dialog.rowHeightIE.setEnabled(false);
        }

        //repainting to refresh everything
        repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // If the tiling mode is not MANUAL, do nothing
        if(dialog.tilingMode != TilingPolicy.TilingMode.MANUAL) return;

        // If a line is currently being dragged, stop the drag
        if(dragging)
        {
            dragging = false;
            // Lines are only merged once the drag ends, so a line can pass over others while it is
            // being dragged.
            cleanupTiles();
            dialog.setCursor(MOUSE_DEFAULT);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e){}

    @Override
    public void mouseExited(MouseEvent e) //shift cursor back to default
    {
        // If the tiling mode is not MANUAL, do nothing
        if(dialog.tilingMode != TilingPolicy.TilingMode.MANUAL) return;

        // Set the cursor to the default cursor
        dialog.setCursor(MOUSE_DEFAULT);
    }

    /**
     * Only a single selected line can be dragged, not a tile. The position is clamped to the 0..1
     * range, and the list may be out of order until the mouse is released.
     */
    @Override
    public void mouseDragged(MouseEvent e)
    {
        // If the tiling mode is not MANUAL, do nothing
        if(dialog.tilingMode != TilingPolicy.TilingMode.MANUAL) return;

        //adjust one line
        if(((dialog.draggingRow >= 0 ? 1 : 0) ^ (dialog.draggingColumn >= 0 ? 1 : 0)) != 0)
        {
            dragging = true;
            int thisWidth = getWidth();
            int thisHeight = getHeight();

            int offsetWidth = (thisWidth - previewWidth) / 2;
            int offsetHeight = (thisHeight - previewHeight) / 2;

            double t = 0;

            if(dialog.draggingRow >= 0)
                t = (double)(e.getY() - offsetHeight) / previewHeight;
            else if(dialog.draggingColumn >= 0)
                t = (double)(e.getX() - offsetWidth) / previewWidth;

            if(t < 0.0)
                t = 0.0;
            else if(t > 1.0)
                t = 1.0;

            if(dialog.draggingRow >= 0)
            {
                dialog.rowList.set(dialog.draggingRow, t);
                // isDragging is already true at this point, so the resulting stateChanged does not
                // write the value back.
                dialog.rowPositionIE.setmmValue(t * dialog.imageHeight);
            }
            else if(dialog.draggingColumn >= 0)
            {
                dialog.columnList.set(dialog.draggingColumn, t);
                dialog.columnPositionIE.setmmValue(t * dialog.imageWidth);
            }
            repaint();
        }
    }

    /**
     * Sets the resize cursor when the pointer is near a line. mousePressed reads this cursor to
     * decide what to select.
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
        // If the tiling mode is not MANUAL, do nothing
        if(dialog.tilingMode != TilingPolicy.TilingMode.MANUAL) return;

        int thisWidth = getWidth();
        int thisHeight = getHeight();

        int offsetWidth = (thisWidth - previewWidth) / 2;
        int offsetHeight = (thisHeight - previewHeight) / 2;

        Cursor c = MOUSE_DEFAULT;

        // If the mouse is outside the bounds of the preview image, set the cursor to default
        if(e.getX() <= offsetWidth - TOLERANCE || e.getX() >= offsetWidth + previewWidth + TOLERANCE
                || e.getY() <= offsetHeight - TOLERANCE || e.getY() >= offsetHeight + previewHeight + TOLERANCE)
        {
            dialog.setCursor(c);
            return;
        }

        // Check if the mouse cursor is hovering over a row or column and set the cursor accordingly
        for(Double d : dialog.rowList)
        {
            double temp = (offsetHeight + (int)(previewHeight * d));
            if(e.getY() < temp + TOLERANCE && e.getY() > temp - TOLERANCE)
            {
                c = MOUSE_ROW;
                break;
            }
        }
        // When a row and a column line cross, the column cursor wins because it is checked second.
        for(Double d : dialog.columnList)
        {
            double temp = (offsetWidth + (int)(previewWidth * d));
            if(e.getX() < temp + TOLERANCE && e.getX() > temp - TOLERANCE)
            {
                c = MOUSE_COLUMN;
                break;
            }
        }

        dialog.setCursor(c);
    }
}
