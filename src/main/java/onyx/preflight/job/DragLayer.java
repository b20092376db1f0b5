/*
 * A transparent label, hidden at first, that shows snapshots of the tiles being moved or resized
 * over the page preview. It keeps one DragTile per TileCanvas in a map. setTile, updateSelections
 * and updateTileCanvas fill the map from the panel's selection, and adjustBounds sizes the layer
 * to the union of the canvases. adjustBounds also gives each snapshot its pixel offset and
 * placement offset from that union's top-left corner. PagePreviewPanel moves or resizes the layer
 * while dragging, sets the valid flag for multi-tile moves, and reads the placement offsets back
 * on release. paint draws every snapshot at half opacity, stretched to the layer during a resize.
 */
package onyx.preflight.job;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JLabel;

import onyx.core.page.IPageTile;
import onyx.core.placement.PlacementLocation;
import onyx.preflight.source.TileCanvas;

/**
 * Layer for dragging tiles around the page preview.
 *
 */
class DragLayer extends JLabel
{
	private static final long serialVersionUID = 5158071475872801058L;
 
	/**
	 * Cap on each side of a DragTile's cached image; DragTile reads it, and wider or taller
	 * canvases are drawn scaled down into it.
	 */
	int MAX_SIZE = 500;					// Max size of the cached drag image
	/**
	 * Snapshot per dragged canvas. getTiles hands out the live key set, so callers see later
	 * changes.
	 */
	private HashMap<TileCanvas,DragTile> tileList;
	/**
	 * Whether the current multi-tile drop position is accepted. paint crosses out every snapshot
	 * when it is false, and each change to the tile set resets it to true.
	 */
	private boolean valid;
    final PagePreviewPanel panel;
    
	/**
	 * Create a new drag layer.
	 * 
	 * @param panel The PagePreviewPanel this layer belongs to.
	 */
	public DragLayer(PagePreviewPanel panel)
	{
		super();
		
		tileList = new HashMap<TileCanvas,DragTile>();
		valid = true;
		this.panel = panel;
		setOpaque(false);
		setVisible(false);
	}
	
	/**
	 * This sets the TileCanvas to be dragged.
	 * 
	 * @param canvas The TileCanvas to be dragged.
	 */
	public void setTile(TileCanvas canvas)
	{
		// Replaces the whole dragged set with just this canvas, then recomputes bounds and
		// offsets.
		tileList.clear();
		tileList.put(canvas, new DragTile(this,canvas));
		valid = true;
		
		adjustBounds();
	}
	
	public void removeTile(TileCanvas child)
	{
		tileList.remove(child);
		valid = true;
		
		adjustBounds();
	}
	
	/**
	 * Unlike the other setters this does not call adjustBounds, so the layer keeps its old bounds
	 * until the next adjustBounds or setTile.
	 */
	public void removeAllTiles()
	{
		valid = true;
		tileList.clear();
	}
	
	/**
	 * Update selections from the PageManager.
	 */
	public void updateSelections()
	{
		ArrayList selects;
		ArrayList<TileCanvas> children;
		ArrayList<TileCanvas> removals;

		// Map keys are looked up with equals/hashCode, so an existing snapshot is kept only when
		// the proxy built for a selected tile matches its key; otherwise a fresh snapshot is made.
		if ((selects = panel.pageManager.getActiveTiles()).size() == 0)
		{
			// Nothing selected, so clear
			removeAllTiles();
			return;
		}
		children = new ArrayList<TileCanvas>();
		for (Object selProxy : selects)
		{
			TileCanvas tc = (TileCanvas)((IPageTile)selProxy).createProxy(null, null);
			children.add(tc);
			// Canvases with zero width or height get no snapshot, but they are still recorded in
			// children, so an entry already held for them survives the prune below.
			if (!tileList.containsKey(tc) && tc.getBounds().width > 0 && tc.getBounds().height > 0)
				tileList.put(tc, new DragTile(this,tc));
		}
		
		// Stale keys are gathered first and removed afterwards, because removing from the key set
		// while iterating it would throw ConcurrentModificationException.
		removals = new ArrayList<TileCanvas>();
		for (TileCanvas oldTc : tileList.keySet())
			if (!children.contains(oldTc))
				removals.add(oldTc);
		
		for (TileCanvas removal : removals)
			tileList.remove(removal);
	}
	
	public Set<TileCanvas> getTiles()
	{
		return tileList.keySet();
	}
	
	public boolean isHighRes(TileCanvas child)
	{
		// Returns false for a canvas that has no snapshot.
		if (tileList.get(child) != null)
			return tileList.get(child).highRes;
		else
			return false;
	}
	
	public void updateTileCanvas(TileCanvas canvas)
	{
		// Re-renders the snapshot. The new DragTile starts with zero offsets, which stay zero
		// until the next adjustBounds call.
		tileList.put(canvas, new DragTile(this,canvas));
	}
	
	public void setValidPlacement(boolean valid)
	{
		this.valid = valid;
	}
	
	public boolean isValidPlacement()
	{
		return valid;
	}
	
	public int getXHmmOffset(TileCanvas child)
	{
		// The offset is in placement coordinates from the group's top-left corner, and 0 for a
		// canvas not in the map.
		return (tileList.get(child) != null) ? tileList.get(child).xh : 0;
	}
	
	public int getYHmmOffset(TileCanvas child)
	{
		return (tileList.get(child) != null) ? tileList.get(child).yh : 0;
	}
	
	/**
	 * The width and height locals first hold the far right and bottom edges. Example: canvases
	 * (10,20,30,40) and (50,5,10,10) give minX 10, minY 5, edges 60 and 60, so result is
	 * (10,5,50,55) with child offsets (0,15) and (40,0). With an empty map the layer becomes a
	 * zero-size rectangle at the page location.
	 */
	public void adjustBounds()
	{
		Rectangle result = new Rectangle(0,0,0,0);
		int width = 0;
		int height = 0;
		
		if (tileList.size() > 0)
		{
			Collection<DragTile> children;
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			
			children = tileList.values();
			for (DragTile child : children)
			{
				minX = Math.min(minX, child.canvas.getBounds().x);
				minY = Math.min(minY, child.canvas.getBounds().y);
				width = Math.max(width, child.canvas.getBounds().x+child.canvas.getBounds().width);
				height = Math.max(height, child.canvas.getBounds().y+child.canvas.getBounds().height);
			}
			result = new Rectangle(minX,minY,width-minX,height-minY);
			// The union's top-left pixel is mapped once to placement coordinates, and each tile's
			// xh/yh is its own placement minus that point. PagePreviewPanel adds these to a new
			// origin to place every tile of a group move.
			PlacementLocation hmmLocation = panel.pagePreviewUI.mapPointToLocation(
					new Point(result.x,result.y));
			for (DragTile child : children)
			{
				
				child.x = child.canvas.getBounds().x - minX;
				child.y = child.canvas.getBounds().y - minY;
				child.xh = child.canvas.getTile().getPlacement().getX() - hmmLocation.getX();
				child.yh = child.canvas.getTile().getPlacement().getY() - hmmLocation.getY();
			}
		}
		// Shifts the rectangle by the page's location in the panel. mousePressed then subtracts
		// the layer's bounds from panel mouse coordinates to get the grab offset.
		result.x += panel.getPageLocation().x;
		result.y += panel.getPageLocation().y;
		setBounds(result);
	}
	
	/**
	 * Paints the dragging picture over this layer.
	 * 
	 * @param g	the Graphics context in which this Component will draw.
	 */
	public void paint(Graphics g) 
	{
		// Overrides paint as a whole, so no label text, border or background is drawn; only the
		// snapshots are.
		Graphics2D g2 = (Graphics2D)g;
				
		int x;
		int y;
		
		if (tileList.size() > 0)
		{
			Composite savedComposite;
			
			for (DragTile child : tileList.values())
			{
				// A snapshot without an image is skipped rather than drawn.
				if (child.bi == null)
					continue;
				
				savedComposite = g2.getComposite();
				// Every snapshot is composited at 50% opacity over the preview; the saved
				// composite is restored at the end of each iteration.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

				// A resize cursor on the panel means a single tile is being resized. Its snapshot
				// is stretched over the whole current layer bounds, with the padding cropped out
				// of the source image.
				if (panel.getCursor().getType() == Cursor.NE_RESIZE_CURSOR ||
					panel.getCursor().getType() == Cursor.SW_RESIZE_CURSOR ||
					panel.getCursor().getType() == Cursor.SE_RESIZE_CURSOR ||
					panel.getCursor().getType() == Cursor.NW_RESIZE_CURSOR ||
					panel.getCursor().getType() == Cursor.N_RESIZE_CURSOR ||
					panel.getCursor().getType() == Cursor.E_RESIZE_CURSOR ||
					panel.getCursor().getType() == Cursor.W_RESIZE_CURSOR ||
					panel.getCursor().getType() == Cursor.S_RESIZE_CURSOR)
				{
					int difX = 0;
					int difY = 0;
			
					int differenceX = 0;
					int differenceY = 0;
					
					if (child.padding != null)
					{
						differenceX = child.padding.getLeftPad();
						differenceY = child.padding.getTopPad();
						difX = child.padding.getRightPad();
						difY = child.padding.getBottomPad();
					}
					
					// Padding is in canvas pixels and the image may be scaled down, so the insets
					// are multiplied by the scale. Example: left pad 10 with xScale 0.5 starts the
					// source rectangle at x 5.
					g2.drawImage(child.bi, 0, 0, getBounds().width, getBounds().height, 
								 (int)(differenceX * child.xScale), (int)(differenceY * child.yScale), 
								 (int)(child.bi.getWidth() - (difX * child.xScale)), 
								 (int)(child.bi.getHeight() - (difY * child.yScale)), this);
					
					g2.setColor(Color.BLACK);
					g2.setStroke(new BasicStroke());
					g.setColor(Color.BLACK);
					g.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
				}
				else
				{
					// While moving, each snapshot is drawn at its offset inside the layer and at
					// its canvas's full size, which undoes any MAX_SIZE downscaling.
					int width = child.canvas.getBounds().width;
					int height = child.canvas.getBounds().height;
				
					x = child.x;
					y = child.y;
			
					g2.drawImage(child.bi, x, y, width, height, null);
				
					g2.setStroke(new BasicStroke());
					g.setColor(Color.BLACK);
					g.drawRect(x, y, width - 1, height - 1);
					// An invalid drop shows a cross: a 4 px white stroke under a 2 px black one,
					// so it stays visible on both light and dark content.
					if (!valid)
					{
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

						g2.setStroke(new BasicStroke(4));
						g2.setColor(Color.WHITE);
						g.drawLine(x + 2, y + 2, x + width - 2, y + height - 2);
						g.drawLine(x + width - 2, y + 2, x + 2, y + height - 2);
						g2.setStroke(new BasicStroke(2));
						g.setColor(Color.BLACK);
						g.drawLine(x + 2, y + 2, x + width - 2, y + height - 2);
						g.drawLine(x + width - 2, y + 2, x + 2, y + height - 2);
					}
				}
				g2.setComposite(savedComposite);
			}
		}
	}
}
