package onyx.framework.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.ParameterListDescriptor;
import javax.media.jai.ParameterListDescriptorImpl;
import javax.media.jai.RenderedOp;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.color.IColorCorrection;
import onyx.framework.color.IColorReplacer;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.opimage.ColorManipulationOpImage;
import onyx.framework.utils.ImageUtil;

/**
 * A <code>ColorManipulation</code> operator applies color replacement
 * and color correction to an image.  This is the structure of a JAI operator.
 *
 * @see javax.media.jai.JAI
 * @see javax.media.jai.OpImage
 *
 */
public class ColorManipulationDescriptor extends OperationDescriptorImpl implements RenderedImageFactory 
{
	private static final long serialVersionUID = -4569713467661488412L;
	/** The resource strings that provide the general documentation
     * and specify the parameter list for the "ColorManipulation" operation. 
     */
    private static final String[][] resources = {
        {"GlobalName", "ColorManipulation"},
        {"LocalName", "ColorManipulation"},
        {"Vendor", "onyx"},
        {"Description", "An operation that does color replacement and color correction"},
        {"DocURL", "http://www.vendor.example/"},
        {"Version", "1.0"},
        {"arg0Desc", "colorReplacer"},
        {"arg1Desc", "colorCorrection"}
      };

    /** The names of the public parameters for the "ColorManipulation" operation. */
    private static final String[] paramNames = {
        "colorReplacer", "colorCorrection"
    };

    /** The classes of the public parameters for the "ColorManipulation" operation. */
    private static final Class<?>[] paramClasses = {
    		IColorReplacer.class, 
    		IColorCorrection.class,
    };

    /** The default values of the parameters for the "ColorManipulation" operation. */
    private static final Object[] paramDefaults = {
    	null,
    	null,
    };

    /** The parameter valid values for the "ColorManipulation" operation. */
    private static final Object[] validParamValues = {
        null,
        null,
    };

    /** The modes supported by the "ColorManipulation" operation. */
    private static final String[] supportedModes = {
        "rendered"
      };

    /** The names of source images for the "ColorManipulation" operation. */
    private static final String[] sourceNames = {"source0"};

    /** The classes of source images for the "ColorManipulation" operation. */
    private static final Class<?>[][] sourceClasses = {
        {java.awt.image.RenderedImage.class}
    };

    /** The parameter list descriptor for the "ColorManipulation" operation.  */
    private static final ParameterListDescriptor pld =
        new ParameterListDescriptorImpl(null,
                                        paramNames,
                                        paramClasses,
                                        paramDefaults,
                                        validParamValues);

    static {
        // Loading this class registers the operation with the default JAI registry, so any
        // reference to the class, even a call to the empty initialize(), makes "ColorManipulation"
        // available to JAI.create.
        register();
    }
    
    /**
     * Creates a new instance of <code>ColorManipulationDescriptor</code>
     */
    public ColorManipulationDescriptor() {
        // Only "rendered" mode is declared, so this operation cannot be used through the
        // renderable chain.
        super(resources, supportedModes, sourceNames, sourceClasses, pld);
    }

    /**
     * Functionality from RenderedImageFactory that takes a ParameterBlock
     * and RenderingHints and returns an Image created from that.
     * @param block a ParameterBlock holding the source and the
     * operation parameters.
     * @param hints a RenderingHints object holding rendering
     * hints specific to the new image.
     */
    @Override
    public RenderedImage create(ParameterBlock block, RenderingHints hints) {
        // Both parameters default to null and no check is made here, so the op image receives null
        // replacer and correction objects whenever the caller leaves them unset.
        return new ColorManipulationOpImage(block.getSources(), new ImageLayout(),
                hints,(IColorReplacer) block.getObjectParameter(0),(IColorCorrection) block.getObjectParameter(1));
    }
    
    /**
     * Registration builds two separate descriptor instances, one registered as the descriptor and
     * one as the rendered image factory; both carry the same name, so lookups by name reach
     * either.
     */
    public static void register() {
        OperationRegistry registry =
            JAI.getDefaultInstance().getOperationRegistry();

        ColorManipulationDescriptor descriptor = new ColorManipulationDescriptor();
        
        RenderedImageFactory factory  = new ColorManipulationDescriptor();
        
        registry.registerDescriptor(descriptor);
        // The factory is filed under the product name "onyx.ColorManipulation"; a second call to
        // register adds the descriptor to the same registry again.
        RIFRegistry.register(registry, descriptor.getName(), "onyx.ColorManipulation", factory);

    }

	/**
	 * Empty on purpose: calling it only forces class loading, which runs the static register
	 * block.
	 */
	public static void initialize() {
	}
	
	public static void main(String[] args) {
		initialize();
		// If reading fails the stack trace is printed and image stays null, so the display and the
		// operation below then run with a null source.
		RenderedOp image = null;
		
		try {
			image = ImageRead.read(new File("E:/images/worldsunset.jpg"), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ImageUtil.displayImage(image, "orig");
		
		ParameterBlockJAI pb = new ParameterBlockJAI("ColorManipulation");
		pb.setSource(image, 0);
		pb.setParameter("colorReplacer",null);
		pb.setParameter("colorCorrection",null);
		
		// Both parameters are null here, which runs the operation with neither replacement nor
		// correction.
		image = JAI.create("ColorManipulation", pb);
		
		ImageUtil.displayImage(image, "modified");
	}
}
