package onyx.core.page;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;

/**
 * A utility class for building an efficient, scanline access representation of
 * a page.
 */
public class PageComposer
{
  /**
   * The row info for pageRows.
   */
  protected static class CopyRegionInfo
  {
    /**
     * The coordinates in the destination raster
     */
    public Point row;

    /**
     * The coordinates in the source tile
     */
    public Point tile;
    /**
     * The indices of the source tile
     */
    public Point tileIndex;

    public int    width;
    public int    height;

    public CopyRegionInfo(Point row, Point tile, Point tileIndex, int width,
        int height)
    {
      this.row = row;
      this.tile = tile;
      this.tileIndex = tileIndex;
      this.width = width;
      this.height = height;
    }
  }

  /**
   * An image together with its placement on the page, used in the
   * construction of the PageRows list.
   */
  protected static class PageImage
  {
    public Point       placement;
    public PlanarImage image;
    // This is needed for outer class access
    final PageComposer pageComposer;

    public PageImage(PageComposer pageComposer, PlanarImage sprite,
        Point2D.Double point)
    {
      this.pageComposer = pageComposer;
      image = sprite;
      // The int cast truncates toward zero: 2.7 becomes 2 and -0.5 becomes 0.
      placement = new Point((int)point.x, (int)point.y);
    }
  }

  protected static class PageImageComparator implements Comparator<PageImage>
  {

    private int row;
    private int startRow;
    private int endRow;
    // This is needed for outer class access
    final PageComposer pageComposer;

    public PageImageComparator(PageComposer pageComposer, int row)
    {
      this.pageComposer = pageComposer;
      this.row = row;
      // Row bounds in page pixels, half-open as [startRow, endRow), fixed from rowMaxY when the
      // comparator is made.
      startRow = this.row * this.pageComposer.rowMaxY;
      endRow = startRow + this.pageComposer.rowMaxY;
    }

    /**
     * Orders images by how they lie within the current row, then by x in the
     * scan direction of the row (left to right on even rows, right to left on
     * odd rows), then by their bottom edge.
     */
    @Override
    public int compare(PageImage o1, PageImage o2)
    {
      Point p1 = o1.placement;
      Point p2 = o2.placement;
      int endY_1 = p1.y + o1.image.getHeight();
      int endY_2 = p2.y + o2.image.getHeight();
      // Status decides first, and getRow lets later images overwrite earlier ones, so images
      // reaching below the row are drawn over those lying inside it.
      int s1 = getInRowStatus(p1.y, endY_1);
      int s2 = getInRowStatus(p2.y, endY_2);

      if (s1 == s2)
      {
        if (p1.x == p2.x)
        {
          // With equal status and x, the image whose bottom edge is higher sorts first.
          return endY_1 - endY_2;
        }
        else
        {
          if (row % 2 == 0) // the direction of scanline calculation depends on
                            // the row;
          {
            return p1.x - p2.x; // even
          }
          else
          {
            return p2.x - p1.x;
          }
        }
      }
      else
      {
        return s1 - s2;
      }
    }

    /**
     * startY is the smallest y coordinate of the image (y value of the
     * top-left);
     * 
     * endY is the largest y coordinate of the image;
     * 
     * Returns -1 if the image does not intersect the row.
     */
    protected int getInRowStatus(int startY, int endY)
    {
      // Beyond -1: 0 begins above the row, 1 lies wholly inside, 2 extends below; an image
      // covering both edges counts as 2 on even rows and 0 on odd rows.
      if (startY >= endRow || endY <= this.startRow) return -1;
      if (startY < this.startRow && endY > endRow)
      {
        if (this.row % 2 == 0) return 2; // beginFromLeftSide
        else return 0; // beginFromRightSide
      }
      if (startY < this.startRow) return 0;
      if (endY > endRow) return 2;

      return 1;
    }

  }

  /**
   * Returns the resolution for the page.  This resolution should
   * be used for all placement utilities.
   *
   * @return Page resolution
   */
  public Resolution getPageResolution()
  {
    return this.pageRes;
  }
  
  /**
   * Returns the maximum X dimension for the page.
   * 
   * @return Page maximum X dimension
   */
  public int getPageMaxX()
  {
    return this.pageMaxX;
  }
  
  /**
   * Returns the maximum Y dimension for the page.
   * 
   * @return Page maximum Y dimension
   */
  public int getPageMaxY()
  {
    return this.pageMaxY;
  }

  /**
   * Returns the maximum Y dimension for each row.
   * 
   * @return Row maximum Y dimension
   */
  public int getRowMaxY()
  {
    return this.rowMaxY;
  }

  /**
   * Returns the total number of rows in the page.
   * 
   * @return Total number of rows
   */
  public int getNumberOfRows()
  {
    return this.numberOfRows;
  }

  /**
   * Returns the page rows map
   * 
   * @return HashMap of page rows
   */
  protected HashMap<Integer, LinkedList<PageImage>> getPageRowsMap()
  {
    return this.pageRows;
  }

  /**
   * Returns the number of images that have already been added to the page.
   * 
   * @return Number of images in the page.
   */
  public int getNumberOfImages()
  {
    return this.numberOfImages;
  }

  /**
   * Returns the sample model used by all images on the page.
   * 
   * @return Sample model used by all images on the page
   */
  public SampleModel getSampleModel()
  {
    return this.sampleModel;
  }

  /**
   * Returns the color model used by all images on the page.
   * 
   * @return Color model used by all images on the page
   */
  public ColorModel getColorModel()
  {
    return this.colorModel;
  }

  private int                                pageMaxX;
  private int                                pageMaxY;
  /**
   * Package-private so PageImageComparator can read it through pageComposer.
   */
  int rowMaxY;

  /**
   * An array of all the rows, with each image being represented and repeated
   * for every row it intersects.
   */
  private HashMap<Integer, LinkedList<PageImage>> pageRows;
  /**
   * The total number of images in the page.
   */
  private int                                numberOfImages;
  private int                                numberOfRows;
  /**
   * The sample model used by all images on the page.
   */
  private SampleModel                        sampleModel;
  /**
   * The color model used by all images on the page.
   */
  private ColorModel                         colorModel;
  
  /**
   * The device specific resolution for the entire page.
   */
  Resolution pageRes;

  /**
   * Constructs an empty PageComposer.
   * 
   * @param widthInches
   *          the width of the page in inches
   * @param heightInches
   *          the length of the page in inches
   * @param resolution
   * 	      the device specific resolution for the page
   */
  public PageComposer(double widthInches, double heightInches, Resolution resolution)
  {
	  pageRes = resolution;
	  
    this.pageMaxX = pageRes.inches2PixelsX(widthInches);
    this.pageMaxY = pageRes.inches2PixelsY(heightInches);
    this.rowMaxY = 64;
    
    

    // A row holds pageMaxX times rowMaxY samples, and halving keeps that product within int range.
    // Example: pageMaxX 40,000,000 exceeds Integer.MAX_VALUE / 64 (33,554,431), so rowMaxY drops
    // to 32. The loop ends at 1 at the latest, because pageMaxX can never exceed
    // Integer.MAX_VALUE.
    while (pageMaxX > Integer.MAX_VALUE / rowMaxY)
    {
      rowMaxY >>= 1;
    }
    // Ceiling division, so the last row may be shorter. Example: pageMaxY 1000 and rowMaxY 64 give
    // 16 rows, the last one 40 pixels high.
    this.numberOfRows = (this.pageMaxY % rowMaxY != 0) ? this.pageMaxY
        / rowMaxY + 1 : this.pageMaxY / rowMaxY;

    // Every row index from 0 to numberOfRows - 1 gets a list up front, so lookups in that range
    // never return null.
    this.pageRows = new HashMap<Integer, LinkedList<PageImage>>(
        this.numberOfRows);
    for (int i = 0; i < this.numberOfRows; i++)
    {
      this.pageRows.put(i, new LinkedList<PageImage>());
    }

    this.numberOfImages = 0;
    this.sampleModel = null;
    this.colorModel = null;
  }

  /**
   * Adds the given images to the page, each at the placement it is keyed by.
   * 
   * @param imagesMap
   *          the images to add to this page, keyed by their placement
   */
  public void addImages(HashMap<Point2D.Double, PlanarImage> imagesMap)
  {
    if (imagesMap == null) return;
    for (Map.Entry<Point2D.Double, PlanarImage> entry : imagesMap.entrySet())
    {
      PlanarImage image = entry.getValue();
      if (image == null) continue;
      // The first accepted image fixes the page models; the sample model is the full page wide and
      // one row high. numberOfImages rises only after all checks pass, so if the first image is
      // rejected, the next one sets the models again.
      if (this.numberOfImages == 0)
      {
        this.sampleModel = image.getSampleModel().createCompatibleSampleModel(
            this.pageMaxX, this.rowMaxY);
        this.colorModel = image.getColorModel();
      }
      // A rejection throws midway: entries already visited stay on the page, and HashMap iteration
      // order decides which those are.
      if (!this.colorModel.equals(image.getColorModel()))
      {
        throw new IllegalArgumentException(
            "Image ColorSpace is different from the page ColorSpace");
      }
      if (!this.colorModel.isCompatibleSampleModel(image.getSampleModel()))
      {
        throw new IllegalArgumentException(
            "Image SampleModel is incompatible with the page ColorSpace");
      }
      else if (this.sampleModel.getNumBands() != image.getSampleModel()
          .getNumBands())
      {
        throw new IllegalArgumentException(
            "Image has different number of bands than the page SampleModel");
      }
      else if (this.sampleModel.getSampleSize(0) != image.getSampleModel()
          .getSampleSize(0))
      {
        throw new IllegalArgumentException(
            "Image has different number of bits per band than the page SampleModel");
      }

      this.numberOfImages++;
      PageImage pi = new PageImage(this, image, entry.getKey());

      int startY = pi.placement.y;
      int endY = pi.placement.y + pi.image.getHeight();
      // Integer division truncates toward zero, so a negative y can give a start row of -1 or
      // below; it is clamped to 0 below.
      int startRow = startY / this.rowMaxY;

      
      // Horizontal overflow is only logged; getRowCopyList clips it.
      if (pi.placement.x < 0)
      {
    	  ErrorLog.getInstance().logWarning("Attempted to place image off of left page bound.");        
      }
      
      if (pi.placement.y < 0)
      {
    	  startRow = 0;
    	  ErrorLog.getInstance().logWarning("Attempted to place image off of top page bound.");        
      }
      
      if (pi.placement.x + pi.image.getWidth() > pageMaxX)
      {
          ErrorLog.getInstance().logWarning("Attempted to place image off of right page bound.");   
      }
      
      // Clamping endY keeps the image out of rows past the page bottom.
      if (endY > pageMaxY)
      {
    	  endY = pageMaxY;
    	  ErrorLog.getInstance().logWarning("Attempted to place image off of bottom page bound.");          
      }
      
      // Since endY is at most pageMaxY, which is at most numberOfRows times rowMaxY, the second
      // condition stops the loop before currentRow reaches numberOfRows. An image is listed in
      // every row it touches; one lying wholly above the page lands in none but is still counted.
      for (int currentRow = startRow; currentRow <= this.numberOfRows
          && currentRow * this.rowMaxY < endY; currentRow++)
      {
        this.pageRows.get(currentRow).add(pi);
      }
    }
  }

  /**
   * Removes all images from this page.
   */
  public void removeAllImages()
  {
    for (int i = 0; i < this.numberOfRows; i++)
    {
      this.pageRows.put(i, new LinkedList<PageImage>());
    }
    this.numberOfImages = 0;
    this.sampleModel = null;
    this.colorModel = null;
  }

  /**
   * Returns the requested row of the page as a Raster.
   * 
   * @param row
   *          the row to return
   * @return the page raster
   */
  public Raster getRow(int row)
  {
    // Null when the page has no images or the row is out of range; a row without images still
    // yields a blank raster.
    if (this.numberOfImages == 0 || row < 0 || row >= this.numberOfRows)
    {
      return null;
    }
    // The last row holds the remainder, e.g. 1000 - 64 * 15 = 40 lines.
    int rowHeight = (row == this.numberOfRows - 1) ? this.pageMaxY - this.rowMaxY * row
        : this.rowMaxY;
    SampleModel sm = this.sampleModel.createCompatibleSampleModel(pageMaxX,
        rowHeight);
    DataBuffer imageData;
    // A new buffer is made on each call; Java zero-fills it, so pixels no image covers stay 0.
    imageData = sm.createDataBuffer();
    int numberOfImages = this.pageRows.get(row).size();
    // This must run before the loop below: it sorts this row's list in place, and copyList.get(j)
    // matches the image at index j only in that sorted order.
    LinkedList<LinkedList<CopyRegionInfo>> copyList = getRowCopyList(row);
    if (copyList == null) // no images in this row
    {
      return RasterFactory.createRaster(sm, imageData, new Point(0, 0));
    }
    else
    {
      // Images later in the sorted order overwrite earlier ones where they overlap.
      for (int j = 0; j < numberOfImages; j++)
      {
        PageImage pi = this.pageRows.get(row).get(j);
        for (int k = 0; k < copyList.get(j).size(); k++)
        {
          CopyRegionInfo ri = copyList.get(j).get(k);
          Raster tile = pi.image.getTile(ri.tileIndex.x, ri.tileIndex.y);
          SampleModel sm_tile = tile.getSampleModel();
          // The buffer holds one byte per band per pixel, so tile data must be byte-typed.
          byte[] regionData = new byte[ri.width * ri.height
              * sm_tile.getNumBands()];
          sm_tile.getDataElements(ri.tile.x, ri.tile.y, ri.width, ri.height,
              regionData, tile.getDataBuffer());
          sm.setDataElements(ri.row.x, ri.row.y, ri.width, ri.height,
              regionData, imageData);
        }
      }
      return RasterFactory.createRaster(sm, imageData, new Point(0, 0));
    }
  }

  /**
   * Builds, for each image in the specified row, the list of tile regions to
   * copy into that row.
   */
  protected LinkedList<LinkedList<CopyRegionInfo>> getRowCopyList(int row)
  {
    int numberOfImage = this.pageRows.get(row).size();
    // Null marks a row with no images.
    if (numberOfImage <= 0) return null;

    LinkedList<LinkedList<CopyRegionInfo>> returnList = new LinkedList<LinkedList<CopyRegionInfo>>();
    int rowY = this.rowMaxY * row;
    // order the images of this row for copying;
    PageImageComparator piComparator = new PageImageComparator(this, row);
    Collections.sort(this.pageRows.get(Integer.valueOf(row)), piComparator);
    for (int i = 0; i < numberOfImage; i++)
    {
      PageImage pi = this.pageRows.get(row).get(i);
      returnList.add(new LinkedList<CopyRegionInfo>());
      int bounds_x = pi.image.getMinX();
      int bounds_y = pi.image.getMinY();
      int bounds_w = pi.image.getWidth();
      int bounds_h = pi.image.getHeight();
      int image_offsetX = bounds_x + bounds_w;
      int image_offsetY = bounds_y + bounds_h;

      int rowOffsetY = 0; // the current row position in the final Raster (i.e.
      // the final row);
      int imageOffsetY = bounds_y; // the current row to use in each image;

      // An image starting above the row is entered rowY - placement.y lines down; otherwise it
      // begins rowOffsetY lines into the row.
      if (pi.placement.y < rowY)
      {
        imageOffsetY = bounds_y + rowY - pi.placement.y;
      }
      else
      {
        rowOffsetY = pi.placement.y - rowY;
      }

      int rowOffsetX = 0;
      int imageOffsetX = bounds_x;
      // The same holds for x: a negative placement skips the image columns left of the page.
      if (pi.placement.x < 0)
      {
        imageOffsetX = bounds_x - pi.placement.x;
      }
      else
      {
        rowOffsetX = pi.placement.x;
      }

      int poffsetX = rowOffsetX;
      int ioffsetX = imageOffsetX;
      int tile_x = pi.image.XToTileX(ioffsetX);
      int tile_y = pi.image.YToTileY(imageOffsetY);
      int begin_tileX = tile_x;

      // Stops at the page bottom, the row bottom or the image bottom, whichever comes first.
      while (rowY + rowOffsetY < this.pageMaxY && rowOffsetY < this.rowMaxY
          && imageOffsetY < image_offsetY)
      {
        while (rowOffsetX < this.pageMaxX && imageOffsetX < image_offsetX)
        {
          Raster ri = pi.image.getTile(tile_x, tile_y);
          int tile_offsetX = imageOffsetX - ri.getWidth() * tile_x;
          int tile_offsetY = imageOffsetY - ri.getHeight() * tile_y;

          // Copies up to the tile's right edge, clipped to the image's right edge and the page
          // width; the height is clipped the same way to tile, image, row and page.
          int copyWidth = ri.getWidth() * (tile_x + 1) - imageOffsetX;
          if (imageOffsetX + copyWidth > image_offsetX)
          {
            copyWidth = image_offsetX - imageOffsetX;
          }
          if (rowOffsetX + copyWidth > this.pageMaxX)
          {
            copyWidth = this.pageMaxX - rowOffsetX;
          }
          int copyHeight = ri.getHeight() * (tile_y + 1) - imageOffsetY;
          if (imageOffsetY + copyHeight > image_offsetY)
          {
            copyHeight = image_offsetY - imageOffsetY;
          }
          if (rowOffsetY + copyHeight > this.rowMaxY)
          {
            copyHeight = this.rowMaxY - rowOffsetY;
          }
          if (rowOffsetY + copyHeight > this.pageMaxY - rowY)
          {
            copyHeight = this.pageMaxY - rowY - rowOffsetY;
          }
          CopyRegionInfo cri = new CopyRegionInfo(new Point(rowOffsetX,
              rowOffsetY), new Point(tile_offsetX, tile_offsetY), new Point(
              tile_x, tile_y), copyWidth, copyHeight);
          returnList.get(i).add(cri);

          // Advances to the next tile boundary and maps it back to page x. Example: with 256-wide
          // tiles, minX 0 and placement.x 100, the second tile starts at image x 256, page x 356.
          tile_x++;
          imageOffsetX = pi.image.tileXToX(tile_x);
          rowOffsetX = imageOffsetX - bounds_x + pi.placement.x;
        }
        // Returns to the first tile column and its x offsets for the next tile row.
        tile_x = begin_tileX;
        tile_y++;
        imageOffsetY = pi.image.tileYToY(tile_y);
        rowOffsetY = pi.placement.y - rowY
            + (imageOffsetY - bounds_y);
        imageOffsetX = ioffsetX;
        rowOffsetX = poffsetX;
      }
    }
    return returnList;
  }

  /**
   * Create a PageImage instance.
   */
  protected PageImage createPageImage(PlanarImage image, Point2D.Double point)
  {
    return new PageImage(this, image, point);
  }

  /**
   * Create a PageImageComparator instance.
   */
  protected PageImageComparator createPageImageComparator(int row)
  {
    return new PageImageComparator(this, row);
  }

  /**
   * Create a CopyRegionInfo instance.
   */
  protected CopyRegionInfo createCopyRegionInfo(Point rowPoint,
      Point tilePoint, Point tileIndex, int width, int height)
  {
    return new CopyRegionInfo(rowPoint, tilePoint, tileIndex, width, height);
  }

}
