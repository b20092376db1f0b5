package onyx.core.source;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.InvalidDataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * A class to encapsulate retrieving image information through
 * native code.
 */
public class ImageInfo
{
	//The name of the native library that we need for this class to work.
	private static final String NATIVE_LIBRARY = "OnxJNI";

    /**
     * The single instance is created lazily under the class lock by getInstance.
     */
    @GuardedBy("ImageInfo.class")
    private static ImageInfo instance;
    
    /**
     * Returns the single instance of this class.  It is synchronized for safety.
     * @return the single instance of this class.
     */
    public synchronized static ImageInfo getInstance()
    {
        if (instance == null)
            instance = new ImageInfo();
        return instance;
    }


    /**
     * Returns the DataTree with the properties for the image at the given path.
     * @param imgPath the path to the image.
     * @return the DataTree with the image properties, or null if an error occured.
     * 
     */
    public synchronized DataTree getImage(String imgPath)
    {
    	// Calls are synchronized on the single instance, so native lookups never run at the same
    	// time.
    	byte data[] = getImageDataTree(imgPath);
    	if (data == null)
    	{
    		return null;
    	}

    	ByteArrayDO dataObject = new ByteArrayDO(data);    	 
    	DataTree imageTree = null;    	 
    	// On a parse failure the error is logged and null is returned, the same as a native
    	// failure.
    	try 
    	{
			imageTree = new DataTree(dataObject, new XMLDataTreeStrategy());
		} 
    	catch (IOException e)
		{
			ErrorLog.getInstance().logError("ImageInfo unable to create data tree for image: " + imgPath + ".  IOException");
		} 
    	catch (InvalidDataTree e) 
		{
			ErrorLog.getInstance().logError("ImageInfo unable to create data tree for image: " + imgPath + ".  InvalidDataTree");
		}

    	return imageTree;    	    
    }

    
    /**
     * Returns the dimensions of the given image.
     * @param file the File denoting the location of the image for which we want
     * to calculate the dimensions.
     * @return an ImageDimension for this image, or null if the dimension cannot
     * be computed.
     */
    public static ImageDimension getSize(File file)
    {
        ImageDimension imageDim = null;
        if (file != null && file.exists())
        {
            //Find out the image properties.
        	DataTree propertiesTree = null; 

        	// In Java-only mode the native path is skipped and ImageIO is used below.
        	if(!OnyxApp.runJavaOnly())
        	{
        		propertiesTree = ImageInfo.getInstance().getImage(file.getAbsolutePath());
        	}

            if (propertiesTree != null)
            {
                try
                {
                    // A missing or non-numeric value throws NumberFormatException, which is
                    // swallowed so that null is returned.
                    int pixW  = Integer.valueOf(propertiesTree.getNodeValue("PixelWidth")).intValue();
                    int pixH  = Integer.valueOf(propertiesTree.getNodeValue("PixelHeight")).intValue();

                    double dpiX;
                    double dpiY;

                    double inchW  = Double.valueOf(propertiesTree.getNodeValue("InchWidth")).doubleValue();
                    double inchH  = Double.valueOf(propertiesTree.getNodeValue("InchHeight")).doubleValue();
                    // The physical size takes priority. Example: 3000 px over 10 inches gives 300
                    // dpi. Otherwise the stored resolution is used, and a non-positive resolution
                    // gives null.
                    if(inchW>0 && inchH>0){
                        dpiX = (double)pixW / inchW;
                        dpiY = (double)pixH / inchH;
                    }else{

                        dpiX  = Double.valueOf(propertiesTree.getNodeValue("XResolution")).doubleValue();
                        dpiY  = Double.valueOf(propertiesTree.getNodeValue("YResolution")).doubleValue();
                        if(dpiX<=0 || dpiY<=0){
                            return null;
                        }
                    }

                    Resolution res = new Resolution(dpiX, dpiY);
                    //Create the image dimensions for this image.
                    imageDim = new ImageDimension(res, new Dimension(pixW, pixH));
                }
                catch (NumberFormatException e)
	            {
	            }
            }
            else if(OnyxApp.runJavaOnly())
        	{
        		//Read the pixel size through ImageIO.
        		String name = file.getName();
        		// The text after the last dot picks the reader. With no dot, lastIndexOf returns
        		// -1 and the whole name is used.
        		String ext = name.substring(name.lastIndexOf(".")+1,name.length());
        		Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName(ext);
        		if(it.hasNext())
        		{
	        		try 
	        		{
	        			ImageReader r = it.next();
	        			ImageInputStream is = ImageIO.createImageInputStream(file);
	        			r.setInput(is, true);
	        			// Only the first image in a multi-image file is measured, at the default
	        			// image resolution.
	        			int sequenceNumber = r.getMinIndex();
	        			Resolution res = Resolution.getImageResolution();
	        			int width = r.getWidth(sequenceNumber);
		    			int height = r.getHeight(sequenceNumber);
		    			is.close();
		    			//Create the image dimensions for this image.
		    			imageDim = new ImageDimension(res, new Dimension(width, height));
					} 
	        		catch (IOException e) 
					{
						// A read failure falls back to a 500x500 size instead of null. The stream
						// is not closed on this path.
						imageDim = new ImageDimension(Resolution.getImageResolution(), new Dimension(500, 500));
					}
        		}
        	}
        }            
        
        return imageDim;
    }

    
    private ImageInfo()
    {
		if(DllLoader.load(NATIVE_LIBRARY))
		{
			try
			{
				// A link failure is logged and rethrown, so getInstance fails too and the instance
				// stays null.
				RegisterNatives();
			}
			catch (UnsatisfiedLinkError e) 
			{
				ErrorLog.getInstance().logError(e.getMessage());
				throw e;
			}
		}
    }  

	/**
	 * Registers native method with C code.
	 */
	private static native void RegisterNatives();

        
    /**
     * 
     * @param fileName the full path name of the image for which we want to 
     * retrieve the DataTree.
	 * @return the serialized DataTree with the image information, or null if an error occured
	 * while retrieving this information.
     */
    private native byte[] getImageDataTree(String fileName);

       
    public static void main(String args[])
    {
        OnyxFileChooser fileChooser = new OnyxFileChooser();
        fileChooser.setMultiSelectionEnabled(true);
        if (fileChooser.showOpenDialog())
        {
            File filelist[] = fileChooser.getSelectedFiles();
            for (int i = 0; i < filelist.length; i++)
            {
                String imgPath = filelist[i].getAbsolutePath();
                DataTree propertiesTree = ImageInfo.getInstance().getImage(imgPath);
				System.out.println();
				System.out.println(imgPath);
				// A null tree, which the native call can return, would throw here.
				System.out.println(propertiesTree.toString());
				System.out.println();
            }
        }
    }
}
