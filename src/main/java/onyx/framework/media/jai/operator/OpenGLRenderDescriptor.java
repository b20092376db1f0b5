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
import onyx.framework.media.jai.opimage.OpenGLRenderOpImage;
import onyx.framework.utils.ImageUtil;

/**
 * A <code>OpenGLRender</code> operator does its rendering using OpenGL.
 *
 * @see javax.media.jai.JAI
 * @see javax.media.jai.OpImage
 *
 */
public class OpenGLRenderDescriptor extends OperationDescriptorImpl implements RenderedImageFactory 
{
	/**
	 * This class has no static register block, so the operation exists only after register() is
	 * called explicitly; initialize() does not exist here.
	 */
	private static final long serialVersionUID = -2649615062482469514L;
	/** The resource strings that provide the general documentation
     * and specify the parameter list for the "OpenGLRender" operation. 
     */
    private static final String[][] resources = {
        {"GlobalName", "OpenGLRender"},
        {"LocalName", "OpenGLRender"},
        {"Vendor", "onyx"},
        {"Description", "An operation that does it's rendering using OpenGL"},
        {"DocURL", "http://www.vendor.example/"},
        {"Version", "1.0"},
        {"arg0Desc", "glRenderSettings"}
      };

    /** The names of the public parameters for the "OpenGLRender" operation. */
    private static final String[] paramNames = {
        "glRenderSettings",
    };

    /** The classes of the public parameters for the "OpenGLRender" operation. */
    private static final Class<?>[] paramClasses = {
    	OpenGLRenderSettings.class
    };

    /** The default values of the parameters for the "OpenGLRender" operation. */
    private static final Object[] paramDefaults = {
    	NO_PARAMETER_DEFAULT
    };

    /** The parameter valid values for the "OpenGLRender" operation. */
    private static final Object[] validParamValues = {
        null
    };

    /** The modes supported by the "OpenGLRender" operation. */
    private static final String[] supportedModes = {
        "rendered"
      };

    /** The names of source images for the "OpenGLRender" operation. */
    private static final String[] sourceNames = {"source0"};

    /** The classes of source images for the "OpenGLRender" operation. */
    private static final Class<?>[][] sourceClasses = {
        {java.awt.image.RenderedImage.class}
    };

    /** The parameter list descriptor for the "OpenGLRender" operation.  */
    private static final ParameterListDescriptor pld =
        new ParameterListDescriptorImpl(null,
                                        paramNames,
                                        paramClasses,
                                        paramDefaults,
                                        validParamValues);

    /**
     * Creates a new instance of <code>OpenGLRenderDescriptor</code>
     */
    public OpenGLRenderDescriptor() {
        // The settings parameter has NO_PARAMETER_DEFAULT, so a parameter block built through JAI
        // must set it or validation fails.
        super(resources, supportedModes, sourceNames, sourceClasses, pld);
    }

    /**
     * Functionality from RenderedImageFactory that takes a ParameterBlock
     * and RenderingHints and returns an Image created from that.
     * @param block a ParameterBlock holding the source and the
     * render settings.
     * @param hints a RenderingHints object holding rendering
     * hints specific to the new image.
     */
    @Override
    public RenderedImage create(ParameterBlock block, RenderingHints hints) {
        // The hints are ignored and an empty ImageLayout is passed, so the output layout is left
        // to the op image.
        return new OpenGLRenderOpImage(block.getRenderedSource(0),new ImageLayout(),(OpenGLRenderSettings)block.getObjectParameter(0));
    }
    
    public static void register() {
    	OpenGLRenderDescriptor descriptor;
    	RenderedImageFactory rif;
    	OperationRegistry registry;
    	// The local name must stay equal to the "GlobalName" and "LocalName" resources for the
    	// factory to be found.
    	String localName = "OpenGLRender";
    	// The factory is registered under an empty product name.
    	String prodName = "";
    	
    	descriptor = new OpenGLRenderDescriptor();
    	rif = descriptor;
    	registry = JAI.getDefaultInstance().getOperationRegistry();
    	registry.registerDescriptor(descriptor);
    	RIFRegistry.register(registry, localName, prodName, rif);
    }

	public static void main(String[] args) {
		// This explicit call is needed because nothing else registers the operation.
		register();
		RenderedOp image = null;
		
		try {
			image = ImageRead.read(new File("E:/images/worldsunset.jpg"), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ImageUtil.displayImage(image, "orig");
		// A default-constructed settings object is enough to satisfy the required parameter.
		OpenGLRenderSettings settings = new OpenGLRenderSettings();
		
		ParameterBlockJAI pb = new ParameterBlockJAI("OpenGLRender");
		pb.setSource(image, 0);
		pb.setParameter("glRenderSettings",settings);
		
		image = (RenderedOp) JAI.create("OpenGLRender", pb);
		
		ImageUtil.displayImage(image, "modified");
	}
}
