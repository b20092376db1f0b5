package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Comparator;

@SuppressWarnings("unchecked")
public class CenterHorizontalPlacementStrategy$RectangleSizeRatioComparator 
	implements Comparator<Rectangle> 
{
    /**
     * An aspect ratio of zero, which happens when no dimension is given, turns off ratio fitting,
     * so plain areas are compared.
     */
    double aspectRatio;
    boolean descending = true;

    /**
     * A dimension with height 0 gives an infinite or NaN ratio.
     */
    public CenterHorizontalPlacementStrategy$RectangleSizeRatioComparator(Dimension pds_aspectRatio_p, boolean pb_descending_p)
    {
    	if (pds_aspectRatio_p != null)
    	{
     	   aspectRatio = (double) pds_aspectRatio_p.width/ (double) pds_aspectRatio_p.height;                
    	}
    	else
    	{
    		aspectRatio = 0;
    	}
    	
        descending = pb_descending_p;
    }
    
    @Override
    public int compare(Rectangle first_p, Rectangle second_p)
    {
    	Rectangle lr_first = null;
    	Rectangle lr_second = null;
    	
    	// Each rectangle is first shrunk to the largest inner box with the tile's aspect ratio, so
    	// areas are compared by how much of the tile shape they can hold.
    	if (aspectRatio > 0)
    	{
        	lr_first = adjustedRect(first_p);
        	lr_second = adjustedRect(second_p);
    	}
    	else
    	{
    		lr_first = new Rectangle(first_p);
    		lr_second = new Rectangle(second_p);
    	}
    	
        // The areas are multiplied in double to avoid int overflow on large rectangles.
        double first = (double) lr_first.width * lr_first.height;
        double second = (double) lr_second.width * lr_second.height;
        
        if (first > second)
        {
            if (descending)
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
        else if (first < second)
        {
            if (descending)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * Keeps whichever side limits the fit and derives the other from the ratio. For example,
     * 100x100 with a ratio of 2 becomes 100x50.
     */
    public Rectangle adjustedRect(Rectangle pr_original_p)
    {
        Rectangle lr_result = new Rectangle(pr_original_p);
        
        if (lr_result.width < lr_result.height * aspectRatio)
        {
            lr_result.height = (int) (lr_result.width / aspectRatio);
        }
        else
        {
            lr_result.width = (int) (lr_result.height * aspectRatio);                
        }

        return lr_result;
    }
}
