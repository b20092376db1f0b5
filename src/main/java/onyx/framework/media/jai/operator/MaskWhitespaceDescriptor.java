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

import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.opimage.MaskWhitespaceOpImage;
import onyx.framework.utils.ImageUtil;

/**
 * A <code>MaskWhitespace</code> operator turns whitespace of an image
 * into transparency.  This is the structure of a JAI operator.
 *
 * @see javax.media.jai.JAI
 * @see javax.media.jai.OpImage
 *
 */
public class MaskWhitespaceDescriptor extends OperationDescriptorImpl implements RenderedImageFactory 
{
	private static final long serialVersionUID = -5864069405523458611L;
	/** The resource strings that provide the general documentation
     * and specify the parameter list for the "MaskWhitespace" operation. 
     */
    private static final String[][] resources = {
        {"GlobalName", "MaskWhitespace"},
        {"LocalName", "MaskWhitespace"},
        {"Vendor", "onyx"},
        {"Description", "An operation that turns whitespace into transparency"},
        {"DocURL", "http://www.vendor.example/"},
        {"Version", "1.0"},
        {"arg0Desc", "oldColor"},
        {"arg1Desc", "newColor"}
      };

    /** The names of the public parameters for the "MaskWhitespace" operation. */
    private static final String[] paramNames = {
        "oldColor",
        "newColor",
    };

    /** The classes of the public parameters for the "MaskWhitespace" operation. */
    private static final Class<?>[] paramClasses = {
    		Number[].class,
    		Number[].class
    };

    /** The default values of the parameters for the "MaskWhitespace" operation. */
    private static final Object[] paramDefaults = {
    	null,
    	null
    };

    /** The parameter valid values for the "MaskWhitespace" operation. */
    private static final Object[] validParamValues = {
        null,
        null
    };

    /** The modes supported by the "MaskWhitespace" operation. */
    private static final String[] supportedModes = {
        "rendered"
      };

    /** The names of source images for the "MaskWhitespace" operation. */
    private static final String[] sourceNames = {"source0"};

    /** The classes of source images for the "MaskWhitespace" operation. */
    private static final Class<?>[][] sourceClasses = {
        {java.awt.image.RenderedImage.class}
    };

    /** The parameter list descriptor for the "MaskWhitespace" operation.  */
    private static final ParameterListDescriptor pld =
        new ParameterListDescriptorImpl(null,
                                        paramNames,
                                        paramClasses,
                                        paramDefaults,
                                        validParamValues);

    static {
        // Class loading registers "MaskWhitespace" with the default registry.
        register();
    }
    
    /**
     * Creates a new instance of <code>MaskWhitespaceDescriptor</code>
     */
    public MaskWhitespaceDescriptor() {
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
        // Both colour arrays default to null and reach the op image unchecked, so the op image
        // must cope with missing colours.
        return new MaskWhitespaceOpImage(block.getSources(), new ImageLayout(),
                hints,(Number[]) block.getObjectParameter(0),(Number[]) block.getObjectParameter(1));
    }
    
    public static void register() {
    	MaskWhitespaceDescriptor descriptor;
    	RenderedImageFactory rif;
    	OperationRegistry registry;
    	// The local name is a literal that must stay equal to the "GlobalName" and "LocalName"
    	// resources, or the factory is filed under a name no descriptor carries.
    	String localName = "MaskWhitespace";
    	// The factory is registered under an empty product name.
    	String prodName = "";
    	
    	descriptor = new MaskWhitespaceDescriptor();
    	rif = descriptor;
    	registry = JAI.getDefaultInstance().getOperationRegistry();
    	if (registry.getDescriptor(supportedModes[0], localName) != null) {
    		return;
    	}
    	registry.registerDescriptor(descriptor);
    	RIFRegistry.register(registry, localName, prodName, rif);
    }

    
	public static void main(String[] args) {
		// This demo registers and runs the ColorManipulation operation, not MaskWhitespace;
		// MaskWhitespace is registered only through this class's own static block.
		ColorManipulationDescriptor.initialize();
		RenderedOp image = null;
		
		// A read failure is only printed, leaving image null for the calls below.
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
		
		image = JAI.create("ColorManipulation", pb);
		
		ImageUtil.displayImage(image, "modified");
	}

	/**
	 * Empty on purpose: calling it loads the class so the static register block runs.
	 */
	public static void initialize() {
	}
}
