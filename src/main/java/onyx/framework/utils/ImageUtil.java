package onyx.framework.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.operator.NotThisColorDescriptor;
import onyx.framework.media.jai.widget.ImagePanel;

/**
 * Utility class for manipulating images
 */
public class ImageUtil
{
    /**
     * Taken once from the default screen device when first needed by createOnscreenImage.
     */
    private static volatile GraphicsConfiguration graphicsConfiguration;
    static volatile long time = 0L;

    public static ImageIcon createImageIcon(Class<?> clazz, String imageLocation)
    {
        return createImageIcon(clazz, imageLocation, null);
    }
    
    /**
     * Returns an image icon which is the fixed size based on the minimum ratio between size and image size.
     * If no image is found a default no_image.png image will be used.
     * @param clazz
     * @param imageLocation
     * @param size the size of the final image.
     * @return an image icon that fits the size restrictions.
     */
    public static ImageIcon createImageIcon(Class<?> clazz, String imageLocation, Dimension size)
    {
        URL imageUrl = clazz.getResource(imageLocation);
        if (imageUrl == null)
        {
            ErrorLog.getInstance().logError("Couldn't find file: " + imageLocation);
            // Falls back to a bundled placeholder looked up relative to this class; null is
            // returned only if that is missing too.
            imageUrl = ImageUtil.class.getResource("images/no_image.png");
        }
        if (imageUrl != null)
        {
            return createImageIcon(new ImageIcon(imageUrl), size);
        }
        return null;
    }
    
    public static ImageIcon createImageIcon(InputStream inputStream)
    {
        return createImageIcon(inputStream, null);
    }
    
    /**
     * Takes an ImageIcon and resizes it based on the size.
     * @param size the size of the final image.
     * @return an image icon that fits the size restrictions.
     */
    public static ImageIcon createImageIcon(ImageIcon imageIcon, Dimension size)
    {
        ImageIcon returnImage = null;
        if (size != null)
        {
            // rescale it only if the size given is not null
            double scaleRatio = Math.min((double)size.width / (double)imageIcon.getIconWidth(), 
                    (double)size.height / (double)imageIcon.getIconHeight());
            imageIcon = new ImageIcon(imageIcon.getImage().getScaledInstance((int)(scaleRatio * imageIcon.getIconWidth()), 
                    (int)(scaleRatio * imageIcon.getIconHeight()), Image.SCALE_SMOOTH));
            returnImage = imageIcon;
        }
        else
        {
            returnImage = imageIcon;
        }

        return returnImage;
    }

    /**
     * Creates an image icon from an input stream.
     * @param size The image will be scaled up to the size using jai.  This allows for faster scaling
     * than imageIcon.
     * @return
     */
    public static ImageIcon createImageIcon(InputStream in, Dimension size)
    {
        if (in == null)
        {
            return null;
        }
        try
        {
            ImageIcon returnImage = null;
            RenderedOp orig;
            // The image is read through ImageIO into a JAI op; a null result yields a null icon
            // without an error.
            if ((orig = ImageRead.readImageIO(in, 
                    CacheManager.getCacheHint("DEFAULT_CACHE"))) != null)
            {
                if (size != null)
                {
                    // rescale it only if the size given is not null
                    orig = JAICreator.createScaleOp(orig, size, null, CacheManager.getCacheHint("DEFAULT_CACHE"));
                }

                // The pixels are copied into a BufferedImage before disposing the op, since the
                // icon must not depend on the disposed op.
                returnImage = new ImageIcon(orig.getAsBufferedImage());
                orig.dispose();
            }
            return returnImage;
        }
        catch (IOException ioe)
        {
            ErrorLog.getInstance().logError("Couldn't load file stream");
            return null;
        }
    }
    
    /**
     * Draws a dashed line
     * @param g
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param dashLength
     * @param gap
     * @param line1 the color of the forward line.  If null the line will be invisible.
     * @param line2 the color of the backward line.  If null the line will be invisible.
     */
    public static void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2, float dashLength, float gap, Color line1, Color line2)
    {
        // A null colour becomes fully transparent black, so that half of each dash period is drawn
        // invisibly rather than skipped.
        if ( line1 == null )
            line1 = new Color(0, 0, 0,  0);
        
        if ( line2 == null )
            line2 = new Color(0,0,0,0);
    // Hypotenuse length for giving line
        double h = Math.sqrt( ((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)) );
        // Number of whole dash-plus-gap periods along the line; the remainder is drawn after the
        // loops. When both endpoints coincide h is zero and the step lengths below become NaN.
        int numGaps = (int)(h / (dashLength + gap));
        double xDashLength = (dashLength/h) * (x2 - x1);
        double xGapLength = (gap/h) * (x2 - x1);
        double yDashLength = (dashLength/h) * (y2 - y1);
        double yGapLength = (gap/h) * (y2 - y1);
        // End offsets are pulled in by one pixel toward the start so a dash does not touch the
        // next gap segment; a zero component stays zero.
        double xDashEndOff = (xDashLength > 0) ? (xDashLength - 1) : xDashLength < 0 ? xDashLength + 1 : xDashLength;
        double xGapEndOff = (xGapLength > 0) ? (xGapLength - 1) : xGapLength < 0 ? xGapLength + 1 : xGapLength;
        double yDashEndOff = (yDashLength > 0) ? (yDashLength - 1) : yDashLength < 0 ? yDashLength + 1 : yDashLength;
        double yGapEndOff = (yGapLength > 0) ? (yGapLength - 1) : yGapLength < 0 ? yGapLength + 1 : yGapLength;

        // First line
        double xTrack = x1;
        double yTrack = y1;
        g.setColor(line1);
        for(int i = 0 ; i < numGaps ; i++)
        {
            g.drawLine((int)xTrack, (int)yTrack, (int)(xTrack + xDashEndOff), (int)(yTrack + yDashEndOff));
            xTrack += xDashLength + xGapLength;
            yTrack += yDashLength + yGapLength;
        }

        // Second line
        xTrack = x1 + xDashLength;
        yTrack = y1 + yDashLength;
        g.setColor(line2);
        for(int i = 0 ; i < numGaps ; i++)
        {
            g.drawLine((int)xTrack, (int)yTrack, (int)(xTrack + xGapEndOff), (int)(yTrack + yGapEndOff));
            xTrack += xDashLength + xGapLength;
            yTrack += yDashLength + yGapLength;
        }

        // Check for odd portion
        h = h - (numGaps * (dashLength + gap));

        if ( h > 0 )
        {
            g.setColor(line1);
            xTrack = x1 + numGaps * (xDashLength + xGapLength);
            yTrack = y1  + numGaps * (yDashLength + yGapLength);
            // The leftover is longer than one dash, so a full dash is drawn first and only the
            // rest is left for the final segment.
            if ( h > dashLength )
            {
                // This segment runs the gap length, although the tracker then moves forward by the
                // dash length.
                g.drawLine((int)xTrack, (int)yTrack, (int)(xTrack + xGapLength), (int)(yTrack + yGapLength));
                xTrack += xDashLength;
                yTrack += yDashLength;
                h -= dashLength;

                if ( h > 0 )
                {
                    g.setColor(line2);
                }
                else
                {
                    return;
                }
            }
            // The last segment always ends exactly at (x2, y2) so rounding never leaves the line
            // short.
            g.drawLine((int)xTrack, (int)yTrack, x2, y2);
        }
    }
    /**
     * Draws a dashed rectangle.
     * @param g
     * @param x1
     * @param y1
     * @param x2 must be greater than x1.
     * @param y2 must be greater than y1.
     * @param dashLength
     * @param gap
     * @param line1
     * @param line2
     */
    public static void drawDashedRectangle(Graphics g, int x1, int y1, int x2, int y2, float dashLength, float gap, Color line1, Color line2)
    {
        drawDashedLine(g, x1, y1, x2, y1, dashLength, gap, line1, line2);
        drawDashedLine(g, x1, y1, x1, y2, dashLength, gap, line1, line2);
        drawDashedLine(g, x2, y1, x2, y2, dashLength, gap, line1, line2);
        drawDashedLine(g, x1, y2, x2, y2, dashLength, gap, line1, line2);
    }
    /**
     * Draws a dashed rectangle.
     * @param g
     * @param rect
     * @param dashLength
     * @param gap
     * @param line1
     * @param line2
     */
    public static void drawDashedRectangle(Graphics g, Rectangle rect, float dashLength, float gap, Color line1, Color line2)
    {
        // Width and height are made inclusive by subtracting one, so the right and bottom edges
        // fall inside the rectangle.
        drawDashedRectangle(g, rect.x, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1, dashLength, gap, line1, line2);
    }
	
	/**
	 * Draws the color wheel on a Graphics object.
	 * 
	 * @param comp
	 *            the component on which the color wheel is to be drawn
	 * @param g
	 *            the Graphics object
	 * @param borderThickness
	 *            thickness of the border
	 * @param ringThickness
	 *            thickness of the gradient color ring (hue ring)
	 */
	public static void drawColorWheel(Component comp, Graphics g, int borderThickness, int ringThickness)
	{
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		int centerX = w >> 1;
		int centerY = h >> 1;
		// Radius is half the smaller side after removing the border, so the wheel fits the
		// component with some margin.
		int radius = Math.min(w - borderThickness, h - borderThickness) >> 1;
		
		Ellipse2D.Float outerCircle = new Ellipse2D.Float(centerX - radius, centerY - radius, radius << 1, radius << 1);
		Ellipse2D.Float innerCircle = new Ellipse2D.Float(centerX - radius + ringThickness, centerY - radius + ringThickness, (radius << 1) - (ringThickness << 1), (radius << 1) - (ringThickness << 1));
		
		Color tmp;
		double distanceFromCenter;
		double angle;
		double radius1 = radius - (ringThickness >> 1);
		int redTmp, greenTmp, blueTmp;
		
		// TODO: Better to use GradientPaint or RadialGradientPaint
		for (int y = (int) g.getClipBounds().getY(); y < (int) g.getClipBounds().getY() + g.getClipBounds().height; y++)
		{
			for (int x = (int) g.getClipBounds().getX(); x < (int) g.getClipBounds().getX() + g.getClipBounds().width; x++)
			{
				if (outerCircle.contains(x, y) && (!innerCircle.contains(x, y)))
				{
					// Integer division by a double avoids integer division; at x equal to centerX
					// this divides by zero and atan returns plus or minus pi/2.
					angle = Math.atan((y - centerY) / ((x - centerX) * 1.0));
					
					// The quadrant tests map atan's range onto a full circle so the hue angle runs
					// through 0 to 2π.
					if ((x - centerX < 0) && (y - centerY < 0))
					{
						angle = Math.PI - angle;
					}
					else if ((x - centerX >= 0) && (y - centerY < 0))
					{
						angle = 0.0 - angle;
					}
					else if ((x - centerX < 0) && (y - centerY >= 0))
					{
						angle = Math.PI - angle;
					}
					else if ((x - centerX >= 0) && (y - centerY >= 0))
					{
						angle = (2.0 * Math.PI) - angle;
					}
					
					distanceFromCenter = Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
					// Distance from the middle of the ring, so pixels at the ring centre keep full
					// brightness and darken toward either edge.
					distanceFromCenter = Math.abs(distanceFromCenter - radius1);
					
					tmp = new Color(Color.HSBtoRGB((float) (angle / (2.0 * Math.PI)), 1.0f, 1.0f));
					
					redTmp = tmp.getRed();
					greenTmp = tmp.getGreen();
					blueTmp = tmp.getBlue();
					
					// At the ring edge the distance is half the thickness, so each channel drops
					// by about half; a ring thickness below 2 makes the divisor zero.
					redTmp = (int) (redTmp - (distanceFromCenter / (ringThickness >> 1) * (redTmp >> 1)));
					greenTmp = (int) (greenTmp - (distanceFromCenter / (ringThickness >> 1) * (greenTmp >> 1)));
					blueTmp = (int) (blueTmp - (distanceFromCenter / (ringThickness >> 1) * (blueTmp >> 1)));
					
					g.setColor(new Color(redTmp, greenTmp, blueTmp));
					
					// A zero-length line sets a single pixel.
					g.drawLine(x, y, x, y);
				}
			}
		}
		
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g.setColor(new Color(128, 128, 128, 255));
		
		g.drawOval(centerX - radius, centerY - radius, radius << 1, radius << 1);
		g.drawOval(centerX - radius + ringThickness, centerY - radius + ringThickness, (radius << 1) - (ringThickness << 1), (radius << 1) - (ringThickness << 1));
	}
    
    public static BufferedImage toBufferedImage(Image img)
    {
        if (img instanceof BufferedImage)
        {
            return (BufferedImage) img;
        }
        // Loading through ImageIcon waits until the image is fully loaded, so the width and height
        // below are known rather than -1.
        ImageIcon imgIcon = new ImageIcon(img);
        img = imgIcon.getImage();

        boolean alphaFlag = ImageUtil.hasAlpha(img);

        BufferedImage bufferedImg = null;
        GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();

        try
        {
            GraphicsDevice gs = graphicsEnv.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            // A screen-compatible image is tried first; when there is no screen the plain
            // BufferedImage below is used instead.
            bufferedImg = gc.createCompatibleImage(img.getWidth(null), img.getHeight(null), alphaFlag ? BufferedImage.TYPE_INT_ARGB
                    : BufferedImage.TYPE_INT_RGB);
        }
        catch (HeadlessException headlessExp)
        {
        } // No screen
        if (bufferedImg == null)
        {
            bufferedImg = new BufferedImage(img.getWidth(null), img.getHeight(null), alphaFlag ? BufferedImage.TYPE_INT_ARGB
                    : BufferedImage.TYPE_INT_RGB);
        }

        Graphics gBuf = bufferedImg.createGraphics();
        gBuf.drawImage(img, 0, 0, null);
        gBuf.dispose();
        return bufferedImg;
    }
    
    /**
     * Determines if an image has an alpha channel.
     * @param img 
     * @return true if image has an alpha mask.
     */
    public static boolean hasAlpha(Image img)
    {
        if (img instanceof BufferedImage)
        {
            return ((BufferedImage) img).getColorModel().hasAlpha();
        }
        // Grabs a single pixel only to learn the source colour model; if the grab is interrupted
        // the colour model may still be null.
        PixelGrabber pg = new PixelGrabber(img, 0, 0, 1, 1, false);
        try
        {
            pg.grabPixels();
        }
        catch (InterruptedException e)
        {
        }
        return pg.getColorModel().hasAlpha();
    }
    
    /**
     * Converts a BufferedImage to an Image.
     */
    public static Image toImage(BufferedImage bufferedImg)
    {
        return Toolkit.getDefaultToolkit().createImage(bufferedImg.getSource());
    }
    
    /**
     * Creates a Picture that's compatible with the current display. 
     * 
     * @param width width of the picture in device pixels
     * @param height height of the picture in device pixels
     * @param transparency the transparency mode of the picture
     * @return a Buffered Image
     */
    public static BufferedImage createOnscreenImage(int width, int height, int transparency)
    {
        if (graphicsConfiguration == null)
        {
            graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().
                    getDefaultScreenDevice().getDefaultConfiguration();
        }
        return graphicsConfiguration.createCompatibleImage(width, height, transparency);
    }
    
    /**
     * Scales an image to fit within the size, keeping its proportions, and centres it on a
     * transparent image of exactly that size.
     * @param input the image to scale
     * @param size the size of the result
     * @return an ARGB image of the given size
     */
    public static BufferedImage resize(BufferedImage input, Dimension size)
    {
        double scaleRatio = Math.min((double)size.width / (double)input.getWidth(),
                (double)size.height / (double)input.getHeight());
        int width = Math.max(1, (int)(scaleRatio * input.getWidth()));
        int height = Math.max(1, (int)(scaleRatio * input.getHeight()));

        BufferedImage resized = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = resized.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(input, (size.width - width) / 2, (size.height - height) / 2, width, height, null);
        g.dispose();
        return resized;
    }

    /**
     * Crops the fully transparent rows and columns off the edges of an image.
     * @param input the image to crop
     * @return the part of the image holding all its non-transparent pixels, or the image itself
     * when it has no alpha or no visible pixel
     */
    public static BufferedImage cropTransparency(BufferedImage input)
    {
        if (!input.getColorModel().hasAlpha())
            return input;
        int minX = input.getWidth(), minY = input.getHeight(), maxX = -1, maxY = -1;
        for (int y = 0; y < input.getHeight(); y++)
        {
            for (int x = 0; x < input.getWidth(); x++)
            {
                if ((input.getRGB(x, y) >>> 24) != 0)
                {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0)
            return input;
        return input.getSubimage(minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    /**
     * Rotates an image.  
     * @param input
     * @param degrees
     * @param graphicsConfiguration The graphics configuration associated with the device on which you wish
     * to perform the operation.
     * @return
     */
    public static BufferedImage rotateImage(BufferedImage input, double degrees, GraphicsConfiguration graphicsConfiguration)
    {
        double sin = Math.abs(Math.sin(Math.toRadians(degrees)));
        double cos = Math.abs(Math.cos(Math.toRadians(degrees)));
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // Calculate the bounds of the rotated image
        int newWidth = (int)Math.floor(inputWidth*cos+inputHeight*sin);
        int newHeight = (int)Math.floor(inputHeight*cos+inputWidth*sin);

        BufferedImage rotatedImage = 
            graphicsConfiguration.
                createCompatibleImage(newWidth, newHeight, input.getColorModel().getTransparency());

        Graphics2D g = rotatedImage.createGraphics();
        // Translating by half the size change and rotating about the input centre keeps the
        // rotated image centred in the larger canvas.
        g.translate(((newWidth-inputWidth)>>1), ((newHeight-inputHeight)>>1));
        g.rotate(Math.toRadians(degrees), (inputWidth>>1), (inputHeight>>1));
        g.drawRenderedImage(input, null);
        g.dispose();

        return rotatedImage;
    }
    
    public static void displayImage(Raster raster, ColorModel cm, String title, Dimension size)
    {
        displayImage(raster, cm, title, size, null);
    }

    public static void displayImage(Raster raster, ColorModel cm, String title, Dimension size, Point location)
    {
        if (cm == null)
        {
            cm = ColorModel.getRGBdefault();
        }
        // Wraps the same data buffer in a writable raster so a BufferedImage can be built without
        // copying the pixels.
        WritableRaster writableRaster = RasterFactory.createWritableRaster(raster.getSampleModel(), raster
                .getDataBuffer(), null);
        ImageUtil.displayImage(new BufferedImage(cm, writableRaster, false, null), title, size, location);
    }

    public static void displayImage(WritableRaster raster, ColorModel cm, String title, Dimension size)
    {
        displayImage(raster, cm, title, size, null);
    }

    public static void displayImage(WritableRaster raster, ColorModel cm, String title, Dimension size, Point location)
    {
        if (cm == null)
        {
            cm = ColorModel.getRGBdefault();
        }
        ImageUtil.displayImage(new BufferedImage(cm, raster, false, null), title, size, location);
    }

    /**
     * Displays a renderedImage in a jframe. This is a quick tool to look at the images without having to write all the jdialog junk.
     * 
     * @param image
     * @param title
     */
    public static void displayImage(RenderedImage image, String title)
    {
        displayImage(image, title, null, null);
    }
    
    public static void displayImage(RenderedImage image, String title, Dimension size)
    {
        displayImage(image,  title, size, null);
    }
    
    public static void displayImage(RenderedImage image, String title, Dimension size, Point location)
    {
        if (image == null)
        {
            return;
        }
        JFrame imageFrame = new JFrame(title);
        ImagePanel imagePanel = null;
        if (size == null)
        {
            imagePanel = new ImagePanel(image);
        }
        else
        {
            imagePanel = new ImagePanel(image, size);
        }
        imageFrame.add(imagePanel);
        // The extra 35 and 55 pixels leave room for the frame border and title bar around the
        // panel.
        imageFrame.setSize(imagePanel.getWidth() + 35, imagePanel.getHeight() + 55);
        if (location != null)
        {
            imageFrame.setLocation(location.x, location.y);
        }
        imageFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        imageFrame.setVisible(true);
    }

    /**
     * Displays the colorants as pseudo greyscale image
     */
    public static void displayLevels( final PlanarImage rendImage, final String title, final Dimension sizeParam )
    {
        // One greyscale view is built per band, each using that band's sample size.
        final PlanarImage[] displaySeps = new PlanarImage[ rendImage.getNumBands() ];
        final int[] sampleSize = rendImage.getColorModel().getComponentSize();
        for ( int separationIndex = 0; separationIndex < displaySeps.length; separationIndex++ )
        {
            final ColorSpace cnvCS = ColorSpace.getInstance( ColorSpace.CS_GRAY );
            final ColorModel cnvCM = new ComponentColorModel( cnvCS, new int[]
                { sampleSize[ separationIndex ] }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE );
            final ImageLayout imageLayout = new ImageLayout();
            imageLayout.setColorModel( cnvCM );
            // The 64x64 sample model sets only the tile layout; the operation keeps the source
            // image size.
            imageLayout.setSampleModel( cnvCM.createCompatibleSampleModel( 64, 64 ) );
            final RenderingHints hints = new RenderingHints( JAI.KEY_IMAGE_LAYOUT, imageLayout );

            final ParameterBlockJAI covertGrayPBJ = new ParameterBlockJAI("BandSelect");
            final int[] bandSelectParam = new int[]
            { separationIndex } ;
            covertGrayPBJ.setSource(rendImage, 0);
            covertGrayPBJ.setParameter("bandIndices", bandSelectParam);
            displaySeps[ separationIndex ] = JAI.create("BandSelect", covertGrayPBJ, hints);
            // Convert to byte
            {
                final ParameterBlockJAI tmpPBJ = new ParameterBlockJAI( "format" );
                tmpPBJ.setSource( displaySeps[ separationIndex ], 0 );
                tmpPBJ.setParameter( "dataType", DataBuffer.TYPE_BYTE );
                displaySeps[ separationIndex ] = JAI.create( "format", tmpPBJ, hints );
            }

            // TODO: Cleanup
            final int levels = ( int )Math.pow(rendImage.getColorModel().getComponentSize( 0 ), 2 );
            final boolean dispDebugSeps = levels < 4;
            if( dispDebugSeps )
            {
                for ( int l = 0; l < levels; l++ )
                {
                    PlanarImage tmpImage = displaySeps[ separationIndex ];
                    final ArrayList< Integer > excludeColorant = new ArrayList< Integer >();
                    excludeColorant.add( separationIndex );
                    NotThisColorDescriptor.initialize();
                    final ParameterBlockJAI notThisColor = new ParameterBlockJAI( "NotThisColor" );
                    notThisColor.setSource( tmpImage, 0 );
                    notThisColor.setParameter( "color", excludeColorant );
                    tmpImage = JAI.create( "NotThisColor", notThisColor );

                    ImageUtil.displayImage( tmpImage, title + " [Separation: " + separationIndex + "] [Level: " + l + "]",
                        new Dimension( 500, 500 ) );
                }
            }
            else
            {
                ImageUtil.displayImage( displaySeps[ separationIndex ], title + " [Band: " + separationIndex + "]",
                    new Dimension( 500, 500 ) );
            }

        }
    }
        
    /**
     * Creates a bufferedImage from a PlanarImage.  The image should be as big as the underlying planar images.
     * @param image
     * @param imageType
     * @return a BufferedImage.
     */
    public static BufferedImage planarToBufferedImage(PlanarImage image, int imageType)
    {
        BufferedImage temp = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
        Graphics2D g = (Graphics2D) temp.getGraphics();
        g.drawRenderedImage(image, new AffineTransform());
        g.dispose();
        return temp;
    }
    
    /**
     * Creates a bufferedImage from a PlanarImage.  The image should be as big as the underlying planar images.
     * @param image
     * @return a BufferedImage.
     */
    public static BufferedImage planarToBufferedImage(PlanarImage image)
    {
        BufferedImage graphics = createOnscreenImage(image.getWidth(), image.getHeight(), image.getColorModel().getTransparency());
        Graphics2D g = graphics.createGraphics();
        g.drawRenderedImage(image, new AffineTransform());
        g.dispose();
        return graphics;
    }
    
    /**
     * Creates a bufferedImage from a PlanarImage.
     * @param image
     * @param width
     * @param height
     * @param fitWithinBounds
     * @return a BufferedImage that fits the width and height.  
     */
    public static BufferedImage planarToBufferedImage(PlanarImage image, int width, int height, boolean fitWithinBounds)
    {
        // Both axis ratios are computed; fitting within bounds uses the smaller one for both so
        // the aspect ratio is kept, otherwise each axis is stretched separately.
        float widthScaleFraction = (float)((double)width/(double)image.getWidth());
        float heightScaleFraction = (float)((double)height/(double)image.getHeight());
        float scaleFraction = (widthScaleFraction < heightScaleFraction? widthScaleFraction: heightScaleFraction);
        RenderedOp scaledImage;
        if(fitWithinBounds)
        {
            scaledImage = JAICreator.createScaleOp(image, scaleFraction, scaleFraction, null, null);
        }
        else
        {
            scaledImage = JAICreator.createScaleOp(image, widthScaleFraction, heightScaleFraction, null, null);
        }
        return planarToBufferedImage(scaledImage);
    }
    
    /**
     * Masks out a particular color from an image.  this only uses bufferedimages, this is much more
     * lightweight than jai images.
     * @return a buffered image.
     */
    public static BufferedImage maskPreviewColor(BufferedImage image, int[] maskColor, int[] replaceColor)
    {
    	// Assume 4 channels (ARGB)
    	BufferedImage maskedImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g = (Graphics2D) maskedImage.getGraphics();
    	g.drawImage(image, null, null);
    	g.dispose();
    	
        int[] data = new int[4];
        WritableRaster raster = maskedImage.getRaster();
        for (int x = 0; x < raster.getWidth(); x++)
        {
            for (int y = 0; y < raster.getHeight(); y++)
            {
                // The same array is reused for every pixel to avoid allocating per pixel.
                data = raster.getPixel(x,y,data);
                boolean isMaskColor = true;
                // The length check runs only when assertions are enabled; a shorter maskColor
                // otherwise throws out of bounds.
                assert(data.length == maskColor.length);
                for (int i = 0; i < data.length; i++)
                {
                    if (data[i] != maskColor[i])
                    {
                        isMaskColor = false;
                    }
                }
                if (isMaskColor)
                {
                    raster.setPixel(x,y,replaceColor);
                }
            }
        }
        return maskedImage;
    }
}
