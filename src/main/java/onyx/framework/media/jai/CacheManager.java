package onyx.framework.media.jai;

import com.sun.media.jai.util.SunTileCache;

import java.awt.RenderingHints;
import java.util.HashMap;

import javax.media.jai.JAI;
import javax.media.jai.TileCache;

import net.jcip.annotations.GuardedBy;

import onyx.framework.monitoring.MemoryUsageProvider;
import onyx.framework.utils.ErrorLog;

/**
 * The CacheManager uses JAI cache manager internally to maintain caches
 * to handle tiles from an image.  This allows all the MediaEngine objects
 * of the same type (ie. tiff, bmp) to share one or more caches.
 */

public class CacheManager
{
    /**
     * Created lazily by getInstance() under the class lock, so every caller shares the same set of
     * caches.
     */
    @GuardedBy("CacheManager.class") private static CacheManager instance;
    /**
     * Guards only the caches map; the singleton itself is guarded by the class lock instead.
     */
    private static final Object lock = new Object();

    public static final String NO_CACHE = "NO_CACHE";
    public static final String DEFAULT_CACHE = "DEFAULT_CACHE";

    /**
     * Set once by the constructor; when false, constructCache() hands out the default cache
     * instead of creating new ones.
     */
    private static boolean extraCache = true; // false when there is not enough memory for extra caches
    /**
     * Bytes left for extra caches. Every new or enlarged cache draws it down, and nothing here
     * adds it back.
     */
    private static long freeMemory = 0;     // will reflect the amount of free memory available.

    static
    {
        //We are going to use our own tile caches, but jai's tile recycling seems pretty useful.
        //Note. typically every jai op uses the default instance tile cache, but its capacity
        //is set to zero, so that is not a problem.

        //Turn on JAI tile recycling.
        JAI.getDefaultInstance().setRenderingHint(JAI.KEY_CACHED_TILE_RECYCLING_ENABLED, Boolean.TRUE);
    }

    /**
     * Maps a cache name to one tile cache, shared by every caller that asks for that name.
     */
    @GuardedBy("lock") private HashMap<String, TileCache> caches = new HashMap<String, TileCache>();
     //Construct class with default capacity
    private CacheManager()
    {
        // Initialize the hashmap with two caches (no cache, and default cache)  

        // No Cache is a zero size cache
        doCreateCache(NO_CACHE, 0);

        // Example: a 200 MB maximum is below 256 MB, so the default cache gets 20%, i.e. 40 MB.
        // Any maximum of 256 MB or more gets exactly 128 MB.
        long memory = MemoryUsageProvider.getInstance().getMemoryMax();
        // use 128M for the default cache, or 20% of the maximum memory if that is below 256M
        long defaultCache = getMB(128);
        if (memory < getMB(256))
            defaultCache = (long) (memory * .20);
        
        // Sizes passed to doCreateCache() are in bytes.
        doCreateCache(DEFAULT_CACHE, defaultCache);

        // extra caches only if memory size is at least 384M.
        if (memory < getMB(128 * 3))
            extraCache = false;

        //get left over memory
        freeMemory = Math.abs(memory - getMB(128 * 3));

        // With capacity 0, JAI's shared cache keeps no tiles, so only the caches in this map hold
        // tiles.
        JAI.getDefaultInstance().getTileCache().setMemoryCapacity(0);   //Remove  jai default cache, to make sure
        //we are in control of the image caching.
    }


    /**
     * Get an instance of the cache manager. Should be one instance per application
     * @return CacheManager instance.
     */
    synchronized private static CacheManager getInstance()
    {
        // The method is synchronized on the class, so two threads cannot both build the manager.
        if (instance == null)
            instance = new CacheManager ();
        return instance;
    }

    /**
     * Construct a new cache and changes the hashmap based on the input key.
     * @param key required key for hashmap.
     * @param size size of the cache.
     */
    private void doCreateCache(String key, long size)
    {
        // One new cache per call. An existing entry under the same key is replaced, not merged.
        SunTileCache cache = new SunTileCache(size);

        // Integer division, so sizes under 1 MB log as 0 meg.
        ErrorLog.getInstance().logVerbose("Adding cache '" + key + "' with size of " + (size/1024/1024) + " meg.");

        synchronized (lock)
        {
           caches.put (key, cache);
        }
    }

    /**
     * Construct a new cache based upon the key and the size.
      * @param key required key for hashmap.
      * @param size size of the cache.
      * @return TileCache
      */
    private TileCache constructCache(String key, long size)
    {
        //don't support sizes greater than 128M
        if (size > getMB(128))
        {
            // Requests above 128 MB are logged and capped at 128 MB before any lookup.
            ErrorLog.getInstance().logVerbose("Unsupported memory size requested for cache key ["+key+"], memory size: " + size
                        + ", using size: "+getMB(128));
            size = getMB(128);
        }
        if (hasCache(key))
        {
            TileCache cache = getCache(key);
            // An existing cache only grows, never shrinks. Example: 32 MB existing and 64 MB
            // requested takes 32 MB off freeMemory.
            if (cache.getMemoryCapacity () < size)
            {
                freeMemory -= (size - cache.getMemoryCapacity ());
                cache.setMemoryCapacity(size);
            }
            return cache;
        }
        else
        {
            // Falls back to the default cache when extras are disabled or 8 MB or less remains,
            // rather than making a tiny cache.
            if (!extraCache || freeMemory <= getMB(8))
            {
                // Default to "DEFAULT CACHE"
                ErrorLog.getInstance().logVerbose("Unable to create cache requested: '" + key + "', using default cache instead");
                return getCache (DEFAULT_CACHE);
            }
            if (size > freeMemory)
            {
                //Warning requested cache size if greater than available.
                ErrorLog.getInstance().logVerbose("Warning size requested for cache key ["+key+"] is greater than available, requested: " + size
                        + ", using memory size: "+freeMemory);
                // Clamps the request to what is left, so a new cache never exceeds freeMemory.
                size = freeMemory;
            }
            doCreateCache(key, size);
            // Charged after creation. This budget is shared by every key.
            freeMemory -= size;
            return getCache(key);
        }
    }

    /**
     * Gets a tile cache from the tile manager. When calling createTileCache method, the
     * cache should contain a key. This method will look for the key, if the key
     * is not found, return the default tilecache.
     *
     * @return SunTileCache the requested cache.
     */
    private TileCache retrieveCache(String key)
    {
        TileCache cache;
        synchronized (lock)
        {
            // An unknown key yields the default cache, so callers never get null for a missing
            // name.
            cache = caches.get(key);
            if (cache == null)
                cache = caches.get(DEFAULT_CACHE);

        }
        return cache;
    }


    /**
     * Does a cache exist?
     *
     * @return the existance of the requested cache as a boolean.
     */
    private boolean hasCache(String key)
    {
        synchronized (lock)
        {
            return caches.containsKey(key);
        }
    }

    /**
     * Returns a rendering hint with the requested cache based on the key.
     *
     * @param key
     * @return RenderingHints
     */
    public static RenderingHints getCacheHint(String key)
    {
        // The hint lets a JAI operation store its tiles in the named cache.
        TileCache cache = getCache(key);
        return new RenderingHints(JAI.KEY_TILE_CACHE, cache);
    }

    /**
     * Returns a tilecache based on the key.
     *
     * @param key key for specified cache
     * @return A tilecache
     */
    public static TileCache getCache(String key)
    {
        return CacheManager.getInstance().retrieveCache(key);
    }


    /**
     * Create a new cache with requested parameters.
     *
     * @param size memory size.
     * @return TileCache
     */
    public static TileCache createCache(String key, long size)
    {
        // Returns the existing cache when the key is known, possibly enlarged; see
        // constructCache().
        return CacheManager.getInstance().constructCache(key, size);
    }

    /**
     * Returns the available memory as a long type. 
     *
     * @return available memory
     */
    public static long getAvailableMemory()
    {
        // Read without taking either lock.
        return freeMemory;
    }

    private static long getMB(long numeric)
    {
        // Converts megabytes to bytes, e.g. 128 -> 134217728.
        return numeric * 1024 * 1024;
    }
}
