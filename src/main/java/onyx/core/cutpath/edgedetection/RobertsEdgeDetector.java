package onyx.core.cutpath.edgedetection;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.JAICreator;

/**
 * Edge detector based on the Roberts cross gradient operator
 */
@LanguageResourceKey("core/cutpath")
public class RobertsEdgeDetector implements IEdgeDetector {

	/**
	 * Upper bounds for the advanced configuration spinners; the blur spinner steps by 2 up to this
	 * value.
	 */
	public static final int MAXIMUM_BLUR = 1000;
	public static final int MAXIMUM_BRIGHTNESS = 255;
	public static final int MAXIMUM_CONTRAST = 255;
	public static final int MAXIMUM_THRESHOLD = 255;
	
	/**
	 * Public so the configuration panels can read the current values when they build and refresh
	 * their spinners.
	 */
	public int blur;
	public int brightness;
	public int contrast;
	public int threshold;
	
	protected PlanarImage original;
	protected PlanarImage genImage;

	private final VisualProxyManager proxyManager; 
	private final IActiveObjectDelegate activeDelegate;
	
	public RobertsEdgeDetector() {

		this.blur = 0;
		// With brightness 1 and contrast 250 the LUT ramp is empty: grey levels below 250 map to 0
		// and the rest map to 255.
		this.brightness = 1;
		this.contrast = 250;
		this.threshold = 64;
		
		this.proxyManager = new VisualProxyManager();
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		
	}
	
	/**
	 * @see IEdgeDetector#setImage(javax.media.jai.PlanarImage)
	 */
	public void setImage(PlanarImage original) {
		this.original = original;
	}

	public PlanarImage detectEdges() {
		
		// A null worker is passed because this direct call has no worker to report to.
		this.generateEdges(null);
		return this.genImage;
		
	}
	   
	/**
	 * Generate Edges based on the parameters
	 */
	protected void generateEdges(Worker worker)  {
			
		  // The grey image goes through the brightness/contrast LUT before any blur, so the blur
		  // works on the remapped levels.
		  RenderedOp img = JAI.create("lookup", JAICreator.toGreyScale(this.original, null), this.createLUT(this.brightness, this.contrast));
		  
		  // Filter
		  if (this.blur > 0)
			  img = JAICreator.gaussianBlur(img, this.blur, null);
		  
		  // Generate the edges
		  this.genImage = JAICreator.gradientMagnitude_Roberts(img, null);
		  
	}
	
	
	
	/**
	 * Create a LUT for changing the brightness and contrast.
	 * 
	 * Values below the ramp map to 0, values inside it rise linearly
	 * and values above it map to 255.
	 * 
	 * @param brightness  The width of the ramp
	 * @param contrast The centre of the ramp
	 * @return The LUT
	 */
	private LookupTableJAI createLUT(int brightness, int contrast) {
		
		// Example: brightness 101, contrast 128 gives a half-width of 50, so the ramp covers 78 to
		// 177 and rises by 255/101, about 2.52 per level.
		int src_low = contrast - (brightness >> 1); 
		int src_high = contrast + (brightness >> 1);
		if (src_low <= 0)  src_low = 0;
		// 256 is the exclusive end of the table, so the ramp and the top fill loop stay inside the
		// 256 entries.
		if (src_high > 256) src_high = 256;
		
		byte[] lut = new byte[256];
		// Brightness must not be 0; the spinner keeps it at 1 or more.
		double dest_during = (double)255 / (double)brightness;
		
		for(int i=0;i<src_low;i++)
			lut[i] = (byte)0;
		
		for(int i=src_low;i<src_high;i++)
			lut[i] = (byte)((i - src_low) * dest_during);
		
		for(int i=src_high;i<256;i++)
			lut[i] = (byte)255;
		
		// The table starts at index 0, so grey level i uses entry i.
		return new LookupTableJAI(lut, 0);
		
	}
	
	/**
	 * @see IEdgeDetector#getImage()
	 */
	public PlanarImage getImage() {
		return this.genImage;
	}
	
	public JComponent createProxy(UIProperty property, UIType type) {
		// Only the edge detector configuration property has a panel; NORMAL gets the spinners and
		// COMPACT gets the radio buttons.
		if (property == UI_EDGE_DETECTOR_CONFIGURATION && type == UIType.UI_NORMAL)
			return this.proxyManager.addProxy(new RobertsEdgeDetector$AdvancedConfiguration(this));
		else if (property == UI_EDGE_DETECTOR_CONFIGURATION && type == UIType.UI_COMPACT)
			return this.proxyManager.addProxy(new RobertsEdgeDetector$SimpleConfiguration(this));
		// Any other property or type has no component.
		return null;
	}

	
	/**
	 * Set the Blur Factor
	 * 
	 * @param blur  An integer value for the blur
	 */
	protected void setBlur(final int blur) {
		
		// When the delegate queues the call, return at once; the field is set and the panels
		// refreshed only on the call that is not queued.
		if (this.activeDelegate.queueActiveMethod(new RobertsEdgeDetector$1(this, blur)))
				return;
		
		this.blur = blur;		
		// Refreshing the panels makes every open configuration view show the new value.
		this.proxyManager.updateProxies(null);
		
	}
	
	/**
	 * Set the Brightness Factor
	 * 
	 * @param brightness  An integer from 1 to MAXIMUM_BRIGHTNESS
	 */
	protected void setBrightness(final int brightness) {
		
		if (this.activeDelegate.queueActiveMethod(new RobertsEdgeDetector$2(this, brightness)))
				return;
		
		this.brightness = brightness;	
		this.proxyManager.updateProxies(null);
		
	}
	
	/**
	 * Set the Contrast Factor
	 * 
	 * @param contrast  An integer from 1 to MAXIMUM_CONTRAST
	 */
	protected void setContrast(final int contrast) {
		
		if (this.activeDelegate.queueActiveMethod(new RobertsEdgeDetector$3(this, contrast)))
				return;
		
		this.contrast = contrast;		
		this.proxyManager.updateProxies(null);
		
	}

	/**
	 * Set the Threshold Factor
	 * 
	 * @param threshold An integer from 0 to MAXIMUM_THRESHOLD
	 */
	protected void setThreshold(final int threshold) {
		
		if (this.activeDelegate.queueActiveMethod(new RobertsEdgeDetector$4(this, threshold)))
				return;
		
		this.threshold = threshold;		
		this.proxyManager.updateProxies(null);
		
	}
	
	/**
	 * Set the Detection Parameters 
	 * @param blur  An integer value for the blur factor (may be 0)
	 * @param brightness An integer from 1 to MAXIMUM_BRIGHTNESS
	 * @param contrast An integer from 1 to MAXIMUM_CONTRAST
	 * @param threshold An integer from 0 to MAXIMUM_THRESHOLD
	 */
	protected void setParameters(int blur, int brightness, int contrast, int threshold) {
		
	}
	
    /**
     * 	This is basically a shortcut for the resource bundle
     */
	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Peform the Worker work, generate the Edges
	 */
	public void performWork(Worker worker) {
		try  {
			// Only EdgeDetectorException is turned into a FAILED status; other exceptions pass to
			// the caller.
			if (false) {
				throw (EdgeDetectorException) null;
			}
			this.generateEdges(worker);
		} catch (EdgeDetectorException be) {
			worker.sendStatus(new EdgeDetectorStatusMessage("Could not Generate Edges", EdgeDetectorStatusMessage.Status.FAILED));
		}
		
	}
	
}
