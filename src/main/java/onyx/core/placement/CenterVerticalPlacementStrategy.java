/*
 * Centers each tile on its own page, within the first rectangle of that page's placement area,
 * using the tile's index as its page number.
 */
package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * implementation of placement strategy which centers content vertically
 */
public class CenterVerticalPlacementStrategy
    extends BasicPlacement
    implements IPlacementStrategy
{

    @Override
    public boolean placeAll(IPlacementContainer container_p)
    {
        ArrayList<IPlacementTile> lal_tiles = container_p.getAllPlacementTiles();
        
        for (int li_tile = 0; li_tile < lal_tiles.size(); li_tile++)
        {
            //get page
            Rectangle lr_page = container_p.getPlacementArea(li_tile).get(0);
            
            IPlacementTile lt_curr = lal_tiles.get(li_tile);         
            Dimension lds_tileSize = lt_curr.getSize();
            
            // Example: page x 0 and width 600 with a 200-wide tile gives x = 0 + 400/2 = 200;
            // integer division drops an odd leftover pixel.
            int li_startX = lr_page.x + (lr_page.width - lds_tileSize.width)/2;
            int li_startY = lr_page.y + (lr_page.height - lds_tileSize.height)/2;
            Point lp_loc = new Point(li_startX, li_startY);
            
            container_p.setTilePlacement(lt_curr, new PlacementLocation(li_tile, lp_loc));
        }
        
        return true;
    }

}
