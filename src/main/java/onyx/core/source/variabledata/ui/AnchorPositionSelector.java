package onyx.core.source.variabledata.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.utils.ImageUtil;

/**
 * Shows a 3x3 anchor icon and maps mouse presses on the icon into one of the nine Anchor values.
 * It notifies registered listeners only when the selection actually changes.
 */
public class AnchorPositionSelector extends JPanel implements MouseListener {
	private static final long serialVersionUID = -1967185297991756368L;

	/**
	 * The nine anchor positions of a placement.
	 */
	public enum Anchor {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT,
		MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT,
		BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
	}

	/**
	 * Told when the selected anchor changes.
	 */
	public interface Listener {
		public void selectionChanged(AnchorPositionSelector source);
	}

	/**
	 * The icons are loaded once per class and shared by every instance.
	 */
	private static ImageIcon topLeftIcon = getIcon("images/position.png");
	private static ImageIcon topCenterIcon = getIcon("images/position_top_center.png");
	private static ImageIcon topRightIcon = getIcon("images/position_top_right.png");
	private static ImageIcon middleLeftIcon = getIcon("images/position_middle_left.png");
	private static ImageIcon middleCenterIcon = getIcon("images/position_middle_center.png");
	private static ImageIcon middleRightIcon = getIcon("images/position_middle_right.png");
	private static ImageIcon bottomLeftIcon = getIcon("images/position_bottom_left.png");
	private static ImageIcon bottomCenterIcon = getIcon("images/position_bottom_center.png");
	private static ImageIcon bottomRightIcon = getIcon("images/position_bottom_right.png");

	private JLabel iconLabel;
	private Anchor currentAnchor;
	private List<Listener> listeners;

	/**
	 * Initializes a new anchor position selector set to an
	 * initial position of top-left.  The selector consists
	 * of an image icon and listens for mouse presses on the
	 * icon and updates the anchor position selection.
	 */
	public AnchorPositionSelector() {
		setOpaque(false);
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		iconLabel = new JLabel();
		iconLabel.setFocusable(true);
		add(Box.createHorizontalGlue());
		add(iconLabel);
		add(Box.createHorizontalGlue());
		
		// The list is synchronized because listeners may be added or removed from other threads
		// while notifications are going out.
		listeners = Collections.synchronizedList(new LinkedList<Listener>());
		
		// we are listening to the mouse presses on this selector
		iconLabel.addMouseListener(this);
		
		// default top-left
		setAnchorPosition(Anchor.TOP_LEFT);
	}
	
	/**
	 * Sets the anchor position to the specified anchor and
	 * notifies all listeners of the change.
	 * 
	 * @param anchor the anchor position selected
	 */
	public void setAnchorPosition(Anchor anchor) {
		// Reselecting the current anchor does nothing, so listeners are not notified twice. The
		// anchor must not be null, or equals will throw.
		if (anchor.equals(currentAnchor)) {
			return;
		}
		
		// set our new anchor
		currentAnchor = anchor;
		
		switch (anchor) {
		case TOP_LEFT:
			iconLabel.setIcon(topLeftIcon);
			break;
		case TOP_CENTER:
			iconLabel.setIcon(topCenterIcon);
			break;
		case TOP_RIGHT:
			iconLabel.setIcon(topRightIcon);
			break;
		case MIDDLE_LEFT:
			iconLabel.setIcon(middleLeftIcon);
			break;
		case MIDDLE_CENTER:
			iconLabel.setIcon(middleCenterIcon);
			break;
		case MIDDLE_RIGHT:
			iconLabel.setIcon(middleRightIcon);
			break;
		case BOTTOM_LEFT:
			iconLabel.setIcon(bottomLeftIcon);
			break;
		case BOTTOM_CENTER:
			iconLabel.setIcon(bottomCenterIcon);
			break;
		case BOTTOM_RIGHT:
			iconLabel.setIcon(bottomRightIcon);
			break;
		}
		
		// let our listeners know we've changed
		notifyListeners();
	}
	
	/**
	 * Accessor method for current anchor selection.
	 * 
	 * @return the Anchor selection
	 */
	public Anchor getAnchorPosition() {
		return currentAnchor;
	}

	/**
	 * Adds a change listener to this UI.
	 * 
	 * @param listener the listener to add
	 */
	public void addListener(Listener listener) {
		// Duplicate registrations are ignored, so each listener is notified at most once per
		// change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Removes a change listener from this UI.
	 * 
	 * @param listener the listener to remove
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	/*
	 * These methods handle mouse events from the selectors icon.
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Presses are ignored while the panel is disabled; setEnabled on the panel does not
		// disable the label itself.
		if (!isEnabled()) {
			return;
		}
		
		// just our icon is listening, 
		// this is additional check
		if (e.getSource() != iconLabel) {
			return;
		}
		
		// The panel takes focus on a press, not on a click.
		requestFocusInWindow();
		
		float clickLeft = e.getX();
		float clickTop = e.getY();
		
		// The zone tests overlap at their borders, so the first matching branch wins. Because each
		// third is 0.333 of the size, the zones end at 99.9% of the width or height. A press in
		// that last sliver, for example x of 99.95 on a label 100 wide, matches no horizontal
		// zone, and the selection stays unchanged.
		if (isTop(clickTop) && isLeft(clickLeft)) {
			setAnchorPosition(Anchor.TOP_LEFT);
		}
		else if (isTop(clickTop) && isCenter(clickLeft)) {
			setAnchorPosition(Anchor.TOP_CENTER);
		}
		else if (isTop(clickTop) && isRight(clickLeft)) {
			setAnchorPosition(Anchor.TOP_RIGHT);
		}
		else if (isMiddle(clickTop) && isLeft(clickLeft)) {
			setAnchorPosition(Anchor.MIDDLE_LEFT);
		}
		else if (isMiddle(clickTop) && isCenter(clickLeft)) {
			setAnchorPosition(Anchor.MIDDLE_CENTER);
		}
		else if (isMiddle(clickTop) && isRight(clickLeft)) {
			setAnchorPosition(Anchor.MIDDLE_RIGHT);
		}
		else if (isBottom(clickTop) && isLeft(clickLeft)) {
			setAnchorPosition(Anchor.BOTTOM_LEFT);
		}
		else if (isBottom(clickTop) && isCenter(clickLeft)) {
			setAnchorPosition(Anchor.BOTTOM_CENTER);
		}
		else if (isBottom(clickTop) && isRight(clickLeft)) {
			setAnchorPosition(Anchor.BOTTOM_RIGHT);
		}
		
	}
	// we only take an action on a mouse press
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {}
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {}
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {}
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * For a label 90 wide, the left zone covers x values from 0 up to 29.97.
	 */
	private boolean isLeft(float x) {
		// the image is divided in to 3 regions: left, center and right
		float imageZone1 = iconLabel.getWidth() * 0.333f;
		if (x <= imageZone1) {
			return true;
		}
		
		return false;
	}
	
	private boolean isCenter(float x) {
		float imageZone1 = iconLabel.getWidth() * 0.333f;
		float imageZone2 = imageZone1 + imageZone1;
		
		if (x >= imageZone1 && x <= imageZone2) {
			return true;
		}
		
		return false;
	}
	
	private boolean isRight(float x) {
		float imageZone1 = iconLabel.getWidth() * 0.333f;
		float imageZone2 = imageZone1 + imageZone1;
		float imageZone3 = imageZone2 + imageZone1;
		
		if (x >= imageZone2 && x <= imageZone3) {
			return true;
		}
		
		return false;
	}
	
	private boolean isTop(float y) {
		// the image is divided in to 3 regions: top, middle and bottom
		float imageZone1 = iconLabel.getHeight() * 0.333f;
		if (y <= imageZone1) {
			return true;
		}
		
		return false;
	}
	
	private boolean isMiddle(float y) {
		float imageZone1 = iconLabel.getHeight() * 0.333f;
		float imageZone2 = imageZone1 + imageZone1;
		
		if (y >= imageZone1 && y <= imageZone2) {
			return true;
		}
		
		return false;
	}
	
	private boolean isBottom(float y) {
		float imageZone1 = iconLabel.getHeight() * 0.333f;
		float imageZone2 = imageZone1 + imageZone1;
		
		// Unlike isRight, this test has no upper limit, so any press at or below two thirds of the
		// height counts as bottom.
		if (y >= imageZone2) {
			return true;
		}
		
		return false;
	}
	
	private void notifyListeners() {
		// Listeners are copied to an array first, so a listener can add or remove listeners during
		// the callback without breaking the loop.
		Listener listenerArray[] = listeners.toArray(new Listener[0]);
		for (Listener listener : listenerArray) {
			listener.selectionChanged(this);
		}
	}
	
	private static ImageIcon getIcon(String path) {
		return ImageUtil.createImageIcon(AnchorPositionSelector.class, path);
	}

	/**
	 * The following is sample/test display for the anchor position
	 * selector.  It shows a frame with a selector and a single listener.
	 * The listener writes to the console the new selection.
	 * 
	 * @param args arguments
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		
		final AnchorPositionSelector selector = new AnchorPositionSelector();
		selector.addListener(new Listener() {
			public final void selectionChanged(AnchorPositionSelector source) {
				System.out.println("Selection Changed: "+selector.getAnchorPosition());
			}
		});
		
		// add the selector to the panel
		panel.add(selector);
		frame.add(panel);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

}
