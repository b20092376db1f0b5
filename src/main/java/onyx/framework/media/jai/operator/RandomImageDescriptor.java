package onyx.framework.media.jai.operator;

import com.sun.media.imageioimpl.common.PackedBandedColorModel;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.color.colorspace.NWayColorSpace;
import onyx.framework.media.jai.opimage.RandomImageOpImage;

/**
 * This operator generates a random image of a given size and bit depth.
 *
 * @see javax.media.jai.JAI
 * @see javax.media.jai.OpImage
 *
 */
public class RandomImageDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{
	private static final long serialVersionUID = 4401980156449902439L;

	/**
	 * The public name is used both for registering the factory and for callers of JAI.create, so
	 * it must match the "GlobalName" resource.
	 */
	public static final String name = "RandomImage";
	
	private static final String[][] resources = {
        {"GlobalName", "RandomImage"},
        {"LocalName", "RandomImage"},
        {"Vendor", "onyx"},
        {"Description", "An operation that takes a bitmask and returns a binary resultant image based on the bitmask"},
        {"DocURL", "http://www.vendor.example/"},
        {"Version", "1.0"},
        {"arg0Desc", "width"},
        {"arg1Desc", "height"},
        {"arg2Desc", "numBits"}
      };

    /** The names of the public parameters for the "RandomImage" operation. */
    private static final String[] paramNames = {
        "width",
        "height",
        "numBits",
    };

    /** The classes of the public parameters for the "RandomImage" operation. */
    private static final Class<?>[] paramClasses = {
    		Number.class,
    		Number.class,
    		Number.class
    };

    /** The default values of the parameters for the "RandomImage" operation. */
    private static final Object[] paramDefaults = {
    	null,
    	null,
    	null,
    };

    /** The parameter valid values for the "RandomImage" operation. */
    private static final Object[] validParamValues = {
        null,
        null,
        null
    };

    /** The modes supported by the "RandomImage" operation. */
    private static final String[] supportedModes = {
        "rendered"
      };

    /** The number of source images for the "RandomImage" operation. */
    private static final int numSources = 0;

	static {
		// Class loading registers "RandomImage"; main calls initialize() only to force this.
		register();
	}

	/**
	 * Creates a new instance of <code>RandomImageDescriptor</code>
	 */
	public RandomImageDescriptor() 
	{
		// This constructor declares zero sources, since the image is generated rather than derived
		// from an input.
		super(resources, supportedModes, numSources, paramNames, paramClasses,paramDefaults, validParamValues);
	}

	/**
	 * Functionality from RenderedImageFactory that takes a ParameterBlock and
	 * RenderingHints and returns an Image created from that.
	 * 
	 * @param block a ParameterBlock holding the width, height and
	 * number of bits.
	 * @param hints a RenderingHints object holding rendering hints
	 * specific to the new image.
	 */
	@Override
	public RenderedImage create(ParameterBlock block, RenderingHints hints) {
		// Get the dimensions and bit depth.
		int width = (Integer) block.getObjectParameter(0);
		// Parameters are unboxed as Integer; a null default or another Number subtype such as Long
		// throws here.
		int height = (Integer) block.getObjectParameter(1);
		int numBits = (Integer) block.getObjectParameter(2);

		// Extract the rendering hint.
		ImageLayout layout = (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
		// A missing layout hint is replaced with an empty layout; a null hints object itself would
		// throw on the get above.
		if (layout == null) {
			layout = new ImageLayout();
		}

		// Return a RandomImageOpImage
		return new RandomImageOpImage(null, layout, width, height, numBits);
	}

	private static void register()
	{
		RandomImageDescriptor descriptor;
		RenderedImageFactory rif;
		OperationRegistry registry;
		
		registry = JAI.getDefaultInstance().getOperationRegistry();
		descriptor = new RandomImageDescriptor();
		rif = descriptor;
		registry.registerDescriptor(descriptor);
		// The factory is filed under the product name "onyx.RandomImage".
		RIFRegistry.register(registry, name, "onyx.RandomImage", rif);

	
	}
	
    public static void main(String[] args) {
		initialize();
		
		String[] names = { "C", "M", "Y", "K", "lc", "lm"};
		// Six channel names match the 6 components passed to the colour space.
		NWayColorSpace cs = new NWayColorSpace(5006,6,1,names);
		ColorModel cm = new PackedBandedColorModel(cs,1);
		// The 64x64 sample model only supplies the layout shape; the width and height parameters,
		// 400 and 300, set the image size.
		SampleModel sm = cm.createCompatibleSampleModel(64,64);
		
		ImageLayout l = new ImageLayout();
		l.setColorModel(cm);
		l.setSampleModel(sm);
		RenderingHints renderHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, l);
		
		ParameterBlockJAI pb = new ParameterBlockJAI(name);
		pb.setParameter("width",400);
		pb.setParameter("height",300);
		pb.setParameter("numBits",1);
		// The layout travels in the rendering hints under KEY_IMAGE_LAYOUT, where create reads it.
		PlanarImage result = JAI.create(name, pb, renderHints);
		
		// Print the size.
		System.out.println("Image size: "+result.getWidth()+'x'+result.getHeight());

		// Print the pixels of tile (0,0).
		int[] pixel = result.getTile(0, 0).getPixel(0, 0, (int[])null);
		// Each band sample of pixel (0,0) in tile (0,0) is printed; with numBits 1 each sample
		// should be 0 or 1.
		System.out.print("Pixel 0,0: ");
		for ( int sample : pixel)
			System.out.print(" " + sample);
	}

	/**
	 * Empty on purpose: calling it loads the class so the static register block runs.
	 */
	public static void initialize() {
	}
}
