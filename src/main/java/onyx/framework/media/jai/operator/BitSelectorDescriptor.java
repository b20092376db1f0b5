/*
 * Defines and registers a rendered-only JAI operation named "BitSelector" that takes one
 * RenderedImage source and a single Integer "mask" parameter. The descriptor is also its own
 * RenderedImageFactory, so the registry calls create on this same object, which turns source 0 and
 * the mask into a BitSelectorOpImage. Registration happens once, in the static initializer, when
 * the class is first initialized. main reads an image, keeps only its first band and runs the
 * operation with mask 1.
 */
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
import onyx.framework.media.jai.opimage.BitSelectorOpImage;
import onyx.framework.utils.ImageUtil;

/**
 * Operator to perform a selection on bits in an image.
 * 
 *
 */
public class BitSelectorDescriptor extends OperationDescriptorImpl implements RenderedImageFactory  {
	
	private static final long serialVersionUID = 1250220039601025531L;

	/**
	 * The operation name.
	 */
	public static final String name = "BitSelector";

	/**
	 * The resource strings.
	 */
	private static final String[][] resources = {
		{"GlobalName", BitSelectorDescriptor.name},
		{"LocalName", BitSelectorDescriptor.name},
		{"Vendor", "acme"},
		{"Description", "An operation that takes a bitmask and returns a binary resultant image based on the bitmask" },
		{"DocURL", "http://www.acme.example/"},
		{"Version", "1.0"},
		{"arg0Desc", "mask"}
	};

	// parameter definitions
	private static final String[] paramNames = {"mask"};
	private static final Class<?>[] paramClasses = {Integer.class};
	private static final Object[] paramDefaults = {null};
	private static final Object[] validParamValues = {null};

	private static final String[] supportedModes = {"rendered"};

	private static final String[] sourceNames = {"source0"};
	private static final Class<?>[][] sourceClasses = {{RenderedImage.class}};
	/**
	 * Wraps the four parallel parameter arrays, which must stay the same length and in the same
	 * order, since index 0 is the mask read by create.
	 */
	private static final ParameterListDescriptor pld = new ParameterListDescriptorImpl(
			null, paramNames, paramClasses, paramDefaults, validParamValues);
	
	static {
		// Runs when the class is initialized, so the operation is known to the default JAI
		// instance before any JAI.create call names it.
		BitSelectorDescriptor.register();
	}

	// Constructors

	public BitSelectorDescriptor() {
		super(BitSelectorDescriptor.resources, BitSelectorDescriptor.supportedModes,
				BitSelectorDescriptor.sourceNames, BitSelectorDescriptor.sourceClasses,
				BitSelectorDescriptor.pld);
	}

	@Override
	public RenderedImage create(ParameterBlock parameters, RenderingHints hints) {
		// The cast relies on the mask being an Integer, as paramClasses declares.
		int bitMask = ((Integer)parameters.getObjectParameter(0)).intValue();
		
		// The rendering hints are not passed on, so any layout hint from the caller is dropped and
		// the op image starts from an empty layout.
		return new BitSelectorOpImage(parameters.getRenderedSource(0), new ImageLayout(), bitMask);
	}

	private static void register() {
		BitSelectorDescriptor descriptor = new BitSelectorDescriptor();
		String operationName = "BitSelector";
		String productName = "BitSelector";

		OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();

		registry.registerDescriptor(descriptor);
		// The operation name here has to equal the descriptor's GlobalName, or the factory is not
		// tied to this descriptor.
		RIFRegistry.register(registry, operationName, productName, descriptor);
	}

	/**
	 * Main method for testing the operation
	 * @param args unused
	 */
	public static void main(String[] args) {
		BitSelectorDescriptor.initialize();
		
		RenderedOp image = null;
		try {
			// On an IOException the trace is printed and image stays null, and main carries on
			// with that null.
			image = ImageRead.read(new File("G:/temp/niagarafalls.tiff"), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		ImageUtil.displayImage(image, "orig");
		
		ParameterBlockJAI bandSelectBlock = new ParameterBlockJAI("BandSelect");
		bandSelectBlock.setSource(image, 0);
		// Band 0 alone is passed on, so BitSelector gets a single-band source.
		bandSelectBlock.setParameter("bandIndices", new int[] {0});

		RenderedOp bandSelectImage = JAI.create("BandSelect", bandSelectBlock);

		
		ParameterBlockJAI pb = new ParameterBlockJAI("BitSelector");
		pb.setSource(bandSelectImage, 0);
		pb.setParameter("mask", Integer.valueOf(1));
		
		RenderedOp modImage = JAI.create("BitSelector", pb);
		
		ImageUtil.displayImage(modImage, "modified");
	}
	
	/**
	 * Has an empty body; calling it from another class forces this class to initialize, which runs
	 * register.
	 */
	public static void initialize() {
	}
}
