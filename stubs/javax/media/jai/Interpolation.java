// Stand-in for Java Advanced Imaging (javax.media.jai.Interpolation): the resampling kind used by geometric operations.
package javax.media.jai;

public abstract class Interpolation implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;
    public static final int INTERP_BICUBIC_2 = 3;

    private final int type;

    protected Interpolation(int type) {
        this.type = type;
    }

    public static Interpolation getInstance(int type) {
        switch (type) {
        case INTERP_NEAREST:
            return new InterpolationNearest();
        case INTERP_BILINEAR:
        case INTERP_BICUBIC:
        case INTERP_BICUBIC_2:
            return new Interpolation(type) {
                private static final long serialVersionUID = 1L;
            };
        default:
            throw new IllegalArgumentException("unknown interpolation type " + type);
        }
    }

    /** The java.awt.image.AffineTransformOp interpolation type matching this one. */
    int getAffineTransformOpType() {
        switch (type) {
        case INTERP_NEAREST: return java.awt.image.AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
        case INTERP_BILINEAR: return java.awt.image.AffineTransformOp.TYPE_BILINEAR;
        default: return java.awt.image.AffineTransformOp.TYPE_BICUBIC;
        }
    }
}
