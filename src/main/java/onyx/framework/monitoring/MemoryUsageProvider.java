/*
 * Reports heap figures from one JVM memory pool, chosen once when the lazily created singleton is
 * built. The constructor scans every pool and keeps a heap pool that supports usage thresholds.
 * Used and max come straight from that pool's usage, and free is derived as max minus used.
 */
package onyx.framework.monitoring;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;

import net.jcip.annotations.GuardedBy;

public class MemoryUsageProvider {
    
    /**
     * Read and written only inside the synchronized getInstance, which locks on the class.
     */
    @GuardedBy("MemoryUsageProvider.class") private static MemoryUsageProvider memoryUsageProvider; 
    MemoryPoolMXBean memPoolBean;
    
    private MemoryUsageProvider() {
        for (MemoryPoolMXBean memPool : ManagementFactory.getMemoryPoolMXBeans()) {
            if (memPool.isUsageThresholdSupported() && memPool.getType() == MemoryType.HEAP) {
                // When several pools qualify, the last one in the list is kept.
                memPoolBean = memPool;
            }
        }
    }
    
    /**
     * Singleton
     */
    public static synchronized MemoryUsageProvider getInstance() {
        if (memoryUsageProvider == null) {
            memoryUsageProvider = new MemoryUsageProvider();
        }
        return memoryUsageProvider;
    }
    
    public long getMemoryUsed() {
        return memPoolBean.getUsage().getUsed();
    }
    
    public long getMemoryFree() {
        // For example, a max of 100M with 40M used reports 60M free.
        return memPoolBean.getUsage().getMax() - memPoolBean.getUsage().getUsed();
    }
    
    public long getMemoryMax() {
        return memPoolBean.getUsage().getMax();
    }
    
}
