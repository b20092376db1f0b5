/*
 * Reads the image files named on the command line, turns each one into a dithered CMYK image, and
 * composites the results into one annotated image that is shown on screen. main loads the files
 * and gives each a diagonal placement. The constructor runs every image through processImage, then
 * passes all results, their placements and a fixed text annotation to the Annotator operation.
 * processImage forces each image into an 8-bit, 4-band byte layout, adds transparency and applies
 * an ordered dither, displaying each stage along the way.
 */
package onyx.framework.media;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.color.colorspace.CMYKColorSpace;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.pipeline.operations.OrderedDitherOperation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public class HalfToneComposer {
  /**
   * Images are processed in iteration order, so the i-th halftone source lines up with the i-th
   * point copied below; main supplies both collections at the same size.
   */
  public HalfToneComposer(Collection<PlanarImage> images, Collection<Point> points) {
    
    Iterator<PlanarImage> it = images.iterator();
    Collection<PlanarImage> halftone = new ArrayList<PlanarImage>();
    while(it.hasNext()) {
      PlanarImage image = it.next();
      halftone.add(processImage(image));
    }
    
    CMYKColorSpace cs = new CMYKColorSpace();
    
    // Create a ComponentColorModel for the colorspace, without alpha.
    int[] nBits = new int[4];
    for (int i=0; i<4; i++ ) {
      nBits[i] = 8;
    }
    // Builds the same 4-component, 8-bit, opaque byte layout as processImage, so the composite
    // keeps the format of its sources.
    ColorModel colorModel = new ComponentColorModel(cs, nBits, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
    
    // Create a SampleModel with appropriate width and height using a 4 band
    // interleaved pixel sample model.
    int width = 64;
    int height = 64;
    SampleModel sampleModel = colorModel.createCompatibleSampleModel(width, height);
    
    // Create an ImageLayout and a RenderingHint from it.
    ImageLayout il = new ImageLayout();
    il.setColorModel(colorModel);
    il.setSampleModel(sampleModel);
    // The image-layout hint makes the Annotator output use this colour model and sample model
    // instead of deriving them from its sources.
    RenderingHints hintsAnnotator = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
    
    
    // The operation parameter takes Point[], so the placements are copied in iteration order; with
    // main's input the first image sits at (0,0) and the second at (50,50).
    Point[] p = new Point[points.size()];
    Iterator<Point> iterator = points.iterator();
    int k=0;
    while(iterator.hasNext())
      p[k++] = iterator.next();
    
    Font f = FontUtil.getFont(FontUtil.getSystemFont(), 32, Resolution.getScreenResolution());
    
    ArrayList annotations = new ArrayList();
    // A fixed text overlay drawn in the 300 by 300 box at (50,50), in the system font at size 32
    // for screen resolution.
    annotations.add(TextAnnotation.createTextAnnotation("BLABLABLA", new Rectangle(50,50,300,300), f));
    
    
    ParameterBlockJAI pbjai = new ParameterBlockJAI("Annotator");
    pbjai.setSources(new Vector<Object>(halftone));
    pbjai.setParameter("sourcePlacements", p);
    pbjai.setParameter("annotations", annotations);    
    ImageUtil.displayImage(JAI.create("Annotator", pbjai, hintsAnnotator), "annotated");
  }

  private PlanarImage processImage(PlanarImage image) {

    
    
    ImageUtil.displayImage(image, "loaded");
    
    
    
    
    CMYKColorSpace cs = new CMYKColorSpace();
    
    // Create a ComponentColorModel for the colorspace, without alpha.
    int[] nBits = new int[4];
    for (int i=0; i<4; i++ ) {
      nBits[i] = 8;
    }
    ColorModel colorModel = new ComponentColorModel(cs, nBits, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
    
    // Create a SampleModel with appropriate width and height using a 4 band
    // interleaved pixel sample model.
    int width = 64;
    int height = 64;
    SampleModel sampleModel = colorModel.createCompatibleSampleModel(width, height);
    
    // Create an ImageLayout and a RenderingHint from it.
    ImageLayout il = new ImageLayout();
    il.setColorModel(colorModel);
    il.setSampleModel(sampleModel);
    RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);

    // Init Annotator
    AnnotatorDescriptor.initialize();
    
    RenderedOp op = null;
    // An image whose band count is not 4 becomes an ImageAnnotation at (0,0) inside a source-less
    // Annotator, so the layout hint alone decides the output format; a 4-band image only goes
    // through Format to byte data under the same layout.
    if (image.getSampleModel().getNumBands() != 4) {
      LinkedList annotations = new LinkedList();
      annotations.add(new ImageAnnotation(image, 0,0));
      ParameterBlockJAI pbjai = new ParameterBlockJAI("Annotator");
      pbjai.setParameter("annotations", annotations);
      op = JAI.create("Annotator",pbjai, hints);
    } else {
      ParameterBlockJAI pb = new ParameterBlockJAI("Format");
      pb.setSource(image, 0);
      pb.setParameter("dataType", DataBuffer.TYPE_BYTE);
      op = JAI.create("Format", pb, hints);
    }

    // The dither reads its input from op2, so the transparency step must come first.
    RenderedOp op2 = JAICreator.addTransparency(op, null);
    ImageUtil.displayImage(op2, "transparency");

    OrderedDitherOperation dither = new OrderedDitherOperation(1);
    dither.setSource(op2);
    RenderedOp halftone = dither.getSink();
    ImageUtil.displayImage(halftone, "halftone");
    return halftone;
  }

  
  
  /**
   * Paths that do not exist or that read as null are skipped, and k grows only on success, so
   * placements stay evenly spaced: three readable files get (0,0), (50,50) and (100,100).
   */
  public static void main(String[] args) throws IOException {
    
    ArrayList<PlanarImage> images = new ArrayList<PlanarImage>();
    ArrayList<Point> points = new ArrayList<Point>();

    
    int k=0;
    // Read images;
    for(String arg : args) {
      File imageFile = new File(arg);
      if (imageFile.exists()) {
        RenderedOp image = ImageRead.read(imageFile, null, null);
        if (image != null) {
          images.add(image);
          points.add(new Point(k,k));
          k+=50;
        }
      }
    }
    
    new HalfToneComposer(images, points);
  }
}
