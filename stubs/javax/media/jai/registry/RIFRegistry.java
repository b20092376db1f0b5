// Stand-in for Java Advanced Imaging (javax.media.jai.registry.RIFRegistry): files a rendered-image factory for an operation.
package javax.media.jai.registry;

import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationRegistry;

public final class RIFRegistry {

    private RIFRegistry() {
    }

    public static void register(OperationRegistry registry, String operationName, String productName,
            RenderedImageFactory rif) {
        registry.registerRIF(operationName, rif);
    }
}
