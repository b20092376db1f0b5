package onyx.framework.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * Swing panel that draws a preview area and lets the user select, move and resize rectangular
 * placements. Placements are stored in millimetres and converted to pixels through panelRes for
 * hit testing and painting.
 */
public class PlacementPanel extends JPanel implements MouseListener, MouseMotionListener {
    private static final long serialVersionUID = 5517875703152633157L;
    // Transparent Fill
    private static final Color transFill = new Color(240, 240, 240, 64);
    // Internal Members
    private Resolution panelRes;
    private Dimension previewSize;
    private BufferedImage previewImage;
    private Dimension minPlacement = new Dimension(10, 10);
    /**
     * Keys are caller-chosen ids. Values are rectangles in millimetres, not pixels.
     */
    private HashMap<Integer, Rectangle> placements;
    /**
     * Null means nothing is selected. While it is non-null it should name a key in placements.
     */
    private Integer selectedIndex = null;
    private IPlacementPanelListener listener;
    // Settings
    private boolean shadePlacements = true;
    // State
    private boolean isMoving = false;
    private boolean isResizing = false;
    private Cursor cursorStart = null;
    private Cursor defaultCursor;
    private ResizeState resizeState = ResizeState.SE;
    /**
     * When false, only the four corners start a resize, so edge-only resizes that change one
     * dimension are refused.
     */
    private boolean allowDisporResize = true;
    /**
     * Millimetre rectangle of the placement as it was when the press began. Drags are applied
     * against this, not the stored value.
     */
    private Rectangle placeStart = null;
    private Point dragStart = null, dragCurrent = null;

    public PlacementPanel(IPlacementPanelListener listener) {
	setFocusable(true);
	setBackground(Color.WHITE);
	// Passing null installs a listener that ignores every event, so later calls never need a null
	// check.
	this.setListener(listener);

	panelRes = Resolution.getScreenResolution();
	previewImage = null;
	previewSize = new Dimension(300, 300);
	placements = new HashMap<Integer, Rectangle>();

	this.addMouseListener(this);
	this.addMouseMotionListener(this);

	defaultCursor = this.getCursor();
    }

    public void setListener(IPlacementPanelListener listener) {
	if (listener == null) {
	    this.listener = new PlacementListener();
	} else {
	    this.listener = listener;
	}
    }

    public void setResolution(Resolution resolution) {
	if (resolution == null)
	    return;
	this.panelRes = resolution;

	// Update all of the placements
	this.updateUI();
    }

    public void setPreviewSize(Dimension previewSize) {
	if (previewSize == null)
	    return;
	this.previewSize = previewSize;

	// Verify the size
	verifySize();

	this.updateUI();
    }

    public void setPreviewImage(BufferedImage previewImage) {
	// Update the available image
	this.previewImage = previewImage;

	// Update the placements UI more fully
	if (this.previewImage != null) {
	    // The preview takes the image's pixel size. Clearing the image falls back to 300x300.
	    this.previewSize = new Dimension(this.previewImage.getWidth(), this.previewImage.getHeight());
	} else {
	    this.previewSize = new Dimension(300, 300);
	}

	this.updateUI();
    }

    public void setMinPlacementSize(Dimension sizeMM) {
	// The given Dimension is kept and clamped in place, so the caller's object is changed too. A
	// null argument throws here.
	this.minPlacement = sizeMM;
	if (minPlacement.width < 10)
	    minPlacement.width = 10;
	if (minPlacement.height < 10)
	    minPlacement.height = 10;
    }

    public void setPlacements(HashMap<Integer, Rectangle> placements) {
	// Wipe the current list
	this.placements.clear();
	// If we have null, clear us and return
	if (placements == null)
	    return;
	// Add the placements in
	this.placements.putAll(placements);
	// Verify the size
	verifySize();
	// Trigger an update
	this.updateUI();
    }

    public void addPlacement(Integer unique, Rectangle placement) {
	// Prereq
	if (unique == null || placement == null)
	    return;
	// Add the placement
	placements.put(unique, placement);
	// Update UI
	this.updateUI();
    }

    public void selectPlacement(Integer index) {
	// If we are moving or resizing, don't rightly do anything
	if (isResizing || isMoving)
	    return;
	// Save off the selection
	selectedIndex = index;
	// Get the placement, and if it is null, reset the selection
	Rectangle placement = placements.get(index);
	// An unknown id, or null, leaves no selection rather than a dangling one.
	if (placement == null)
	    selectedIndex = null;
	// Repaint
	this.repaint();
    }

    public void removePlacement(Integer unique) {
	// Verify prereq
	if (unique == null)
	    return;
	// If removing, and updating UI
	if (placements.containsKey(unique)) {
	    // Check if this is the selected, if so, clear
	    if (unique.equals(selectedIndex))
		selectedIndex = null;
	    // Clear the placement
	    placements.remove(unique);
	    // Update UI
	    this.updateUI();
	}
    }

    public void setPlacement(Integer unique, Rectangle placement) {
	// Verify prereq
	if (unique == null)
	    return;

	// Only placements we already know of are updated
	if (placements.containsKey(unique)) {
	    // If this is the selected one being dragged, don't update, otherwise, update
	    if (unique.equals(selectedIndex) && (isMoving || isResizing)) {
		// Outside updates to the placement under the mouse are dropped until release, so they
		// cannot fight the drag in progress.
		return;
	    } else {
		// If new setting is null, delete, otherwise place
		if (placement == null)
		    placements.remove(unique);
		else
		    placements.put(unique, placement);
		// Update UI
		this.updateUI();
	    }
	}
    }

    public void setAllowDisporResize(boolean allowDisporResize) {
	this.allowDisporResize = allowDisporResize;
    }

    public void setShadePlacements(boolean shadePlacements) {
	this.shadePlacements = shadePlacements;
    }

    /**
     * Adjusts previewSize only when the placements' far edge differs from it by exactly one pixel,
     * which absorbs rounding in mm2Pixels. For example, width 300 with a placement ending at 299
     * gives width 299. This changes the Dimension object in place.
     */
    private void verifySize() {
	// Verify prereq
	if (placements.size() <= 0)
	    return;
	// Declare variables
	int maxX = 0, maxY = 0;
	Rectangle rect;
	// Update Max
	for (Integer unique : placements.keySet()) {
	    rect = panelRes.mm2Pixels(placements.get(unique));
	    maxX = Math.max(maxX, rect.x + rect.width);
	    maxY = Math.max(maxY, rect.y + rect.height);
	}
	// Snap the size to the placements when off by exactly one pixel
	if (maxX == previewSize.width + 1 || maxX == previewSize.width - 1)
	    previewSize.width = maxX;
	if (maxY == previewSize.height + 1 || maxY == previewSize.height - 1)
	    previewSize.height = maxY;
    }

    @Override
    public void paint(Graphics g) {
	// Placement pixel coordinates are relative to the preview origin, so each drawn shape is
	// offset by the border insets.
	super.paint(g);
	// Intercepts the paint call to do our own UI
	Graphics2D g2d = (Graphics2D) g;
	Insets insets = this.getInsets();

	// Paint the preview image or rectangle
	if (previewImage == null) {
	    // The width is reduced by one because drawRect covers width+1 pixels, so a 300-wide
	    // preview fills x 0 through 299.
	    g2d.drawRect(insets.left, insets.top, previewSize.width - 1, previewSize.height - 1);
	} else {
	    g2d.drawImage(previewImage, insets.left, insets.top, null);
	}

	// Paint the placement rectangles
	Color oldColor = g2d.getColor();
	// Set only when selectedIndex still names a stored placement. This avoids a null lookup for a
	// stale selection.
	Boolean selectedExist = false;
	Rectangle rect = null;
	Rectangle r = null;
	for (Integer unique : placements.keySet()) {
	    if ((r = placements.get(unique)) == null)
		continue;
	    rect = panelRes.mm2Pixels(r);
	    // Set a flag to indicate that we will draw the selection
	    if (!selectedExist && unique.equals(selectedIndex)) {
		selectedExist = true;
	    }
	    // If we're shading, fill
	    if (shadePlacements) {
		g2d.setColor(transFill);
		g2d.fillRect(rect.x + insets.left, rect.y + insets.top, rect.width, rect.height);
	    }

	    g2d.setColor(Color.DARK_GRAY);
	    g2d.drawRect(rect.x + insets.left, rect.y + insets.top, rect.width, rect.height);
	    g2d.setColor(oldColor);
	}
	// If a selection exist
	if (selectedExist) {
	    // Determine the selected placement
	    if (!(isResizing || isMoving) || placeStart == null)
		rect = panelRes.mm2Pixels(placements.get(selectedIndex));
	    else
		rect = panelRes.mm2Pixels(placeStart);
	    // If we should change this placement
	    if (dragStart != null && dragCurrent != null) {
		// Calculate the convenience variables
		int dX = dragCurrent.x - dragStart.x;
		int dY = dragCurrent.y - dragStart.y;

		// The live drag is applied in pixels to a copy taken from placeStart. The stored placement
		// changes only on release.
		if (isResizing) {
		    rect = calculateResize(rect, dX, dY);
		} else if (isMoving) {
		    rect.x += dX;
		    rect.y += dY;
		}
	    }
	    // Fill the selection rectangle
	    if (shadePlacements) {
		g2d.setColor(transFill);
		g2d.fillRect(rect.x + insets.left, rect.y + insets.top, rect.width, rect.height);
	    }

	    // Draw it
	    ImageUtil.drawDashedRectangle(g2d, new Rectangle(rect.x + insets.left, rect.y + insets.top, rect.width, rect.height), 5.0f, 5.0f, Color.DARK_GRAY, Color.WHITE);
	}
    }

    /**
     * All sizes report the preferred size, so layouts cannot stretch the panel beyond the preview
     * plus border.
     */
    @Override
    public Dimension getSize() {
	return getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
	return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
	Insets insets = this.getInsets();
	return new Dimension(previewSize.width + insets.left + insets.right, previewSize.height + insets.top + insets.bottom);
    }

    /**
     * Hit-tests a 5-pixel band (within ±2) around the rectangle's edges. On a hit it sets
     * resizeState and the cursor. Left and right edges are checked before top and bottom, so
     * corners win. Returns false inside the body or when side resizing is disabled.
     */
    private boolean doStartResize(Rectangle pixelRect, Point p) {
	// Break down the working variables
	int px = p.x, py = p.y;
	int rightPt = pixelRect.x + pixelRect.width;
	int botPt = pixelRect.y + pixelRect.height;

	// If we're hitting this one
	if (px > pixelRect.x - 3 && px < pixelRect.x + 3 && py > pixelRect.y - 3 && py < botPt + 3) {
	    if (py > pixelRect.y - 3 && py < pixelRect.y + 3) {
		setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
		resizeState = ResizeState.NW;
		return true;
	    } else if (py > botPt - 3 && py < botPt + 3) {
		setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
		resizeState = ResizeState.SW;
		return true;
	    } else {
		if (allowDisporResize) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		    resizeState = ResizeState.W;
		    return true;
		}
	    }
	} else if (px > rightPt - 3 && px < rightPt + 3 && py > pixelRect.y - 3 && py < botPt + 3) {
	    if (py > pixelRect.y - 3 && py < pixelRect.y + 3) {
		setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		resizeState = ResizeState.NE;
		return true;
	    } else if (py > botPt - 3 && py < botPt + 3) {
		setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		resizeState = ResizeState.SE;
		return true;
	    } else {
		if (allowDisporResize) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		    resizeState = ResizeState.E;
		    return true;
		}
	    }
	} else {
	    if (allowDisporResize) {
		if (py > pixelRect.y - 3 && py < pixelRect.y + 3 && px > pixelRect.x - 3 && px < rightPt + 3) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		    resizeState = ResizeState.N;
		    return true;
		} else if (py > botPt - 3 && py < botPt + 3 && px > pixelRect.x - 3 && px < rightPt + 3) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		    resizeState = ResizeState.S;
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Applies a pointer delta to the rectangle for the current handle and mutates the argument in
     * place. Handles on the north or west side move the origin and shrink the size by the same
     * amount, keeping the opposite edge fixed. For example, NW with dX=5 moves x by +5 and width
     * by −5.
     */
    private Rectangle calculateResize(Rectangle pixelRect, int dX, int dY) {
	// If doing a resize
	if (resizeState == ResizeState.NW) {
	    // Update the access settings
	    pixelRect.x += dX;
	    pixelRect.y += dY;
	    pixelRect.width -= dX;
	    pixelRect.height -= dY;
	} else if (resizeState == ResizeState.NE) {
	    // Update the access settings
	    pixelRect.y += dY;
	    pixelRect.width += dX;
	    pixelRect.height -= dY;
	} else if (resizeState == ResizeState.SW) {
	    // Update the access settings
	    pixelRect.x += dX;
	    pixelRect.width -= dX;
	    pixelRect.height += dY;
	} else if (resizeState == ResizeState.SE) {
	    // Update the access settings
	    pixelRect.width += dX;
	    pixelRect.height += dY;
	} else if (resizeState == ResizeState.N) {
	    // Update the access settings
	    pixelRect.y += dY;
	    pixelRect.height -= dY;
	} else if (resizeState == ResizeState.S) {
	    // Update the access settings
	    pixelRect.height += dY;
	} else if (resizeState == ResizeState.W) {
	    // Update the access settings
	    pixelRect.x += dX;
	    pixelRect.width -= dX;
	} else if (resizeState == ResizeState.E) {
	    // Update the access settings
	    pixelRect.width += dX;
	}
	return pixelRect;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!isEnabled())
            return;
	// Get focus on mouse press
	this.requestFocusInWindow();
	// Save off the cursor we have now
	cursorStart = getCursor();

	// ////////////////////////
	// See if we should resize

	// Derive the start pt
	dragStart = e.getPoint();
	dragStart.translate(-getInsets().left, -getInsets().top);

	// Get the selected rectangle
	Rectangle placement = placements.get(selectedIndex);
	// The already-selected placement is tested first, so it wins over any overlapping placement
	// beneath it.
	Rectangle pixelRect = placement != null ? panelRes.mm2Pixels(placement) : null;

	// If we have a pixelRect, and it contains this point
	if (pixelRect != null && pixelRect.contains(dragStart)) {

	    // Do resize or moving
	    isResizing = doStartResize(pixelRect, dragStart);
	    // placeStart is the map's own Rectangle, so calculateResize on release edits the stored
	    // object directly.
	    placeStart = placements.get(selectedIndex);
	    dragCurrent = dragStart;
	    isMoving = !isResizing;

	    // set the moving Cursor if needed
	    if (isMoving)
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

	    // trigger the listener event
	    listener.select(selectedIndex);
	    // Returns here so the loop below cannot switch the selection to another overlapping
	    // placement.
	    return;

	}

	// Not the selected rect

	// Loop through the other rectangles
	for (Integer unique : placements.keySet()) {
	    placement = placements.get(unique);

	    // Determine the image's display rectangle
	    if (placement == null)
		continue;
	    pixelRect = panelRes.mm2Pixels(placement);
	    // Do resize or moving
	    isResizing = doStartResize(pixelRect, dragStart);

	    // If on the edge of this rect, or the pixel rect contains the cursor
	    if (isResizing || pixelRect.contains(dragStart)) {
		selectedIndex = unique;
		placeStart = placement;
		dragCurrent = dragStart;
		isMoving = !isResizing;

		// set the moving Cursor if needed
		if (isMoving)
		    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

		// trigger the listener event
		listener.select(unique);

		// bail now
		return;
	    }
	}

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!isEnabled())
            return;
	// If doing an action with this
	if (isResizing || isMoving) {

	    // If this placement exists
	    if (selectedIndex != null && placeStart != null && dragStart != null && dragCurrent != null) {

		// Determine the currently selected placement
		Rectangle r = this.placeStart;
		// The pixel delta is converted to millimetres before being applied to the millimetre
		// rectangle.
		int dX = panelRes.pixels2mmX(dragCurrent.x - dragStart.x);
		int dY = panelRes.pixels2mmY(dragCurrent.y - dragStart.y);

		if (isResizing) {
		    r = calculateResize(r, dX, dY);
		} else if (isMoving) {
		    // Update the access settings
		    r.x += dX;
		    r.y += dY;
		}

		// If something actually happened
		if (dX != 0 || dY != 0) {
		    // Update our placement
		    placements.put(selectedIndex, r);
		    // Send off a listener event
		    listener.set(selectedIndex, r);
		}

	    }

	    // reset the cursor
	    if (cursorStart != null) {
		setCursor(cursorStart);
	    }

	}
	// Reset our move/resize flags
	isMoving = false;
	// Cleared on every release, even an idle one, so a stale flag cannot block selectPlacement or
	// setPlacement.
	isResizing = false;
	// Reset our temporary members
	dragStart = dragCurrent = null;
	this.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!isEnabled())
            return;
	// If we are actually dragging something around
	if (placeStart != null && dragStart != null) {
	    // Get the event point
	    Point dragPoint = e.getPoint();
	    dragPoint.translate(-getInsets().left, -getInsets().top);

	    // Get the pixel rectangle that we currently are working with
	    Rectangle pixelRect = panelRes.mm2Pixels(placeStart);
	    // Determine the min/max visible allowance
	    int dX = dragPoint.x - dragStart.x;
	    int dY = dragPoint.y - dragStart.y;
	    int maxX = previewSize.width;
	    int maxY = previewSize.height;
	    // Depending on mode
	    if (isResizing) {
		// Verify the minimum sizes and adjust the drag point
		if (resizeState == ResizeState.NW || resizeState == ResizeState.N || resizeState == ResizeState.NE) {
		    // The drag point is clamped rather than rejected, so the rectangle stops at the
		    // minimum size. minPlacement is compared in pixels here.
		    if (pixelRect.height - dY < minPlacement.height)
			dragPoint.y = pixelRect.y + pixelRect.height - minPlacement.height;
		} else if (resizeState == ResizeState.SW || resizeState == ResizeState.S || resizeState == ResizeState.SE) {
		    if (pixelRect.height + dY < minPlacement.height)
			dragPoint.y = pixelRect.y + minPlacement.height;
		}
		if (resizeState == ResizeState.NW || resizeState == ResizeState.W || resizeState == ResizeState.SW) {
		    if (pixelRect.width - dX < minPlacement.width)
			dragPoint.x = pixelRect.x + pixelRect.width - minPlacement.width;
		} else if (resizeState == ResizeState.NE || resizeState == ResizeState.E || resizeState == ResizeState.SE) {
		    if (pixelRect.width + dX < minPlacement.width)
			dragPoint.x = pixelRect.x + minPlacement.width;
		}
		// Keep the drag point within the preview
		if (dragPoint.x < 0)
		    dragPoint.x = 0;
		else if (dragPoint.x >= maxX - 1)
		    dragPoint.x = maxX - 1;
		// The drag point is limited to 0 through maxY−1 so the resized edge stays inside the
		// preview.
		if (dragPoint.y < 0)
		    dragPoint.y = 0;
		else if (dragPoint.y >= maxY - 1)
		    dragPoint.y = maxY - 1;
	    } else if (isMoving) {
		// Keep the moved placement within the preview
		if (pixelRect.x + dX < 0)
		    dragPoint.x = dragStart.x - pixelRect.x;
		else if (pixelRect.x + pixelRect.width + dX >= maxX)
		    dragPoint.x = maxX - (pixelRect.x + pixelRect.width - dragStart.x);
		if (pixelRect.y + dY < 0)
		    dragPoint.y = dragStart.y - pixelRect.y;
		else if (pixelRect.y + pixelRect.height + dY >= maxY)
		    dragPoint.y = maxY - (pixelRect.y + pixelRect.height - dragStart.y);
	    }
	    // Set the new drag point
	    dragCurrent = dragPoint;
	    // Repaint
	    this.repaint();
	}
    }

    @Override
    public void mouseMoved(MouseEvent e) {
	// Declare common variables
	Rectangle r;
	// Store off the event's position indicatives
	int pX = e.getX();
	int pY = e.getY();
	// Shows resize cursors for whichever placement edge is under the mouse. When the selected
	// placement covers the point, other placements' edges are ignored and the default cursor is
	// used.
	for (Integer unique : placements.keySet()) {
	    // Get the placements here
	    r = placements.get(unique);
	    if (r == null)
		continue;
	    Rectangle rs = panelRes.mm2Pixels(r);
	    // Break down the location indication
	    int rightPt = rs.x + rs.width;
	    int botPt = rs.y + rs.height;

	    // If not the selected, and over a selected, reset and leave
	    if (!unique.equals(selectedIndex)) {
		Rectangle selected = placements.get(selectedIndex);
		if (selected != null && panelRes.mm2Pixels(selected).contains(e.getPoint())) {
		    setCursor(defaultCursor);
		    return;
		}
	    }

	    // Otherwise, determine if hovering over an edge
	    if (pX > rs.x - 3 && pX < rs.x + 3 && pY > rs.y - 3 && pY < botPt + 3) {
		if (pY > rs.y - 3 && pY < rs.y + 3) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
		    return;
		} else if (pY > botPt - 3 && pY < botPt + 3) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
		    return;
		} else {
		    if (allowDisporResize) {
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			return;
		    }
		}
	    } else if (pX > rightPt - 3 && pX < rightPt + 3 && pY > rs.y - 3 && pY < botPt + 3) {
		if (pY > rs.y - 3 && pY < rs.y + 3) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		    return;
		} else if (pY > botPt - 3 && pY < botPt + 3) {
		    setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		    return;
		} else {
		    if (allowDisporResize) {
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			return;
		    }
		}
	    } else {
		if (allowDisporResize) {
		    if (pY > rs.y - 3 && pY < rs.y + 3 && pX > rs.x - 3 && pX < rightPt + 3) {
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			return;
		    }
		    if (pY > botPt - 3 && pY < botPt + 3 && pX > rs.x - 3 && pX < rightPt + 3) {
			setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			return;
		    }
		}
	    }
	}

	// Last resort, set default
	setCursor(defaultCursor);
    }

    /**
     * Demo: two placements in a bordered frame. The coordinates are millimetre values converted by
     * the screen resolution.
     */
    public static void main(String[] args) {
	// Create the listener
	PlacementListener listener = new PlacementListener();
	// Create the PlacementPanel
	PlacementPanel panel = new PlacementPanel(listener);
	// Add some placements
	HashMap<Integer, Rectangle> placements = new HashMap<Integer, Rectangle>();
	// The panel is built with the screen resolution, and these rectangle values pass through
	// mm2Pixels before display.
	placements.put(0, new Rectangle(1270, 1270, 2540, 2540));
	placements.put(1, new Rectangle(5080, 5080, 2540, 2540));
	// Set the placements
	panel.setPlacements(placements);

	// Set the border
	panel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 10));

	// Create the frame
	JFrame f = new JFrame();
	f.setTitle("PlacementPanelTest");
	f.setSize(new Dimension(400, 400));
	f.setLocation(400, 400);
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	f.getContentPane().add(panel);
	f.setVisible(true);
    }

    /**
     * select fires on press. set fires on release with the changed millimetre rectangle. The panel
     * itself never calls addNew or remove.
     */
    public interface IPlacementPanelListener {

	public void select(Integer index);

	public void set(Integer index, Rectangle placement);

	public void addNew();

	public void remove(Integer index);
    }

    // Listener that ignores all events
    public static class PlacementListener implements IPlacementPanelListener {

	@Override
	public void select(Integer index) {
	}

	@Override
	public void set(Integer index, Rectangle placement) {
	}

	@Override
	public void addNew() {
	}

	@Override
	public void remove(Integer index) {
	}

    }

    enum ResizeState {
	NW, NE, SW, SE, N, S, W, E;
    }

}
