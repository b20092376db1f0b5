/*
 * Shows the page preview inside a layered pane, with the drag layer and magnifier layer above it.
 * Mouse, keyboard and menu input become selection, moves, resizes, colour picks and context menus,
 * carried out through PageManager. The cursor is part of the interaction state. mouseMoved picks a
 * cursor from what lies under the pointer, such as resize handles, move, colour picker or hand.
 * mouseDragged reads the cursor as it was before the event to choose between moving and resizing,
 * and records the choice in dragState. mouseReleased commits according to dragState and resets it.
 * mousePressed must come first, since it prepares the drag layer, the grab offset and
 * allowDragging for the drags that follow. Arrow keys nudge a single selected source tile, and two
 * timers repeat the nudge while the key is held.
 */
package onyx.preflight.job;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import onyx.core.padding.Padding;
import onyx.core.page.IPageTile;
import onyx.core.page.messages.ColorPickedMessage;
import onyx.core.placement.IPlacement;
import onyx.core.placement.PlacementLocation;
import onyx.core.source.ISource;
import onyx.core.source.ISourceTile;
import onyx.core.source.RefreshRequestedMessage;
import onyx.core.source.RefreshRequestedMessage.RefreshType;
import onyx.core.util.ITool;
import onyx.framework.controls.RenderLevel;
import onyx.framework.controls.RenderLevelListener;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIType;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.preflight.source.TileCanvas;

/**
 * 
 * The PagePreviewPanel contains the page preview as well as logic for
 * anything to do with user interaction with the high resolution preview.
 * Specifically: dragging tiles.
 * 
 * @see onyx.preflight.job.PagePreviewUI
 * 
 *
 */
public class PagePreviewPanel extends JPanel implements ActionListener, KeyListener, RenderLevelListener
{
	private static final long	serialVersionUID	= -57670534836593941L;
	
	/**
	 * Translucent red, set as the drag layer's background when a move drag finds no active tiles.
	 */
	private static final Color INVALID_DRAG_FILL_COLOR =  new Color(255,00,00,32);
	
	/**
	 * Values for dragState; the mouse handlers set them and mouseReleased branches on them.
	 */
	public static final int NOT_DRAGGING = 0;
	public static final int DRAGGING_PAGE = 1;
	public static final int DRAGGING_TILE = 2;
	public static final int DRAGGING_ZOOM = 3;
	public static final int DRAGGING_NW = 4;
	public static final int DRAGGING_NE = 5;
	public static final int DRAGGING_SW = 6;
	public static final int DRAGGING_SE = 7;
	public static final int SELECTING_TILE = 8;
	public static final int DRAGGING_N = 9;
	public static final int DRAGGING_S = 10;
	public static final int DRAGGING_E = 11;
	public static final int DRAGGING_W = 12;
	/**
	 * Width of the empty border on every side. updateSize adds it twice to each dimension.
	 */
	private static final int BORDER_SIZE = 5;

	
	private Cursor handCursor;
	private Cursor handCursorClosed;
	private Cursor colorPickerCursor;
	private int dragState;
	/**
	 * Set to true on every mouse move.
	 */
	private boolean validDragZoomSpot;
	/**
	 * Pointer position relative to the drag layer's top-left, taken at press time. mouseDragged
	 * subtracts it so the layer follows the pointer without jumping.
	 */
	private Point mouseDragOffset;
	private JPopupMenu popupMenuSource;
	private JPopupMenu popupMenuPage;
	
	private JMenuItem showProgressMenuItem;
	
	private JMenuItem addImageMenuItem;
	private JMenuItem resetImageMenuItem;
	private JMenuItem removeImageMenuItem;
	private JMenuItem clearAllMenuItem;
	private JMenuItem refreshMenuItem;
	private JMenuItem zoomToTileMenuItem;
	private JMenuItem moveToFrontItem;
	private JMenuItem moveForwardItem;
	private JMenuItem moveBackwardItem;
	private JMenuItem moveToBackItem;
    private JMenu     arrangeMenu;
    Resolution screenRes;

	/**
	 * Cleared by a right-button press so mouseDragged ignores that gesture; reset on every press.
	 */
	private boolean allowDragging;
	/**
	 * Minimum resize size in screen pixels, worked out on the first resize drag event. -1 means
	 * not yet computed, and mouseReleased resets both to -1.
	 */
	private int minWidth;
	private int minHeight;
	/**
	 * The tile's on-screen rectangle inside its padding, captured at the first resize event. Every
	 * later event resizes from it, and it is cleared on release.
	 */
	private Rectangle originalBounds;
	/**
	 * Canvas under the last press. mouseDragged moves nothing when it is null, and mouseReleased
	 * clears it.
	 */
	private TileCanvas draggingChild;
	
	BasicPreview basicPreview;
	PageManager pageManager;
	PagePreviewUI pagePreviewUI;
	private DragLayer dragLayer;
	private ColorReplacementLayer colorReplacementLayer;
	/**
	 * Blocks the platform's auto-repeated keyPressed events until release, so only the first press
	 * nudges and the timers handle repetition.
	 */
	private boolean keyPressed = false;
	private int keyDirection;
	private Timer keyTimer;
	private Timer repeatTimer;

    private JLayeredPane layeredPane;
	
	public PagePreviewPanel(BasicPreview basicPreview, PageManager pageManager)
	{
		allowDragging = true;
		minWidth = -1;
		minHeight = -1;
		dragState = NOT_DRAGGING;
		mouseDragOffset = new Point(0,0);
		this.basicPreview = basicPreview;
		this.pageManager = pageManager;
		// The preview component is obtained from the manager as a proxy and must be a
		// PagePreviewUI, or the cast throws.
		pagePreviewUI = (PagePreviewUI)pageManager.createProxy(PageManager.PAGE_PREVIEW, UIType.UI_NORMAL);
		layeredPane = new JLayeredPane();
		
		setBackground(Color.GRAY);
		setLayout(new StackedBorderLayout());
		
		pageManager.setPagePreviewPanel(this);
		
		Image handImage = ImageUtil.createImageIcon(getClass(),"images/hand_cursor.png").getImage();
		handCursor = Toolkit.getDefaultToolkit().createCustomCursor(
			      handImage , new Point(8, 8), "HandCursor");
		Image handImageClosed = ImageUtil.createImageIcon(getClass(),"images/hand_cursor_closed.png").getImage();
		handCursorClosed = Toolkit.getDefaultToolkit().createCustomCursor(
			      handImageClosed , new Point(8, 8), "HandCursorClosed");
		Image colorPickerImage = ImageUtil.createImageIcon(getClass(),"images/color_picker_cursor.png").getImage();
		colorPickerCursor = Toolkit.getDefaultToolkit().createCustomCursor(
				colorPickerImage , new Point(8, 8), "ColorPicker");
		

		showProgressMenuItem = new JMenuItem(JobUtil.getString("show_job_progress"), 
				ImageUtil.createImageIcon(getClass(),"images/progressIndicator.png",new Dimension(16,16)));
		showProgressMenuItem.addActionListener(this);

		addImageMenuItem = new JMenuItem(JobUtil.getString("add_source"),
				ImageUtil.createImageIcon(getClass(),"images/addSource.png",new Dimension(16,16)));
		addImageMenuItem.addActionListener(this);
		
		resetImageMenuItem = new JMenuItem(JobUtil.getString("reset_source"),
				ImageUtil.createImageIcon(getClass(),"images/resetSource.png",new Dimension(16,16)));
		resetImageMenuItem.addActionListener(this);
		
		removeImageMenuItem = new JMenuItem(JobUtil.getString("delete_source"),
				ImageUtil.createImageIcon(getClass(),"images/deleteSource.png",new Dimension(16,16)));
		removeImageMenuItem.addActionListener(this);
		
		clearAllMenuItem = new JMenuItem(JobUtil.getString("clear_all"),
				ImageUtil.createImageIcon(getClass(),"images/clearAll.png",new Dimension(16,16)));
		clearAllMenuItem.addActionListener(this);
	
		refreshMenuItem = new JMenuItem(JobUtil.getString("refresh_source"),
				ImageUtil.createImageIcon(getClass(),"images/refreshSource.png",new Dimension(16,16)));
		refreshMenuItem.addActionListener(this);
		
		zoomToTileMenuItem = new JMenuItem(JobUtil.getString("zoom_tile"),
				ImageUtil.createImageIcon(getClass(),"images/zoomTile.png",new Dimension(16,16)));
		zoomToTileMenuItem.addActionListener(this);

		moveToFrontItem = new JMenuItem(JobUtil.getString("move_to_front"));
		moveToFrontItem.addActionListener(this);
		moveForwardItem = new JMenuItem(JobUtil.getString("move_forward"));
		moveForwardItem.addActionListener(this);
		moveBackwardItem = new JMenuItem(JobUtil.getString("move_backward"));
		moveBackwardItem.addActionListener(this);
		moveToBackItem = new JMenuItem(JobUtil.getString("move_to_back"));
		moveToBackItem.addActionListener(this);
		
		arrangeMenu = new JMenu(JobUtil.getString("arrange"));
		arrangeMenu.setIcon(ImageUtil.createImageIcon(getClass(),"images/arrange.png",new Dimension(16,16)));
		arrangeMenu.add(moveToFrontItem);
		arrangeMenu.add(moveForwardItem);
		arrangeMenu.add(moveBackwardItem);
		arrangeMenu.add(moveToBackItem);
		
		screenRes = Resolution.getScreenResolution();

		// Registers for render-level changes; renderLevelChanged repaints when high-res rendering
		// is turned on.
		RenderLevel.addListener(this);	
		
        pagePreviewUI.setVisible(true);
        // The preview sits on the default layer and both overlays on the palette layer, so the
        // overlays paint above the tiles.
        layeredPane.add(pagePreviewUI,JLayeredPane.DEFAULT_LAYER);
        dragLayer = new DragLayer(this);
        layeredPane.add(dragLayer, JLayeredPane.PALETTE_LAYER);
        colorReplacementLayer = new ColorReplacementLayer(this);
        layeredPane.add(colorReplacementLayer, JLayeredPane.PALETTE_LAYER);

        setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE,BORDER_SIZE,BORDER_SIZE,BORDER_SIZE));
        add(layeredPane,"CenterNonStretched");
        
		// Both timers report to actionPerformed. keyTimer fires once after 750 ms to start
		// repeatTimer, which then fires every 75 ms until the key is released.
		keyTimer = new Timer(750,this);
		keyTimer.setRepeats(false);
		repeatTimer = new Timer(75,this);
	}
	
	public void updateSize()
	{
		Dimension pagePreuviewSize = pagePreviewUI.getPreferredSize();
		// Compares the Dimension objects by reference, not by value.
		if (layeredPane.getPreferredSize() != pagePreuviewSize)
		{
			layeredPane.setPreferredSize(pagePreuviewSize);
			// The parent must be a JViewport or the cast throws. Each side becomes the larger of
			// the preview plus borders and the visible area. Example: preview 400x300 in a 600x200
			// view gives a 600x310 panel.
			JViewport parent = (JViewport)getParent();
			setSize(Math.max(pagePreuviewSize.width + BORDER_SIZE * 2, parent.getViewRect().width), 
					Math.max(pagePreuviewSize.height + BORDER_SIZE * 2, parent.getViewRect().height));
			validate();
		}
	}
	
	public Rectangle getPageArea()
	{
		// The page's rectangle in the panel's coordinates.
		return new Rectangle(layeredPane.getLocation(),layeredPane.getSize());
	}
	
	public Point getPageLocation()
	{
		return layeredPane.getLocation();
	}
		
	public boolean isValidDragZoomSpot()
	{
		return validDragZoomSpot;
	}
	
	public void setDragState(int state)
	{
		dragState = state;
	}
	
	public int getDragState()
	{
		return dragState;
	}
	
	public void showSourcePopupMenu(Component invoker,TileCanvas tc,int x,int y)
	{
		// A new menu is built on each call from shared item instances. Adding an item to a new
		// container removes it from the old one, so the source and page menus take turns owning
		// them.
		popupMenuSource = new JPopupMenu();
		popupMenuSource.add(showProgressMenuItem);
		popupMenuSource.addSeparator();
		popupMenuSource.add(addImageMenuItem);
		popupMenuSource.add(resetImageMenuItem);
		popupMenuSource.add(removeImageMenuItem);
		popupMenuSource.add(clearAllMenuItem);
		popupMenuSource.addSeparator();
		popupMenuSource.add(refreshMenuItem);
		popupMenuSource.add(zoomToTileMenuItem);

		boolean sep = false;
		// Tool submenus are added only if non-empty, and one separator goes before the first of
		// them.
		for (ITool tool : pageManager.getNestTools())
		{
			JMenu menu = tool.getToolMenu();
			if (menu != null && menu.getItemCount() > 0)
			{
				if (!sep)
				{
					popupMenuSource.addSeparator();
					sep = true;
				}
				popupMenuSource.add(menu);
			}
		}
		
		// Source-tool menus and the arrange menu appear only when the clicked tile is a source
		// tile. The arrange menu also needs the allow_source_tile_overlap property to be true.
		if (tc.getTile() instanceof ISourceTile)
		{
			sep = false;
			for (ITool tool : pageManager.getSourceTools())
			{
				JMenu menu = tool.getToolMenu();
				if (menu != null && menu.getItemCount() > 0)
				{
					if (!sep)
					{
						popupMenuSource.addSeparator();
						sep = true;
					}
					popupMenuSource.add(menu);
				}
			}
	         if(Boolean.parseBoolean(
	                 OnyxApp.getProperty("allow_source_tile_overlap","false"))) 
	        {
	            popupMenuSource.add(arrangeMenu);
	        }
		}
		
		// These items are enabled from the total tile count, not from the selection, unlike in the
		// page menu.
		int count = pageManager.getTileCount();
		resetImageMenuItem.setEnabled(count > 0);
		removeImageMenuItem.setEnabled(count > 0);
		clearAllMenuItem.setEnabled(count > 0);
        arrangeMenu.setEnabled(count > 0);
        
        ArrayList selectedTiles = pageManager.getActiveTiles();
        // The arrange items are re-enabled only when exactly one source tile is selected;
        // otherwise they keep their previous state. Example: count 3, z-order 2 disables front and
        // forward, and enables back and backward.
        if(selectedTiles.size() == 1 && selectedTiles.get(0) instanceof ISourceTile)
        {
            int currZ = pageManager.getSourceZOrder((ISourceTile)selectedTiles.get(0));
            moveToFrontItem.setEnabled(currZ < count-1 && count > 1);
            moveToBackItem.setEnabled(currZ > 0 && count > 1);
            moveForwardItem.setEnabled(currZ < count-1 && count > 1);
            moveBackwardItem.setEnabled(currZ > 0 && count > 1);
        }
		popupMenuSource.show(invoker, x, y);
	}
	
	public void showPagePopupMenu(Component invoker,int x,int y)
	{
		popupMenuPage = new JPopupMenu();
		popupMenuPage.add(showProgressMenuItem);
		popupMenuPage.addSeparator();
		popupMenuPage.add(addImageMenuItem);
		popupMenuPage.add(resetImageMenuItem);
		popupMenuPage.add(removeImageMenuItem);
		popupMenuPage.add(clearAllMenuItem);

		boolean sep = false;
		for (ITool tool : pageManager.getNestTools())
		{
			JMenu menu = tool.getToolMenu();
			if (menu != null && menu.getItemCount() > 0)
			{
				if (!sep)
				{
					popupMenuPage.addSeparator();
					sep = true;
				}
				popupMenuPage.add(menu);
			}
		}
		
		// Reset and remove depend on the current selection here, while clear-all depends on the
		// total tile count.
		resetImageMenuItem.setEnabled(pageManager.getActiveTiles().size() > 0);
		removeImageMenuItem.setEnabled(pageManager.getActiveTiles().size() > 0);
		clearAllMenuItem.setEnabled(pageManager.getTileCount() > 0);
		
		popupMenuPage.show(invoker, x, y);
	}
		
	public void mousePressed(MouseEvent e) {
		Cursor c = getCursor();
		Cursor useCursor = handCursorClosed;

		allowDragging = true;
		
		int x;
		int y;

		x = e.getX();
		y = e.getY();
		
		// Hit-tests the preview at the press point; a non-TileCanvas result counts as empty page.
		Component mouseComponent = pagePreviewUI.getComponentAt(x,y);
		TileCanvas tc = null;
		if (mouseComponent instanceof TileCanvas)
			tc = (TileCanvas)mouseComponent;
		if (mouseComponent instanceof TileCanvas)
			draggingChild = (TileCanvas)mouseComponent;
		// A press outside a selectable tile: a right press keeps the cursor and blocks dragging,
		// while any other button starts a page drag, clears the selection and hides the drag
		// layer.
		if (tc == null || !tc.getTile().isSelectable())
		{
			if (e.getButton() == MouseEvent.BUTTON3)
			{
				allowDragging = false;
				useCursor = getCursor();
			}
			else
			{
				setDragState(DRAGGING_PAGE);
				pageManager.deselectAllTiles();
				dragLayer.removeAllTiles();
				dragLayer.setVisible(false);
			}
		}
		else
		{
			// A right press on a tile still runs the selection logic below, but the gesture cannot
			// drag.
			if (e.getButton() == MouseEvent.BUTTON3)
				allowDragging = false;
			// In colour-pick mode the press leaves the selection and the drag layer untouched; the
			// pick happens on release.
			if (c == colorPickerCursor)
				useCursor = colorPickerCursor;
			else
			{
				useCursor = getCursor();
				boolean controlDown = false;
				// Ctrl without Shift marks a toggle click. The press then selects nothing, and
				// mouseReleased toggles the tile instead.
				if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK &&
					(e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 0)
					controlDown = true;

				if (!tc.getTile().isSelected() && !controlDown)
				{
					pageManager.selectTile(tc.getTile());
				}
				
				// Re-snapshots the canvas when it now renders high-res but its snapshot was taken
				// from a low-res rendering.
				if ((tc.getTile().isSelected()) && !controlDown && tc.isHighRes() && !dragLayer.isHighRes(tc))
					dragLayer.updateTileCanvas(tc);
				if ((tc.getTile().isSelected()) && (tc.getSize() != dragLayer.getSize()) && !controlDown)
					dragLayer.updateSelections();
				// If the clicked canvas is still missing from the drag set, it becomes the only
				// dragged canvas.
				if ((tc.getTile().isSelected()) && !dragLayer.getTiles().contains(tc) && !controlDown)
					dragLayer.setTile(tc);
				// Bounds are recomputed before being read so the grab offset matches the layer's
				// current position.
				dragLayer.adjustBounds();
			
				Rectangle bounds = dragLayer.getBounds();
					
				// Example: a press at (120,80) with the layer at (100,50) stores (20,30), so
				// dragging to (200,150) puts the layer at (180,120).
				mouseDragOffset.x = e.getX() - bounds.x;
				mouseDragOffset.y = e.getY() - bounds.y;
				
				//grab keyboard focus
				this.grabFocus();
			}
		}
		
		setCursor(useCursor);
	}
	
	public void mouseReleased(MouseEvent e) 
	{
		// Clears the resize caches so the next resize starts from the tile's new geometry.
		originalBounds = null;
		minWidth = -1;
		minHeight = -1;						

		if (getCursor() == colorPickerCursor)
		{
			int x = e.getX();
			int y = e.getY();
			TileCanvas useChild = null;
			// The colour pick converts the pointer's offset in the canvas, shifted by the left and
			// top padding, with the zoom-scaled resolution. It then subtracts the tile's offset
			// and converts back to pixels to look up the source pixel. A message is published only
			// when a colour comes back.
			double zoom = pageManager.getZoom();
			
			Component mouseComponent = pagePreviewUI.getComponentAt(x,y);
			if (mouseComponent instanceof TileCanvas)
				useChild = (TileCanvas)mouseComponent;
	
			if (useChild != null && useChild.getTile() instanceof ISourceTile)
			{
				ISourceTile sourceTile = (ISourceTile)useChild.getTile();
				Resolution res = screenRes.getScaledInstance(zoom, zoom);

				Padding padding = sourceTile.getPadding().getPixelPadding(screenRes,basicPreview.getZoom());
				int xPad = padding.getLeftPad();
				int yPad = padding.getTopPad();
				int mousex = e.getX() - mouseComponent.getLocation().x + xPad;
				int mousey = e.getY() - mouseComponent.getLocation().y + yPad;
				Point offset = sourceTile.getOffset();
				int matx = res.pixels2mmX(mousex) - offset.x;
				int maty = res.pixels2mmY(mousey) - offset.y;
				int[] color = sourceTile.getPixel(res.mm2PixelsX(matx),res.mm2PixelsY(maty));
				if (color != null)
				{
					Messenger.publish(this, new ColorPickedMessage(color));
				}
			}
		}
		else if (dragState == DRAGGING_TILE)
		{
			Rectangle bounds;
			ArrayList tiles = pageManager.getActiveTiles();

			if (tiles == null)
			{
				setDragState(NOT_DRAGGING);
				return;
			}
			
			// With one tile, the layer's top-left is mapped to placement coordinates and passed
			// through getDropRectangle with the modifiers. A null result leaves the tile where it
			// was.
			if (tiles.size() == 1)
			{
				bounds = dragLayer.getBounds();
				PlacementLocation hmmLoc = pagePreviewUI.mapPointToLocation(new Point(bounds.x,bounds.y));
				Rectangle result = pagePreviewUI.getDropRectangle(
						(IPageTile)tiles.get(0),
						new PlacementLocation(
							hmmLoc.getPage(),
							hmmLoc.getX(),
							hmmLoc.getY()), e.getModifiersEx());
				if (result != null)
				{
					pageManager.setTilePlacement((IPageTile)tiles.get(0),
						new PlacementLocation(hmmLoc.getPage(),result.getLocation()),true);
				}
			}
			else
			{
				// A group is placed only if the last drag event marked the position valid. Each
				// tile goes to the common origin plus its own offset, and all of them are set in
				// one setTilePlacement call.
				if (dragLayer.isValidPlacement())
				{
					bounds = dragLayer.getBounds();
					PlacementLocation locPoint = pagePreviewUI.mapPointToLocation(new Point(bounds.x,bounds.y));
					Set<TileCanvas> children = dragLayer.getTiles();
					HashMap placementLocs = new HashMap();
					
					for (TileCanvas child : children)
					{
						PlacementLocation dragLoc = new PlacementLocation(locPoint.getPage(),
								locPoint.getX() + dragLayer.getXHmmOffset(child),
								locPoint.getY() + dragLayer.getYHmmOffset(child));
						placementLocs.put(child.getTile(), 
								new PlacementLocation(dragLoc.getPage(),
										dragLoc.getX(),dragLoc.getY()));
					}
					pageManager.setTilePlacement(placementLocs,true);
				}
			}
		}
		else if (dragState == DRAGGING_NW || dragState == DRAGGING_NE || 
				dragState == DRAGGING_SW || dragState == DRAGGING_SE)
		{
			// Corner resizes are committed only when exactly one tile is active.
			if (pageManager.getActiveTiles().size() == 1)
			{
				int x = dragLayer.getBounds().x;
				int y = dragLayer.getBounds().y;
				int width = dragLayer.getBounds().width;
				int height = dragLayer.getBounds().height;
				double zoom = pageManager.getZoom();
				Padding padding = new Padding(0,0,0,0);
				IPageTile tile = pageManager.getActiveTiles().get(0);
				
				if (tile instanceof ISourceTile)
				{
					padding = ((ISourceTile)tile).getPadding().getPixelPadding(screenRes,basicPreview.getZoom());
				}
				
				// Every handle except SE moves the top-left corner. The tile is re-placed at the
				// layer's corner minus the padding, since the placement includes the padding.
				if (dragState != DRAGGING_SE)
				{
					x -= padding.getLeftPad();
					y -= padding.getTopPad();
					PlacementLocation loc = pagePreviewUI.mapPointToLocation(new Point(x,y));
					pageManager.setTilePlacement(tile,loc,true);
				}
				if (tile instanceof ISourceTile)
				{
					ISourceTile sourceTile = (ISourceTile)tile;
					Padding pad = sourceTile.getPadding();
					// The new width is the layer width converted with pixels2mmX, divided by zoom
					// and truncated. It is divided by the tile's current width without padding and
					// multiplied by the current magnification. Example: 1000 over (550 - 50) gives
					// 2, and a current magnification of 1.5 makes it 3.0.
					double finalPixelWidth = screenRes.pixels2mmX(width) / zoom;
					double finalPixelHeight = screenRes.pixels2mmY(height) / zoom;
					double finalHmmWidth = (int)finalPixelWidth;
					double finalHmmHeight = (int)finalPixelHeight;
					double widthMag = finalHmmWidth / (tile.getSize().width - pad.getXPad());
					// keep the aspect ratio unless disproportional scaling is allowed
					double heightMag = widthMag;
					if (sourceTile.getSourcePage().getAllowDisproScaling())
						heightMag = finalHmmHeight / (tile.getSize().height - pad.getYPad());

					widthMag *= sourceTile.getSourcePage().getMagnification().x;
					heightMag *= sourceTile.getSourcePage().getMagnification().y;
					
					sourceTile.getSourcePage().setMagnification(widthMag, heightMag);
				}
			}
		}
		else if (dragState == DRAGGING_W || dragState == DRAGGING_E)
		{
			// Side resizes follow the same method: only W moves the origin, and only the x
			// magnification changes.
			if (pageManager.getActiveTiles().size() == 1)
			{
				int x = dragLayer.getBounds().x;
				int y = dragLayer.getBounds().y;
				int width = dragLayer.getBounds().width;
				double zoom = pageManager.getZoom();
				Padding padding = new Padding(0,0,0,0);
				IPageTile tile = pageManager.getActiveTiles().get(0);
				
				if (tile instanceof ISourceTile)
				{
					padding = ((ISourceTile)tile).getPadding().getPixelPadding(screenRes,basicPreview.getZoom());
				}
				
				if (dragState == DRAGGING_W)
				{
					x -= padding.getLeftPad();
					y -= padding.getTopPad();
					PlacementLocation loc = pagePreviewUI.mapPointToLocation(new Point(x,y));
					pageManager.setTilePlacement(tile,loc,true);
				}
				if (tile instanceof ISourceTile)
				{
					ISourceTile sourceTile = (ISourceTile)tile;
					Padding pad = sourceTile.getPadding();
					double finalPixelWidth = screenRes.pixels2mmX(width) / zoom;
					double finalHmmWidth = (int)finalPixelWidth;
					double widthMag = finalHmmWidth / (tile.getSize().width - pad.getXPad());

					widthMag *= sourceTile.getSourcePage().getMagnification().x;
					
					sourceTile.getSourcePage().setMagnification(widthMag,
							sourceTile.getSourcePage().getMagnification().y);
				}
			}
			
		}
		else if (dragState == DRAGGING_N || dragState == DRAGGING_S)
		{
			// Top and bottom resizes: only N moves the origin, and only the y magnification
			// changes.
			if (pageManager.getActiveTiles().size() == 1)
			{
				int x = dragLayer.getBounds().x;
				int y = dragLayer.getBounds().y;
				int height = dragLayer.getBounds().height;
				double zoom = pageManager.getZoom();
				Padding padding = new Padding(0,0,0,0);
				IPageTile tile = pageManager.getActiveTiles().get(0);
				
				if (tile instanceof ISourceTile)
				{
					padding = ((ISourceTile)tile).getPadding().getPixelPadding(screenRes,basicPreview.getZoom());
				}
				
				if (dragState == DRAGGING_N)
				{
					x -= padding.getLeftPad();
					y -= padding.getTopPad();
					PlacementLocation loc = pagePreviewUI.mapPointToLocation(new Point(x,y));
					pageManager.setTilePlacement(tile,loc,true);
				}
				if (tile instanceof ISourceTile)
				{
					ISourceTile sourceTile = (ISourceTile)tile;
					Padding pad = sourceTile.getPadding();
					double finalPixelHeight = screenRes.pixels2mmY(height) / zoom;
					double finalHmmHeight = (int)finalPixelHeight;
					double heightMag = finalHmmHeight / (tile.getSize().height - pad.getYPad());

					heightMag *= sourceTile.getSourcePage().getMagnification().y;
					
					sourceTile.getSourcePage().setMagnification(
							sourceTile.getSourcePage().getMagnification().x, heightMag);
				}
			}
			
		}
		
		// After the commit, the cursor is chosen from what is now under the pointer: move over a
		// selectable tile, the open hand elsewhere.
		Component mouseComponent;
		TileCanvas tc;
		Cursor useCursor = handCursor;
		int x = e.getX();
		int y = e.getY();

		
		
		mouseComponent = pagePreviewUI.getComponentAt(x,y);
		if (mouseComponent instanceof TileCanvas)
		{
			
			tc = (TileCanvas)mouseComponent;
			if (tc.getTile().isSelectable())
			{
				useCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
				// A non-right release with no drag acts as a click. Ctrl alone toggles the tile;
				// otherwise, when several tiles are selected, the selection shrinks to this one.
				if (e.getButton() != MouseEvent.BUTTON3 && dragState == NOT_DRAGGING)
				{
					if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK &&
							(e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 0)
						pageManager.toggleTileSelection(tc.getTile());
					else if (pageManager.getActiveTiles().size() > 1)
						pageManager.selectTile(tc.getTile());
				}
			}
		
			// Popup menus open at the pointer shifted by the page location, which puts them in the
			// panel's coordinates.
			if (e.getButton() == MouseEvent.BUTTON3)
				showSourcePopupMenu(this,tc,e.getX() + getPageLocation().x,e.getY() + getPageLocation().y);
		}
		else
		{
			// A right release on empty page clears the selection before showing the page menu.
			if (e.getButton() == MouseEvent.BUTTON3)
			{
				pageManager.deselectAllTiles();
				dragLayer.setVisible(false);
				showPagePopupMenu(this,e.getX() + getPageLocation().x,e.getY() + getPageLocation().y);
			}
		}
		
		// Every release ends the drag state, hides the drag layer and clears the temporary
		// highlight.
		setDragState(NOT_DRAGGING);
		draggingChild = null;
		dragLayer.setVisible(false);
		basicPreview.updateTempHighlightArea(null);
		setCursor(useCursor);
	}
	
	public void mouseExited(MouseEvent e)
	{
		colorReplacementLayer.setVisible(false);
	}
	
	public void mouseDragged(MouseEvent e) 
	{
		if (!allowDragging)
			return;
		
		// Captured before the switch, so the branches below act on the cursor from before this
		// event. The switch only updates the shown cursor for the state left by the previous
		// event.
		Cursor c = getCursor();
			
		switch(dragState)
		{
		case DRAGGING_PAGE:
			setCursor(handCursorClosed);
			break;
		
		case DRAGGING_TILE:
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			break;
		
		case DRAGGING_ZOOM:
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			break;
		case DRAGGING_SW:
			setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			break;
		case DRAGGING_NW:
			setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			break;
		case DRAGGING_SE:
			setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			break;
		case DRAGGING_NE:
			setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			break;
			
		case DRAGGING_N:
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			break;
		case DRAGGING_S:
			setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			break;
		case DRAGGING_W:
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			break;
		case DRAGGING_E:
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			break;
		}
		
		
		// The move cursor means a tile move. Ctrl without Shift before the move begins switches to
		// SELECTING_TILE instead; once DRAGGING_TILE is set, Ctrl no longer stops it.
		if(c.getType() == Cursor.MOVE_CURSOR)
		{
			if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK &&
					(e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 0 &&
					dragState != DRAGGING_TILE)
			{
				setDragState(SELECTING_TILE);
				return;
			}
			
			setDragState(DRAGGING_TILE);
			Rectangle bounds;
			bounds = dragLayer.getBounds();
			// Keeps the layer's size and moves its corner to the pointer minus the grab offset.
			bounds.x = e.getX() - mouseDragOffset.x;
			bounds.y = e.getY() - mouseDragOffset.y;		
			Rectangle result = null;
		
			if (draggingChild == null)
			{
				// Without a pressed canvas the layer collapses to an empty rectangle at the
				// origin.
				bounds = new Rectangle(0,0,0,0);
			}
			else
			{
				ArrayList tiles = pageManager.getActiveTiles();
				if (tiles != null && tiles.size() > 0)
				{
					if (tiles.size() == 1)
					{
						// The layer's position is made page-relative before mapping, because
						// mapPointToLocation works in preview coordinates.
						int hmmX = bounds.getLocation().x - getPageLocation().x;
						int hmmY = bounds.getLocation().y - getPageLocation().y;
						PlacementLocation hmmLoc = pagePreviewUI.mapPointToLocation(new Point(hmmX,hmmY));
						int currentX = hmmLoc.getX();
						int currentY = hmmLoc.getY();
				
						result = pagePreviewUI.getDropRectangle(
							(IPageTile)tiles.get(0),
							new PlacementLocation(
									hmmLoc.getPage(),
									currentX,
									currentY), e.getModifiersEx());
					
						dragLayer.setVisible(true);
					
						// The layer snaps to the drop rectangle; when it is null the layer stays
						// at the raw pointer position.
						if (result != null)
						{
							bounds.setLocation(pagePreviewUI.mapLocationToPoint(new PlacementLocation(
							hmmLoc.getPage(),
							result.getLocation())));
						}
					}
					else
					{
						dragLayer.setVisible(true);

						int hmmX = bounds.getLocation().x - getPageLocation().x;
						int hmmY = bounds.getLocation().y - getPageLocation().y;
						PlacementLocation hmmLoc = pagePreviewUI.mapPointToLocation(new Point(hmmX,hmmY));
						int currentX = hmmLoc.getX();
						int currentY = hmmLoc.getY();
						
						// Builds the proposed placement for every tile and the group's extent in
						// placement coordinates. Example: offsets (0,0) size 100x50 and (150,20)
						// size 40x40 give a 190x60 test area.
						HashMap testMap = new HashMap();
						Set<TileCanvas> movingTiles = dragLayer.getTiles();
						int testWidth = 0;
						int testHeight = 0;
						int minXHmm = Integer.MAX_VALUE;
						int minYHmm = Integer.MAX_VALUE;
						int maxXHmm = 0;
						int maxYHmm = 0;

						for (TileCanvas child : movingTiles)
						{
							minXHmm = Math.min(minXHmm, dragLayer.getXHmmOffset(child));
							minYHmm = Math.min(minYHmm, dragLayer.getYHmmOffset(child));
							maxXHmm = Math.max(maxXHmm, dragLayer.getXHmmOffset(child)+child.getTile().getSize().width);
							maxYHmm = Math.max(maxYHmm, dragLayer.getYHmmOffset(child)+child.getTile().getSize().height);
							PlacementLocation dragLoc = new PlacementLocation(hmmLoc.getPage(),
									hmmLoc.getX()+dragLayer.getXHmmOffset(child),
									hmmLoc.getY()+dragLayer.getYHmmOffset(child));
							testMap.put(child.getTile(), new PlacementLocation(dragLoc.getPage(),dragLoc.getX(),dragLoc.getY()));
						}
						
						testWidth = maxXHmm - minXHmm;
						testHeight = maxYHmm - minYHmm;
						
						result = pagePreviewUI.getDropRectangle(
								new PlacementLocation(hmmLoc.getPage(),
										currentX,
										currentY),new Dimension(testWidth,testHeight),testMap);

						// A null result, or one of width -1, marks the group as invalid, so paint
						// crosses it out. The layer is placed at the snapped location when there
						// is one.
						if (result == null || result.width == -1)
							dragLayer.setValidPlacement(false);
						else
							dragLayer.setValidPlacement(true);
						
						Point pixLoc;
						if (result == null)
							pixLoc = pagePreviewUI.mapLocationToPoint(new PlacementLocation(
							hmmLoc.getPage(),
							hmmLoc.getLocation()));
						else
							pixLoc = pagePreviewUI.mapLocationToPoint(new PlacementLocation(
							hmmLoc.getPage(),
							result.getLocation()));
						bounds.setLocation(pixLoc);
						
					}
				}
				else
				{
					dragLayer.setBackground(INVALID_DRAG_FILL_COLOR);
				}
			}
			
			// setBounds copies the values, so shifting the rectangle afterwards changes only the
			// highlight area, which is in panel coordinates.
			dragLayer.setBounds(bounds);
			bounds.x += getPageLocation().x;
			bounds.y += getPageLocation().y;
			basicPreview.updateTempHighlightArea(bounds);
	
		}
		else if ((c.getType() == Cursor.SE_RESIZE_CURSOR) ||
				(c.getType() == Cursor.NE_RESIZE_CURSOR) ||
				(c.getType() == Cursor.SW_RESIZE_CURSOR) || 
				(c.getType() == Cursor.NW_RESIZE_CURSOR) ||
				(c.getType() == Cursor.W_RESIZE_CURSOR) ||  
				(c.getType() == Cursor.N_RESIZE_CURSOR) ||  
				(c.getType() == Cursor.E_RESIZE_CURSOR) || 
				(c.getType() == Cursor.S_RESIZE_CURSOR))
		{
			// Resizing applies only to a single active tile.
			ArrayList tiles = pageManager.getActiveTiles();
			if (tiles != null && tiles.size() == 1)
			{
				IPageTile tile = (IPageTile)tiles.get(0);
				double zoom = pageManager.getZoom();
				int placementPage = tile.getPlacement().getPage();
				Rectangle pageArea = pageManager.getPlacementAreaForPage(placementPage);
				// Converts the tile's page area to screen pixels at the current zoom, then clamps
				// the pointer into it. Example: page x 50 with pointer x 30 translates the event
				// by 20 to x 50.
				int pageX = (int)(zoom * screenRes.mm2PixelsX(pageArea.x));
				int pageWidth = (int)(zoom * screenRes.mm2PixelsX(pageArea.width));
				int pageY = (int)(zoom * screenRes.mm2PixelsY(pageArea.y));
				int pageHeight = (int)(zoom * screenRes.mm2PixelsY(pageArea.height));
				Rectangle realPageRect = new Rectangle(pageX,pageY,pageWidth,pageHeight);
				
				// move mouse point inside valid page area
				if (e.getX() < realPageRect.x)
					e.translatePoint(-(e.getX() - realPageRect.x), 0);
				if (e.getX() > (realPageRect.x + realPageRect.width))
					e.translatePoint((realPageRect.x + realPageRect.width) - e.getX(), 0);
				if (e.getY() < realPageRect.y)
					e.translatePoint(0,-(e.getY() - realPageRect.y));
				if (e.getY() > (realPageRect.y + realPageRect.height))
					e.translatePoint(0, (realPageRect.y + realPageRect.height) - e.getY());

				// The minimum size is computed once per drag and only for source tiles. The
				// shorter side of the crop gets the minimum placement size and the other follows
				// the crop aspect ratio. After conversion to pixels, the shorter side is raised to
				// at least 20 px and the longer recomputed. Example: ratio 2 at 15 px becomes 20
				// by 40.
				if ((minWidth == -1 || minHeight == -1) && tile instanceof ISourceTile)
				{
					ISource source = ((ISourceTile)tile).getSource();
					Dimension minPlace = IPlacement.MIN_PLACEMENT_AREA;
					ImageDimension sourceSize = source.getSize().get(0);
					DoubleRect crop = ((ISourceTile)tile).getSourcePage().getCrop();
					double cropWidth = sourceSize.getWidthmm() * crop.getWidth();
					double cropHeight = sourceSize.getHeightmm() * crop.getHeight();
					double cropAspectRatio = cropWidth / cropHeight;
					if (cropWidth >= cropHeight) 
					{
						minHeight = minPlace.height;				
						minWidth = (int)(minHeight * cropAspectRatio);
					}
					else 
					{
						minWidth = minPlace.width;
						minHeight = (int)(minWidth / cropAspectRatio);
					}
					minWidth = (int)(screenRes.mm2PixelsX(minWidth) * zoom);
					minHeight = (int)(screenRes.mm2PixelsY(minHeight) * zoom);
					if (cropWidth >= cropHeight) 
					{
						minHeight = Math.max(minHeight, 20);
						minWidth = (int)(minHeight * cropAspectRatio);
					}
					else 
					{
						minWidth = Math.max(minWidth, 20);
						minHeight = (int)(minWidth / cropAspectRatio);
					}
				}
				
				// The start rectangle is the tile area in pixels at zoom, inset by the padding and
				// offset by the page's origin point.
				if (originalBounds == null)
				{
					originalBounds = new Rectangle();
					Rectangle tileLocation = tile.getArea();
					Padding pad = ((ISourceTile)tile).getPadding().getPixelPadding(screenRes,basicPreview.getZoom());
					originalBounds.x = (int)(screenRes.mm2PixelsX(tileLocation.x) * zoom) + pad.getLeftPad();
					originalBounds.y = (int)(screenRes.mm2PixelsY(tileLocation.y) * zoom) + pad.getTopPad();
					originalBounds.width = (int)(screenRes.mm2PixelsX(tileLocation.width) * zoom) - pad.getXPad();
					originalBounds.height = (int)(screenRes.mm2PixelsY(tileLocation.height) * zoom) - pad.getYPad();
							
					Point pageOffset = pagePreviewUI.mapLocationToPoint(new PlacementLocation(placementPage,new Point(0,0)));
					originalBounds.x += pageOffset.x;
					originalBounds.y += pageOffset.y;
				}
				
				double originalAspectRatio = (double)originalBounds.width / originalBounds.height;
				
				Rectangle newBounds = new Rectangle(originalBounds);
				
				// Each handle moves its own edges to the pointer. For top or left edges, the size
				// shrinks by how far the pointer passed the original edge. Example NW: original
				// (100,100,200,100) with the pointer at (120,90) gives 180x110.
				if (c.getType() == Cursor.SE_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_SE);
					newBounds.width = e.getX() - newBounds.x;
					newBounds.height = e.getY() - newBounds.y;
				}
				else if (c.getType() == Cursor.NE_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_NE);
					int difference = e.getY() - newBounds.y;
					newBounds.width = e.getX() - newBounds.x;
					newBounds.height -= difference;
				}
				else if (c.getType() == Cursor.SW_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_SW);
					int difference = e.getX() - newBounds.x;
					newBounds.width -= difference;
					newBounds.height = e.getY() - newBounds.y;						
				}
				else if (c.getType() == Cursor.NW_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_NW);
					int differenceX = e.getX() - newBounds.x;
					int differenceY = e.getY() - newBounds.y;
					newBounds.width -= differenceX;
					newBounds.height -= differenceY;						
				}
				else if (c.getType() == Cursor.N_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_N);
					int difference = e.getY() - newBounds.y;
					newBounds.height -= difference;
				}
				else if (c.getType() == Cursor.W_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_W);
					int difference = e.getX() - newBounds.x;
					newBounds.width -= difference;
				}
				else if (c.getType() == Cursor.S_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_S);
					newBounds.height = e.getY() - newBounds.y;
				}
				else if (c.getType() == Cursor.E_RESIZE_CURSOR)
				{
					setDragState(DRAGGING_E);
					newBounds.width = e.getX() - newBounds.x;
				}
				
				// Clamps to the minimum; with minWidth or minHeight still -1 this has no effect.
				newBounds.width = Math.max(newBounds.width, minWidth);
				newBounds.height = Math.max(newBounds.height, minHeight);
				
				// Corner drags keep the original aspect ratio unless disproportional scaling is
				// allowed and Shift is not held. The side that is too large is shrunk. Example:
				// ratio 2 with 180x110 (about 1.64) sets the height to 90.
				if (c.getType() == Cursor.SE_RESIZE_CURSOR ||
						c.getType() == Cursor.NE_RESIZE_CURSOR ||
						c.getType() == Cursor.SW_RESIZE_CURSOR || 
						c.getType() == Cursor.NW_RESIZE_CURSOR)
				{
					if (!((ISourceTile)tile).getSourcePage().getAllowDisproScaling() ||
							(e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0)
					{
						double cropWidth = (double)newBounds.width / newBounds.height;
				
						if (cropWidth > originalAspectRatio)
							newBounds.width = (int)(newBounds.height * originalAspectRatio);
						else if (cropWidth < originalAspectRatio)
							newBounds.height = (int)(newBounds.width / originalAspectRatio);
					}
				}
				
				// Top and left handles keep the opposite edge fixed. Continuing the NW example, y
				// becomes 100+100-90 = 110 and x becomes 100+200-180 = 120.
				if (c.getType() == Cursor.NE_RESIZE_CURSOR ||
						c.getType() == Cursor.N_RESIZE_CURSOR)
				{
					newBounds.y  = originalBounds.y + originalBounds.height - newBounds.height;
				}
				else if (c.getType() == Cursor.SW_RESIZE_CURSOR ||
						c.getType() == Cursor.W_RESIZE_CURSOR)
				{
					newBounds.x  = originalBounds.x + originalBounds.width - newBounds.width;
				}
				else if (c.getType() == Cursor.NW_RESIZE_CURSOR)
				{
					newBounds.x  = originalBounds.x + originalBounds.width - newBounds.width;
					newBounds.y  = originalBounds.y + originalBounds.height - newBounds.height;
				}
				

				dragLayer.setBounds(newBounds);
				newBounds.x += getPageLocation().x;
				newBounds.y += getPageLocation().y;
				basicPreview.updateTempHighlightArea(newBounds);

				if (!dragLayer.isVisible())
					dragLayer.setVisible(true);
			}
		}
		else if (c == handCursorClosed)
		{
			// Dragging with the closed hand only records a page drag here.
			setDragState(DRAGGING_PAGE);
		}

	}

	public void mouseMoved(MouseEvent e) 
	{
		Component component = null;
		TileCanvas tc = null;
		
		int x = e.getX();
		int y = e.getY();
		
		validDragZoomSpot = true;
		
		// During a zoom drag the crosshair stays and no hit-testing is done.
		if (dragState == DRAGGING_ZOOM)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			return;
		}
		component = pagePreviewUI.getComponentAt(x,y);

		if (component instanceof TileCanvas)
			tc = (TileCanvas)component;
		
		if (tc == null)
		{
			if (colorReplacementLayer.isVisible())
				colorReplacementLayer.setVisible(false);
			setCursor(handCursor);
		}
		else if (!tc.getTile().isMoveable())
			setCursor(handCursor);
		else
		{
			ISourceTile sourceTile = null;
			
			if (tc.getTile() instanceof ISourceTile)
				sourceTile = (ISourceTile)tc.getTile();
			
			// Colour picking applies to a selected source tile whose source is in picking mode.
			// The magnifier is pointed at this canvas before it is updated.
			if (sourceTile != null && sourceTile.isSelected())
			{
				if (sourceTile.getSource().isPickingColor())
				{
					if (colorReplacementLayer.getTile() != tc || 
							colorReplacementLayer.getTile().getSize() != tc.getSize() ||
							!colorReplacementLayer.isVisible())
					{
						colorReplacementLayer.setTile(tc,tc.getSize());
					}
					// When the source has border padding, marks or a label, picking is limited to
					// the image area. That area starts after the left and top padding, is the
					// image size in pixels wide and high, and allows one extra pixel. Outside it
					// the move cursor shows and the magnifier hides.
					if (sourceTile.getSource().getSourceBorder().getPadding().hasPadding()
							|| sourceTile.getSource().getSourceMarks().size() > 0
							|| sourceTile.getSource().getSourceLabel() != null)
					{
						double zoom = pageManager.getZoom();
						Resolution res = screenRes.getScaledInstance(zoom, zoom);
						Dimension dim = res.mm2Pixels(sourceTile.getImgSize());
						Padding padding = sourceTile.getPadding().getPixelPadding(screenRes,basicPreview.getZoom());
						int xPad = padding.getLeftPad();
						int yPad = padding.getTopPad();
						int mousex = e.getX();
						int mousey = e.getY();
						
						if (mousex >= component.getLocation().x + xPad &&
								mousex < component.getLocation().x + xPad + dim.getWidth() + 1 &&
								mousey >= component.getLocation().y + yPad &&
								mousey < component.getLocation().y + yPad + dim.getHeight() + 1)
						{
							setCursor(colorPickerCursor);
							x = e.getX() - component.getLocation().x;
							y = e.getY() - component.getLocation().y;
							// The magnifier gets the pointer relative to the canvas and is centred
							// on the pointer.
							colorReplacementLayer.setOffset(x,y);
                            Dimension dimX = colorReplacementLayer.getSize();
                            colorReplacementLayer.setLocation(e.getX() - dimX.width / 2,e.getY() - dimX.height / 2);
							colorReplacementLayer.setVisible(true);
						}
						else
						{
							setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
							colorReplacementLayer.setVisible(false);
						}
					}
					else
					{
						setCursor(colorPickerCursor);
						x = e.getX() - component.getLocation().x;
						y = e.getY() - component.getLocation().y;
						colorReplacementLayer.setOffset(x,y);
						Dimension dimX = colorReplacementLayer.getSize();
						colorReplacementLayer.setLocation(e.getX() - dimX.width / 2,e.getY() - dimX.height / 2);
						colorReplacementLayer.setVisible(true);
					}
					// Returning here stops the resize-handle checks while colour picking.
					return;
				}
				if (colorReplacementLayer.isVisible())
					colorReplacementLayer.setVisible(false);
				// Handles exist only for a single selected tile whose canvas is larger than 20x20,
				// and they are measured inside the padding. Corners are 10x10 zones. Edge-midpoint
				// handles, 10 px deep and 10 px along the edge, appear only when disproportional
				// scaling is allowed. Example: for x from 100 to 300 the left band is 100 to 109
				// and the midpoint band is 195 to 204.
				if (pageManager.getActiveTiles().size() == 1)
				{
					boolean cropEdit = sourceTile.getSourcePage().getAllowDisproScaling();
					Rectangle tileArea = tc.getBounds();
					if (tileArea.width > 20 && tileArea.height > 20)
					{
						Padding pad = sourceTile.getPadding().getPixelPadding(screenRes,basicPreview.getZoom());
						tileArea.x += pad.getLeftPad();
						tileArea.y += pad.getTopPad();
						tileArea.width -= pad.getXPad();
						tileArea.height -= pad.getYPad();
						if (x >= tileArea.x && x < tileArea.x + 10)
						{
							if (y >= tileArea.y && y < tileArea.y + 10)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
								return;
							}
							else if (y < tileArea.y + tileArea.height &&
									y >= tileArea.y + tileArea.height - 10)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
								return;
							}
							else if (cropEdit && y >= tileArea.y + (tileArea.height / 2) - 5 &&
								y < tileArea.y + (tileArea.height / 2) + 5)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
								return;
							}
						}
						else if (x < tileArea.x + tileArea.width &&
								x >= tileArea.x + tileArea.width - 10)
						{
							if (y >= tileArea.y && y < tileArea.y + 10)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
								return ;
							}
							else if (y < tileArea.y + tileArea.height &&
									y >= tileArea.y + tileArea.height - 10)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
								return;
							}
							else if (cropEdit && y >= tileArea.y + (tileArea.height / 2) - 5 &&
									y < tileArea.y + (tileArea.height / 2) + 5)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
								return;
							}
						}
						else if (cropEdit)
						{
							if (y >= tileArea.y && y < tileArea.y + 10 &&
									x >= tileArea.x + (tileArea.width / 2) - 5 &&
									x < tileArea.x + (tileArea.width / 2) + 5)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
								return;
							}
							else if (y < tileArea.y + tileArea.height &&
									y >= tileArea.y + tileArea.height - 10 &&
									x >= tileArea.x + (tileArea.width / 2) - 5 &&
									x < tileArea.x + (tileArea.width / 2) + 5)
							{
								setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
								return;
							}
						}
					}
				}
			}
			// Any movable tile not on a handle gets the move cursor, including unselected and
			// non-source tiles.
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
	}
	
	private void moveTile(int x, int y)
	{
		ArrayList tiles = pageManager.getActiveTiles();
		// Nudges only a single active source tile. The offset is in placement coordinates and
		// passes through getDropRectangle without modifiers; a null result leaves the tile in
		// place.
		if (tiles == null || tiles.size() != 1)
			return;

		IPageTile tile = (IPageTile)tiles.get(0);
		if (!(tile instanceof ISourceTile))
			return;
		
		PlacementLocation hmmLoc = tile.getPlacement();
		Rectangle result = pagePreviewUI.getDropRectangle(
										tile,
										new PlacementLocation(
											hmmLoc.getPage(),
											hmmLoc.getX() + x,
											hmmLoc.getY() + y), 0);
		if (result != null)
		{
			pageManager.setTilePlacement(tile,
										 new PlacementLocation(hmmLoc.getPage(),result.getLocation()),true);
		}
	}

	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent k)
	{
		// Ignores repeated presses until keyReleased clears the flag.
		if (keyPressed)
			return;
		
		if (k.getKeyCode() == KeyEvent.VK_LEFT ||
				k.getKeyCode() == KeyEvent.VK_RIGHT ||
				k.getKeyCode() == KeyEvent.VK_UP ||
				k.getKeyCode() == KeyEvent.VK_DOWN)
		{
			double zoom = pageManager.getZoom();
			Resolution res = screenRes.getScaledInstance(zoom, zoom);
			// One nudge step is one screen pixel converted at the current zoom.
			int nudgeX = res.pixels2mmX(1);
			
			keyDirection = k.getKeyCode();
			if (keyDirection == KeyEvent.VK_LEFT)
			{
				k.consume();
				moveTile(-nudgeX,0);
			}
			else if (keyDirection == KeyEvent.VK_RIGHT)
			{
				k.consume();
				moveTile(nudgeX,0);
			}
			else if (keyDirection == KeyEvent.VK_UP)
			{
				k.consume();
				moveTile(0,-nudgeX);
			}
			else if (keyDirection == KeyEvent.VK_DOWN)
			{
				k.consume();
				moveTile(0,nudgeX);
			}
			// Only arrow keys set the flag and start the delay timer; other keys leave the state
			// unchanged.
			keyPressed = true;		

			keyTimer.start();
		}
	}

	public void keyReleased(KeyEvent k)
	{
		// Any key release stops both timers, not only releases of the arrow key.
		keyPressed = false;
		keyTimer.stop();
		repeatTimer.stop();
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == showProgressMenuItem)
		{
			allowDragging = true;
			
			// The progress dialog is created on a later event-queue pass, after the menu action
			// has finished.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					new JobProgressDialog(PagePreviewPanel.this, pageManager.createProxy(PageManager.UI_RIPSTATUS,
							UIType.UI_NORMAL)).showDialog(true);
				}
			});
		}

		else if (ae.getSource() == addImageMenuItem)
		{
			allowDragging = true;
			pageManager.showOpenFileDialog();
		}
		
		else if (ae.getSource() == resetImageMenuItem)
		{
			allowDragging = true;
			pageManager.resetActiveSources();
		}

		else if (ae.getSource() == removeImageMenuItem)
		{
			allowDragging = true;
			pageManager.deleteActiveSources();
		}
		
		else if (ae.getSource() == clearAllMenuItem)
		{
			allowDragging = true;
			pageManager.deleteAllSources();
		}
		
		else if (ae.getSource() == refreshMenuItem)
		{
			Messenger.publish(this, new RefreshRequestedMessage(RefreshType.SELECTED));
		}
		
		else if (ae.getSource() == zoomToTileMenuItem)
		{
			basicPreview.zoomTileToFit();
		}
		else if (ae.getSource() == moveToFrontItem)
		{
		    ArrayList activeTiles = pageManager.getActiveTiles();
		    IPageTile pageTile = null;
		    if(activeTiles.size() == 1 && (pageTile = (IPageTile)(activeTiles.get(0))) instanceof ISourceTile)
		    {
		        pageManager.moveSourceToFront((ISourceTile)pageTile);
		    }
		}
        else if (ae.getSource() == moveToBackItem)
        {
            ArrayList activeTiles = pageManager.getActiveTiles();
            IPageTile pageTile = null;
            if(activeTiles.size() == 1 && (pageTile = (IPageTile)(activeTiles.get(0))) instanceof ISourceTile)
            {
                pageManager.moveSourceToBack((ISourceTile)pageTile);
            }
        }
        else if (ae.getSource() == moveForwardItem)
        {
            ArrayList activeTiles = pageManager.getActiveTiles();
            IPageTile pageTile = null;
            if(activeTiles.size() == 1 && (pageTile = (IPageTile)(activeTiles.get(0))) instanceof ISourceTile)
            {
                pageManager.moveSourceForward((ISourceTile)pageTile);
            }
        }
        else if (ae.getSource() == moveBackwardItem)
        {
            ArrayList activeTiles = pageManager.getActiveTiles();
            IPageTile pageTile = null;
            if(activeTiles.size() == 1 && (pageTile = (IPageTile)(activeTiles.get(0))) instanceof ISourceTile)
            {
                pageManager.moveSourceBackward((ISourceTile)pageTile);
            }
        }
        
		else if (ae.getSource() == keyTimer)
			repeatTimer.start();
		else if (ae.getSource() == repeatTimer)
		{
			double zoom = pageManager.getZoom();
			Resolution res = screenRes.getScaledInstance(zoom, zoom);
			int nudgeX = res.pixels2mmX(5); 
			
			if (keyDirection == KeyEvent.VK_LEFT)
			{
				moveTile(-nudgeX,0);
			}
			else if (keyDirection == KeyEvent.VK_RIGHT)
			{
				moveTile(nudgeX,0);
			}
			else if (keyDirection == KeyEvent.VK_UP)
			{
				moveTile(0,-nudgeX);
			}
			else if (keyDirection == KeyEvent.VK_DOWN)
			{
				moveTile(0,nudgeX);
			}
		}
	}

	public void renderLevelChanged()
	{
		// Only a switch to high-res rendering triggers a repaint.
		if (RenderLevel.doHighRes())
		{
			repaint();
		}
	}

	public void updateSelections() {
		dragLayer.updateSelections();
	}
}
