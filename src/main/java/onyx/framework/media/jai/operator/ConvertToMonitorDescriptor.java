package onyx.framework.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterListDescriptor;
import javax.media.jai.ParameterListDescriptorImpl;
import javax.media.jai.registry.RIFRegistry;

import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.media.jai.opimage.ConvertToMonitorOpImage;

public class ConvertToMonitorDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
	private static final long serialVersionUID = -1500349250814969458L;
	/** The resource strings that provide the general documentation
     * for the "ConvertToMonitor" operation. 
     */
    private static final String[][] resources = {
        {"GlobalName", "ConvertToMonitor"},
        {"LocalName", "ConvertToMonitor"},
        {"Vendor", "onyx"},
        {"Description", "An operation that converts an image to Montor Profile color"},
        {"DocURL", "http://www.vendor.example/"},
        {"Version", "1.0"}
      };

    /** The names of the public parameters for the "ConvertToMonitor" operation. */
    private static final String[] paramNames = {
        "convert"
    };

    /** The classes of the public parameters for the "ConvertToMonitor" operation. */
    private static final Class<?>[] paramClasses = {IColorToMonitorConvert.class,
    };

    /** The default values of the parameters for the "ConvertToMonitor" operation. */
    private static final Object[] paramDefaults = {null,
    };

    /** The parameter valid values for the "ConvertToMonitor" operation. */
    private static final Object[] validParamValues = {null,
    };

    /** The modes supported by the "ConvertToMonitor" operation. */
    private static final String[] supportedModes = {
        "rendered"
      };

    /** The names of source images for the "ConvertToMonitor" operation. */
    private static final String[] sourceNames = {"source0"};

    /** The classes of source images for the "ConvertToMonitor" operation. */
    private static final Class<?>[][] sourceClasses = {
        {java.awt.image.RenderedImage.class}
    };

    /** The parameter list descriptor for the "ConvertToMonitor" operation.  */
    private static final ParameterListDescriptor pld =
        new ParameterListDescriptorImpl(null,
                                        paramNames,
                                        paramClasses,
                                        paramDefaults,
                                        validParamValues);

    static {
        // Registration happens once per class load, triggered by any first use of the class such
        // as initialize().
        register();
    }
    
    /**
     * Creates a new instance of <code>ConvertToMonitorDescriptor</code>
     */
    public ConvertToMonitorDescriptor() {
        super(resources, supportedModes, sourceNames, sourceClasses, pld);
    }

    /**
     * Functionality from RenderedImageFactory that takes a ParameterBlock
     * and RenderingHints and returns an Image created from that.
     * @param block a ParameterBlock holding the source and the
     * conversion parameter.
     * @param hints a RenderingHints object holding rendering
     * hints specific to the new image.
     */
    @Override
    public RenderedImage create(ParameterBlock block, RenderingHints hints) {
    	// Get the conversion
    	IColorToMonitorConvert convert = (IColorToMonitorConvert) block.getObjectParameter(0);
    	// Unlike the sibling descriptors, a null conversion is rejected at creation time rather
    	// than passed to the op image.
    	if(convert == null) {
    		throw new IllegalArgumentException("A valid IColorToMonitorConvert object must be provided.");
    	}

        // Instantiate the op.
        return new ConvertToMonitorOpImage(block.getRenderedSource(0),convert);
    }
    
    private static void register() {
    	ConvertToMonitorDescriptor descriptor;
    	RenderedImageFactory rif;
    	OperationRegistry registry;
    	
    	descriptor = new ConvertToMonitorDescriptor();
    	// The descriptor itself is the factory, so one instance serves both registrations.
    	rif = descriptor;
    	registry = JAI.getDefaultInstance().getOperationRegistry();
    	registry.registerDescriptor(descriptor);
    	// The factory is filed under the product name "onyx.ConvertToMonitor".
    	RIFRegistry.register(registry, descriptor.getName(), "onyx.ConvertToMonitor", rif);
    }

	/**
	 * Empty on purpose: calling it loads the class so the static register block runs.
	 */
	public static void initialize() {
	}
}
