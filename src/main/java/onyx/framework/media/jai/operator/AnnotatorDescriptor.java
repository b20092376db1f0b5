package onyx.framework.media.jai.operator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderContext;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.BorderExtender;
import javax.media.jai.BorderExtenderConstant;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.OperationRegistry;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;
import javax.media.jai.RenderedOp;
import javax.media.jai.registry.CRIFRegistry;
import javax.media.jai.registry.RIFRegistry;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import onyx.framework.displayannotator.DisplayAnnotator;
import onyx.framework.displayannotator.DisplayShapeAnnotation;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.media.jai.opimage.AnnotatorCRIF;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;

/** The AnnotatorDescriptor defines the OperationDescriptor for the "Annotator" operator.
 * 
 *
 */
public class AnnotatorDescriptor extends OperationDescriptorImpl {
	
	/**
	 * Part of the serialized form inherited from OperationDescriptorImpl; changing it breaks
	 * deserialization of previously serialized descriptors.
	 */
	private static final long serialVersionUID = 9178334679725219985L;

	/** The operator's name.  */
	public static final String OPERATION_NAME = "Annotator";

	/** An array of resource names. */
	private static final String[][] resources = {
		{"GlobalName", OPERATION_NAME},
		{"LocalName", OPERATION_NAME},
		{"Vendor", "Acme"},
		{"Description", "Adds image annotations to sources or a blank image."},
		{"DocURL", "http://docs.example:8080/javadoc/index.html"},
		{"Version", "1.0"},
		{"arg0Desc", "fillColor"},
		{"arg1Desc", "size"},
		{"arg2Desc", "tileSize"},
		{"arg3Desc", "annotations"},	
		{"arg4Desc", "sourcePlacements"}
	};
	
	/** how many source images are in this operator **/
	private static final int numSources = 0;
	

	/** The parameter names for the operator. */
	private static final String[] paramNames = {
		"fillColor",
		"size",
		"tileSize",
		"annotations",
		"sourcePlacements"
	};
	
	/** The parameter classes for the operator. */
	private static final Class<?>[] paramClasses = {
		Number[].class,
		Dimension.class,
		Integer.class,
		Collection.class,
		Point[].class
	};
	
	/** The parameter default values for the operator. */
	private static final Object[] paramDefaults = {
		null, null, null, null, null
	};
	
	/** The valid parameter values for the operator. */
	private static final Object[] validParamValues = {
		null, null, null, null, null
	};

	/** An array of supported modes. */
	private static final String[] supportedModes = {"rendered", "renderable"};
	
	
	/** Construct the OperationDescriptor and register the operation. */
	static {
		// Registration runs once, when the class is first initialized, so any code that touches
		// this class (including calling initialize) makes "Annotator" available in the default JAI
		// registry.
		register();
	}

	/** Construct the Annotator Operation Descriptor.  Loads paramenters for this operator into the descriptor. */
	public AnnotatorDescriptor() {
		// The five parameter arrays are index-aligned: position n in paramNames, paramClasses,
		// defaults and valid values, and the argnDesc resource all describe the same parameter, so
		// reordering one array means reordering all of them.
		super(resources, supportedModes, numSources, paramNames, (Class[])paramClasses, paramDefaults, validParamValues);
	}


	/** Method to register the this operator with the OperationRegistry. */
	private static void register() {

		// The descriptor must be registered before either factory, because the RIF and CRIF
		// registries look up the operation by the descriptor's name.
		OperationRegistry registry = JAI.getDefaultInstance().getOperationRegistry();
		AnnotatorDescriptor descriptor = new AnnotatorDescriptor();
		AnnotatorCRIF crif = new AnnotatorCRIF();

		registry.registerDescriptor(descriptor);
		// The same AnnotatorCRIF serves both the rendered mode (under product "onyx.Annotator")
		// and the renderable mode, matching the two supportedModes.
		RIFRegistry.register(registry, descriptor.getName(), "onyx.Annotator", crif);
		CRIFRegistry.register(registry, descriptor.getName(), crif);

	}



	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  The main method and all the other test methods                                                     //
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	

	/** Initializes the operator registry with this operator; the registration itself happens in the static block. */
	public static void initialize() {
	}

	/** Main method of this test class.  This initializes the registry, throws up a file chooser dialog box and creates an imageRead op, then takes that image read, 
	 * creates a scale op and then sends both of those ops into the Annotator operator and displays the results.
	 * @param args arguments passed from the command line. */
	public static void main(String[] args) {


		// initialize the operator registry.
		initialize();


		// Exactly two images are needed; with command-line arguments at least two must be given or
		// args[1] throws ArrayIndexOutOfBoundsException.
		File[] files = new File[2];
		File selectedFile; 
		selectedFile = null;

		// get a file
		for(int i = 0; i < 2; i++) {
			selectedFile = null;

			if(args.length == 0) {
				selectedFile = null;
				JFileChooser chooser = new JFileChooser("G:\\My Pictures\\TestPictures\\");

				// Cancelling the dialog leaves getSelectedFile null, which falls into the
				// exception below and ends the test.
				chooser.showOpenDialog(null);
				selectedFile = chooser.getSelectedFile();

				// make sure a file was choosen and exists
				if(selectedFile != null && selectedFile.exists()) {
					files[i] = selectedFile;
				}
				else {
					throw new IllegalArgumentException("Selected input is not a valid file");
				}
			}
			else {
				files[i] = new File(args[i]);
				selectedFile = files[i];

				if(selectedFile.exists()) {
					files[i] = selectedFile;
				}
				else {
					throw new IllegalArgumentException("Given input is not a valid file");
				}					
			}
		}
		// prepare some image operators (a scale and imageread)
		PlanarImage source2 = null;
		RenderedOp source3 = null;

		// Read failures are only printed here; the null check after both reads turns them into a
		// single failure.
		try {
			source2 = ImageRead.read(files[0], null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			source3 = ImageRead.read(files[1], null, null);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// make sure we got the image operators
		if((source2 == null) || (source3 == null))
			throw new NullPointerException("Could not create the images");
		
		// A plain AWT copy of the first file, used only as the texture for the ellipse annotation.
		Image awtImage = new ImageIcon(files[0].getAbsolutePath()).getImage();

		// testSize is the size of every preview window and testLoc the grid step used to tile them
		// on screen, e.g. row 3 starts at y = 260 * 3 = 780.
		Dimension testSize = new Dimension(520, 225);
		Point testLoc = new Point(625, 260);
		
		ImageUtil.displayImage(source2, "original image1", testSize);
		ImageUtil.displayImage(source3, "original image2", testSize, new Point(0, testLoc.y + 0));

		
		
		
		
		
		
		
		
		//////////////////////////////////////////////////////////////
		// test new graphic annotation
		//////////////////////////////////////////////////////////////
				
		DisplayAnnotator annotator = new DisplayAnnotator(source2);
		
		// Display annotations reuse the same line coordinates as law1 to law6 below, so the
		// on-screen annotator and the operator output can be compared directly; the negative x
		// lies outside the image.
		DisplayShapeAnnotation dlaw1 = new DisplayShapeAnnotation(new Line2D.Float(-50, 0, -50, 50), null, Color.pink, 3f, false, null);
		DisplayShapeAnnotation dlaw2 = new DisplayShapeAnnotation(new Line2D.Float(0, 0, 0, 50), null, Color.blue, 3f, false, null);
		DisplayShapeAnnotation dlaw3 = new DisplayShapeAnnotation(new Line2D.Float(14, 0, 14, 50), null, Color.green, 3f, false, null);
		DisplayShapeAnnotation dlaw4 = new DisplayShapeAnnotation(new Line2D.Float(64, 0, 64, 50), null, Color.red, 3f, false, null);
		DisplayShapeAnnotation dlaw5 = new DisplayShapeAnnotation(new Line2D.Float(78, 0, 78, 50), null, Color.yellow, 3f, false, null);
		DisplayShapeAnnotation dlaw6 = new DisplayShapeAnnotation(new Line2D.Float(128, 0, 128, 50), null, Color.magenta, 3f, false, null);
		DisplayShapeAnnotation dlaw7 = new DisplayShapeAnnotation(new Line2D.Float(-50, 10, 100, 10), null, Color.white, 3f, false, null);

		annotator.addAnnotation(dlaw1);
		annotator.addAnnotation(dlaw2);
		annotator.addAnnotation(dlaw3);
		annotator.addAnnotation(dlaw4);
		annotator.addAnnotation(dlaw5);
		annotator.addAnnotation(dlaw6);
		annotator.addAnnotation(dlaw7);

		JFrame test = new JFrame(); 
		test.setTitle("display annotator");
		test.getContentPane().add(new JScrollPane(annotator));
		test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		test.setSize(testSize);
		test.setVisible(true);
		test.setLocation(0, testLoc.y * 3);

		
		
		
		
		
		
		//////////////////////////////////////////////////////////////
		// Test image annotation operator
		//////////////////////////////////////////////////////////////
		
		// create a collection of annotations to send into the annotation image
		LinkedList<Annotation> annotations = new LinkedList<Annotation>();


		
		// Negative coordinates deliberately fall outside the base image to exercise clipping or
		// canvas growth in the operator.
		Annotation law1 = new ShapeAnnotation(new Line2D.Float(-50, 0, -50, 50), null, Color.pink, new BasicStroke(1), true, null);
		Annotation law2 = new ShapeAnnotation(new Line2D.Float(0, 0, 0, 50), null, Color.blue, new BasicStroke(1), false, null);
		Annotation law3 = new ShapeAnnotation(new Line2D.Float(14, 0, 14, 50), null, Color.green, new BasicStroke(1), false, null);
		Annotation law4 = new ShapeAnnotation(new Line2D.Float(64, 0, 64, 50), null, Color.red, new BasicStroke(1), false, null);
		Annotation law5 = new ShapeAnnotation(new Line2D.Float(78, 0, 78, 50), null, Color.yellow, new BasicStroke(1), false, null);
		Annotation law6 = new ShapeAnnotation(new Line2D.Float(128, 0, 128, 50), null, Color.magenta, new BasicStroke(1), false, null);
		Annotation law7 = new ShapeAnnotation(new Line2D.Float(0, 0, 50, 0), null, Color.cyan, new BasicStroke(1), false, null);
		
		Rectangle testRectangle = new Rectangle(14, 57, 64, 64);

		// A 10-pixel stroke on a 25-pixel-high rectangle makes the outline nearly cover the
		// interior, testing stroke width against shape size.
		Annotation law8 = new ShapeAnnotation(new Rectangle(14, 25, 64, 25), null, Color.ORANGE, new BasicStroke(10), false, null);
		Annotation law9 = new ShapeAnnotation(testRectangle, null, new Color(255, 0, 0, 60), new BasicStroke(10), true, null);
		
		Ellipse2D testEllipse = new Ellipse2D.Double(50, 100, 100, 50);
		BufferedImage tempBufferedImage = ImageUtil.toBufferedImage(awtImage);
		// The texture is anchored to the ellipse bounds, so the image tile starts at the ellipse's
		// top-left corner (50, 100) and is scaled to 100 by 50.
		TexturePaint testPaint = new TexturePaint(tempBufferedImage, testEllipse.getBounds());
		
		Annotation law10 = new ShapeAnnotation(testEllipse, testPaint, new Color(255, 0, 0, 60), new BasicStroke(10), true, null);

		Annotation law11 = new ShapeAnnotation(new Line2D.Float(-50, -25, 100, 10), null, Color.lightGray, new BasicStroke(10), false, null);
		
		Font fontBold45test = new Font("Arial", Font.BOLD, 45);
		
		Annotation law12 = new TextAnnotation("<html>Why 9~ .<p> not...</html>", 100, 420, fontBold45test, Color.white, null, null);
		// law13 is added before law14 and sits two pixels down-right in translucent grey, so it
		// shows through as a drop shadow behind the white text.
		Annotation law14 = new TextAnnotation("Test", -10, -10, fontBold45test, Color.white, null, null);

		Annotation law13 = new TextAnnotation("Test", -8, -8, fontBold45test, new Color(128, 128, 128, 128), null, null);
		
		
		String testText = "Test: Wy Why Wording";
		// Width and height of 0 are passed through as-is; the following cases vary them (0, 125,
		// 69, 1) to test how TextAnnotation fits text into a placement box.
		Rectangle lastTestPlacement = new Rectangle(150, 0, 0, 0);

		
		Annotation law15_1 = new TextAnnotation(
				testText,
				lastTestPlacement.x, lastTestPlacement.y,
				lastTestPlacement.width, lastTestPlacement.height,
				fontBold45test,
				Color.GREEN,
				null, null);
		// Each "a" shape outlines the placement the text annotation computed, making its box
		// visible; placement is read after construction, so it reflects any sizing the constructor
		// applied.
		Annotation law15_1a = new ShapeAnnotation(law15_1.getPlacement(), null, new Color(255, 0, 0, 96), null, true, null);

		
		
		// Each step shifts the box so cases don't overlap: y moves down 35, x advances 135, then
		// 135, then 30.
		lastTestPlacement.y += 35;
		lastTestPlacement.width = 125;
		Annotation law15_2 = new TextAnnotation(
				testText,
				lastTestPlacement.x, lastTestPlacement.y,
				lastTestPlacement.width, lastTestPlacement.height,
				fontBold45test,
				Color.PINK,
				null, null);
		Annotation law15_2a = new ShapeAnnotation(law15_2.getPlacement(), null, Color.PINK, null, false, null);


		lastTestPlacement.x += 135;
		lastTestPlacement.height = 69;
		Annotation law15_3 = new TextAnnotation(
				testText,
				lastTestPlacement.x, lastTestPlacement.y,
				lastTestPlacement.width, lastTestPlacement.height,
				fontBold45test,
				Color.BLUE,
				null, null);
		Annotation law15_3a = new ShapeAnnotation(law15_3.getPlacement(), null, Color.BLUE, null, false, null);

		
		lastTestPlacement.x += 135;
		lastTestPlacement.width = 0;
		Annotation law15_4 = new TextAnnotation(
				testText,
				lastTestPlacement.x, lastTestPlacement.y,
				lastTestPlacement.width, lastTestPlacement.height,
				fontBold45test,
				Color.yellow,
				null, null);
		Annotation law15_4a = new ShapeAnnotation(law15_4.getPlacement(), null, Color.yellow, null, false, null);


		lastTestPlacement.x += 30;
		lastTestPlacement.width = 1;
		lastTestPlacement.height = 0;
		Annotation law15_5 = new TextAnnotation(
				testText,
				lastTestPlacement.x, lastTestPlacement.y,
				lastTestPlacement.width, lastTestPlacement.height,
				fontBold45test,
				Color.orange,
				null, null);
		Annotation law15_5a = new ShapeAnnotation(law15_5.getPlacement(), null, Color.ORANGE, null, false, null);

		
		
		// create a thumbnail to send into the image operator		
		RenderedOp source1 = JAICreator.createScaleOp(source3, 64, 64, null, null);
		
		
		// The 64x64 thumbnail is the image drawn by the ImageAnnotation entries below.
		ImageUtil.displayImage(source1, "image annotation (ScaleOp)", testSize, new Point(0, testLoc.y * 2));
		

		
		// create annotations with an annotation operation
		ImageAnnotation law16 = new ImageAnnotation(source1, -50, -50);
		ImageAnnotation law17 = new ImageAnnotation(source1, 24, 67);
		ImageAnnotation law18 = new ImageAnnotation(source1, 440, 430);


		
		// add the annotations to the annotation collection
		annotations.add(law1);
		annotations.add(law2);
		annotations.add(law3);
		annotations.add(law4);
		annotations.add(law5);
		annotations.add(law6);
		annotations.add(law7);
		annotations.add(law11);
		annotations.add(law16);
		
		annotations.add(law8);
		annotations.add(law13);
		annotations.add(law14);
		annotations.add(law17);


		annotations.add(law9);
		annotations.add(law12);
		annotations.add(law18);
		annotations.add(law10);
		
		annotations.add(law15_1a);
		annotations.add(law15_1);
		annotations.add(law15_2);
		annotations.add(law15_2a);
		annotations.add(law15_3);
		annotations.add(law15_3a);
		annotations.add(law15_4);
		annotations.add(law15_4a);
		annotations.add(law15_5);
		annotations.add(law15_5a);

		
		
		// define an image layout to tell the image annotator operator how to compose it (color model, sample model, dimensions, pretty much any image property)
		ImageLayout layout = new ImageLayout();
		layout.setColorModel(source2.getColorModel());
		// The sample model tile is 64x64, matching the tileSize parameter passed to the operator.
		layout.setSampleModel(source2.getColorModel().createCompatibleSampleModel(64, 64));
		
		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		
		// parameter variables
		Number[] fillColor;
		Point[] placements;
		
		// byteColor and the two-band and green fill arrays are built but not passed to the first
		// operation; only the one-band white fill is used.
		Byte[] byteColor = new Byte[4];
		for(int i = 0; i < 4; i++) {
			byteColor[i] = Byte.MIN_VALUE;
		}

		// define a color for the icon annotations to write on top of
		fillColor = new Number[3];
		fillColor[0] = 0;
		fillColor[1] = 128;
		fillColor[2] = 0;

		Number[] fillColorTwoBands = new Number[2];
		fillColorTwoBands[0] = 0;
		fillColorTwoBands[1] = 128;

		Number[] fillColorWhite = new Number[1];
		fillColorWhite[0] = 255;
		
		// define the image placements of the sources in relation to each other.  the base image will *always* be at 0,0.
		placements = new Point[3];
		placements[0] = new Point(0, 0);
		placements[1] = new Point(0, 70);
		placements[2] = new Point(source2.getWidth() + 10, 0);

		// create the paramter block
		ParameterBlockJAI parameters = new ParameterBlockJAI(AnnotatorDescriptor.OPERATION_NAME);
		
		// define all the parameters fro the operation
		parameters.setParameter("fillColor", fillColorWhite);
		parameters.setParameter("tileSize", 64);
		parameters.setParameter("annotations", annotations);
		parameters.setParameter("sourcePlacements", placements);
		
		
		parameters.setSource(source2, 0);
		parameters.setSource(source1, 1);
		parameters.setSource(source2, 2);
				
		
		RenderedOp result = JAI.create(AnnotatorDescriptor.OPERATION_NAME, parameters, hints);
		ImageUtil.displayImage(result, "annotator 1", testSize, new Point(testLoc.x + 0, 0));

				
		
		
		
		
		
		
		
		//////////////////////////////////////////////////////////////
		// Test image annotation with two images (ovarlay images)
		//////////////////////////////////////////////////////////////
		
		LinkedList<Annotation> copyOfAnnotations = new LinkedList<Annotation>();
		
		
		// Only two sources here, so exactly two placements; source3 is offset 40,40 over source2
		// to test overlay.
		Ellipse2D copyOfTestEllipse = new Ellipse2D.Double(0, 0, 100, 100);
		
		GradientPaint gp = new GradientPaint(100, 0, Color.ORANGE, 50, 50, Color.WHITE);
		Annotation newEllipseAnnotation = new ShapeAnnotation(copyOfTestEllipse, gp, Color.WHITE, new BasicStroke(10), true, null);
		
		copyOfAnnotations.add(newEllipseAnnotation);

		
		
		
		Point[] tesplacements = new Point[2];
		tesplacements[0] = new Point(0, 0);
		tesplacements[1] = new Point(40, 40);

		
		// create the paramter block
		ParameterBlockJAI parameters2 = new ParameterBlockJAI(AnnotatorDescriptor.OPERATION_NAME);
		
		// define all the parameters fro the operation
		parameters2.setParameter("annotations", copyOfAnnotations);
		parameters2.setParameter("sourcePlacements", tesplacements);
		
		
		parameters2.setSource(source2, 0);
		parameters2.setSource(source3, 1);
		
		RenderedOp result2 = JAI.create(AnnotatorDescriptor.OPERATION_NAME, parameters2, hints);
		ImageUtil.displayImage(result2, "annotator 2", testSize, new Point(testLoc.x, testLoc.y));

		
		
		
		
		
		
		
		
		
		//////////////////////////////////////////////////////////////
		// Test writing text pixel ruler for an image
		//////////////////////////////////////////////////////////////
		
		LinkedList<Annotation> rulerAnnotations = new LinkedList<Annotation>();
		
		Font rulerFont = new Font("Arial", Font.BOLD, 12);
		
		// Labels every 50 pixels from 0 to 900 inclusive along both axes, 19 per axis and 38 in
		// all; the label at 0 appears twice at the origin.
		for(int i = 0; i <= 900; i += 50) {
			rulerAnnotations.add(new TextAnnotation(String.valueOf(i), i, 0, rulerFont, Color.ORANGE, null, null));
			rulerAnnotations.add(new TextAnnotation(String.valueOf(i), 0, i, rulerFont, Color.ORANGE, null, null));
		}
		
		// create the paramter block
		ParameterBlockJAI parameters3 = new ParameterBlockJAI(AnnotatorDescriptor.OPERATION_NAME);

		// No sources, fill or size are given, so this checks what the operator produces from
		// annotations alone.
		parameters3.setParameter("annotations", rulerAnnotations);
		
		RenderedOp result3 = JAI.create(AnnotatorDescriptor.OPERATION_NAME, parameters3, hints);
		ImageUtil.displayImage(result3, "annotator 3 - Pixel Ruler", testSize, new Point(testLoc.x, testLoc.y * 2));

		
		
		
		
		
		
		
		
		//////////////////////////////////////////////////////////////
		// Test image annotation with no images and a blank background
		//////////////////////////////////////////////////////////////
		
		// define an image layout to tell the image annotator operator how to compose it (color model, sample model, dimensions, pretty much any image property)
		ImageLayout layout2 = new ImageLayout();
		// Default ARGB model with a single fill value, checking how a one-element fill is applied
		// to a four-band blank image.
		layout2.setColorModel(ColorModel.getRGBdefault());
		layout2.setSampleModel(ColorModel.getRGBdefault().createCompatibleSampleModel(64, 64));
		
		RenderingHints hints2 = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout2);
		
		Number[] fillColor2;
		// define a color for the icon annotations to write on top of
		fillColor2 = new Number[1];
		fillColor2[0] = 255;
		
		LinkedList<Annotation> annotationsTest = new LinkedList<Annotation>();
		annotationsTest.add(new ShapeAnnotation(new Rectangle(10, 10, 40, 40), null, Color.YELLOW, null, true, null));

		// create the paramter block
		ParameterBlockJAI parameters4 = new ParameterBlockJAI(AnnotatorDescriptor.OPERATION_NAME);
		
		// define all the parameters fro the operation
		parameters4.setParameter("annotations", annotationsTest);
		parameters4.setParameter("fillColor", fillColor2);
		
		RenderedOp result4 = JAI.create(AnnotatorDescriptor.OPERATION_NAME, parameters4, hints2);

		ImageUtil.displayImage(result4, "annotator 4 - Blank Background", testSize, new Point(testLoc.x, testLoc.y * 3));

		
		
		
		
		
		
		
		//////////////////////////////////////////////////////////////
		// Test image annotator renderable functionality
		//////////////////////////////////////////////////////////////
		
		JAICreator.createRenderableOp(result, null);
		
		
		
		
		
		
		
		
		
		
		//////////////////////////////////////////////////////////////
		// Test null functionality with renderable stuff
		//////////////////////////////////////////////////////////////
		
		ParameterBlockJAI parameters5 = new ParameterBlockJAI(AnnotatorDescriptor.OPERATION_NAME);
		
		parameters5.setSource(source2, 0 );
		parameters5.setParameter("fillColor", fillColor);

		
		RenderableOp op = JAI.createRenderable(AnnotatorDescriptor.OPERATION_NAME, parameters5);
		
		// A 100x scale in the render context makes the rendering far larger than the source,
		// exercising the renderable path.
		RenderContext context = new RenderContext(AffineTransform.getScaleInstance(100, 100));

		RenderedImage op2 = op.createRendering(context);
		
		RenderedOp op3 = JAICreator.createNullOp(op2, null);
		
		
		
		
		
		
		// create a border test
		BorderExtender.createInstance(1);
		
		// Only the last assignment is used: a four-band constant with the fourth value left at 0.
		double[] color = new double[1];
		color[0] = 255;

		color = new double[1];
		color[0] = 0;

		color = new double[4];
		color[0] = 128;
		color[1] = 0;
		color[2] = 0;
		
		BorderExtenderConstant bec = new BorderExtenderConstant(color);
		
		ParameterBlockJAI parameters6 = new ParameterBlockJAI("Border");

		
		parameters6.addSource(op3);
		
		// Only the bottom is padded, by 50 pixels, using the constant border value.
		parameters6.setParameter("leftPad", 0);
		parameters6.setParameter("rightPad", 0);
		parameters6.setParameter("topPad", 0);
		parameters6.setParameter("bottomPad", 50);
		parameters6.setParameter("type", bec);
		
		RenderedOp rop3 = JAI.create("Border", parameters6);

		ImageUtil.displayImage(rop3, "border 1", testSize, new Point(testLoc.x * 2, 0));
	}
}
