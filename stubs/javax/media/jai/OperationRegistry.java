// Stand-in for Java Advanced Imaging (javax.media.jai.OperationRegistry): operation descriptors and their rendered / renderable factories, by name (case ignored).
package javax.media.jai;

import java.awt.image.renderable.ContextualRenderedImageFactory;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.HashMap;
import java.util.Map;

public class OperationRegistry {

    private final Map<String, OperationDescriptor> descriptors = new HashMap<String, OperationDescriptor>();
    private final Map<String, RenderedImageFactory> rifs = new HashMap<String, RenderedImageFactory>();
    private final Map<String, ContextualRenderedImageFactory> crifs = new HashMap<String, ContextualRenderedImageFactory>();

    private static String key(String name) {
        return name.toLowerCase();
    }

    public synchronized void registerDescriptor(OperationDescriptor descriptor) {
        descriptors.put(key(descriptor.getName()), descriptor);
    }

    public synchronized OperationDescriptor getDescriptor(String modeName, String operationName) {
        return descriptors.get(key(operationName));
    }

    public synchronized void registerRIF(String operationName, RenderedImageFactory rif) {
        rifs.put(key(operationName), rif);
    }

    public synchronized void registerCRIF(String operationName, ContextualRenderedImageFactory crif) {
        crifs.put(key(operationName), crif);
    }

    public synchronized RenderedImageFactory getRIF(String operationName) {
        return rifs.get(key(operationName));
    }

    public synchronized ContextualRenderedImageFactory getCRIF(String operationName) {
        return crifs.get(key(operationName));
    }
}
