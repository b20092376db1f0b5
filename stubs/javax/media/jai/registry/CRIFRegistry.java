// Stand-in for Java Advanced Imaging (javax.media.jai.registry.CRIFRegistry): files a contextual (renderable-mode) factory for an operation.
package javax.media.jai.registry;

import java.awt.image.renderable.ContextualRenderedImageFactory;

import javax.media.jai.OperationRegistry;

public final class CRIFRegistry {

    private CRIFRegistry() {
    }

    public static void register(OperationRegistry registry, String operationName, ContextualRenderedImageFactory crif) {
        registry.registerCRIF(operationName, crif);
    }
}
