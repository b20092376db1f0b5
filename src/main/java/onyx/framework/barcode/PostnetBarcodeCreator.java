package onyx.framework.barcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;

import org.krysalis.barcode4j.impl.postnet.POSTNETBean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

/**
 * Renders a POSTNET barcode into an image whose size is given in millimetres.
 */
public class PostnetBarcodeCreator
{
	private String barCodeString;
	private double barSize = 1.53;

	private Color color;
	private Color backgroundColor;
	
	public BufferedImage createBarcodeImage( Resolution res, Dimension size, String msg )
	{
		// Defaults are a module width of 2.1, tall bars of 20 and short bars of 10.
		return createBarcodeImage(res, size, msg, 2.1, 20, 10);
	}
	/**
	 * Create a barcode image based on the given resolution and size in millimetres, with the given message.
	 * @param res Resolution
	 * @param size Dimension
	 * @param msg String, must be 12 characters long
	 * @param modulWidth module width and inter-character gap width
	 * @param barHeight height of the tall bars
	 * @param shortBarHeight height of the short bars
	 * @return BufferedImage, or null if the message is invalid or the barcode could not be generated
	 */
	public BufferedImage createBarcodeImage( Resolution res, Dimension size, String msg, double modulWidth, double barHeight, double shortBarHeight)
	{
		backgroundColor = Color.WHITE;
		color = Color.BLACK;

		BufferedImage image = new BufferedImage( res.mm2PixelsX(size.width), res.mm2PixelsY(size.height), BufferedImage.TYPE_4BYTE_ABGR );

		Graphics2D ig2d = image.createGraphics();

		ig2d.setColor( backgroundColor );
		ig2d.fillRect( 0, 0, image.getWidth(), image.getHeight() );

		// Makes drawing units millimetres, with the resolution in dots per inch: 300 / 25.4 gives
		// about 11.8 pixels per millimetre.
		ig2d.setTransform(AffineTransform.getScaleInstance(res.getResX() / 25.4, res.getResY() / 25.4));

		ig2d.setColor( color );

		Java2DCanvasProvider cp = new Java2DCanvasProvider(ig2d, 0);

		// The raw message must be exactly 12 characters, counted before escapes are parsed.
		if ( msg.length() != 12 )
		{
			ErrorLog.getInstance().logError( "Incorrect barcode message \"" + msg + "\"" );
			return null;
		}

		setMessage( msg );
		
		// Replaces the bar size that setMessage just derived, so the derived value only lasts when
		// setMessage is called on its own.
		this.barSize = modulWidth;

		POSTNETBean bean = new POSTNETBean();
		// With no quiet zone, the first bar starts at the image origin.
		bean.setQuietZone(0);
		bean.setBarHeight(barHeight);
		bean.setShortBarHeight(shortBarHeight);
		bean.setIntercharGapWidth(barSize);
		bean.setModuleWidth(barSize);

		try
		{
			bean.generateBarcode(cp, barCodeString);
		} catch (Exception e)
		{
			ErrorLog.getInstance().logError( "Unable to generate barcode" );
			return null;
		}

		return image;
	}

	public void setMessage( String message )
	{
		barCodeString = EscapeHandler.parseEscapes(message);
		
		// For a 12-character string: 246 / 124 is about 1.984, and minus 0.05 gives about 1.934.
		barSize = 246.0 / (10 * barCodeString.length() + 4);
		barSize -= 0.05;

		if ( barSize <= 0 )
			barSize = 0.25;
	}
}
