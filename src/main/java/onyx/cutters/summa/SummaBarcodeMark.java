package onyx.cutters.summa;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.barcode.PostnetBarcodeCreator;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * This class wraps up a barcode mark and its associated parameters.
 * <p>
 * Note: Summa Cutters use Postnet barcodes
 * 
 */
public class SummaBarcodeMark extends CustomCutMark
{
	public static final Dimension BARCODE_SIZE = new Dimension(21200, 950);
	private static final Resolution BARCODE_RES = Resolution.getScreenResolution();
	public static final double BAR_SIZE = 1.723;
	public static final double BAR_HEIGHT = 10.0;
	public static final double SHORT_BAR_HEIGHT = 5.0;
	
	/**
	 * Creates the barcode image.
	 */
	private PostnetBarcodeCreator creator;
	
	/**
	 * The current zoom level.
	 */
	private double zoom = 1.0;
	
	/**
	 * The barcode message, including its check digit.
	 */
	private final String message;
	
	/**
	 * If false, the barcode image is rotated by 180 degrees.
	 */
	private boolean flip = false;

	/**
	 * Creates a new cut mark with a generated barcode message.  The object will manage barcode image
	 * regeneration.
	 * 
	 * @param zoom Not used; the initial zoom is 1.0.
	 * @param flip If false, the barcode image is rotated by 180 degrees.
	 */
	public SummaBarcodeMark(double zoom, boolean flip)  {
		super((ISourceImage) null);
		
		this.message = generateBarcodeMessage(flip);
		creator = new PostnetBarcodeCreator();
		creator.setMessage(message);
		this.flip = flip;
		
		regenerateImage();
	}
	
	public SummaBarcodeMark(double zoom, boolean flip, String message)
	{
		super((ISourceImage) null);
		
		this.message = generateBarcodeMessage(flip, message);
		creator = new PostnetBarcodeCreator();
		creator.setMessage(message);
		this.flip = flip;
		
		regenerateImage();
	}
	
	
	/**
	 * Copy Constructor
	 */
	public SummaBarcodeMark(SummaBarcodeMark mark) {
		// The copy rebuilds its message from mark.message, so it matches the original.
		this(mark.zoom, mark.flip, mark.message);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ISourceImage getPrintImage(Resolution res, Rectangle clipBounds) {
		ISourceImage is = createSourceImage(res);
		
		// Clipping is applied only when both bounds and an image exist; a null image is returned
		// as is.
		if (clipBounds != null && is != null)
			is = new JAISourceImage(is, clipBounds);
			
		return is;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
		regenerateImage();
	}

	public String getBarcodeMessage() {
		return message;
	}

	/**
	 * Regenerate the image based on the current zoom.
	 */
	private void regenerateImage() {
		// Renders at screen resolution scaled by the zoom, e.g. zoom 2.0 doubles both axes.
		ISourceImage img = createSourceImage(Resolution.getScreenResolution().getScaledInstance(zoom, zoom));

		setISourceImage(img);
	}

	/**
	 * Creates source images based on the current barcode parameters with the specified resolution.
	 * 
	 * @param res The image resolution.
	 * @return A new ISourceImage with the specified resolution.
	 */
	private ISourceImage createSourceImage(Resolution res) {
		AffineTransform transform = new AffineTransform();
		BufferedImage origImage;
		// Both branches draw the same image; only the rotation differs, and a rotation of 0 leaves
		// it unchanged.
		if (flip) {
			origImage = creator.createBarcodeImage(BARCODE_RES, BARCODE_SIZE, message, BAR_SIZE, BAR_HEIGHT, SHORT_BAR_HEIGHT);
			//rotate by 0 degrees
			transform.rotate(0, origImage.getWidth() / 2, origImage.getHeight() / 2);
		} else {
			origImage = creator.createBarcodeImage(BARCODE_RES, BARCODE_SIZE, message, BAR_SIZE, BAR_HEIGHT, SHORT_BAR_HEIGHT);
			//rotate by 180 degrees
			transform.rotate(Math.PI, origImage.getWidth() / 2, origImage.getHeight() / 2);
		}				
		
		// A null destination makes the filter allocate a new image.
		BufferedImage finalImage = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR).filter(origImage, null);

		if (finalImage == null) {
			ErrorLog.getInstance().logError("Unable to create the buffered image");
			return null;
		}

		// The barcode is drawn at screen resolution and then scaled to the target;
		// nearest-neighbour keeps the bar edges hard instead of blending them.
		PlanarImage scaleOp = JAICreator.createScaleOp(JAICreator.convertToRGB(finalImage, null), BARCODE_RES, res,
			Interpolation.getInstance(Interpolation.INTERP_NEAREST), null);		

		Dimension sizePixels = new Dimension(scaleOp.getWidth(), scaleOp.getHeight());
		ImageDimension dim = new ImageDimension(res, sizePixels);
		
		return new JAISourceImage(scaleOp, dim);
	}
	
	//generate the barcode message
	private String generateBarcodeMessage(boolean flip) {
		Calendar c = Calendar.getInstance();

		// Seconds since midnight (0 to 86399), padded or cut to four digits. At 03:25:07 that is
		// 12307, which becomes "1230"; at 00:00:09 it is 9, which becomes "0009".
		String time = Integer.toString((c.get(Calendar.HOUR_OF_DAY) * 3600) + (c.get(Calendar.MINUTE) * 60) + c.get(Calendar.SECOND));
		while (time.length() < 4)
			time = "0" + time;
		
		if(time.length() > 4)
			time = time.substring(0,4);
		
		DateFormat df = new SimpleDateFormat("MMddyy");
		String date = df.format(new Date());

		//9 marks a flipped barcode, 6 an unflipped one
		String barcodeMessage;
		// One prefix digit, four time digits and six date digits give 11 digits; the check digit
		// makes 12.
		if (flip) barcodeMessage = "9" + time + date;
		else barcodeMessage = "6" + time + date;

		//generate a checksum
		//sum up all of the characters
		int sum = 0;
		for (int i=0; i<barcodeMessage.length(); i++)
			sum += Integer.parseInt(Character.toString(barcodeMessage.charAt(i)));
		
		// The check digit brings the digit sum up to a multiple of ten: a sum of 37 gives 3, and a
		// sum of 40 gives 0.
		int check = (sum % 10);
		int checksum = (10 - check) % 10;
		
		barcodeMessage += Integer.toString(checksum);
		assert(barcodeMessage.length() == 12);
		
		return barcodeMessage;
	}
	
	private String generateBarcodeMessage(boolean flip, String message) {
		String time;
		//strip the first and last characters
		time = message.substring(1,message.length() - 1);
		
		//9 marks a flipped barcode, 6 an unflipped one
		String barcodeMessage;
		if (flip) barcodeMessage = "9" + time;
		else barcodeMessage = "6" + time;

		//generate a checksum
		//sum up all of the characters
		int sum = 0;
		for (int i=0; i<barcodeMessage.length(); i++)
			sum += Integer.parseInt(Character.toString(barcodeMessage.charAt(i)));
		
		int check = (sum % 10);
		int checksum = (10 - check) % 10;
		
		barcodeMessage += Integer.toString(checksum);
		assert(barcodeMessage.length() == 12);
		
		return barcodeMessage;
	}
}
