package onyx.preflight.source;

import java.util.Collection;

import onyx.core.sourceimage.ISourceImage;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutShape;

/**
 * Extracts the cut shapes from a finished preview on the pool thread and sets them on the tile,
 * then notifies views and listeners.
 */
class CutFileGenerator implements Runnable {
    final Tile tile;
    ISourceImage previewImage;

    public CutFileGenerator(Tile tile, ISourceImage previewImage) {
        this.tile = tile;
        this.previewImage = previewImage;
    }

    public void run() {
        ICutFile cutFile = previewImage.getCutFile();
        Collection<ICutShape> shapes = cutFile.getTransformedShapesWithoutWeedBorder(previewImage.getResolution());
        boolean hasWeedBorder = cutFile.hasWeedBorder();
        
        tile.setCutPaths(shapes, hasWeedBorder);
        tile.updateProxy(tile);
        tile.notifyListeners(false);
    }
}
