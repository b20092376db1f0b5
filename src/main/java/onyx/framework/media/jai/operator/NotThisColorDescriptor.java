package onyx.framework.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.ParameterListDescriptor;
import javax.media.jai.ParameterListDescriptorImpl;
import javax.media.jai.RenderedOp;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.opimage.NotThisColorOpImage;
import onyx.framework.utils.ImageUtil;

/**
 * A <code>NotThisColor</code> operator creates a black and white image
 * in which the given color becomes black.  This is the structure of a JAI operator.
 *
 * @see javax.media.jai.JAI
 * @see javax.media.jai.OpImage
 *
 */
public class NotThisColorDescriptor extends OperationDescriptorImpl implements RenderedImageFactory 
{
	private static final long serialVersionUID = -4789370137601687063L;
	/** The resource strings that provide the general documentation
     * and specify the parameter list for the "NotThisColor" operation. 
     */
    private static final String[][] resources = {
        {"GlobalName", "NotThisColor"},
        {"LocalName", "NotThisColor"},
        {"Vendor", "onyx"},
        {"Description", "An operation that creates a black and white image given a specified color that will be black"},
        {"DocURL", "http://www.vendor.example/"},
        {"Version", "1.0"},
        {"arg0Desc", "color"}
      };

    /** The names of the public parameters for the "NotThisColor" operation. */
    private static final String[] paramNames = {
        "color",
    };

    /** The classes of the public parameters for the "NotThisColor" operation. */
    private static final Class<?>[] paramClasses = {
    		ArrayList.class,
    };

    /** The default values of the parameters for the "NotThisColor" operation. */
    private static final Object[] paramDefaults = {
    	null,
    };

    /** The parameter valid values for the "NotThisColor" operation. */
    private static final Object[] validParamValues = {
        null,
    };

    /** The modes supported by the "NotThisColor" operation. */
    private static final String[] supportedModes = {
        "rendered"
      };

    /** The names of source images for the "NotThisColor" operation. */
    private static final String[] sourceNames = {"source0"};

    /** The classes of source images for the "NotThisColor" operation. */
    private static final Class<?>[][] sourceClasses = {
        {java.awt.image.RenderedImage.class}
    };

    /** The parameter list descriptor for the "NotThisColor" operation.  */
    private static final ParameterListDescriptor pld =
        new ParameterListDescriptorImpl(null,
                                        paramNames,
                                        paramClasses,
                                        paramDefaults,
                                        validParamValues);

    static {
        // Class loading registers "NotThisColor" with the default registry.
        register();
    }
    
    /**
     * Creates a new instance of <code>NotThisColorDescriptor</code>
     */
    public NotThisColorDescriptor() {
        super(resources, supportedModes, sourceNames, sourceClasses, pld);
    }

    /**
     * Functionality from RenderedImageFactory that takes a ParameterBlock
     * and RenderingHints and returns an Image created from that.
     * @param block a ParameterBlock holding the source and the
     * color parameter.
     * @param hints a RenderingHints object holding rendering
     * hints specific to the new image.
     */
    @Override
    public RenderedImage create(ParameterBlock block, RenderingHints hints) 
    {
    	// The colour stays null when the parameter is absent, so the op image may receive null.
    	ArrayList red = null;
    	
    	// The parameter is declared as ArrayList, so any other list type is rejected by the
    	// parameter list descriptor before it reaches this cast.
    	if(block.getObjectParameter(0) !=null) red = (ArrayList)block.getObjectParameter(0);
        // Only the first rendered source is used; the hints are ignored.
        return new NotThisColorOpImage(block.getRenderedSource(0),red);
    }
    
    private static void register() {
        OperationRegistry registry =
            JAI.getDefaultInstance().getOperationRegistry();

        NotThisColorDescriptor descriptor = new NotThisColorDescriptor();
        
        RenderedImageFactory factory  = descriptor;
        
        registry.registerDescriptor(descriptor);
        // The factory is filed under the product name "onyx.RandomImage", the same product name
        // RandomImageDescriptor uses.
        RIFRegistry.register(registry, descriptor.getName(), "onyx.RandomImage", factory);

    }

	/**
	 * Empty on purpose: calling it loads the class so the static register block runs.
	 */
	public static void initialize() {
	}
	
	public static void main(String[] args) {
		// The static block already registered the descriptor when the
		// class loaded.
		initialize();
		RenderedOp image = null;
		
		try {
			image = ImageRead.read(new File("E:/images/notthis.png"), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ImageUtil.displayImage(image, "orig");
		// The colour is given as three Integer samples, here 0, 0, 0, one per band of the source.
		ArrayList red = new ArrayList();
		red.add(0);
		red.add(0);
		red.add(0);
		
		ParameterBlockJAI pb = new ParameterBlockJAI("NotThisColor");
		pb.setSource(image, 0);
		pb.setParameter("color",red);
		
		image = JAI.create("NotThisColor", pb);
		
		ImageUtil.displayImage(image, "modified");
	}
}
