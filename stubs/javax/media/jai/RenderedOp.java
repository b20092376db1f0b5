// Stand-in for Java Advanced Imaging (javax.media.jai.RenderedOp): a named operation with its parameter block and hints, rendered on first use by the registered factory or the built-in operation.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Vector;

public class RenderedOp extends PlanarImage {

    protected String opName;
    protected ParameterBlock nodeSupport;
    protected RenderingHints hints;
    protected PlanarImage theImage;

    public RenderedOp(String opName, ParameterBlock pb, RenderingHints hints) {
        this.opName = opName;
        this.nodeSupport = pb;
        this.hints = hints;
        for (Object s : pb.getSources()) {
            if (s instanceof PlanarImage) {
                ((PlanarImage) s).addSink(this);
            }
        }
    }

    public ParameterBlock getParameterBlock() {
        return nodeSupport;
    }

    public RenderingHints getRenderingHints() {
        return hints;
    }

    public synchronized void setRenderingHints(RenderingHints hints) {
        this.hints = hints;
        resetRendering();
    }

    /** Drops the rendering (disposing it unless it is one of the sources, as for "Null"). */
    private void resetRendering() {
        if (theImage != null && !nodeSupport.getSources().contains(theImage)) {
            theImage.dispose();
        }
        theImage = null;
    }

    /** Renders the operation (once): a factory registered for its name, else the built-in operation. */
    public synchronized PlanarImage getRendering() {
        if (theImage == null) {
            theImage = createInstance();
        }
        return theImage;
    }

    protected PlanarImage createInstance() {
        RenderedImageFactory rif = JAI.getDefaultInstance().getOperationRegistry().getRIF(opName);
        RenderedImage im;
        if (rif != null) {
            im = rif.create(nodeSupport, hints);
        } else {
            im = Operations.createRendered(opName, nodeSupport, hints);
        }
        if (im == null) {
            throw new IllegalArgumentException("operation " + opName + " gave no image");
        }
        return PlanarImage.wrapRenderedImage(im);
    }

    public int getMinX() { return getRendering().getMinX(); }
    public int getMinY() { return getRendering().getMinY(); }
    public int getWidth() { return getRendering().getWidth(); }
    public int getHeight() { return getRendering().getHeight(); }
    public int getTileWidth() { return getRendering().getTileWidth(); }
    public int getTileHeight() { return getRendering().getTileHeight(); }
    public int getTileGridXOffset() { return getRendering().getTileGridXOffset(); }
    public int getTileGridYOffset() { return getRendering().getTileGridYOffset(); }
    public SampleModel getSampleModel() { return getRendering().getSampleModel(); }
    public ColorModel getColorModel() { return getRendering().getColorModel(); }

    public Raster getTile(int tileX, int tileY) {
        return getRendering().getTile(tileX, tileY);
    }

    public Raster getData() {
        return getRendering().getData();
    }

    public Raster getData(Rectangle rect) {
        return getRendering().getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster) {
        return getRendering().copyData(raster);
    }

    public Object getProperty(String name) {
        Object v = super.getProperty(name);
        return v != java.awt.Image.UndefinedProperty ? v : getRendering().getProperty(name);
    }

    public String[] getPropertyNames() {
        return getRendering().getPropertyNames();
    }

    public Vector<RenderedImage> getSources() {
        Vector<RenderedImage> v = new Vector<RenderedImage>();
        for (Object o : nodeSupport.getSources()) {
            if (o instanceof RenderedImage) {
                v.add((RenderedImage) o);
            }
        }
        return v.isEmpty() ? null : v;
    }

    public int getNumSources() {
        return nodeSupport.getNumSources();
    }

    public PlanarImage getSourceImage(int index) {
        return PlanarImage.wrapRenderedImage((RenderedImage) nodeSupport.getSource(index));
    }

    public Object getSourceObject(int index) {
        return nodeSupport.getSource(index);
    }

    public synchronized void dispose() {
        resetRendering();
        super.dispose();
    }
}
