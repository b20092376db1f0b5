package onyx.core.sourceimage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;

import onyx.cutfile.ICutFile;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * The common repository for all multi-source source image handling.
 */
public interface ISourceImage
{
	/**
	 * Get the RenderableOp
	 * 
	 * @return the RenderableOp at the heart of all image processing
	 */
	public RenderableOp getImage();
	
	/**
	 * Get the resulting BufferedImage that results from image processing
	 * 
	 * @return the resulting BufferedImage after image processing
	 */
	public BufferedImage getBufferedImage();
	
	/**
	 * Get a subImage of the resulting BufferedImage that results from image processing
	 * 
	 * @return a subImage of the resulting BufferedImage after image processing
	 */
	public BufferedImage getBufferedImage(int x, int y, int width, int height);
	
	/**
	 * Get a PlanarImage of the underlying RenderableOp if available
	 * 
	 * @return the corresponding PlanarImage
	 */
	public PlanarImage getPlanarImage(int x, int y, int width, int height);
	
	/**
	 * Get a PlanarImage of the underlying RenderableOp if available
	 * 
	 * @return the corresponding PlanarImage
	 */
	public PlanarImage getPlanarImage();
	
	/**
	 * Get the ImageDimension
	 * 
	 * @return the dimension of the image
	 */
	public ImageDimension getSize();
	
	/**
	 * Get the resolution of the source image
	 * 
	 * @return Resolution object
	 */
	public Resolution getResolution();
	
	/**
	 * Get the cut file, if available (i.e. not null)
	 * 
	 * @return the ICutFile instance associated with this source image, if any
	 */
	public ICutFile getCutFile();
	
	/**
	 * Set the cut file
	 * 
	 * @param cutFile The new cutfile
	 */
	public void setCutFile(ICutFile cutFile);
	
	/**
	 * Get the number of samples (anti-aliasing)
	 * 
	 * @return the number of anti-aliasing samples
	 */
	public int getNumSamples();
	
	/**
	 * Get the source file if available
	 * 
	 * @return the source file
	 */
	public File getFile();
	
	/**
	 * Dispose of the jai backing
	 */
	public void dispose();
}
