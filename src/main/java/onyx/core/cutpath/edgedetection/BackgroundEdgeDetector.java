/*
 * Finds edges by detecting the image's background color from its four corners, passing that color
 * to the JAI NotThisColor operation, and feeding the result to
 * JAICreator.gradientMagnitude_Roberts. setImage must be called before detectEdges or performWork,
 * or generateEdges throws EdgeDetectorException. The result is stored in generated and read back
 * through getImage, which returns null until a run succeeds. When run as a worker message,
 * performWork catches EdgeDetectorException and sends the worker a localized failure status
 * instead of propagating it.
 */
package onyx.core.cutpath.edgedetection;

import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import lombok.SneakyThrows;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.operator.NotThisColorDescriptor;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.JAICreator;

@LanguageResourceKey("core/cutpath")
public class BackgroundEdgeDetector implements IEdgeDetector, IWorkMessage {
    /**
     * Input image from setImage; generateEdges refuses to run while it is null.
     */
    PlanarImage source;
    /**
     * Output of the last generateEdges run; it stays null until one succeeds and is replaced on
     * each later run.
     */
    PlanarImage generated;
    Worker worker;

    @Override
    public void setImage(PlanarImage image) {
        source = image;
    }

    @Override
    public PlanarImage detectEdges() {
        generateEdges();
        return getImage();
    }

    @Override
    public PlanarImage getImage() {
        return generated;
    }

    /**
     * SneakyThrows lets the checked EdgeDetectorException escape without being declared, so
     * callers of detectEdges receive it without a throws clause.
     */
    @SneakyThrows
    protected void generateEdges() {
        if (null == source) {
            throw new EdgeDetectorException(
                    "Image was not set prior to edge detection, or was invalid");
        }

        /**
         * We need to do some color editing of the image
         */
        RenderedOp coloredImage = this.convertBackgroundToBlackAllOtherWhite(source);

        generated = JAICreator.gradientMagnitude_Roberts(coloredImage, null);
    }

    /**
     * Returns a double[] of the background color in the
     * format double[x] x = number of bands in the image
     */
    public double[] getBackgroundColor(PlanarImage ri) {
        /**
         * step one, figure out the background color
         */
        SampleModel sampleModel = ri.getSampleModel();
        double[] cornerColor1 = new double[sampleModel.getNumBands()];
        double[] cornerColor2 = new double[sampleModel.getNumBands()];
        double[] cornerColor3 = new double[sampleModel.getNumBands()];
        double[] cornerColor4 = new double[sampleModel.getNumBands()];

        // Coordinates of the last column and row; for a 1x1 image both are 0, so all four reads
        // hit the same pixel and cornerColor1 is returned.
        int distanceX = ri.getWidth() - 1;
        int distanceY = ri.getHeight() - 1;
        // Each corner is read from the tile that contains it; Raster.getPixel takes image
        // coordinates, so the same x and y serve for both the tile lookup and the read.
        Raster tile = ri.getTile(ri.XToTileX(0), ri.YToTileY(0));
        tile.getPixel(0, 0, cornerColor1);

        tile = ri.getTile(ri.XToTileX(distanceX), ri.YToTileY(0));
        tile.getPixel(distanceX, 0, cornerColor2);

        tile = ri.getTile(ri.XToTileX(0), ri.YToTileY(distanceY));
        tile.getPixel(0, distanceY, cornerColor3);

        tile = ri.getTile(ri.XToTileX(distanceX), ri.YToTileY(distanceY));
        tile.getPixel(distanceX, distanceY, cornerColor4);

        /**
         * 1. if any 3 corners match, we choose that color
         * 2. otherwise, the color of a matching pair of corners is chosen
         * 3. if nothing matches, we use the top-left corner's color
         */
        if ((pixelsMatch(cornerColor1, cornerColor2) && pixelsMatch(cornerColor2, cornerColor4))
            || (pixelsMatch(cornerColor1, cornerColor2) && pixelsMatch(cornerColor2, cornerColor3))) {
            // Example: if top-left, top-right and bottom-right are white and bottom-left is black,
            // the first test passes and white is returned. If three corners match top-left but
            // top-right differs, the third branch still returns top-left.
            return cornerColor1;
        } else if (pixelsMatch(cornerColor3, cornerColor2) && pixelsMatch(cornerColor3, cornerColor4)) {
            return cornerColor3;
        } else if (pixelsMatch(cornerColor1, cornerColor2) || pixelsMatch(cornerColor1, cornerColor4)
                   || pixelsMatch(cornerColor1, cornerColor3)) {
            return cornerColor1;
        } else if (pixelsMatch(cornerColor2, cornerColor3) || pixelsMatch(cornerColor2, cornerColor4)) {
            return cornerColor2;
        } else if (pixelsMatch(cornerColor3, cornerColor4)) {
            return cornerColor3;
        } else {
            return cornerColor1;
        }
    }

    /**
     * @param color1
     * @param color2
     */
    public boolean pixelsMatch(double[] color1, double[] color2) {
        // Bands are compared by exact double equality; arrays of different lengths never match,
        // and two empty arrays match.
        if (color1.length != color2.length) {
            return false;
        }
        // 3, 4 and 5 bands are compared unrolled; any other count falls through to the loop, which
        // gives the same answer.
        if (3 == color1.length) {
            if ((color1[0] != color2[0]) || (color1[1] != color2[1]) || (color1[2] != color2[2])) {
                return false;
            } else {
                return true;
            }
        } else if (4 == color1.length) {
            if ((color1[0] != color2[0]) || (color1[1] != color2[1]) || (color1[2] != color2[2])
                || (color1[3] != color2[3])) {
                return false;
            } else {
                return true;
            }
        } else if (5 == color1.length) {
            if ((color1[0] != color2[0]) || (color1[1] != color2[1]) || (color1[2] != color2[2])
                || (color1[3] != color2[3]) || (color1[4] != color2[4])) {
                return false;
            } else {
                return true;
            }
        } else {
            for (int i = 0; i < color1.length; i++) {
                if (color1[i] != color2[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    public JComponent createProxy(UIProperty uip,
                                  UIType uit) {
        return null;
    }

    public void performWork(Worker worker) {
        this.worker = worker;
        try {
            // generateEdges throws EdgeDetectorException undeclared; this lets the catch below compile
            if (false) {
                throw (EdgeDetectorException) null;
            }
            // Any failure other than EdgeDetectorException still propagates out of performWork.
            generateEdges();
        } catch (EdgeDetectorException ede) {
            // The status text comes from the core/cutpath resources under the key failed, and the
            // exception's message is dropped.
            worker.sendStatus(new EdgeDetectorStatusMessage(
                                                            getString("failed")));
        }
    }

    /**
     * <P>
     *
     * <H3>Description</H3>
     *
     * Converts the pixels that match the background color to black,
     * all other pixels are changed to white
     *
     */

    public RenderedOp convertBackgroundToBlackAllOtherWhite(PlanarImage ri) {

        double[] colorDetect = this.getBackgroundColor(ri);

        // colors have to be converts into Integers to go to the NotThisColorOpImage
        List<Integer> params = new ArrayList<>();
        for (double element : colorDetect) {
            // The cast truncates toward zero, so 254.9 becomes 254.
            params.add((int) element);
        }

        // Create a ParameterBlock
        ParameterBlockJAI pb_not = null;
        // This runs first because the ParameterBlockJAI constructor looks up the NotThisColor
        // operation by name in the JAI registry.
        NotThisColorDescriptor.initialize();
        pb_not = new ParameterBlockJAI("NotThisColor");

        pb_not.setSource(ri, 0);
        pb_not.setParameter("color", params);

        // Create an Image Operator.
        RenderedOp ro = null;

        // Perform the not this color operation on the source image.
        ro = JAI.create("NotThisColor", pb_not);

        // The returned node is lazy, so pixels are computed only when a consumer such as the
        // gradient step pulls them.
        return ro;
    }

    private String getString(String key) {
        // Looks up the key in the resources tied to this class, such as failed for the status
        // message.
        return (ResourceProvider.Factory.getInstance().getString(this.getClass(), key));
    }
}
