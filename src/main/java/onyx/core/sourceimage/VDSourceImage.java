package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.source.variabledata.IVariableDataSet;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * VDSourceImage wraps a source image with a variable data set
 */
public class VDSourceImage extends SourceImageDecorator
{
    // This static block causes the JAI annotation operators to get registered 
    static 
    {
        AnnotatorDescriptor.initialize();
    }
    
	private final IVariableDataSet dataSet;
	private final int vdIndex;
	private final boolean isPreview;



	/**
	 * Create a variable data source image
     * @param sourceImage the base source image to wrap
     * @param dataSet the variable data set provide us with image data
     * @param index the index into the data set to render
     * @param isPreview whether to render as an overview/preview or not
     */
    public VDSourceImage(ISourceImage sourceImage, IVariableDataSet dataSet,
        int index, boolean isPreview)
    {
        super(sourceImage);
        this.dataSet = dataSet;
        this.vdIndex = index;
        this.isPreview = isPreview;

    }
    
	/**
	 * Create a variable data source image
     * @param sourceImage the base source image to wrap
     * @param dataSet the variable data set provide us with image data
     * @param index the index into the data set to render
     * @param isPreview whether to render as an overview/preview or not
     * @param renderingHints RenderingHints to use during processing
     */
    public VDSourceImage(ISourceImage sourceImage, IVariableDataSet dataSet,
        int index, boolean isPreview, RenderingHints renderingHints)
    {
        super(sourceImage, renderingHints);
        this.dataSet = dataSet;
        this.vdIndex = index;
        this.isPreview = isPreview;

    }

    public PlanarImage getPlanarImage()
    {
      PlanarImage planarImg = super.getPlanarImage();

      // Without a data set the base image is returned unchanged, after a warning.
      if (this.dataSet == null)
      {
    	  ErrorLog.getInstance().logWarning("Cannot create the image without a data set.");
    	  return planarImg;
      }
    	  

      ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");

      List annotationList = new ArrayList();

      Resolution res = this.getResolution();
      // Each column's factory adds its annotations for the same record index, in column order.
      for (int i = 0; i < dataSet.getColumnCount(); ++i)
      {
          annotationList.addAll(dataSet.getFactory(i).getAnnotations(vdIndex, res, isPreview));
      }

      pb.setParameter("annotations", annotationList);

      pb.setSource(planarImg, 0);

      java.awt.Rectangle rec = planarImg.getBounds();
      Point[] pointArray = new Point[1];
      pointArray[0] = new Point(rec.x, rec.y);
      // The source is placed at its own origin, and the canvas reaches its far corner, so source
      // pixels keep their coordinates.
      pb.setParameter("sourcePlacements", pointArray);
      pb.setParameter("size", new Dimension(rec.x + rec.width, rec.y + rec.height));

      // The Annotator output starts at 0,0 and may be larger than the source, so it is cropped
      // back to the source bounds and then moved to 0,0.
      RenderedOp op = JAI.create("Annotator", pb, getRenderingHints());
      // Clip the rendering back to the source bounds and move the origin to {@code 0,0}.
      return JAICreator.moveOriginTo(JAICreator.createCropOp(op, rec, getRenderingHints()), 0,0, getRenderingHints());
    }
}
