package onyx.core.sourceimage;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.Raster;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.TileScheduler;

public class JAIPixelGrabber
{
  private PlanarImage image;
  private Rectangle bounds;
  private int imageMaxY;
  							// last y-coord of the most recently fetched tile row
  private int currentTileRowEnd;
  
  private boolean minIsWhite;
  							// tile height
  private int tileHeight;
  private Point[] nextRow = null;
  							// raster of the most recently fetched tile row
  private Raster currentRaster = null;
  
  public JAIPixelGrabber(PlanarImage image)
  {
	  imageMaxY = image.getMaxY();
  	  tileHeight = image.getTileHeight();
  	  nextRow = null;
  	  
  	  ColorSpace colsp = image.getColorModel().getColorSpace();
  	  switch (colsp.getType())
    	{
      	case ColorSpace.TYPE_CMYK:
      	case ColorSpace.TYPE_CMY:
      	// These numeric colour-space types, together with CMYK and CMY, are treated as
      	// min-is-white, so their samples are not inverted.
      	case 2001:
      	case 2002:
      	case 2003:
      	case 2004:
      	case 2005:
      	case 2006:
      	case 2015:
      	case 2017:
      	case 2020:
      	case 2022:
      	case 2024:
      	case 2026:
      	case 2028:
      	case 2030:
        	minIsWhite = true;
        	break;
      	default:
        	minIsWhite = false;
        	break;
    	}
   	  
  	  bounds = image.getBounds();
      // Nothing is fetched yet; the first call to getScanLine fetches a tile row, because
      // currentTileRowEnd starts at the top.
      currentTileRowEnd = bounds.y;
      this.image = image;
  }
  
  /*
   * Returns one scan line of the image, inverted unless the color space has
   * min as white; null once past the image.
   */
  public byte[] getScanLine(int x, int y, int width, byte[] dest)
  {
	  // A null dest is sized for a full row, whatever width is asked for.
	  if(dest == null)
	  {
		  int numDataElements = image.getSampleModel().getNumDataElements();
	      dest = new byte[image.getWidth() * numDataElements];
	  }
	  x += bounds.x;
	  y += bounds.y;

	  int tileRowStartY = image.YToTileY(y);
	  if (y >= imageMaxY)
	  {
		  return null;
	  }

	  int tileRowEndY = (tileRowStartY + 1) * tileHeight - 1;
	  if (tileRowEndY > imageMaxY - 1)
	  {
		  tileRowEndY = imageMaxY - 1;
	  }
      Raster thisRow = currentRaster;						// temp Raster pointer
      // A new tile row is read only when y passes the end of the last fetched one; other rows in
      // the same tile row are read from the raster already fetched.
      if (currentTileRowEnd < tileRowEndY)
      {
      		int firstX = image.XToTileX(x);
      		int lastX = image.XToTileX(x + width);
      		int numTiles = lastX - firstX + 1;
      		// The prefetch list is built once from the first call's x range and then moved down
      		// one tile row per fetch, so it assumes rows are read in order with the same x and
      		// width.
      		if (nextRow == null)
      		{
	        	nextRow = new Point[numTiles];
	        	for (int i = 0; i < numTiles; i++)			// load them up
	        	{
	        		nextRow[i] = new Point(firstX + i, tileRowStartY + 1);	// next row 
	    		}
      		}
      		else
      		{
    	    	for (int i = 0; i < numTiles; i++)			// load them up
    	    	{
    	    		nextRow[i].y += 1;
    			}
      		}
          	scheduler.prefetchTiles(image, nextRow);

          	currentTileRowEnd = tileRowEndY;
          	// The raster runs from y to the end of the tile row, but only row y is copied into
          	// dest.
          	int height = currentTileRowEnd - y + 1;
          	if (height <= 0)
          	{
          		height = 1;
          	}
          	Rectangle currentTileRow = new Rectangle(x, y, width, height);
          	thisRow = image.getData(currentTileRow);
          	currentRaster = thisRow;
        }
      if (thisRow == null)
      {
          	return null;
      }
      thisRow.getDataElements(x, y, width, 1, dest);
      if (!minIsWhite)
      {
        for (int i = 0; i < dest.length; i++)
        {						// invert these valid dark pixels to make them light
          // Samples are inverted so that larger values mean darker, as min-is-white data already
          // does.
          dest[i] = (byte)(255 - dest[i]);
        }
      }
      return dest;
  }

  /*
   * Returns the full-width scan line at the given row.
   */
  public byte[] getScanLine(int y, byte[] dest)
  {
    return getScanLine(0, y, image.getWidth(), dest);
  }
  
  // Detach any sinks and release the JAI image
  public void finalize()
  {
	  try
	  {
		  // Sinks are detached before dispose; any Throwable from this is rethrown unchecked.
		  Vector listeners = image.getSinks();
		  if (listeners != null && listeners.size() > 0)
		  {
			  image.removeSinks();
		  }
		  image.dispose();
		  super.finalize();
	  }
	  catch (Throwable e)
	  {
	      throw sneakyThrow(e);
	  }
  }

  // Rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
	  throw (T) thrown;
  }

  private static final TileScheduler scheduler;
  static
  {
	  scheduler = JAI.getDefaultInstance().getTileScheduler();
  }
}
