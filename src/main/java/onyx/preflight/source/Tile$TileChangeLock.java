package onyx.preflight.source;

/**
 * Private monitor object for all synchronized state on a Tile, so outside code locking the Tile
 * cannot block it.
 */
class TileChangeLock {
}
