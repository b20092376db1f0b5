// Stand-in for Java Advanced Imaging (javax.media.jai.JAI): the operation factory (create / createRenderable) with its registry, tile cache and hints.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderableImage;

import javax.media.jai.util.ImagingListener;

import com.sun.media.jai.util.SunTileCache;

public final class JAI {

    /** Rendering-hint key whose value must be an instance of a given class. */
    private static final class HintKey extends RenderingHints.Key {
        private final Class<?> valueClass;

        HintKey(int id, Class<?> valueClass) {
            super(id);
            this.valueClass = valueClass;
        }

        public boolean isCompatibleValue(Object val) {
            return val != null && valueClass.isInstance(val);
        }
    }

    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new HintKey(101, ImageLayout.class);
    public static final RenderingHints.Key KEY_TILE_CACHE = new HintKey(102, TileCache.class);
    public static final RenderingHints.Key KEY_CACHED_TILE_RECYCLING_ENABLED = new HintKey(103, Boolean.class);

    private static final JAI DEFAULT = new JAI();

    private final OperationRegistry operationRegistry = new OperationRegistry();
    private final RenderingHints renderingHints = new RenderingHints(null);
    private TileCache tileCache = new SunTileCache(64L * 1024L * 1024L);
    private ImagingListener imagingListener;
    private final TileScheduler tileScheduler = new TileScheduler() {
        public void prefetchTiles(PlanarImage target, java.awt.Point[] tileIndices) {
            target.getTiles(tileIndices);
        }
    };

    private JAI() {
    }

    public static JAI getDefaultInstance() {
        return DEFAULT;
    }

    public OperationRegistry getOperationRegistry() {
        return operationRegistry;
    }

    public TileCache getTileCache() {
        return tileCache;
    }

    public void setTileCache(TileCache tileCache) {
        this.tileCache = tileCache;
    }

    public TileScheduler getTileScheduler() {
        return tileScheduler;
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        renderingHints.put(key, value);
    }

    private RenderingHints defaultHints() {
        return (RenderingHints) renderingHints.clone();
    }

    public void setImagingListener(ImagingListener listener) {
        this.imagingListener = listener;
    }

    // ---- rendered mode

    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
        RenderingHints merged = DEFAULT.defaultHints();
        putHints(merged, hints);
        RenderedOp op = new RenderedOp(opName, args == null ? new ParameterBlock() : args, merged);
        // rendered at once, so a failing operation fails here
        op.getRendering();
        return op;
    }

    public static RenderedOp create(String opName, ParameterBlock args) {
        return create(opName, args, null);
    }

    public static RenderedOp create(String opName, RenderedImage src) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src);
        return create(opName, pb, null);
    }

    public static RenderedOp create(String opName, RenderedImage src, Object param) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src);
        pb.add(param);
        return create(opName, pb, null);
    }

    public static RenderedOp create(String opName, RenderedImage src, Object param1, Object param2) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src);
        pb.add(param1);
        pb.add(param2);
        return create(opName, pb, null);
    }

    public static RenderedOp create(String opName, RenderedImage src1, RenderedImage src2) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src1);
        pb.addSource(src2);
        return create(opName, pb, null);
    }

    public static RenderedOp create(String opName, Object param) {
        ParameterBlock pb = new ParameterBlock();
        pb.add(param);
        return create(opName, pb, null);
    }

    /** Copies the hints that have a value (a hint given as null, such as a cache not made yet, is no hint). */
    static void putHints(RenderingHints into, RenderingHints from) {
        if (from == null) {
            return;
        }
        for (java.util.Map.Entry<Object, Object> e : from.entrySet()) {
            if (e.getValue() != null) {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    // ---- renderable mode

    public static RenderableOp createRenderable(String opName, ParameterBlock args, RenderingHints hints) {
        return new RenderableOp(opName, args == null ? new ParameterBlock() : args, hints);
    }

    public static RenderableOp createRenderable(String opName, ParameterBlock args) {
        return createRenderable(opName, args, null);
    }

    /** The sources of a renderable-mode block must be renderable. */
    static RenderableImage renderableSource(ParameterBlock pb, int index) {
        Object o = pb.getSource(index);
        if (o instanceof RenderableImage) {
            return (RenderableImage) o;
        }
        throw new IllegalArgumentException("source " + index + " is not a RenderableImage");
    }
}
