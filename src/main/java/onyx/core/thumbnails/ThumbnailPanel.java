package onyx.core.thumbnails;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.layout.FlowScrollPaneLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SystemUtils;

/**
 * display a group of images in a panel
 */
@LanguageResourceKey("framework/controls")
public class ThumbnailPanel extends JPanel implements ComponentListener,
	HierarchyListener, MouseListener, MouseMotionListener {

private static final long serialVersionUID = -1873463700248538148L;

/**
 * Thumbnail cache location under the settings directory; if the cache cannot be opened the
 * constructor leaves thumbManager null.
 */
private static final String THUMB_DIR = OnyxApp.getProperty("settings_dir") +
	File.separator + "BrowserCache";

private ArrayList<File> filesToDisplay;//holds the files that will be displayed
private ArrayList<ThumbLabel> labels;
ThumbnailManager thumbManager;
private BufferedImage noImage;//image to display if no preview is available
private BufferedImage loadingImage;//image to display if preview is loading
int thumbSize = 92;//size to display the thumbnail
private SelectionListener listener;
int thumbsSelected = 0;//number of currently selected images
//helps keep track of the most recently selected thumb
private int lastThumb = 0;
/**
 * Pending preview requests mapped to the label each result belongs to; read and written only while
 * holding futuresLock.
 */
HashMap<Future<BufferedImage>, ThumbLabel> futures = new
HashMap<Future<BufferedImage>, ThumbLabel>();
Object futuresLock = new Object();

FileSystemView fsv;

private FlowScrollPaneLayout layout;

//variables related to selecting using rectangle
private boolean dragging = false;
private Point startPoint;
private Point currentPoint;
Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
		BasicStroke.JOIN_MITER, 10.0f, new float[] {2.0f,4.0f}, 0.0f);

private static final int spacing = 3;//spacing between two child labels
private static final int borderSize = 2;//thickness of the border
private static final int activeSize = 1;//thickness of the active border

//colors for the border
static final Color selectionColor = Customizer.getInstance()
.getColor("selection_color");
private static final Color activeColor =
	Customizer.getInstance().getColor("highlight_color");
static final Color panelColor = Customizer.getInstance()
.getColor("toolbar_color");

//borders to simulate selection and active states
static final Border noBorder =
	BorderFactory.createLineBorder(new Color(0, 0, 0, 0), borderSize);
static final Border selectionBorder =
	BorderFactory.createLineBorder(selectionColor, borderSize);
static final Border activeBorder =
	BorderFactory.createLineBorder(activeColor, activeSize);
static final Border inactiveBorder =
	BorderFactory.createLineBorder(new Color(0, 0, 0, 0), activeSize);

/**
 * One shared single-thread scheduler for all panels, so requesting, cancelling and polling run in
 * submission order.
 */
static ScheduledThreadPoolExecutor scheduler =
				new ScheduledThreadPoolExecutor(1, new ThreadCreator());

/**
 * Creates a new ThumbnailPanel
 */
public ThumbnailPanel(){
	super();

	addMouseListener(this);
	addMouseMotionListener(this);

	layout = new FlowScrollPaneLayout(FlowLayout.LEFT);
	setLayout(layout);

	fsv = FileSystemView.getFileSystemView();

	//initialize the preview images
	noImage = createImage(getString("preview_not_available"));
	loadingImage = createImage(getString("preview_loading"));

	try {
		thumbManager = new ThumbnailManager(new File(THUMB_DIR));
	}
	catch(PersistenceException pe) {
		//nothing to do, it just means we can't cache
	}

	createInputMap();

	addHierarchyListener(this);
}

/**
 * Creates a new ThumbnailPanel
 * @param thumbSize the size at which to display the thumbnails
 */
public ThumbnailPanel(int thumbSize){
	// The base constructor has already built the placeholder images at the default size of 92;
	// they are rebuilt only if the requested size differs.
	this();

	if(this.thumbSize != thumbSize){
		this.thumbSize = thumbSize;

		//reinitialize preview images
		noImage = createImage(getString("preview_not_available"));
		loadingImage = createImage(getString("preview_loading"));
	}
}

/**
 * Creates a new ThumbnailPanel
 * @param filesToDisplay list of files to display as thumbnails
 */
public ThumbnailPanel(Collection<File> filesToDisplay){
	this();

	// A null collection leaves the panel empty and schedules no requests.
	if(filesToDisplay != null){
		this.filesToDisplay = new ArrayList<File>(filesToDisplay);
		updatePanel();
	}
}

/**
 * Creates a new ThumbnailPanel
 * @param filesToDisplay list of files to display as thumbnails
 * @param thumbSize the size at which to display the thumbnails
 */
public ThumbnailPanel(int thumbSize, Collection<File> filesToDisplay){
	this();

	if(this.thumbSize != thumbSize){
		this.thumbSize = thumbSize;

		noImage = createImage(getString("preview_not_available"));
		loadingImage = createImage(getString("preview_loading"));
	}

	if(filesToDisplay != null){
		this.filesToDisplay = new ArrayList<File>(filesToDisplay);
		updatePanel();
	}
}

/**
 * Updates the panel with a new list of files
 */
private void updatePanel(){
	// Rebuilding discards all old labels, so the selection count and the shift-click anchor are
	// reset with them.
	removeAll();

	lastThumb = 0;
	thumbsSelected = 0;

	// Insertion order is kept so previews are requested in display order.
	LinkedHashMap<File, ThumbLabel> map =
		new LinkedHashMap<File, ThumbLabel>();
	labels = new ArrayList<ThumbLabel>();
	if(filesToDisplay != null){
		for(File fileItem : filesToDisplay){
			ThumbLabel child = createLabel(fileItem.getName(),
					loadingImage, fileItem);
					map.put(fileItem, child);
					labels.add(child);
					add(child);
		}
	}

	// The requestor also cancels any earlier futures, and it runs only when there is at least one
	// label.
	if(getComponentCount() > 0){
		scheduler.schedule(new ThumbRequestor(this, map), 0, TimeUnit.SECONDS);
	}

	validate();
	repaint();
}

@Override
public void hierarchyChanged(HierarchyEvent e) {
	// Listeners are attached when the panel becomes showing and removed once it stops showing, so
	// a hidden panel holds only its hierarchy listener on itself.
	if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
			isShowing()){
		removeMouseListener(this);
		addMouseListener(this);
		removeMouseMotionListener(this);
		addMouseMotionListener(this);

		//add componentListener to viewport to listen for resize events
		Container viewport;
		if((viewport = this.getParent()) instanceof JViewport &&
				viewport.getParent() instanceof JScrollPane){

			setScrollSize((JViewport)viewport, (JScrollPane)viewport.getParent());

			//make sure that we don't already have a listener attached
			viewport.removeComponentListener(this);
			viewport.addComponentListener(this);
		}
	}else if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
			!isShowing()){
		removeMouseListener(this);
		removeMouseMotionListener(this);
		removeComponentListener(this);
	}
}

public void componentHidden(ComponentEvent e) {}

public void componentMoved(ComponentEvent e) {}

public void componentShown(ComponentEvent e) {}

public void componentResized(ComponentEvent e) {
	Container viewport;
	if((viewport = this.getParent()) instanceof JViewport &&
			viewport.getParent() instanceof JScrollPane){
		setScrollSize((JViewport)viewport, (JScrollPane)viewport.getParent());
	}
}

/**
 * Sets the scrollbar increments so that scrolling moves by whole rows
 * @param viewport
 * @param scrollPane
 */
private void setScrollSize(JViewport viewport, JScrollPane scrollPane){
	//one row of thumbnails per unit, as many whole rows as fit per block
	if(getComponentCount() > 0){
		// One unit is the height of one label plus the vertical gap. Example: with a label 130
		// high, a gap of 5 and a viewport 400 high, the unit is 135 and the block is 2 * 135 =
		// 270.
		int increment = getComponent(0).getPreferredSize().height +
		layout.getVgap();

		JScrollBar vScroll = scrollPane.getVerticalScrollBar();
		vScroll.setUnitIncrement(increment);
		vScroll.setBlockIncrement(
				(viewport.getHeight()/increment) * increment
		);
		// Each call, including every viewport resize, scrolls back to the top.
		vScroll.setValue(0);
	}
}

/**
 * Creates the key bindings
 */
private void createInputMap(){
	int shortcutKeyMask = SystemUtils.getShortcutKeyMask();
	// Bound in the focused window, so the shortcut works without the panel holding focus.
	InputMap map = getInputMap(WHEN_IN_FOCUSED_WINDOW);
	map.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutKeyMask), "selectAll");
	map.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutKeyMask |
			InputEvent.SHIFT_MASK), "deselectAll");
	getActionMap().put("selectAll", new AbstractAction("selectAll"){
		private static final long serialVersionUID = 2827619383248441878L;

		public void actionPerformed(ActionEvent ae){
			ArrayList<ThumbLabel> labels = getAllLabels();
			// labels is null until updatePanel has run at least once.
			if(labels == null){
				return;
			}
			for(ThumbLabel labelToSelect : labels){
				labelToSelect.setSelected(true);
			}
			thumbsSelected = labels.size();
			notifyListener();
		}
	});
	getActionMap().put("deselectAll", new AbstractAction("deselectAll"){
		private static final long serialVersionUID = 2417599131067647560L;

		public void actionPerformed(ActionEvent ae){
			ArrayList<ThumbLabel> labels = getAllLabels();
			if(labels == null){
				return;
			}
			for(ThumbLabel labelToDeselect : labels){
				labelToDeselect.setSelected(false);
			}
			thumbsSelected = 0;
			notifyListener();
		}
	});
}//end createInputMap

/**
 * returns a list of the child thumb labels which intersect the given
 * rectangle
 * @param activeRect the rect to get items from
 * @return  an arraylist of ThumbLabel items
 */
public ArrayList<ThumbLabel> getAllLabels(Rectangle activeRect) {
	ArrayList<ThumbLabel> currentLabels = new ArrayList<ThumbLabel>();
	// Fails if called before any files were set, since labels is still null.
	for(ThumbLabel label : labels){
		if(label.getBounds().intersects(activeRect)){
			currentLabels.add(label);
		}
	}
	return currentLabels;
}

/**
 * returns a list of all of the thumblabel items
 * @return all thumb labels of this panel
 */
public ArrayList<ThumbLabel> getAllLabels() {
	return labels;
}

public void setFiles(Collection<File> files){
	// Throws NullPointerException on null, unlike the constructors, which ignore null.
	filesToDisplay = new ArrayList<File>(files);
	updatePanel();
}

public Collection<File> getSelectedFiles(){
	Collection<File> selectedFiles = new ArrayList<File>();
	for(ThumbLabel label : getAllLabels()){
		if(label.isSelected()){
			selectedFiles.add(label.getFile());
		}
	}
	return selectedFiles;
}

public void deselectAllThumbnails(){
	for(ThumbLabel label : getAllLabels()){
		label.setSelected(false);
	}
}

/**
 * tells the thumbnailPanel to cancel loading thumbnails
 */
public void cancelThumbnails(){
	// Queued on the same scheduler, so it runs only after any requests already queued.
	scheduler.schedule(new ThumbCanceller(this), 0, TimeUnit.SECONDS);
}

/**
 * selects the thumbnails at the given indices
 * @param selectedLabels the thumbs to select
 */
public void selectThumbnails(int[] selectedLabels){
	// Indices refer to the display order; an out-of-range index throws. The selection count is not
	// updated and the listener is not notified.
	for(int i : selectedLabels){
		labels.get(i).setSelected(true);
	}
}

/**
 * Sets the size of the thumbnails in this panel
 * @param thumbSize new size for the thumbnails
 */
public void setThumbSize(int thumbSize){
	// Avoids rebuilding every label when the size is unchanged.
	if(this.thumbSize == thumbSize){
		return;
	}

	this.thumbSize = thumbSize;

	noImage = createImage(getString("preview_not_available"));
	loadingImage = createImage(getString("preview_loading"));

	updatePanel();
}

/**
 * sets the preview image for the given file, for the given thumblabel
 * @param label label to display the image
 * @param image image to display
 */
final void setPreview(ThumbLabel label, BufferedImage image){

	// A null result, whether failed or interrupted, shows the "not available" placeholder.
	if(image != null){
		label.setImage(image);
	}else{
		label.setImage(noImage);
	}
}

/**
 * creates and initializes a ThumbLabel
 * @param text text to display on the label
 * @param img image to display until the preview is loaded
 * @param f the file represented by this thumbnail label
 * @return the new label
 */
private ThumbLabel createLabel(String text, BufferedImage img, File f){
	ThumbLabel ret = new ThumbLabel(this, text, img, JLabel.CENTER, f);
	ret.setOpaque(false);
	ret.setSelected(false);
	ret.addMouseListener(this);
	ret.addMouseMotionListener(this);
	FontMetrics fm = ret.getFontMetrics(ret.getFont());
	// The tooltip is set only when the name is wider than the label and may be clipped.
	if(fm.stringWidth(text) > ret.getPreferredSize().width){
		ret.setToolTipText(text);
	}
	return ret;
}

private BufferedImage createImage(String text){
	BufferedImage thumb = ImageUtil.createOnscreenImage(thumbSize, thumbSize,
			Transparency.TRANSLUCENT);
	Graphics2D g2 = thumb.createGraphics();
	JLabel tempLabel = new JLabel();
	final Font font = tempLabel.getFont();
	final FontMetrics fm = tempLabel.getFontMetrics(font);
	g2.setFont(font.deriveFont(font.getStyle() | Font.BOLD, 10));
	FontRenderContext frc = g2.getFontRenderContext();

	AttributedString as = new AttributedString(text);
	// Lines are measured and drawn with the panel font, while the centering offset below uses the
	// metrics of a plain JLabel font.
	as.addAttribute(TextAttribute.FONT, getFont());
	LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), frc);
	int totalHeight = 0;
	// Leaves 5 pixels of margin on each side, but never less than 1 so the measurer gets a
	// positive width.
	float wrappingWidth = Math.max(1, thumbSize - 10);
	TextLayout embryo = null;
	// The first pass only sums the line heights so the block can be centered vertically; the
	// second pass draws it.
	while((embryo = lbm.nextLayout(wrappingWidth)) != null) {
		totalHeight += (embryo.getAscent() +  embryo.getDescent() +
				embryo.getLeading());
		embryo.getCharacterCount();
	}
	lbm = new LineBreakMeasurer(as.getIterator(), frc);
	// Example: thumbSize 92 with two lines 14 high each starts the pen at y = (92 - 28) / 2 = 32.
	Point2D.Double pen = new Point2D.Double(5, (thumbSize - totalHeight)/2);
	g2.setPaint(Color.BLACK);
	int division = 0;
	while((embryo = lbm.nextLayout(wrappingWidth)) != null) {
		pen.y += embryo.getAscent();
		int lineLength = embryo.getCharacterCount();
		// division tracks where the current line starts within the text, so each line can be
		// centered on its own width.
		Rectangle2D bounds = fm.getStringBounds(text.substring(division,
				division + lineLength), g2);
		division += lineLength;
		embryo.draw(g2, (float)pen.x +
				(float)((wrappingWidth-bounds.getWidth())/2),
				(float)pen.y);
		pen.y += (embryo.getDescent() + embryo.getLeading());
	}
	return thumb;
}

/**
 * helper method for scheduled thread to notify the listener of the number of
 * selected thumbnails
 */
final void notifyListener(){
	if(listener != null){
		listener.thumbnailCount(thumbsSelected);
	}
}

public void mouseClicked(MouseEvent me) {}

public void mousePressed(MouseEvent me) {
	//see if mouse was pressed on panel
	if(me.getSource() == this){
		// Stored in panel coordinates so drags that start on a label and on the panel compare the
		// same way.
		startPoint = new Point(me.getX(), me.getY());
	}//source was the label
	else if (me.getSource() instanceof ThumbLabel){
		Rectangle bounds =
			((ThumbLabel)me.getSource()).getBounds();
		startPoint =
			new Point(me.getX() + bounds.x, me.getY() + bounds.y);
	}
}

public void mouseReleased(MouseEvent me) {
	currentPoint = null;
	startPoint = null;

	// Recounted from the labels because a drag may have changed the selection without keeping the
	// count.
	thumbsSelected = 0;
	//now see how many are selected
	if(getAllLabels() != null)
	for(ThumbLabel label : getAllLabels()){
		if(label.isSelected()){
			thumbsSelected++;
		}
	}
	notifyListener();
	repaint();

	// A release that ends a rectangle drag does not also act as a click.
	if(dragging){
		dragging = false;
		return;
	}

	dragging = false;

	//if we were selecting using mouse
	if(me.getSource() instanceof ThumbLabel){
		//set this item as the only selected item and any others selected should
		//be deselected
		if(me.getButton() == MouseEvent.BUTTON1){
			if(me.getClickCount() > 1){//was a double click
				((ThumbLabel)me.getSource()).setSelected(true);
				// This count is added to the recount above without a fresh recount.
				thumbsSelected++;
				if(listener != null){
					listener.doubleClicked();
				}
			}else{
				ThumbLabel thisIcon = (ThumbLabel)(me.getSource());
				// Ctrl toggles only this label; adding a label makes it the anchor for later
				// shift-clicks.
				if((me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) > 0){
					if(thisIcon.isSelected){
						thisIcon.setSelected(false);
						thumbsSelected--;
					}else{
						thisIcon.setSelected(true);
						lastThumb = getAllLabels().indexOf(thisIcon);
						thumbsSelected++;
					}
				}//shift is down
				else if((me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) > 0){
					//should now deselect all thumbs
					for (ThumbLabel labelToDeselect : getAllLabels()) {
						labelToDeselect.setSelected(false);
						thumbsSelected = 0;
					}

					// Selects the inclusive range between the anchor and this label, in either
					// direction; the anchor itself stays unchanged.
					if(lastThumb <= getAllLabels().indexOf(thisIcon)){
						for(int i = lastThumb; i <= getAllLabels()
						          .indexOf(thisIcon); i++){
							getAllLabels().get(i).setSelected(true);
							thumbsSelected++;
						}
					}else{
						for(int i = lastThumb; i >= getAllLabels()
						          .indexOf(thisIcon); i--){
							getAllLabels().get(i).setSelected(true);
							thumbsSelected++;
						}
					}
				}else{
					// A plain click selects only this label and makes it the new anchor.
					ArrayList<ThumbLabel> labels = getAllLabels();
					if(labels == null){
						return;
					}
					for(ThumbLabel labelToDeselect : labels){
						labelToDeselect.setSelected(false);
					}
					((ThumbLabel)me.getSource()).setSelected(true);
					lastThumb =
						getAllLabels().indexOf((ThumbLabel)me.getSource());
					thumbsSelected = 1;
				}
			}
		}else{
			// Buttons other than the first change nothing and send no notification.
			return;
		}
		notifyListener();
	}else if(me.getSource() == this){
		ArrayList<ThumbLabel> labels = getAllLabels();
		if(labels == null){
			return;
		}
		for(ThumbLabel labelToDeselect : labels){
			labelToDeselect.setSelected(false);
		}
		thumbsSelected = 0;
		notifyListener();
	}
}

public void mouseEntered(MouseEvent me) {
	if(me.getSource() instanceof ThumbLabel){
		((ThumbLabel)me.getSource()).setActive(true);
	}
}

public void mouseExited(MouseEvent me) {
	if(me.getSource() instanceof ThumbLabel){
		((ThumbLabel)me.getSource()).setActive(false);
	}
}

public void mouseDragged(MouseEvent me) {
	dragging = true;

	//see if mouse was pressed on panel
	if(me.getSource() == this){
		currentPoint = new Point(me.getX(), me.getY());
	}//source was the label
	else if (me.getSource() instanceof ThumbLabel){
		Rectangle bounds =
			((ThumbLabel)me.getSource()).getBounds();
		currentPoint =
			new Point(me.getX() + bounds.x, me.getY() + bounds.y);
	}

	//check to see if we dragged at least 5 pixels in either direction, if not
	//then set dragging to false and return
	if(java.lang.Math.abs(currentPoint.getX() - startPoint.getX()) < 5 &&
			java.lang.Math.abs(currentPoint.getY() - startPoint.getY()) < 5){
		dragging = false;
		repaint();
		return;
	}

	// The selection is replaced by exactly the labels under the rectangle; labels outside it are
	// deselected.
	ArrayList<ThumbLabel> intersectingLabels =
		getAllLabels(getActiveRect());

	//if we intersect with a label, then select that label
	//else deselect it
	for(ThumbLabel label : getAllLabels()){
		if(intersectingLabels.contains(label)){
			label.setSelected(true);
		}else{
			label.setSelected(false);
		}
	}

	repaint();
}

public void mouseMoved(MouseEvent me) {}

/**
 * Told about the selection in a ThumbnailPanel.
 */
public interface SelectionListener {
	/**
	 * The number of selected thumbnails changed.
	 */
	public void thumbnailCount(int count);

	/**
	 * A thumbnail was double clicked.
	 */
	public void doubleClicked();
}

public void setListener(SelectionListener listener){
	this.listener = listener;
}

/**
 * paints the panel and, while dragging, the selection rectangle
 */
public void paint(Graphics g) {
	super.paint(g);
	Graphics2D g2 = (Graphics2D)g;

	// Drawn after super.paint so the rectangle appears above the children.
	if(dragging){
		Rectangle activeRect = getActiveRect();
		//ignore if null
		if(activeRect == null){
			return;
		}
		if(g2.getStroke() != stroke){
			g2.setStroke(stroke);
		}
		g2.drawRect(activeRect.x, activeRect.y, activeRect.width,
				activeRect.height);
	}
}

/**
 * gets the rectangular space defined by the mouse press and current
 * mouse location, if either is null, then the box doesn't have
 * atleast two points and is ignored
 * @return the rectangle (if possible)
 */
private Rectangle getActiveRect() {
	if(currentPoint != null && startPoint != null){
		int firstx = java.lang.Math.min(startPoint.x, currentPoint.x);
		int firsty = java.lang.Math.min(startPoint.y, currentPoint.y);
		int width = java.lang.Math.abs(startPoint.x - currentPoint.x);
		int height = java.lang.Math.abs(startPoint.y - currentPoint.y);

		// The width is widened by 1 so a purely vertical drag still intersects labels.
		return new Rectangle(firstx, firsty, width + 1, height);
	}else{
		//if either were null, then we don't have a box that exists
		return null;
	}
}

/*
 * helper method for looking up the localized strings of this panel
 */
public static String getString(String key){
	return ResourceProvider.Factory.getInstance().getString
	    (ThumbnailPanel.class, key);
}

}//end ThumbnailPanel
