package onyx.core.sourceimage;

/**
 * Private lock type of CachingSourceImage, so that no outside code can synchronize on its lock by
 * accident.
 */
class CachingSourceImage$CachingSourceImageLock {
}
