package onyx.framework.controls.checkboxes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

import onyx.framework.controls.DropDownButtonUI;
import onyx.framework.utils.ImageUtil;

/**
 * Creates a check box with an arrow button which performs an
 * action.  The action is to be performed only when the arrow 
 * button is pressed, using the performDownAction() method.
 */
public abstract class DropDownCheckBox extends JCheckBox implements MouseListener, MouseMotionListener {
	
	private static final long serialVersionUID = 253464584911049168L;
	
	protected int dropWidth;
	protected ImageIcon arrowIconOn;
	protected ImageIcon arrowIconOff;
	
	protected static final int ARROW_SPACING = 8;
	
	protected static final int LINE_HEIGHT = 10;
	
	protected boolean drawVerticalLine;
	
	/**
	 * True draw the down arrow at all.
	 */
	protected boolean drawDropArrow;
	
	/**
	 * Indicates whether the entire button is the actor.
	 * If false, when the user clicks outside of the down arrow, nothing will happen.
	 * If true, the whole button will perform the drop action.
	 * <br/><br/>
	 * Default is false.
	 */
	protected boolean useEntireButtonSurface;
	
	/**
	 * Whether the mouse is hovering over button and arrow ons should be shown.
	 * dropWidth will be greater than 0 if file can be found.
	 */
	protected boolean mouseOn;
	
	/**
	 * ActionListener component.
	 */
	protected Vector<ActionListener> actionListener;
	
	/**
	 * Insets which represent DropDownCheckBox prior to any margin adjustments.
	 */
	protected Insets defaultInsets;
	
    /**
     * Creates an initially unselected check box button
     * with no text, no icon, and a default arrow location.
     */
	public DropDownCheckBox() {
		configure();
	}
	
    /**
     * Creates an initially unselected check box with the
     * specified text and a default arrow location.
     * 
     * @param string  a unique string.
     */
	public DropDownCheckBox(String string) {
		super(string);
		configure();
	}
	
    /**
     * Creates an initially unselected check box with a 
     * the specified image but with no text
     * and a default arrow location.
     * 
     * @param icon  the image that the button should display
     */
	public DropDownCheckBox(Icon icon) {
		super(icon);
		configure();
	}
	
    /**
     * Creates a check box where properties are taken from the
     * <code>Action</code> supplied and a 
     * default arrow location.
     * 
     * @param a  the <code>Action</code> used to specify the new button
     */
	public DropDownCheckBox(Action a) {
		super(a);
		configure();
	}
	
    /**
     * Creates a check with initial text and icon,
     * and a default arrow location.
     *
     * @param text  the text of the check box
     * @param icon  the image that the check box should display
     */
	public DropDownCheckBox(String text, Icon icon) {
		super(text, icon);
		configure();
	}
	
	private void configure() {
		
		this.drawVerticalLine = true;
		this.drawDropArrow = true;
		this.useEntireButtonSurface = false;
		
		this.mouseOn = false;
		
		// The shift is the pressed-state text offset from DropDownButtonUI, so the line and arrow
		// in paint move with the text when the button is pressed.
		this.shiftOffset = new DropDownButtonUI().getTextShiftOffset();
		
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
		if(this.actionListener == null) {
			this.actionListener = new Vector<ActionListener>();
		}
		// load up arrow button icons
		arrowIconOn = ImageUtil.createImageIcon(DropDownCheckBox.class, "images/combo_down_arrow_on.png");
		arrowIconOff = ImageUtil.createImageIcon(DropDownCheckBox.class, "images/combo_down_arrow_off.png");
		
		// load up widths for arrow button
		this.dropWidth = 0;
		// If the arrow image fails to load or has no width, dropWidth stays 0 and no space is kept
		// for the arrow.
		if(arrowIconOff.getImage() == null || arrowIconOff.getImage().getWidth(null) == 0) {
			// assume that dropWidth is 0
		} else {
			// dropWidth is size of image width
			dropWidth = arrowIconOff.getImage().getWidth(null) + ARROW_SPACING + ARROW_SPACING;
		}
		
		// The unmodified margin is kept so setDrawDropArrow can restore it when the arrow is
		// hidden.
		defaultInsets = getMargin();
		Insets newInsets = new Insets
		(
			defaultInsets.top, 
			defaultInsets.left, 
			defaultInsets.bottom, 
			defaultInsets.right + dropWidth
		);
		// The widened right margin keeps the text out of the arrow area.
		this.setMargin(newInsets);
	}
	
	/**
	 * Do draw a vertical bar on the mouse over.
	 * The line is never drawn if the drop down arrow is not shown.
	 * 
	 * @param mouseDrawLine  whether to draw a vertical line.
	 */
	public void setDrawVerticalLine(boolean mouseDrawLine) {
		this.drawVerticalLine = mouseDrawLine;
		
		if(!drawDropArrow) {
			drawVerticalLine = false;
		}
		
		this.repaint();
	}
	
	/**
	 * Sets whether to draw the drop down arrow which displays the menu options.
	 * Adjusts margins such that should there be no drop down arrow, more text space will be available.
	 * 
	 * @param drawDropArrow  whether to draw the drop down arrow.
	 */
	public void setDrawDropArrow(boolean drawDropArrow) {
		
		// The margin changes only on an actual state change, so repeated calls do not add
		// dropWidth again.
		if(drawDropArrow != this.drawDropArrow) {
			if(drawDropArrow) {
				this.setMargin(new Insets
				(
					defaultInsets.top, 
					defaultInsets.left, 
					defaultInsets.bottom, 
					defaultInsets.right + dropWidth
				));
			} else {
				this.setMargin(defaultInsets);
			}
		}
		
		// Toggling the arrow also resets the line to match, which overrides any earlier
		// setDrawVerticalLine call.
		this.drawVerticalLine = drawDropArrow;
		
		this.drawDropArrow = drawDropArrow;
		
		this.repaint();
	}
	
	public void setUseEntireButtonSurface(boolean useEntireButtonSurface) {
		this.useEntireButtonSurface = useEntireButtonSurface;
	}
	
	/**
	 * Performs the primary action associated with arrow button. 
	 */
	protected abstract void performDownAction();
	
	private int shiftOffset;
	
	/**
	 * Draws the details over the button.
	 */
	@Override
    public void paint(Graphics g) {
		
		super.paint(g);
		
		Graphics2D g2 = (Graphics2D)g;
		
		int componentWidth = this.getWidth();
		int componentHeight = this.getHeight();
		
		ButtonModel model = getModel();
		
		// do some shifting in case the button is pressed
		int shift = 0;
		if (model.isArmed() && model.isPressed()) {
		    shift = shiftOffset;
		}
		
		// DRAW VERTICAL LINE
		//-----------------------------------
		if(drawVerticalLine) {
			Color verticalLineColor;
			
			verticalLineColor = Color.BLACK;
			if(!model.isEnabled()) {
				verticalLineColor = Color.GRAY;
			}
			
			g2.setColor(verticalLineColor);
			// A black or gray line followed by a light gray line one pixel to its right draws a
			// two-tone divider LINE_HEIGHT tall, centred vertically.
			g2.drawLine(componentWidth - dropWidth + shift, componentHeight / 2 - LINE_HEIGHT / 2 + shift, componentWidth - dropWidth + shift, componentHeight / 2 + LINE_HEIGHT / 2 + shift);
			g2.setColor(Color.LIGHT_GRAY);
			g2.drawLine(componentWidth - dropWidth + shift + 1, componentHeight / 2 - LINE_HEIGHT / 2 + shift, componentWidth - dropWidth + shift + 1, componentHeight / 2 + LINE_HEIGHT / 2 + shift);
		}
		
		// DRAW DROP ARROW
		
		if(drawDropArrow == true) {
			// arrow
			if(!model.isEnabled()) {
				// A disabled button also gets the "on" arrow image.
				g2.drawImage(arrowIconOn.getImage(), componentWidth - dropWidth + ARROW_SPACING + shift, componentHeight / 2 - arrowIconOn.getIconHeight() / 2 + shift, this);
			} else if(mouseOn) {
				g2.drawImage(arrowIconOn.getImage(), componentWidth - dropWidth + ARROW_SPACING + shift, componentHeight / 2 - arrowIconOn.getIconHeight() / 2 + shift, this);
			} else {
				g2.drawImage(arrowIconOff.getImage(), componentWidth - dropWidth + ARROW_SPACING + shift, componentHeight / 2 - arrowIconOff.getIconHeight() / 2 + shift, this);
			}
		}
	}
	
	/**
	 * MOUSE EVENTS
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		int componentWidth = this.getWidth();
		// Hover state covers only the x range right of the divider, which drives the on/off arrow
		// image.
		if(e.getPoint().x > componentWidth - dropWidth) {
			mouseOn = true;
			this.repaint();
		} else {
			mouseOn = false;
			this.repaint();
		}
	}
	@Override
	public void mouseMoved(MouseEvent e) {
		int componentWidth = this.getWidth();
		if(e.getPoint().x > componentWidth - dropWidth) {
			mouseOn = true;
			this.repaint();
		} else {
			mouseOn = false;
			this.repaint();
		}
	}
	
	/**
	 * ACTION LISTENER PROCESS
	 */
	@Override
	public void addActionListener(ActionListener l) {
		// Listeners go into this class's own vector and are never passed to JCheckBox, so
		// duplicates are dropped and only mouseClicked notifies them.
		if(actionListener == null) {
			actionListener = new Vector<ActionListener>();
		}
		if(!actionListener.contains(l)) {
			this.actionListener.add(l);
		}
	}
	@Override
	public void removeActionListener(ActionListener l) {
		this.actionListener.remove(l);
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		int componentWidth = this.getWidth();
		
		// Clicks left of the arrow area notify listeners; the arrow area also does when the whole
		// surface acts or the arrow is hidden. The event id 500 equals MouseEvent.MOUSE_CLICKED.
		if(e.getPoint().x < componentWidth - dropWidth || useEntireButtonSurface || !drawDropArrow) {
			e.consume();
			Iterator<ActionListener> it = actionListener.iterator();
			while(it.hasNext()) {
				(it.next()).actionPerformed(new ActionEvent(this, 500, ""));
			}
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		int componentWidth = this.getWidth();
		// Presses in the shown arrow area, or anywhere when the whole surface acts, open the drop
		// action. With useEntireButtonSurface set, one click both opens it and notifies listeners.
		if((e.getPoint().x > componentWidth - dropWidth && drawDropArrow) || useEntireButtonSurface) {
			e.consume();
			performDownAction();
		}
	}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {
		mouseOn = false;
		this.repaint();
	}
}
