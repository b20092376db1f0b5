package onyx.core.util;

/**
 * Each value selects the Cache persistence engine by the description string passed to the Cache
 * constructor.
 */
public enum ImageCacheManager$ThumbnailType {
    TIFF ("cache.persistence.engine.TIFF"),
    JPEG ("cache.persistence.engine.JPEG"),
    PNG ("cache.persistence.engine.PNG");
    
    private String cacheDescription;
    
    ImageCacheManager$ThumbnailType(String cacheDescription) {
        this.cacheDescription = cacheDescription;
    }
    
    public final String getCacheDescription () {
        return cacheDescription;
    }
}
