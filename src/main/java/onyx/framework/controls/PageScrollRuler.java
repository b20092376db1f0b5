package onyx.framework.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
* A JScrollPane with an L-shaped ruler around the scrolling workspace.
* 
* Ruler elements are obtained through
* getRuler (with an enumerated orientation), and
* getController (which controls the intersection of the two legs of the L-shaped ruler)
*
* The class draws a ruler which is drawn in a JComponent called Ruler.
* 
*/
@LanguageResourceKey ( "framework/controls" )
public class PageScrollRuler extends JScrollPane implements ActionListener, AdjustmentListener, ComponentListener, MouseListener, MouseMotionListener, ChangeListener 
{
	private static final long serialVersionUID = 648552640021032894L;
	/* Defaults used in setting up the ruler widgets */
	int THICKNESS = 19;
	int BUFFER_THICKNESS = 1;
	// Derived from THICKNESS once, at construction: with the defaults 19 - (1<<1) = 17. Later
	// setThickness calls do not update it.
	int RULER_THICKNESS = THICKNESS - (BUFFER_THICKNESS<<1);
	public static final int MIN_THICKNESS = 15;
	public static final int MAX_THICKNESS = 150;
	/* The minimum number of pixels that should separate ruler tick labels */
	public static final int SMALLESTGAP = 7;
	public static final int SMALLESTVALUESPACE = 35;
	
	/* Convert the pixel graphics to physical measurement -- ratio pixels/inch */
	private double zoom = 1.0;
	private int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
	
	/* The location of the 0 tick in the two rulers - in pixels */
	Point origin = new Point(0,0);
	
	/* 
	 * The array of R/L elements containing things like the upper left corner:
	 * ruler corners in the SUR, ruler traces on the SUR, other custom ruler elements
	 */
	public static enum Orientation {tophorizontal, bottomhorizontal, leftvertical, rightvertical}
	protected ArrayList<RulerPart> rulerParts;
	
	/* The two rulers are used for different kinds of measurements and exist independent of each other */
	protected Ruler horizontalRuler;
	protected Ruler verticalRuler;
	
	protected Color highlightColor;
	protected Color highlightColor2;
	
	
	/* Used to form the horizontal and vertical mid-gray bars separating R/L corner squares */
	private JPanel corners[] = new JPanel[2];
	private boolean rulerEnabled = true;
	
	/* Set if we want to dynamically measure offsets from origin (or a page, or something else) */
	Rectangle activeArea;
	Rectangle highlightArea;
	Rectangle highlightArea2;
	
	/* Metric or imperial ruler measurements (used by several classes more than once) */
	TickUnitSystem unitSystem;
    
	/* tell the renderer of the ruler the last mouse position */
    Point mousePoint = new Point(0,0);
    boolean mouseActive = false;
    boolean mouseDragging = false;
    
    /* true while a scroll bar is being dragged */
    private boolean scrollbarDragging = false;
    
    protected Color bgColor;
    
    
    /* Other modifications */
	protected Dimension rulerSize;
    Font rulerFont; /* font used for tick labels */
    FontMetrics fm; /* font metrics for tick labels */
    
    /* Right click popup menu */
    JPopupMenu menu;
  
    private JRadioButtonMenuItem imperial;
    private JRadioButtonMenuItem metric;
    private JMenuItem resetOrigin;
 
	public PageScrollRuler()
	{
		zoom = 1.0;
		
		rulerParts = new ArrayList<RulerPart>();
		// Runs before the color fields below are set, so panels created here see a null bgColor.
		loadSettings(); // reads in properties
		getHorizontalScrollBar().addAdjustmentListener(this);
		getVerticalScrollBar().addAdjustmentListener(this);
		
		/* Color attributes */
		bgColor = Color.lightGray;
		highlightColor = Customizer.getInstance().getColor("highlight_color");
		Color color = highlightColor.darker();
		// Same hue as the highlight, darkened, at alpha 128 (about half transparent) so the
		// content shows through.
		highlightColor2 = new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
	}
	
	@Override
	public void setBorder(Border border)
	{
		super.setBorder(border);
	}

    protected void loadSettings()
    {
   
        if (Boolean.parseBoolean(OnyxApp.getProperty("metric", "false")))
        {
        	setUnitSystem(TickUnitSystem.METRIC);
        }
        else
        {
        	setUnitSystem(TickUnitSystem.ENGLISH);
        }
        
        /* Get the ruler visibility property */
        setRulerEnabled(Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "true")));
        
        /* Force the ruler properties to be current and be displayed */
        update();
        updateUI();
    }
    
private void initScrollPanels() {
	corners[0] = new JPanel();
	corners[0].setBackground(bgColor);
	setCorner(UPPER_RIGHT_CORNER, corners[0]);

	corners[1] = new JPanel();
	corners[1].setBackground(bgColor);
	setCorner(LOWER_LEFT_CORNER, corners[1]);
}


/**
 * Add/Remove MouseListener/MouseMotionListener for top level controls
 * 
 * @param add
 */

private void registerListeners(boolean add) {
	for (Component comp : getComponents()) 
	{
		// Only the Controller and the viewport get mouse listeners. Headers, scroll bars and other
		// children are skipped.
		if (!(comp instanceof Controller || comp instanceof JViewport)) 
		{
			continue;
		}

		if (add) {
			((JComponent) comp).addMouseListener(this);
		} else {
			((JComponent) comp).removeMouseListener(this);
		}

		// Only the Controller gets drag motion here. The viewport's motion listener is handled
		// below.
		if (comp instanceof Controller) {
			if (add) {
				((Controller) comp).addMouseMotionListener(this);
			} else {
				((Controller) comp).removeMouseMotionListener(this);

			}
		}
	}

	if (add) 
	{
		getViewport().addMouseMotionListener(this);

		// The view can be null before setViewportView. Its resize events drive setSize.
		if (getViewport().getView() != null) {
			getViewport().getView().addComponentListener(this);
		}
	} 
	else 
	{
		getViewport().removeMouseMotionListener(this);

		if (getViewport().getView() != null) 
		{
			getViewport().getView().removeComponentListener(this);
		}
	}
}


/**
 * Registers the listeners on the new view while the ruler is enabled.
*/
@Override
public void setViewportView(Component component) 
{
	super.setViewportView(component);

	// While the ruler is disabled, a new view gets no listeners. They are attached on the next
	// enable.
	if (rulerEnabled) 
	{
		getViewport().addMouseMotionListener(this);

		if (getViewport().getView() != null) 
		{
			getViewport().getView().addComponentListener(this);
		}
	}
}

/**
 * Shows or hides the labeled ruler around the scrolling workspace
 * 
 * @param status
 */
public void setRulerEnabled(boolean status) 
{
	
	// Turning the ruler off detaches listeners first, then clears the headers and corners. The
	// flag changes only after the teardown.
	if (rulerEnabled == true && status == false) //if the ruler is enabled, force it off
	{
		
		registerListeners(false);
		/* Turn off and get rid of the ruler pieces */
		setColumnHeader(null);
		setRowHeader(null);
		setColumnHeaderView(null);
		setRowHeaderView(null);
		setCorner(UPPER_LEFT_CORNER, null);
		setCorner(UPPER_RIGHT_CORNER, null);
		setCorner(LOWER_LEFT_CORNER, null);
		rulerEnabled = status;
	}
	/* If the ruler is not enabled, or has no parts, populate the private members necessary to rule things off */
	else if (status == true && (rulerEnabled == false || rulerParts.size() == 0))
	{
		setColumnHeaderView(getRuler(Orientation.tophorizontal));
		setRowHeaderView(getRuler(Orientation.leftvertical));
		setCorner(UPPER_LEFT_CORNER, getController());
		// Corner panels are created lazily and reused across toggles.
		if (corners == null || corners[0] == null || corners[1] == null)
		{
			initScrollPanels();
		}
		setCorner(UPPER_RIGHT_CORNER, corners[0]);
		setCorner(LOWER_LEFT_CORNER, corners[1]);
		
		/* Register the mouse listeners */
		registerListeners(true);
		
		// Set before setSize so the listener state and the flag agree during the resize updates.
		rulerEnabled = status;
		setSize();
	}
}

/**
 * Get status of the ruler's visibility
 * 
 * @return status
 */
public boolean isRulerEnabled()
{
	return rulerEnabled;
}

	public void setColor(Color color)
	{
		this.bgColor = color;
		// Corners use the darker shade. The rulers read bgColor directly. Corner panels that
		// were never created are skipped.
		if (corners[0] != null && corners[1] != null)
		{
			corners[0].setBackground(bgColor.darker());
			corners[1].setBackground(bgColor.darker());
		}
		repaint();
	}
	
	/**
	 * 
	 * @param unitSystem
	 */
	public void setUnitSystem(TickUnitSystem unitSystem) 
	{
		this.unitSystem = unitSystem;
		update();
	}
	
	
	/**
	 * Returns true if the tick units use the system of measurement
	 * @param system
	 * @return boolean True if tick units in system
	 */
	public boolean isUnitSystem(TickUnitSystem system)
	{
		if (unitSystem == system)
			return true;
		else
			return false;
	}
	

	
		
	/** 
	 * To place the ruler origin at an arbitrary location
	 */
	public void setOrigin(Point p)
	{
		if (activeArea != null)
		{
			// p is changed in place and then kept as the origin, so the caller's Point is modified
			// and shared. The origin is stored relative to the active area's corner.
			p.x -= activeArea.x;
			p.y -= activeArea.y;
		}
		// update() runs only when the origin actually moves, which skips redundant ruler redraws.
		if (origin.x != p.x || origin.y != p.y)
		{
			origin = p;
			update();
		}
	}
	
	/* Origin of the ruler */
	public Point getOrigin()
	{
		return origin;
	}
	
	/* Set the current zoom of the ruler */
	public void setZoom(double newZoom)
	{
		if (zoom != newZoom)
		{
			double previousZoom = zoom;
			
			// A negative zoom falls back to 1. Zero is accepted and makes the next ratio divide by
			// zero.
			zoom = newZoom<0 ? 1 : newZoom;
			setSize();
			if (origin != null)
			{
					// Scales the origin with the zoom so it stays on the same document point.
					// Going from zoom 1.0 to 2.0 moves origin 50,30 to 100,60. The int fields
					// truncate the result.
					double p = zoom / previousZoom;
					origin.x *= p;
					origin.y *= p;
				
			}
		}
		// Runs even when the zoom is unchanged, so callers can use setZoom(getZoom()) to force a
		// refresh.
		update();
	}
	
			
	public void setDPI(int dpi) {
		if (dpi > 0) {
			this.dpi = dpi;
		}
	}
	
	/* Fix the sizes up in the ruler so they're the same size as the image (when zoom happens)  */
	protected void setSize()
	{
		int viewSizeHeight=0;
		int viewSizeWidth=0;
		viewSizeWidth = getViewport().getViewSize().width;
		viewSizeHeight = getViewport().getViewSize().height;
		
		int reportHeight = 0;
		int reportWidth = 0;
		
		// The ruler is at least as long as the visible viewport, so ticks cover empty space when
		// the view is smaller than the window.
		reportWidth = Math.max(viewSizeWidth, getViewport().getSize().width);
		reportHeight = Math.max(viewSizeHeight, getViewport().getSize().height);
		
		// update() is called only on the first sizing or a real change, to avoid repaint loops
		// from componentResized.
		if (rulerSize == null)
		{
			rulerSize = new Dimension(reportWidth,reportHeight);
			update();
		}
		else
		{
			if (rulerSize.width != reportWidth || rulerSize.height != reportHeight)
			{
				rulerSize.width = reportWidth;
				rulerSize.height = reportHeight;
				update();
			}
		}
	}
	
	/* Set the area the ruler origin is measured from */
	public void setActiveArea(Rectangle r)
	{
		activeArea = r;
		update();
	}
	
	/* Draw a highlighted area around the page */
	public void setHighlightArea(Rectangle r)
	{
		highlightArea = r;
	}
	
	/* Draw a temporarily enlarged highlight area (when an object is dragged) */
	public void setTempHighlightArea(Rectangle r)
	{
		highlightArea2 = r;
	}

	/* Refreshes the rulers and all ruler parts */
	public void update()
	{
		if (horizontalRuler != null)
		{
			horizontalRuler.update();
		}
		if (verticalRuler != null)
		{
			verticalRuler.update();
		}
		
		for (RulerPart rulerPart : rulerParts)
		{
			rulerPart.update();
		}
	}


	public void stateChanged(ChangeEvent e) 
	{
	}
	
	public JComponent getRuler(Orientation orient)
	{
		if (orient == Orientation.tophorizontal
				|| orient == Orientation.bottomhorizontal)
		{
			// Asking for the other orientation on the same axis replaces the cached ruler. The
			// previous component is no longer returned.
			if (horizontalRuler == null || horizontalRuler.getOrientation() != orient)
			{
				horizontalRuler = new Ruler(this, orient);
			}
			return horizontalRuler;
		}
		else
		{
			if (verticalRuler == null || verticalRuler.getOrientation() != orient)
			{
				verticalRuler = new Ruler(this, orient);
			}
			return verticalRuler;
		}
	}
	
	public JComponent getController()
	{
		// Only one Controller is ever kept: the first one in rulerParts is reused rather than a
		// new one created.
		for (RulerPart rulerPart : rulerParts)
		{
			if (rulerPart instanceof Controller)
			{
				return (Controller)rulerPart;
			}
		}
		Controller controller = new Controller(this);
		rulerParts.add(controller);
		return controller;
		
	}
	
	public void setThickness(int thick)
	{
		// Both bounds are exclusive: 15 and 150 themselves are rejected. Rejected values are
		// dropped without an error.
		if (thick > MIN_THICKNESS && thick < MAX_THICKNESS)
		{
			THICKNESS = thick;
		}
	}
	
	protected int getThickness()
	{
		return THICKNESS;
	}

	public int getDPI() {
		return dpi;
	}

	public double getZoom() {
		return zoom;
	}
	 

	/* Corner component where the two rulers meet; shows the selected unit name */
	public static class Controller extends JComponent implements RulerPart
	{
		private static final long serialVersionUID = 1917834372738398931L;
		String label;
		final PageScrollRuler ruler;
		protected Controller(PageScrollRuler ruler) 
		{
			super();
			this.ruler = ruler;
			// Size is fixed from THICKNESS at construction time.
			Dimension corner = new Dimension(ruler.THICKNESS,ruler.THICKNESS);
			setPreferredSize(corner);
			setMaximumSize(corner);
			setMinimumSize(corner);
			if (ruler.unitSystem != null)
			{
				// Done only when a unit system is already set. update() dereferences unitSystem
				// without this check.
				label = ruler.unitSystem.getSelectedUnit().getUnitName();
			}
		}


		protected void paintComponent(Graphics g) 
		{
			Graphics2D g2d = (Graphics2D)g;
			
			Rectangle r = new Rectangle(new Point(0,0), getSize());
			g2d.setColor(ruler.bgColor);
			g2d.fillRect(r.x, r.y, r.width, r.height);
			g2d.setFont(ruler.rulerFont);
			g2d.setColor(Color.WHITE);
			// The first paint caches the shared font metrics. The descent used for centering comes
			// from that cache.
			if (ruler.fm == null)
			{
				ruler.fm = g2d.getFontMetrics();
			}
			FontMetrics  fm = g2d.getFontMetrics();
			Rectangle2D rect = fm.getStringBounds(label, g2d);
			//get coordinate of the string, centered in the corner
			int x = (int)(r.getWidth() / 2.0 - rect.getWidth() / 2.0);  
			// Baseline is centered vertically: half the height plus half the string height, less
			// the descent.
			int y = (int)(r.getHeight() / 2.0 + rect.getHeight() / 2.0 - ruler.fm.getDescent());  
			g2d.drawString(label, x, y);
			
		
		}


		public void update() 
		{
			label = ruler.unitSystem.getSelectedUnit().getUnitName();
			repaint();			
		}
		
	}
	
	// Localized string lookup
	
	private static String getString(String id) {
		return ResourceProvider.Factory.getInstance().getString(PageScrollRuler.class, id);
	}

	//The viewport reports mouse moves, the controller reports drags
	public void mouseDragged(MouseEvent evt) 
	{
		Point p = evt.getPoint();
		if (evt.getSource() instanceof Controller)
		{
			// Controller events arrive in corner coordinates. Subtracting THICKNESS moves them
			// into viewport coordinates, the same space mouseMoved reports from the viewport.
			p.x -= THICKNESS;
			p.y -= THICKNESS;
		}
		setMousePosition(p);
		
		getRuler(Orientation.leftvertical).repaint();
		getRuler(Orientation.tophorizontal).repaint();
	}
			
	public void mouseMoved(MouseEvent evt) 
	{
		setMousePosition(evt.getPoint());
		
		getRuler(Orientation.leftvertical).repaint();
		getRuler(Orientation.tophorizontal).repaint();
	}
			
	public void mouseEntered(MouseEvent evt) 
	{
		if (evt.getSource() == getViewport())
		{
			mouseActive = true;
		}
	}
			
	public void mouseExited(MouseEvent evt) 
	{
		if (evt.getSource() == getViewport())
		{
			mouseActive = false;
			
			getRuler(Orientation.leftvertical).repaint();
			getRuler(Orientation.tophorizontal).repaint();
		}
	}

	public void mouseClicked(MouseEvent evt) 
	{
		if (evt.getSource() != getViewport())
			checkPopup(evt);
	}

	/* If the click was inside the ruler area, a popup menu appears */
	public void mousePressed(MouseEvent evt) 
	{
		
		// Only presses on the Controller start an origin drag or open the popup.
		if (!(evt.getSource() instanceof Controller))
			return;
		if(checkPopup(evt) == false)
		{
			// Button 1 is the primary button. A popup trigger never starts a drag.
			if(evt.getButton() == MouseEvent.BUTTON1)
			{
				mouseDragging = true;
				this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			}
		}
	}
	
	/* Move the ruler origin to where the drag ended */
	public void mouseReleased(MouseEvent evt) 
	{
		
		if (evt.getSource() != getViewport())
		{
			if (checkPopup(evt) == false)
			{
				if (mouseDragging == true)
				{
					int viewWidth = getWidth()-getVerticalScrollBar().getWidth();
					int viewHeight = getHeight()-getHorizontalScrollBar().getHeight();
					// A release over the rulers (x or y within THICKNESS) or past the scroll bars
					// is ignored, so the origin stays where it was. The drag still ends below.
					if (evt.getX()-THICKNESS <= 0 || evt.getY()-THICKNESS <= 0 || evt.getX() >= viewWidth || evt.getY() >= viewHeight)
							{;}
					else
					{
						// Converts the release point to view coordinates. Event 60,40 with
						// THICKNESS 19 and scroll values 100,0 gives 141,21.
						int x = evt.getX()-THICKNESS + getHorizontalScrollBar().getValue();
						int y = evt.getY()-THICKNESS + getVerticalScrollBar().getValue();
						Point p = new Point(x, y);
						// setMousePosition adds the scroll offsets again on top of the
						// already-scrolled point passed here.
						setMousePosition(p);
						setOrigin(p);
						
					
						getRuler(Orientation.leftvertical).repaint();
						getRuler(Orientation.tophorizontal).repaint();
					}
					
					mouseDragging = false;
					this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
	}
	
	private void setMousePosition(Point p)
	{
		// Stores the position in view coordinates by adding the current scroll offsets.
		mousePoint.x = p.x+getHorizontalScrollBar().getValue();
		mousePoint.y = p.y+getVerticalScrollBar().getValue();
	}
	
	private boolean checkPopup(MouseEvent evt)
	{
		if (evt.isPopupTrigger())
		{
			generatePopupMenu();
			// Rebuilt on every trigger so the checked unit matches the current selection.
			menu.show(this, evt.getX(), evt.getY());
			return true;
		}
		return false;
	}
	
	protected void generatePopupMenu()
	{
		menu = new JPopupMenu();

		JMenu units = new JMenu(getString("rulerUnitTypes"));
		ButtonGroup group = new ButtonGroup();
		for (TickMarkDefinition def : unitSystem.getTickMarkDefinition())
		{
			// Only definitions marked as display units are offered. The ButtonGroup keeps the
			// choice exclusive.
			if (def.isDisplayUnit())
			{
				JRadioButtonMenuItem measurement = new JRadioButtonMenuItem(def.toString());
				if ((unitSystem.getSelectedUnit().equals(def)))
				{
					measurement.setSelected(true);
				}
				measurement.addActionListener(this);
				units.add(measurement);
				group.add(measurement);
			}
		}
		
		resetOrigin = new JMenuItem(getString("rulerResetOrigin"));
		resetOrigin.addActionListener(this);
		
		menu.add(units);
		menu.add(resetOrigin);
	}
	
	public void actionPerformed(ActionEvent e) 
	{ 
		if (e.getSource() == imperial)
		{
			setUnitSystem(TickUnitSystem.ENGLISH);
		}
		else if (e.getSource() == metric)
		{
			setUnitSystem(TickUnitSystem.METRIC);
		}
		else if (e.getSource() == resetOrigin)
		{
			if (activeArea != null)
			{
				// Passes the active area's own corner. setOrigin subtracts it, so the origin
				// resets to 0,0 relative to the area.
				setOrigin(activeArea.getLocation());
			}
			else
			{
				setOrigin(new Point(0,0));
			}
		}
		else
		{
			// Unit items are matched by their label text, ignoring case, against each definition's
			// toString.
			String command = e.getActionCommand();
			for (TickMarkDefinition def : unitSystem.getTickMarkDefinition())
			{
				if (def.toString().equalsIgnoreCase(command))
				{
					unitSystem.setSelectedUnit(def.getTickMarkType());
					update();//has to call here to force the ruler marks to clean!!!
				}
			}
		}
	}


	public void componentResized(ComponentEvent e) {
		setSize();
		repaint();
		
	}


	public void componentMoved(ComponentEvent e) {
		
	}


	public void componentShown(ComponentEvent e) {
		
	}


	public void componentHidden(ComponentEvent e) {
		
	}


	public void adjustmentValueChanged(AdjustmentEvent e) {
		// True while the user holds the thumb. The final event clears it.
		if (e.getValueIsAdjusting())
		{
			setScrollBarDragging(true);
		}
		else
		{
			setScrollBarDragging(false);
		}
	}
	
	/**Sets the scrollbarDragging variable to the specified value*/
	public void setScrollBarDragging(boolean value)
	{
		if (scrollbarDragging != value)
		{
			scrollbarDragging = value;
		}
	}
	
	/**
	 * Gets whether the scroll bar is currently being dragged
	 * 
	 * @return scrollbarDragging
	 */
	public boolean getScrollbarDragging()
	{
		return scrollbarDragging;
	}
	
	
	/* 
	 * Distance measurement ruler types
	 */
	
    public enum MeasurementType
    {
    	length, pixels, percent
    }
}
