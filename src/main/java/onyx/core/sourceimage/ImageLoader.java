package onyx.core.sourceimage;

import java.io.File;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;

/**
 * The ImageLoader loads image files and source images into jai source images
 * for stub, preview and print use.
 */

public class ImageLoader
{
	/**
	 * Each slot holds at most one image; the load methods overwrite it.
	 */
	transient ISourceImage stubSourceImage = null;
	transient ISourceImage previewSourceImage = null;
	private transient ISourceImage printSourceImage = null;
	
	ImageDimension size;
	/**
	 * Null means the colour mode is not given and JAISourceImage picks its default constructor.
	 */
	Boolean isRGB = null;

	/**
	 * Constructor
	 * @param size ImageDimension
	 */
	public ImageLoader(ImageDimension size)
	{
		stubSourceImage = null;
		previewSourceImage = null;
		printSourceImage = null;
		this.size = size;	
	}
	
	public void clearOutImages() {
		stubSourceImage = null;
		previewSourceImage = null;
		printSourceImage = null;
	}

	/**
	 * Constructor
	 * @param size ImageDimension
	 * @param isRGB boolean
	 */
	public ImageLoader(ImageDimension size, boolean isRGB)
	{
	  this(size);
	  this.isRGB = isRGB;
	}

	public void setRGB(boolean isRGB)
	{
	  this.isRGB = isRGB;
	}
	
	public boolean hasStubImage() {
		if(stubSourceImage != null) {
			return true;
		}
		return false;
	}
	public boolean hasPreviewImage() {
		if(previewSourceImage != null) {
			return true;
		}
		return false;
	}
	public boolean hasPrintImage() {
		if(printSourceImage != null) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Load a source image file into the stub jai source image on a worker
	 * 
	 * @param file File
	 * @param response IResponse
	 */
	public void loadStubFile(final File file, IResponse response)
	{
		// Stub and preview loads run on a Worker, which hands the result to response;
		// loadPrintFile runs on the calling thread and calls respond itself.
		new Worker(new IWorkMessage() 
		{
            public void performWork(Worker worker) 
            {
			    // A missing file leaves the slot as it was; a failed load leaves the stub slot
			    // empty after the disposal below; the failure is only logged.
			    if(file.exists())
    			{				    
      				// This disposes the current stub before it is replaced.
      				removeAndDisposeStubImage();	// just in case
				    try
				    {
					      if (isRGB != null)
					      {				        
						      stubSourceImage = new JAISourceImage(file, isRGB.booleanValue(), size);
					      }
					      else
					      {
					  	    stubSourceImage = new JAISourceImage(file, size);
					      }
				    }
					catch (JAISourceImageException e)
					{
						ErrorLog.getInstance().logError("Unable to load file: " + file.getAbsolutePath());
					}
			    }
            }
		}, response);  
	}
	
	/**
	 * Load a source image 
	 * 
	 */
	public void loadStubImage(ISourceImage image)
	{
	    // These copy the current planar image and cut file, so later changes to the given image
	    // are not seen.
	    stubSourceImage = new JAISourceImage(image.getPlanarImage(), size, image.getCutFile());
	}
	
	/**
	 * Load a source image file into the preview jai source image on a worker
	 * 
	 * @param file File
	 * @param response IResponse
	 */
	public void loadPreviewFile(final File file, IResponse response)
	{
		new Worker(new IWorkMessage() 
		{
            public void performWork(Worker worker) 
            {
			    if(file.exists())
    			{				    
      				removeAndDisposePreviewImage();	// just in case
				    try
				    {
					      if (isRGB != null)
					      {				        
						      previewSourceImage = new JAISourceImage(file, isRGB.booleanValue(), size);
					      }
					      else
					      {
				  	      previewSourceImage = new JAISourceImage(file, size);
					      }
				    }
					catch (JAISourceImageException e)
					{
						ErrorLog.getInstance().logError("Unable to load file: " + file.getAbsolutePath());
					}
			    }
            }
		}, response);  
	}
	
	/**
	 * Load a source image 
	 * 
	 */
	public void loadPreviewImage(ISourceImage image)
	{
	  previewSourceImage = new JAISourceImage(image.getPlanarImage(), size, image.getCutFile());
	}
	
	public void loadPrintFile(File file, IResponse response)
	{
		if(file.exists())
		{				    
      		removeAndDisposePrintImage();	// just in case
		    try
		    {
		      if (isRGB != null)
		      {				        
			      printSourceImage = new JAISourceImage(file, isRGB.booleanValue(), size);
		      }
		      else
		      {
		  	      printSourceImage = new JAISourceImage(file, size);
		      }
		    }
			catch (JAISourceImageException e)
			{
				ErrorLog.getInstance().logError("Unable to load file: " + file.getAbsolutePath());
			}
	    }
		response.respond();
	}

	/**
	 * Load a source image 
	 * 
	 */
	public void loadPrintImage(ISourceImage image)
	{
	  printSourceImage = new JAISourceImage(image.getPlanarImage(), size, image.getCutFile());
	}
	
	/**
	 * Get the ISourceImage object
	 * 
	 * @return ISourceImage
	 */
	public ISourceImage getStubSourceImage()
	{
		return stubSourceImage;
	}
	public ISourceImage getPreviewSourceImage()
	{
	  return previewSourceImage;
	}
	public ISourceImage getPrintSourceImage()
	{
	  return printSourceImage;
	}
	
	final void removeAndDisposePreviewImage()
	{
	  if (previewSourceImage != null)
	  {
	  	File file;
	  	if((file = previewSourceImage.getFile()) != null) {
	  		// The backing file is only marked for deletion when the JVM exits, because dispose
	  		// alone leaves it on disk.
	  		file.deleteOnExit();
	  	}
		previewSourceImage.dispose();
		previewSourceImage = null;
	  }
	}
	private void removeAndDisposePrintImage()
	{
	  if (printSourceImage != null)
	  {
      File file;
      if((file = printSourceImage.getFile()) != null) {
      	file.deleteOnExit();
      }
		printSourceImage.dispose();
		printSourceImage = null;
	  }
	}

	private void removeAndDisposeStubImage()
	{
	  if (stubSourceImage != null)
	  {
		stubSourceImage.dispose();
		stubSourceImage = null;
	  }
	}

	/**
	 * The stub image is not disposed here; only preview and print are released.
	 */
	protected void finalize() throws Throwable
	{
		removeAndDisposePreviewImage();
		removeAndDisposePrintImage();

	    super.finalize();
	}

}
