package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A button with a drop arrow at its right: a press on the arrow opens the popup menu under the
 * button, a click on the rest of the button performs the button's action. The arrow is shown only
 * while the menu has at least two entries.
 */
public class DropDownButtonMenu extends JButton implements PopupMenuListener {

	private static final long serialVersionUID = 5187432093384176632L;

	private static final int ARROW_SIZE = 7;
	private static final int ARROW_SPACING = 6;
	private static final int LINE_HEIGHT = 10;

	/** Width kept free at the right for the divider and the arrow. */
	private final int dropWidth = ARROW_SIZE + 2 * ARROW_SPACING;
	private final int shiftOffset = new DropDownButtonUI().getTextShiftOffset();
	private Insets defaultInsets;
	private boolean drawDropArrow = false;
	private boolean mouseOn = false;
	/** When true a press anywhere on the button opens the menu. */
	private boolean useEntireButtonSurface = false;
	private JPopupMenu menu;

	public DropDownButtonMenu(JPopupMenu menu) {
		this(null, menu);
	}

	public DropDownButtonMenu(String text, JPopupMenu menu) {
		super(text);
		defaultInsets = getMargin();
		MouseAdapter mouseHandler = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (drawDropArrow && (inArrow(e) || useEntireButtonSurface)) {
					showMenu();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				setMouseOn(inArrow(e));
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				setMouseOn(inArrow(e));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setMouseOn(false);
			}
		};
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		setMenu(menu);
	}

	private boolean inArrow(MouseEvent e) {
		return e.getX() > getWidth() - dropWidth;
	}

	private void setMouseOn(boolean on) {
		if (mouseOn != on) {
			mouseOn = on;
			repaint();
		}
	}

	/**
	 * Sets the menu shown from the arrow; null for none.
	 */
	public void setMenu(JPopupMenu menu) {
		if (this.menu != null) this.menu.removePopupMenuListener(this);
		this.menu = menu;
		if (menu != null) menu.addPopupMenuListener(this);
		setDrawDropArrow(menu != null && menu.getComponentCount() > 1);
	}

	/**
	 * @param useEntireButtonSurface true for a press anywhere on the button to open the menu
	 */
	public void setUseEntireButtonSurface(boolean useEntireButtonSurface) {
		this.useEntireButtonSurface = useEntireButtonSurface;
	}

	public JPopupMenu getMenu() {
		return menu;
	}

	private void setDrawDropArrow(boolean draw) {
		if (draw != drawDropArrow) {
			// The widened right margin keeps the text out of the arrow area.
			setMargin(draw ? new Insets(defaultInsets.top, defaultInsets.left, defaultInsets.bottom,
					defaultInsets.right + dropWidth) : defaultInsets);
			drawDropArrow = draw;
		}
		repaint();
	}

	/**
	 * Opens the menu under the button, lined up with its left edge.
	 */
	private void showMenu() {
		if (menu != null && isEnabled() && menu.getComponentCount() > 1) {
			menu.show(this, 0, getHeight());
		}
	}

	/**
	 * A click in the arrow area opens the menu only, it does not perform the button's action.
	 */
	@Override
	protected void fireActionPerformed(java.awt.event.ActionEvent event) {
		java.awt.Point p = getMousePosition();
		if (drawDropArrow && (useEntireButtonSurface || (p != null && p.x > getWidth() - dropWidth))) return;
		super.fireActionPerformed(event);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The arrow follows a menu whose entries changed after setMenu.
		if (menu != null && drawDropArrow != menu.getComponentCount() > 1) {
			setDrawDropArrow(menu.getComponentCount() > 1);
			return;
		}
		if (!drawDropArrow) return;

		Graphics2D g2 = (Graphics2D) g.create();
		ButtonModel model = getModel();
		int shift = model.isArmed() && model.isPressed() ? shiftOffset : 0;
		int w = getWidth();
		int h = getHeight();

		// A dark line and a light line one pixel to its right make the divider.
		g2.setColor(model.isEnabled() ? Color.BLACK : Color.GRAY);
		g2.drawLine(w - dropWidth + shift, h / 2 - LINE_HEIGHT / 2 + shift, w - dropWidth + shift, h / 2 + LINE_HEIGHT / 2 + shift);
		g2.setColor(Color.LIGHT_GRAY);
		g2.drawLine(w - dropWidth + shift + 1, h / 2 - LINE_HEIGHT / 2 + shift, w - dropWidth + shift + 1, h / 2 + LINE_HEIGHT / 2 + shift);

		// The arrow is drawn darker while the mouse is over it.
		int x = w - dropWidth + ARROW_SPACING + shift;
		int y = h / 2 - ARROW_SIZE / 4 + shift;
		Polygon arrow = new Polygon(new int[] { x, x + ARROW_SIZE, x + ARROW_SIZE / 2 }, new int[] { y, y, y + ARROW_SIZE / 2 + 1 }, 3);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(!model.isEnabled() ? Color.GRAY : (mouseOn ? Color.BLACK : Color.DARK_GRAY));
		g2.fill(arrow);
		g2.dispose();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * Clears the pressed state, which the popup would otherwise leave set by taking the mouse
	 * release.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		getModel().setPressed(false);
		getModel().setArmed(false);
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		getModel().setPressed(false);
		getModel().setArmed(false);
	}
}
