/*
 * Wraps an in-memory BufferedImage and its ImageDimension as an ISourceImage, with an optional cut
 * file. Area requests in millimetres are clipped to the dimension, converted to pixels, and served
 * as either a subimage or the whole image. The JAI and PlanarImage views are rebuilt from the same
 * image each time they are requested.
 */
package onyx.core.source;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.io.File;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;
import javax.media.jai.RenderedOp;

import onyx.core.sourceimage.ISourceImage;
import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class BufferedSourceImage implements ISourceImage
{
	BufferedImage image;
	RenderContext renderContext;
	ImageDimension dimension;
	ICutFile cutFile;
	
	public BufferedSourceImage(BufferedImage image, ImageDimension dimension)
	{
		this.image = image;
        renderContext = new RenderContext(AffineTransform.getScaleInstance(1.0,1.0));
		this.dimension = dimension;
	}
	
	public BufferedSourceImage(BufferedImage image, ImageDimension dimension, ICutFile cutFile)
	{
		this(image, dimension);
		this.cutFile = cutFile;
	}
	
	@Override
	public RenderableOp getImage()
	{
        // Each call builds a new JAI chain: the awtimage operation turns the BufferedImage into a
        // rendered op, and the renderable operation lifts that into a RenderableOp.
        ParameterBlockJAI pb = new ParameterBlockJAI("awtImage");
        pb.setParameter("awtimage", image);
        
        RenderedOp ri = JAI.create("awtimage",pb);

        ParameterBlock renderablePb = new ParameterBlock();                                     
        renderablePb.addSource(ri);         
        // The five null entries fill the renderable operation's parameter slots in order, after
        // the source.
        renderablePb.add(null).add(null).add(null).add(null).add(null);         
        
        return JAI.createRenderable("renderable", renderablePb);
	}

	@Override
	public BufferedImage getBufferedImage(int x, int y, int width, int height)
	{
		// The requested area is in millimetres and is clipped to the image. An x beyond the width
		// selects the full width, starting at x 0.
		if(x > dimension.getWidthmm()){
			x = 0;
			width = dimension.getWidthmm();
		}else{
			if((x + width) > dimension.getWidthmm()){
				// Example: with a 100 mm wide image, x 30 and width 90 give a width of 70.
				width = dimension.getWidthmm()-x;
			}
		}
		
		if(y > dimension.getHeightmm()){
			y = 0;
			height = dimension.getHeightmm();
		}else{
			if((y + height) > dimension.getHeightmm()){
				height = dimension.getHeightmm()-y;
			}				
		}
		
		int xPix = dimension.mm2pixelsX(x);
		int yPix = dimension.mm2pixelsY(y);
		int widthPix = dimension.mm2pixelsX(width);
		int heightPix = dimension.mm2pixelsY(height);
		// Any area other than the whole image at pixel offset 0,0 yields a subimage. The full area
		// returns the backing image itself, not a copy.
		if(xPix != 0 || yPix != 0 || widthPix != dimension.getWidthPixels() || heightPix != dimension.getHeightPixels())
		{
			return image.getSubimage(xPix,yPix, widthPix-1, heightPix-1);
		}
		else
		{
			return image;
		}
	}

	@Override
	public PlanarImage getPlanarImage(int x, int y, int width, int height)
	{
		return PlanarImage.wrapRenderedImage(getBufferedImage(x, y, width, height));
	}

    @Override
    public PlanarImage getPlanarImage()
    {
        return PlanarImage.wrapRenderedImage(getBufferedImage());
    }
	
	@Override
	public BufferedImage getBufferedImage()
	{
		return image;
	}

	@Override
	public ImageDimension getSize()
	{
		return dimension;
	}

	@Override
	public Resolution getResolution()
	{
		return dimension.getResolution();
	}

	@Override
	public ICutFile getCutFile()
	{
		return cutFile;
	}
	@Override
	public void setCutFile(ICutFile cutFile){
		this.cutFile = cutFile;
	}

	@Override
	public int getNumSamples()
	{
		// This is the number of bands in the sample model, which is used as the sample count; a
		// packed image holds all its bands in one data element.
		return image.getSampleModel().getNumBands();
	}

	@Override
	public File getFile()
	{
		// The image is held in memory, so there is no file to report.
		return null;
	}

	@Override
	public void dispose()
	{
	}

}
