/*
 * Packs the tiles of each page into that page's first placement area with a BestFit packer. It
 * first resets every tile, queried with page -1, to page 0 at its current location. It then reads
 * the page count from getMaxPage and gives each page's tiles, in container order, to BestFit. It
 * returns true in all cases.
 */
package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import onyx.core.placement.bestfit.BestFit;
import onyx.core.placement.bestfit.IBestFitPlaceable;

public class BestFitPlacementStrategy extends BasicPlacement
        implements IPlacementStrategy {

    public BestFitPlacementStrategy() {
    }

    public boolean placeAll(IPlacementContainer container) {

        for (IPlacementTile tile : container.getAllPlacementTiles(-1)) {
            // The reset happens before getMaxPage is read, so the page count reflects the tiles
            // after the reset.
            tile.setPlacement(new PlacementLocation(0, tile.getPlacement().getLocation()));
        }

        int nPages = container.getMaxPage() + 1;

        for (int page = 0; page < nPages; page++) {

            // GET PLACEMENT AREA
            Rectangle placementArea = container.getPlacementArea(page).get(0);

            // INITIALISE BEST FIT ALGORITHM
            BestFit bf = new BestFit(new Dimension(placementArea.width, placementArea.height), false);

            // GET CHILDREN
            ArrayList<IPlacementTile> allPlacementTiles = new ArrayList<IPlacementTile>(container.getAllPlacementTiles(page));
            ArrayList<IBestFitPlaceable> list = new ArrayList<IBestFitPlaceable>(allPlacementTiles.size());

            for (IPlacementTile tile : allPlacementTiles) {
                // Every tile on the page must also implement IBestFitPlaceable, or this cast
                // throws ClassCastException.
                list.add((IBestFitPlaceable) tile);
            }

            // LOAD 'em up !
            bf.load(list);

            // EXECUTEZ
            bf.start();
        }
        return true;
    }
}
