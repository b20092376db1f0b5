/*
 * Swing panel that draws a cut file's layers, registration marks and a cropped version of it, and
 * lets the user zoom by double-clicking and choose a crop rectangle by dragging. Mouse handlers
 * share the drag fields: mousePressed records the start, mouseDragged marks a drag and tracks the
 * end point, and mouseReleased turns the two points into a crop region in file units. paint draws
 * the drag rectangle in screen pixels, then switches to a scaled, zoomed and transformed space for
 * all file geometry. Setters that change size (file, zoom) also reset the panel size to
 * getPreferredSize before repainting.
 */
package onyx.core.cutfile.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JPanel;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutShape;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.ICutShape;
import onyx.cutter.ICutRegMark;
import onyx.framework.utils.Resolution;

public class CutFileDisplayPanel extends JPanel implements MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 8472167023123908986L;

	private CutFile cutFile;

	/**
	 * Layer drawn in the highlight color; matched with equals against the file's layers during
	 * paint.
	 */
	private CutLayer activeCutLayer;

	/**
	 * Crop rectangle in file units (converted from pixels and, with a non-identity transform,
	 * inverse-mapped); null means nothing cropped is drawn.
	 */
	private Rectangle cropRegion;

	private double zoom;

	private Color normalColor;

	private Color croppedColor;

	private Color dragRectColor;

	private Color currShapeColor;

	private Color regMarkColor;
	
	private boolean isDragging;

	private Point dragStart = null;

	private Point dragStop = null;

	private boolean showCroppedFile;

	private boolean showOriginalFile;

	/**
	 * Index cycled by showNextPath; -1 means no path has been stepped to yet.
	 */
	private int currPathToShow = -1;

	/**
	 * Shape count taken from the last non-null file; stays -1 until one is set.
	 */
	private int totalPaths = -1;
	
	/**
	 * Extra transform applied to file geometry after the zoom scaling; its inverse maps a dragged
	 * crop back into file space.
	 */
	private AffineTransform transform;

	public CutFileDisplayPanel() {
		setBackground(Color.WHITE);
		addMouseListener(this);
		addMouseMotionListener(this);

		// Initialize Fields
		cutFile = null;
		cropRegion = null;
		this.normalColor = Color.GRAY;
		this.croppedColor = Color.BLUE;
		this.dragRectColor = Color.RED;
		this.currShapeColor = Color.GREEN;
		this.regMarkColor = Color.DARK_GRAY;
		this.zoom = 1.0d;
		this.currPathToShow = -1;
		this.transform = new AffineTransform();
		

		this.showCroppedFile = true;
		this.showOriginalFile = true;
		this.isDragging = false;
		this.dragStart = null;
		this.dragStop = null;
	}

	/**
	 * Sets the <code>CutFile</code> to be displayed as cut objects.
	 * 
	 * @param cutFile
	 *            The <code>CutFile</code> to display
	 */
	public void setCutFile(CutFile cutFile) {
		this.cutFile = cutFile;

		// A null file leaves totalPaths at the previous file's count.
		if (this.cutFile != null) {
			this.totalPaths = this.cutFile.getShapes().size();
		}

		this.setSize(getPreferredSize());
		this.validate();
		this.repaint();
	}

	/**
	 * Returns the <code>CutFile</code> used by this CutFileDisplayPanel to paint
	 * cut objects.
	 * 
	 * @return The <code>CutFile</code> Object
	 */
	public CutFile getCutFile() {
		return this.cutFile;
	}

	public void setCropRegion(Rectangle cropRect) {
		this.cropRegion = cropRect;
		repaint();
	}

	/**
	 * Sets the zoom ratio for this CutFileDisplayPanel.
	 * 
	 * @param zoom
	 *            The zoom ratio
	 */
	public void setZoom(double zoom) {
		this.zoom = zoom;
		this.setSize(getPreferredSize());
		this.validate();
		this.repaint();
	}

	/**
	 * Returns the zoom ratio for this CutFileDisplayPanel
	 * 
	 * @return the zoom ratio used by this CutFileDisplayPanel
	 */
	public double getZoom() {
		return this.zoom;
	}
	
	public void setTransform(AffineTransform transform) {
		this.transform=transform;
		this.validate();
		this.repaint();
	}

	public void showNextPath() {
		// Cycles 0 to totalPaths-1 and wraps, e.g. with 3 paths: 0, 1, 2, 0. With totalPaths still
		// -1 every call yields 0.
		if (this.currPathToShow == -1) {
			this.currPathToShow = 0; // Start counting with 0!!
		} else {
			if (this.currPathToShow + 1 >= this.totalPaths) {
				this.currPathToShow = 0;
			} else {
				this.currPathToShow++;
			}
		}

		this.repaint();
	}

	public void setActiveLayer(CutLayer ccl) {
		this.activeCutLayer = ccl;

		repaint();
	}

	public void showCroppedFile(boolean show) {
		this.showCroppedFile = show;
		repaint();
	}

	public void showOriginalFile(boolean show) {
		this.showOriginalFile = show;
		repaint();
	}

	public Dimension getPreferredSize() {
		if (cutFile == null) {
			return super.getPreferredSize();
		} else {
			// Width and height reach the far right and bottom edges of the bounding box (x+width,
			// y+height) converted to pixels at the current zoom, plus a 10-pixel margin.
			Resolution res = Resolution.getScreenResolution().getScaledInstance(zoom, zoom);
			Rectangle rect = this.cutFile.calculateBoundingBox(true);
			int width = res.mm2PixelsX(rect.x+rect.width) + 10;
			int height = res.mm2PixelsY(rect.y+rect.height) + 10;
			Dimension ret = new Dimension(width, height);
			return ret;
		}
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		// A single click clears the crop and any drag state; zoom only reacts to double clicks.
		if (me.getClickCount() <= 1) {
			// Click -> Reset
			setCropRegion(null);
			isDragging = false;
			dragStart = null;
			dragStop = null;
		} else if (me.getModifiersEx() == (me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK)) {
			// No modifier or Ctrl -> Zoom in
			setZoom(zoom + 0.25);
		} else if (me.getModifiersEx() == (me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK)) {
			// Shift -> Zoom out
			setZoom(Math.max(0.1, zoom - 0.25));
		}
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// A press during an ongoing drag keeps the original start point.
		if (!isDragging) {
			dragStart = me.getPoint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent releaseEvent) {
		if (isDragging) {
			Resolution res = Resolution.getScreenResolution().getScaledInstance(zoom, zoom);
			
			// Normalizes the two corners, e.g. start (50,80) and stop (20,100) give x=20, y=80,
			// width 30, height 20.
			int x = Math.min(dragStart.x, dragStop.x);
			int y = Math.min(dragStart.y, dragStop.y);
			int width = Math.abs(dragStart.x - dragStop.x);
			int height = Math.abs(dragStart.y - dragStop.y);

			Rectangle crop = new Rectangle(res.pixels2mmX(x), res.pixels2mmY(y), res.pixels2mmX(width), res
					.pixels2mmY(height));

			// The drag is in the transformed drawing space, so the inverse maps it back to file
			// coordinates; getBounds widens a rotated result to an axis-aligned box.
			if(!transform.isIdentity()) {
				AffineTransform trans;
				try {
					trans = transform.createInverse();
					crop = trans.createTransformedShape(crop).getBounds();
				} catch (NoninvertibleTransformException e) {
					//No transformation possible
				}
				
			}

			setCropRegion(crop);

			isDragging = false;
			dragStart = null;
			dragStop = null;
			this.repaint();
		}
	}

	@Override
	public void mouseEntered(MouseEvent evt) { }
	
	@Override
	public void mouseExited(MouseEvent evt) { }

	@Override
	public void mouseDragged(MouseEvent evt) {
		if (!isDragging) {
			isDragging = true;
		}
		dragStop = evt.getPoint();

		this.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent evt) { }

	public void paint(Graphics gIn) {
		super.paint(gIn);

		if (this.cutFile == null) {
			return;
		}

		Graphics2D g2d = (Graphics2D)gIn;
		Color tmpColor = g2d.getColor();
		AffineTransform oldTransform = g2d.getTransform();

		// Draw a rectangle when the user is dragging the mouse
		if (dragStart != null && dragStop != null) {
			g2d.setColor(dragRectColor);
			g2d.drawRect(Math.min(dragStart.x, dragStop.x), Math.min(dragStart.y, dragStop.y), Math
					.abs(dragStart.x - dragStop.x), Math.abs(dragStart.y - dragStop.y));
		}
		
		AffineTransform transform = new AffineTransform(oldTransform);
		Resolution res = Resolution.getScreenResolution();
		// Maps file units to pixels as getResX()/2540 (and Y likewise) times zoom, then applies
		// the panel's own transform on top.
		transform.scale(res.getResX() / 2540.0 * zoom, res.getResY() / 2540.0 * zoom);
		transform.concatenate(this.transform);
		g2d.setTransform(transform);
		
		//Draw registration marks
		Collection<ICutRegMark> cutRegMarks = cutFile.getRegistrationMarks();
		g2d.setColor(this.regMarkColor);
		for(ICutRegMark mark : cutRegMarks) {
			// Each mark is a filled circle 500 file units across, centered on the mark's position.
			g2d.fillOval(mark.x() - 250, mark.y() - 250, 500, 500);
		}
		
		// Draw the shapes contained in the CutFile.
		g2d.setColor(normalColor);
		// Read after the scaling transform is set, so Graphics2D returns the clip in file
		// coordinates, comparable with the shapes below.
		Rectangle clip = gIn.getClipBounds();

		// Draw the layers that are currently in the document
		Map<ICutLayer, Collection<ICutShape>> shapes = new HashMap<ICutLayer, Collection<ICutShape>>();
		if (this.showOriginalFile) {
			for (ICutLayer layer : this.cutFile.getLayers()) {

				Collection<ICutShape> allShapes = new LinkedList<ICutShape>();
				Collection<ICutShape> tmpShapes = new LinkedList<ICutShape>();
				
				for (ICutPath path : layer.getPaths()) {
					allShapes.add(new CutShape(path.createShape(), path, layer));
				}

				// Do not paint the outer Shapes, just those that intersect with the clipBounds
				if (clip == null) {
					tmpShapes.addAll(allShapes);
				} else {
					for (ICutShape shape : allShapes) {
						if (shape.getShape().intersects(clip)) {
							tmpShapes.add(shape);
						}
					}
				}
				shapes.put(layer, tmpShapes);
			}

			for (Map.Entry<ICutLayer, Collection<ICutShape>> entry : shapes.entrySet()) {
				if (entry.getKey().equals(this.activeCutLayer)) {
					g2d.setColor(this.currShapeColor);
				} else {
					g2d.setColor(this.normalColor);
				}
				
				for (ICutShape shape : entry.getValue()) {
					g2d.draw(shape.getShape());
				}
			}
		}

		// Paint the cropped paths
		if (this.showCroppedFile && this.cropRegion != null) {
			g2d.setColor(this.croppedColor);
			
			// A new cropped file is built on every repaint while a crop region is set.
			ICutFile cffTmp = this.cutFile.cropToBox(this.cropRegion);			
			
			// Shifts the cropped shapes by the crop region's top-left corner so they are drawn at
			// the region's place in file space.
			AffineTransform tran = AffineTransform.getTranslateInstance(cropRegion.x, cropRegion.y);
			Shape resizedShape;
			
			
			
			// Just the paths that intersect with the clipped part
			for (ICutShape shape : cffTmp.getShapes()) {
				resizedShape = shape.getShape();
				resizedShape = tran.createTransformedShape(resizedShape);
				g2d.draw(resizedShape);
			}
		}

		// Restores the caller's color and transform so later painting on the same Graphics is not
		// scaled or recolored.
		g2d.setColor(tmpColor);
		g2d.setTransform(oldTransform);
	}

	/**
	 * Clears zoom, crop and path index but leaves the file, active layer, transform and display
	 * flags as they are.
	 */
	public void reset() {
		this.zoom = 1.0d;
		this.cropRegion = null;
		this.currPathToShow = -1;
		this.validate();
		this.repaint();
	}

}
