// Stand-in for Java Advanced Imaging (javax.media.jai.InterpolationNearest): nearest-neighbour resampling.
package javax.media.jai;

public final class InterpolationNearest extends Interpolation {

    private static final long serialVersionUID = 1L;

    public InterpolationNearest() {
        super(INTERP_NEAREST);
    }
}
