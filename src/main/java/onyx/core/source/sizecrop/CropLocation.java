package onyx.core.source.sizecrop;

/**
 * The edge or corner of the crop rectangle under the mouse, named by compass direction.
 */
enum CropLocation {
    CROP_N, CROP_NE, CROP_E, CROP_SE, CROP_S, CROP_SW, CROP_W, CROP_NW
}
