/*
 * Test panel that paints the grid and a translucent rectangle where the mouse is pressed or
 * dragged, with that point snapped to the grid first. Each mouse handler converts the pixel point
 * with pixels2Hmm, snaps it with Grid.snapToGrid, and converts it back with mm2Pixels. It then
 * stores the result in dragRect and calls repaint. paint reads that shared dragRect after drawing
 * the grid. Ctrl snaps to major lines, Alt on press or Shift on drag turns snapping off, and any
 * other press or drag snaps to minor lines.
 */
package onyx.core.placement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import onyx.core.placement.Grid.SnapLocation;
import onyx.framework.utils.Resolution;

class PaintPanel extends JPanel {
	private static final long serialVersionUID = -727854014384915488L;
	
	Grid grid;
	Rectangle dragRect;
	Resolution res;
	Dimension size;
	Color dragColor;
	
	public PaintPanel(final Grid grid) {
		this.res = Resolution.getScreenResolution();
		// Fixed 60x60-pixel size used for every rectangle, whatever the snap mode.
		this. size = new Dimension(60, 60);
		// Alpha of 64 keeps the fill translucent so grid lines stay visible under it.
		this.dragColor = new Color(100, 100, 200, 64);
		this.grid = grid;
		this.setBackground(Color.WHITE);
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				Rectangle dropRect;
				Point pt;
				// Ctrl is tested first, so Ctrl+Alt still snaps to major lines.
				if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
					pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.MAJOR_LINES));
					dropRect = new Rectangle(pt, size);
				}
				else if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK) {
					pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.NONE));
					dropRect = new Rectangle(pt, size);
				}
				else {
					pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.MINOR_LINES));
					dropRect = new Rectangle(pt, size);
				}
				// Must be set before repaint, because paint draws from this field.
				dragRect = dropRect;
				repaint();
			}
		});
		
		this.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent e) {
				Point pt;
				if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
					pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.MAJOR_LINES));
					dragRect = new Rectangle(pt, size);
				}
				else if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
					pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.NONE));
					dragRect = new Rectangle(pt, size);
				}
				else {
					pt = res.mm2Pixels(grid.snapToGrid(res.pixels2Hmm(e.getPoint()), SnapLocation.MINOR_LINES));
					dragRect = new Rectangle(pt, size);
				}
				repaint();
			}
			
			@Override
			public void mouseMoved(MouseEvent e) {
			}
		});
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		Resolution r = Resolution.getScreenResolution();
		
		// paintGrid clips to where these bounds overlap the current clip, and draws nothing if the
		// clip is null or the overlap is empty.
		this.grid.paintGrid(g, r, this.getBounds());
		
		// Stays null until the first press, so no rectangle is drawn before that.
		if(dragRect != null) {
			g.setColor(Color.BLACK);
			g.drawRect(this.dragRect.x, this.dragRect.y, this.dragRect.width, this.dragRect.height);
			g.setColor(this.dragColor);
			g.fillRect(this.dragRect.x, this.dragRect.y, this.dragRect.width, this.dragRect.height);;
		}
	}
	
}
