// Stand-in for Java Advanced Imaging (javax.media.jai.BorderExtenderConstant): fills outside pixels with constant band values.
package javax.media.jai;

public class BorderExtenderConstant extends BorderExtender {

    private static final long serialVersionUID = 1L;

    private final double[] constants;

    public BorderExtenderConstant(double[] constants) {
        this.constants = constants.clone();
    }

    double sample(java.awt.image.Raster source, int x, int y, int b) {
        return constants.length == 0 ? 0 : constants[Math.min(b, constants.length - 1)];
    }
}
