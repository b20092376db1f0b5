package onyx.framework.ui;

/**
 * A class used to represent and define global policies (modes) for displaying pictures. Specifically, an
 * <code>ImageRenderingPolicy</code> can be anyone of the following:
 * <ul>
 * 	<li>Empty - an empty box is shown instead of the image</li>
 * 	<li>Wireframe - pages are displayed as empty areas with crosses</li>
 *  <li>Stub - page pictures are shown in low resolutions</li>
 *  <li>Highres - (default) the full image is loaded.</li>
 * </ul> 
 */
public class ImageRenderingPolicy {

	//Renderers.Page options
	/** RenderingPolicy: do no render an actual image. <p>Target: EMPTY Pages/box visualization */
	public static final ImageRenderingPolicy EMPTY_POLICY = new ImageRenderingPolicy(RenderingMode.EMPTY);
	/** RenderingPolicy: show a page's frame target */
	public static final ImageRenderingPolicy WIREFRAME_POLICY = new ImageRenderingPolicy(RenderingMode.WIREFRAME);
	/** RenderingPolicy: show a page's stub if possible, or frame otherwise */
	public static final ImageRenderingPolicy STUB_POLICY = new ImageRenderingPolicy(RenderingMode.STUB);
	/** RenderingPolicy: render an high resolution image */	
	public static final ImageRenderingPolicy HIGHRES_POLICY = new ImageRenderingPolicy(RenderingMode.HIGHRES);
	/** The option (mode) of this policy */
	public RenderingMode option;
	
	/**
	 * No parameters constructor to create a new policy as HIGHRES_POLICY
	 */
	public ImageRenderingPolicy() { this(RenderingMode.HIGHRES); }
	/**
	 * Creates a new ImageRenderingPolicy having the selected mode.
	 * @param option The <code>RenderingMode</code> desired 
	 */
	public ImageRenderingPolicy(RenderingMode option) { this.option = option; }

	/**
	 * Creates a new ImageRenderingPolicy identical to <code>r</code>
	 * @param r a <code>ImageRenderingPolicy</code> object
	 */
	public ImageRenderingPolicy(ImageRenderingPolicy r) {
		this.option = r.option;
	}
	/**
	 * Sets the current mode of this object.
	 * @param option new mode to set
	 */
	public void setMode(RenderingMode option) { this.option = option; }
	
	/**
	 * Equality is by mode, so separate instances with the same mode are equal.
	 */
	public boolean equals(Object o) {
		// A policy with a null mode throws here when compared, while hashCode handles null.
		if((o instanceof ImageRenderingPolicy) && (((ImageRenderingPolicy)o).option.equals(this.option))) return true;
		return false;
	}
	public int hashCode() {
		if(option == null) return 0;
		return option.hashCode();
	}
	/**
	 * Returns the <code>RenderingMode</code> of this object.
	 * @return the mode of this policy
	 */
	public RenderingMode getMode() { return option; }

	/**
	 * Only HIGHRES makes ImageRenderingCanvas render tiles; the other modes return from paint
	 * early.
	 */
	public enum RenderingMode {
		EMPTY, // viewer/control option for showing an empty space in place of the tile
		WIREFRAME, // viewer/control option for showing a wireframe in place of the tile
		STUB, // viewer/control option for showing the current page stub image
		HIGHRES; //default option: the full image is rendered
	}
}
