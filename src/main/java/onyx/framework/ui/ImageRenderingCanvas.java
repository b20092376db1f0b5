package onyx.framework.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.controls.RenderLevel;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;

/**
 * A panel to render <code>PlanarImage</code>s. Features include
 * <ol>
 * 	<li>Tiling support: images too large to be rendered fully in main memory are broken into tiles. Only the tiles
 * required to fill a redraw area are rendered.</li>
 * 	<li>Configurable rendering policies: see {@link ImageRenderingPolicy}.</li>
 * 	<li>Background multithreaded rendering: tiles are rendered in background threads, and appear on the screen as soon
 * as they are ready.</li>
 * 	<li>Caching: rendered tiles are kept in a tile cache, which may be shared among several canvases.</li>
 * </ol>
 * 
 * The image can be represented as:<ul>
 * 	<li>a <b>box</b>: a colored box with a cross and an optional description text.</li>
 * 	<li>a <b>stub</b>: a pre-rendered stub image, faster to load and render, scaled to the size of the canvas.</li>
 * 	<li>a <b>tiled representation</b>: the image is rendered through a series of tiles. While a tile is being rendered,
 * the box or the stub is drawn in its place.</li>
 * </ul>
 */
public class ImageRenderingCanvas extends JPanel {
	
	private static final long serialVersionUID = -1427080184566609949L;
	private final static Color COLOR_BOX_BACKGROUND = Customizer.getInstance().getColor("standard_color");
	private final static Color CUT_BACKGROUND = new Color(0,0,0,20);
	
	/**
	 * A threadpool for use in loading image tiles
	 */
	final static ThreadPoolExecutor threadPool;
	static {
		//detect number of processors in the system and select pool size
		int num_procs = Runtime.getRuntime().availableProcessors();
		// With a single processor the pool still gets two threads; otherwise it gets one and a
		// half per processor, truncated by the compound assignment (3 processors give 4 threads, 4
		// give 6).
		if(num_procs < 2) {
			num_procs = 2;
		}else {
			num_procs *= 1.5;
		}
		// The property num_image_render_threads overrides the computed size; a value that does not
		// parse falls back to that size.
		num_procs = DefaultParser.parseIntDefault(OnyxApp.getProperty("num_image_render_threads", Integer.toString(num_procs)), num_procs);
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
		// past num_procs threads and submissions are never rejected; the one-second keep-alive has
		// no effect on core threads.
		threadPool = new ThreadPoolExecutor(num_procs, num_procs, 1L, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>(),
				new RenderThreadFactory());
	}
	/**
	 * One daemon timer is shared by every canvas, so it never keeps the JVM alive, and each
	 * displayable canvas adds its own periodic task to it.
	 */
	private static final Timer onScreenUpdateTimer = new Timer("OnScreen Update Timer", true);
	/**
	 * The pruning task of this canvas while it is displayable, or null.
	 */
	private OnScreenUpdateTimerTask onScreenUpdateTask;
	/**
	 * Whether the image being rendered has alpha transparency.
	 * If so, tiles not yet rendered are drawn from <code>stubImage</code>, if available.
	 */
	private boolean hasAlpha = false;
	/**
	 * The image to render
	 */
	protected PlanarImage planarImage;
	/**
	 * An auxiliary rendering for <code>PlanarImage</code>: a quickly loadable picture
	 * scaled by <code>stubSize</code>. This property can be set to null, 
	 * but will be checked for before each details are rendered. 
	 */
	private BufferedImage stubImage;
	/**
	 * Page tiles can already be cached from other <code>ImageRenderingCanvas</code> objects, thus
	 * allowing rendering one page to benefit loading effects from is neighbors.
	 */
	private final Map<TileKey, Future<BufferedImage>> tileCache;
	/**
	 * The rendering policy to select a <code>PlanarImage</code> visualization technique 
	 */
	private ImageRenderingPolicy  renderPolicy;
	/**
	 * Whether the cache was created by this canvas. If so, it is cleared whenever a new
	 * image is set.
	 */
	private boolean selfManagedCache;
	/**
	 * The bounds of the <code>description</code> text.
	 */
	private Rectangle2D textRect;
	/**
	 * An abstract text to be rendered when a <code>stubImage</code> or <code>planarImage</code> are absent.
	 */
	private String description;
	/**
	 * stubImage's <code>ImageDimension</code>.
	 */
	private ImageDimension stubSize;
	/**
	 * The indices of the tiles of the image within the visible rectangle.
	 */
	Point[] onScreenPoints;
	/**
	 * The tiles rendered so far; tiles no longer on screen are removed periodically.
	 */
	List<TileKey> rendered;
	
	/**
	 * Size of this component: the size of the image, once set.
	 */
	private Dimension size = new Dimension(10,10);
	/**
	 * The left offset in pixels from the parent's border or edge
	 */
	private int leftOffset = 0;
	/**
	 * The top offset in pixels from the parent's border or edge.
	 * A lower value will make the page visually look closer to the parent's top border.
	 */
	private int topOffset = 0;
	
	/**
	 * Creates a new ImageRenderingCanvas with its own tile cache, which is cleared whenever
	 * a new image is set. <code>description</code> can be set to null.
	 * @param description Text to show in the empty page (if any)
	 * @see #ImageRenderingCanvas(Map, String)
	 */
	public ImageRenderingCanvas(String description) {
		// Holds up to 64*5 = 320 tiles. selfManagedCache is set after the delegated constructor,
		// which sets it to false, so this order must stay.
		this(new WeakReferenceTileCache(64*5), description);
		selfManagedCache = true;
	}
	/**
	 * Creates a new ImageRenderingCanvas with a shared cache.
	 * @param tileCache the cache of rendered tiles
	 * @param description description to show in the empty page (if any). 
	 */
	public ImageRenderingCanvas(Map<TileKey, Future<BufferedImage>> tileCache, String description) {
		// Shared-cache constructor: selfManagedCache stays false, so setImage never clears a cache
		// that other canvases use.
		super();
		setOpaque(false);
		this.tileCache = tileCache;
		renderPolicy = new ImageRenderingPolicy();
		rendered = Collections.synchronizedList(new LinkedList<TileKey>());
		setOpaque(false);
		this.selfManagedCache = false;
		this.description = description;
	}
	@Override
	public void addNotify() {
		super.addNotify();
		if(onScreenUpdateTask == null) scheduleOnScreenUpdate();
	}
	@Override
	public void removeNotify() {
		if(onScreenUpdateTask != null) {
			onScreenUpdateTask.cancel();
			onScreenUpdateTask = null;
		}
		super.removeNotify();
	}
	private void scheduleOnScreenUpdate() {
		int initialDelay = 1000; //milliseconds
		int period = 3; //period for pruning off-screen tiles, in seconds
		try {
			// The task runs while this canvas is displayable. A RuntimeException, for instance
			// from a timer already cancelled, is ignored and pruning is simply skipped.
			onScreenUpdateTask = new OnScreenUpdateTimerTask();
			onScreenUpdateTimer.schedule(onScreenUpdateTask, initialDelay, period *1000);
		}catch(RuntimeException ignored) {}
	}
	/**
	 * Assigns a new image to render. The size of this canvas becomes the size of the image. A null
	 * argument forces the canvas to be redrawn, but rendering empty space. This is done automatically by
	 * by calling <code>repaint()</code>.
	 * <p>
	 * <strong>If the current thread is not the Swing Dispatch Thread, a runnable is automatically
	 * scheduled to set the image.</strong>
	 * @param pageImage the new image. 
	 */
	public void setImage(final PlanarImage pageImage) {
		// Off the event dispatch thread the call is re-posted with the same argument and returns
		// at once, so the image is not set yet when this method returns.
		if(! SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ImageRenderingCanvas.this.setImage(pageImage);
				}
			});
			return;
		}
		this.planarImage = pageImage;
		// A null image keeps the previous size and the previous hasAlpha, so the canvas keeps its
		// layout.
		if(this.planarImage != null) {
			size = new Dimension(planarImage.getWidth(), planarImage.getHeight());
		}
		ColorModel colorModel;
		if(pageImage != null && (colorModel = pageImage.getColorModel()) != null) {
			hasAlpha = colorModel.hasAlpha();
		}
		// The cache is cleared only when it is owned by this canvas; tile keys carry the image, so
		// clearing only frees the tiles of the previous image.
		if(selfManagedCache) tileCache.clear();
		validate();
		repaint();
	}
	/**
	 * Sets the stub image for this page
	 * @param stubImage the new stub image
	 * @param stubSize the new stub image's dimension
	 */
	public void setStubImage(final BufferedImage stubImage, final ImageDimension stubSize) {
		// Same dispatch-thread rule as setImage: both fields are assigned together on that thread.
		if(! SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ImageRenderingCanvas.this.setStubImage(stubImage, stubSize);
				}
			});
			return;
		}
		this.stubImage = stubImage;
		this.stubSize = stubSize;
		validate();
		repaint();
	}
	/**
	 * Assigns a new rendering policy for this <code>ImageRenderingCanvas</code>.
	 * Automatically calls <code>repaint()</code> to ensure the new policy to be immediately applied.
	 * @param policy the new <code>ImageRenderingPolicy</code> to use.
	 * If it is the same object as the current one, this method does nothing.
	 */
	public void setRenderPolicy(ImageRenderingPolicy policy) {
		// Compared by identity, not equals, so an equal but distinct policy still triggers a
		// repaint.
		if(renderPolicy != policy) {
			renderPolicy = policy;
			repaint();
		}
	}
	/**
	 * Returns whether this <code>ImageRenderingCanvas</code> is owning an image. If the answer is positive,
	 * rendering should safely call {@link #getImage()}.
	 * @return <code>true</code> if this <code>ImageRenderingCanvas</code> is owning an image
	 * @see #getImage()
	 */
	public boolean hasImage() {
		if(planarImage != null) return true;
		return false;
	}
	/**
	 * Returns the image composing this canvas. Use {@link #hasImage()} to check whether there is one.
	 * @return the <code>PlanarImage</code> image, or <code>null</code>.
	 */
	public PlanarImage getImage() {
		return planarImage;
	}
	/**
	 * Returns the preferred size for this component
	 * @return the size of this canvas, see {@link #getSize()}
	 */
	@Override
	public Dimension getPreferredSize() {
		return getSize();
	}
	@Override
	public Dimension getMaximumSize() {
		return getSize();
	}
	@Override
	public Dimension getMinimumSize() {
		return getSize();
	}
	@Override
	public Dimension getSize() {
		// Returns the stored field itself, not a copy: callers that modify it change this canvas's
		// size.
		return size;
	}
	public void setOffset(int left_offset, int top_offset) {
		this.leftOffset = left_offset;
		this.topOffset = top_offset;
	}
	/**
	 * Paints this canvas according to the current rendering policy. In high resolution mode, the
	 * box or the stub is drawn first, then every image tile that has already been rendered.
	 */
	@Override
	public void paint(Graphics g) {
		//let's paint the image finally!
		Graphics2D g2d = (Graphics2D)g;
		// Only HIGHRES falls through the switch to tiled rendering; a null mode would throw here.
		switch(renderPolicy.getMode()) {
			case EMPTY:
				drawCutBackground(g2d);
				return;
			case WIREFRAME:
				drawBox(g2d);
				return;
			case STUB:
				if(stubImage != null) drawStub(g2d);
				else drawBox(g2d);
				return;
		}
		//ok, at this point we have some rendering to do.
		//if a preview image is requested but not provided, then display a standard
		//white panel
		if(stubImage == null && planarImage == null) {
			drawBox(g2d);
		}
		// The whole stub is drawn under the tiles when high resolution is off, when the image is
		// opaque (tiles will cover it), or when there is no full image; with alpha in high-res
		// mode, drawImage draws stub portions per tile instead.
		if( (stubImage != null && !RenderLevel.doHighRes()) || (stubImage != null && !hasAlpha) || //stub uses rendermode
				(stubImage != null && planarImage == null) ) {//we have not loaded anything: so just paint stubImage 
			drawStub(g2d);
		}	
		//draw the main image painted tile-by-tile:
		if(planarImage != null) drawImage(g2d);
	}
	/**
	 * Draws the image tiles intersecting the clip area
	 * @param g2d
	 */
	private void drawImage(Graphics2D g2d) {
		//Do we actually need to paint something? If all points are not visible, exit out
		Rectangle toBeRepainted =  (g2d.getClipBounds());
		//Let's draw between the computed startx and endx positions, drawing only getImage()'s subsections 
		int translateX = planarImage.getMinX();
		int translateY = planarImage.getMinY(); //total image translation corrections
		
		// The clip is in component coordinates starting at 0; adding the image minimum converts it
		// to image coordinates for getTileIndices.
		toBeRepainted.x += planarImage.getMinX();
		toBeRepainted.y += planarImage.getMinY();
		Point[] requestedTiles = planarImage.getTileIndices(toBeRepainted);
		if(requestedTiles == null) return; //what!? no tiles? or just nothing to paint (as in outside the field of vision)
	
		// Records the visible tiles for the pruning timer task, read from the timer thread without
		// synchronization.
		onScreenPoints = planarImage.getTileIndices(getVisibleRect());//TODO bound-check getVisible(), maybe implement listener?
		// The tile key carries the image as well as its size, so two images of equal size do not
		// share keys in a shared cache.
		final Dimension sizeKey = new Dimension(planarImage.getWidth(), planarImage.getHeight());
		//now for each request, get the appropriate tile source.
		for(Point p: requestedTiles){
			Future<BufferedImage> tileFuture = requestRenderedTile(new TileKey(sizeKey, p, planarImage));
			// A cancelled tile (for instance one off screen when its turn came) is never requested
			// again here, because its future stays in the cache and requestRenderedTile replaces
			// only cancelled ones on the next paint.
			if(tileFuture.isDone() == false || tileFuture.isCancelled()) {
				//if no image tile is available, try to draw from a stub or from background
				if(stubImage != null && hasAlpha) {//can I draw from a stub image: stub image and image have same sizes
					//to properly draw this tile, I need to recompute this tile's size, do resize a portion of the stub image
					int newX,newY,newW,newH;
					newX = planarImage.tileXToX(p.x) - translateX;
					newY = planarImage.tileYToY(p.y) - translateY;
					newW = planarImage.getTileWidth();
					newH = planarImage.getTileHeight();
					// Tile rectangle in component coordinates, e.g. with 256-pixel tiles and minX
					// 0, tile (2,1) covers x 512, y 256, 256 by 256.
					Rectangle r = new Rectangle(newX, newY, newW, newH);
					//Set the clip to the specified tile.
					Rectangle oldClip = g2d.getClipBounds();
					Rectangle newClip = r.intersection(oldClip);
					g2d.setClip(newClip.x, newClip.y, newClip.width, newClip.height);
					//draw this area from stubImage
					Dimension bounds = getSize();
					// Draws the whole scaled stub, but only the clipped tile area reaches the
					// screen. Unlike drawStub, the offsets are not subtracted here.
					g2d.drawRenderedImage(stubImage, stubSize.getScaleInstance(bounds.width, bounds.height));
					//now finally set clip back so that other tiles can be painted.
					g2d.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
					continue;//process next tile 
				}else if(stubImage == null){//paint standard tile, but only if no stubImage is rendered
					g2d.setColor(COLOR_BOX_BACKGROUND);
					int newX,newY,newW,newH;
					newX = planarImage.tileXToX(p.x) - translateX;
					newY = planarImage.tileYToY(p.y) - translateY;
					newW = planarImage.getTileWidth();
					newH = planarImage.getTileHeight();
					Rectangle toBePainted = new Rectangle(newX, newY, newW, newH);
					g2d.fill(toBePainted);
					continue;//process next tile
				}
				// Reached only with a stub and an opaque image; paint() already drew the full stub
				// underneath.
				continue;//the stub drawn by paint() stays in place of this tile
			}
			//ok the code arrives here with a finished tileFuture.
			BufferedImage bi = null;
			// get() does not block here because the future is done; a null result means rendering
			// stopped early, and nothing is drawn.
			try { bi = tileFuture.get(); }
	catch(InterruptedException ie) { ErrorLog.getInstance().logWarning("Unable to paint tile: "+p+" - "+ie.getMessage()); }
	catch(ExecutionException ie) { ErrorLog.getInstance().logWarning("Unable to paint tile: "+p+" - "+ie.getMessage()); }
			if(bi != null) {
				g2d.drawRenderedImage(bi, AffineTransform.getTranslateInstance(planarImage.tileXToX(p.x) - translateX, planarImage.tileYToY(p.y) - translateY));//draw image
			}
		}
	}
	/**
	 * Draws the <code>stubImage</code> stub image
	 * @param g2d
	 */
	private void drawStub(Graphics2D g2d) {
		Dimension bounds = super.getSize();
		// The offsets are subtracted on both sides, e.g. a 600x800 canvas with offsets 10 and 20
		// gives a 580x760 stub.
		bounds.width -= leftOffset*2;
		bounds.height -= topOffset*2;
		g2d.drawRenderedImage(stubImage, stubSize.getScaleInstance(bounds.width, bounds.height)); //stubSize is its own
	}
	/**
	 * Draws a cut page's box area
	 * @param g2d
	 */
	private void drawCutBackground(Graphics2D g2d) {
		g2d.setColor(CUT_BACKGROUND);
		// Fills only the area inside the offsets, one pixel short on each axis, matching the box
		// border in drawBox.
		g2d.fillRect(0, 0, this.getWidth()-leftOffset*2-1, this.getHeight()-topOffset*2-1);
	}
	/**
	 * Draws a nice little box with a black border, a cross and an optional description text. Note that this
	 * method makes many assumption on how the system dimensions
	 * have been set.
	 */
	private void drawBox(Graphics2D g2d) {
		g2d.setColor(COLOR_BOX_BACKGROUND);
		int w =  this.getWidth()-leftOffset*2;
		int h = this.getHeight()-topOffset*2;
		int oldSize = g2d.getFont().getSize();
		g2d.fillRect(0, 0, w-1, h-1);
		g2d.setColor(Color.BLACK);
		g2d.drawRect(0, 0, w-1, h-1);
		//draw a symmetrical cross
		g2d.setColor(Color.LIGHT_GRAY);
		int cross_w, cross_h, sx, sy;
		// The cross spans 15% of each side, centered, e.g. a 400x600 box gives a 60x90 cross
		// starting at 170,255.
		cross_w = (int) (w*.15);
		cross_h = (int) (h*.15);
		sx = (int)(w/2.0 - cross_w/2.0);
		sy = (int)(h/2.0 - cross_h/2.0);
		// Antialiasing is restored afterwards so the setting does not leak into later drawing with
		// the same Graphics.
		Object oldPolicy = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.drawLine(sx, sy, sx + cross_w, sy + cross_h);
		g2d.drawLine(sx, sy + cross_h, sx + cross_w, sy);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldPolicy);
		
		//Let's draw the text description
		if(description != null) {
			// The text bounds are computed once and cached; a later change of font or description
			// does not refresh them.
			if(textRect == null) textRect = new TextLayout(description, g2d.getFont(), g2d.getFontRenderContext()).getBounds();
			// The text is drawn only if it fits with 7 pixels of margin on each side; otherwise no
			// label appears at all.
			if(textRect.getWidth() + 14 < w &&  textRect.getHeight() + 14 < h) { //if the text cannot fit in a white box with a margin of 7 pixels, just draw nothing
				//compute text position
				int cx = (int) ((w - textRect.getWidth())/2.0);
				g2d.setColor(Color.WHITE);
				g2d.fillRect(5, 5, w - 11, (int) textRect.getHeight() + 14);
				g2d.setColor(Color.BLACK);
				g2d.drawRect(5, 5, w - 11, (int) textRect.getHeight() + 14);
				
				g2d.setColor(Color.BLACK);
				// The baseline is placed from the font size plus 12, not from textRect, so it sits
				// inside the white band starting at y 5.
				g2d.drawString(description,cx, oldSize+12);
			}
		}
	}

	/**
	 * A request to render an image tile is served from the tile cache, if the tile is there and not cancelled.
	 * Otherwise a new renderer is put into the cache and immediately passed to a Threadpool for execution.
	 * @param i index of the tile to request
	 * @return a <code>Future<BufferedImage></code>, which <code>Future.isDone()</code> should be called,
	 * or null if no image is set
	 */
	private Future<BufferedImage> requestRenderedTile(TileKey i) {
		if(planarImage == null) return null;
		// A cached future that is null or cancelled falls through and is replaced by a new
		// renderer under the same key.
		if(tileCache.containsKey(i)) {//if already enqueued, return this one
			Future<BufferedImage> bi = tileCache.get(i);
			if(bi == null || bi.isCancelled()) {//was cancelled (or executed: null is meaningless in this context): do something
			}else {
				return bi;	
			}
		}//else if not found
		//ok not found. Create a new tile future to instantiate this tile.
		TileRenderer fe = new TileRenderer(planarImage, i);
		// The future is put in the cache before it is submitted, so a repaint that comes first
		// finds it pending and does not queue a duplicate.
		tileCache.put(i, fe);
		threadPool.submit(fe);
		return fe;
	}

	/**
	 * Periodically removes from <code>rendered</code> the tiles that are no longer on screen.
	 */
	class OnScreenUpdateTimerTask extends TimerTask {
		public OnScreenUpdateTimerTask() {
			super();
		}
		@Override
		public void run() {
			// Before the first high-resolution paint there are no visible tiles recorded, so
			// nothing is pruned.
			if(onScreenPoints == null) return;
			Point[] current = onScreenPoints;
			TileKey[] tiles = rendered.toArray(new TileKey[0]);
			List<Point> onScreen = new LinkedList<Point>();
			for(Point p: current) onScreen.add(p);
			for(TileKey tile: tiles) {
				if(! onScreen.contains(tile.point)) rendered.remove(tile);
			}
		}
	}

	/**
	 * Daemon threads below normal priority, so tile rendering never keeps the JVM alive and yields
	 * to the UI thread.
	 */
	static class RenderThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.setName("TileRenderThread");
			t.setPriority(Thread.NORM_PRIORITY - 1);
			return t;
		}
	}

	/**
	 * A hand-made future: finished is set whenever run() leaves its try block, even after
	 * cancellation or failure, and bi may then be null or hold an intermediate image.
	 */
	class TileRenderer implements Runnable, Future<BufferedImage> {
		private final TileKey index;
		private final PlanarImage image;
		private BufferedImage bi;
		private Object imageLock;
		private AtomicBoolean finished, cancelled;
		
		/**
		 * Creates a new tile renderer for a tile of <code>image</code>. The canvas that created it
		 * is repainted once the tile is rendered.
		 * @param image the image to render; if null, the renderer is cancelled from the start
		 * @param index the tile to render
		 */
		public TileRenderer(PlanarImage image, TileKey index) {
			this.imageLock = new Object();
			finished = new AtomicBoolean(false);
			cancelled = new AtomicBoolean(false);
			this.index = index;
			this.image = image;
			if(image == null) {
				cancelled.set(true);
			}
		}
		public void run() {
			if(cancelled.get() == true) return; //avoid load time
			try{
				Point p = this.index.point;
				Rectangle tileRect = image.getTileRect(p.x, p.y);
				Rectangle visibleRect = ImageRenderingCanvas.this.getVisibleRect();
				// Tiles that scrolled out of view before their turn are cancelled, not rendered;
				// the next paint resubmits them.
				if(! visibleRect.intersects(tileRect)) { cancelled.set(true); return; }
				//else we have something to do
				Raster tile = image.getTile(p.x, p.y);
				if(cancelled.get() == true) return; //avoid load time
				//convert the raster tile into a BufferedImage
				DataBuffer dataBuffer = tile.getDataBuffer();
			    // The new raster shares the tile's data buffer; a null origin places it at 0,0, so
			    // the BufferedImage accepts it regardless of the tile's position.
			    WritableRaster raster =
			    	Raster.createWritableRaster(tile.getSampleModel(),
			    		dataBuffer,
			            null);
			    ColorModel cm = image.getColorModel();
			    bi = new BufferedImage(cm,
			    		raster, cm.isAlphaPremultiplied(), null);
			    
				// Copying into a screen-compatible image makes repeated drawing on the dispatch
				// thread faster than drawing the raw raster.
				BufferedImage result = ImageUtil.createOnscreenImage(bi.getWidth(), bi.getHeight(), image.getColorModel().getTransparency());
				//copy into an image suited for the screen
				Graphics2D g = result.createGraphics();
				g.drawImage(bi, new AffineTransform(), null);
				g.dispose(); //free some memory
				bi = result;
				if(cancelled.get() == true) return; //avoid load time
				rendered.add(index);
			}finally{
				// finished is set while holding imageLock together with notifyAll, so a get()
				// waiting on the lock sees the flag when it wakes.
				synchronized(imageLock) {
					imageLock.notifyAll();
					finished.set(true);
				}
			}
			// Repaints only the tile's area, in image coordinates without subtracting the image
			// minimum, and only when not cancelled. If getTile threw, the exception propagates
			// before this point.
			if(! cancelled.get()) {//repaint otherwise
				int cx = planarImage.tileXToX(index.point.x);
				int cy = planarImage.tileYToY(index.point.y);
				int w = bi.getWidth(), h = bi.getHeight();
				ImageRenderingCanvas.this.repaint(cx,cy,w,h);
			}
		}
		@Override
		public boolean cancel(boolean breakLoop) {
			//mark this tile as cancelled and try to remove it from the load queue
			synchronized(imageLock) {
				cancelled.set(true);
				// Removing from the pool's queue only stops a task that has not started; a running
				// one checks the flag at its next checkpoint. Always returns true.
				ImageRenderingCanvas.threadPool.remove(this);
			}
			return true;
		}
		public BufferedImage get() throws InterruptedException {
			synchronized(imageLock) {
				while(finished.get() == false && cancelled.get() == false) imageLock.wait(); 
				return bi;
			}
		}
		public BufferedImage get(long timeout, TimeUnit unit)
			throws InterruptedException {
			synchronized(imageLock) {
				if(finished.get() == true || cancelled.get() == true) return bi; 
				// A single wait: it may return early or after the timeout with bi still null; no
				// TimeoutException is thrown.
				imageLock.wait(unit.toMillis(timeout));
				return bi;
			}
		}
		public boolean isCancelled() {
			synchronized(imageLock) {
				return cancelled.get();
			}
		}
		public boolean isDone() {
			synchronized(imageLock) {
				return finished.get();
			}
		}
	}
}
