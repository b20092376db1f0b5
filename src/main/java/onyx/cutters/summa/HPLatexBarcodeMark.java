package onyx.cutters.summa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

public class HPLatexBarcodeMark extends CustomCutMark{
	/**
	 * The default size of the barcode
	 */
	static public final Dimension BARCODE_SIZE = new Dimension(21850,700);
	/***
	 * The width of a single bar
	 */
	static public final double BAR_SIZE = 1.52;
	
	static public final double BAR_HEIGHT = 7.0;
	static public final double SHORT_BAR_HEIGHT = 0.0;

	/**
	 * The drawn barcode always uses BARCODE_SIZE; this adjusted size only widens the canvas and
	 * the infill after it.
	 */
	private Dimension BARCODE_SIZE_ADJUSTED = new Dimension(BARCODE_SIZE);
	private HPLatexBarcodeCreator creator;

	private double zoom = 1.0;
	private final String message;
	private boolean flip = false;
	Color barColor = Color.BLACK;
	Color fillColor = new Color(.8f,.8f,.8f);

	public HPLatexBarcodeMark(double zoom, boolean flip) {
		super((ISourceImage) null);
		this.zoom = zoom;
		this.flip = flip;
		message = generateBarcodeMessage(flip);
		creator = new HPLatexBarcodeCreator(barColor, fillColor);
		creator.setMessage(message);
	}

	public HPLatexBarcodeMark(double zoom, boolean flip, String message) {
		super((ISourceImage) null);
		this.zoom = zoom;
		this.flip = flip;
		this.message = generateBarcodeMessage(flip, message);
		creator = new HPLatexBarcodeCreator(barColor, fillColor);
		// The creator gets the raw argument, not the rebuilt this.message, so its bar sizing comes
		// from the caller's string.
		creator.setMessage(message);
	}

	/**
	 * Copies only zoom and flip; a new time-based message is generated, so the copy's message can
	 * differ from the original's.
	 */
	public HPLatexBarcodeMark(HPLatexBarcodeMark ctrlMark) {
		this(ctrlMark.zoom, ctrlMark.flip);
	}



	/**
	 * Creates the mark at the given resolution, cropped to rect unless rect is null.
	 * @param res target resolution
	 * @param rect area to keep, or null for the whole mark
	 * @return the mark image, or null if it could not be created
	 */
	@Override
	public ISourceImage getPrintImage(Resolution res, Rectangle rect) {
		ISourceImage si = createSourceImage(res);
		if (rect != null && si != null) {
			si = new JAISourceImage (si, rect);
		}
		return si;
	}

	public void zoomChanged(double zoom) {
		this.zoom = zoom;
		generatePreview();
	}

	public String getBarcodeMessage(){
		return message;
	}
	
	/**
	 * Sets the width of the barcode; widths below the default are raised to it
	 * @param width the new width
	 */
	public void setWidth(int width){
		// Widths below the default are raised to it, so the mark is never narrower than the
		// barcode itself.
		if( width >= BARCODE_SIZE.width)
			BARCODE_SIZE_ADJUSTED.setSize(width, BARCODE_SIZE.height);
		else
			BARCODE_SIZE_ADJUSTED.setSize(BARCODE_SIZE.width, BARCODE_SIZE.height);
		generatePreview();
	}
	public Dimension getSize() {
		return BARCODE_SIZE_ADJUSTED;
	}
	
	private void generatePreview() {
		//make the screen size
		setISourceImage(createSourceImage(Resolution.getScreenResolution().getScaledInstance(zoom, zoom)));
	}

	/**
	 * @param res target resolution
	 * @return the mark image, or null if it could not be created
	 */
	protected ISourceImage createSourceImage(Resolution res) {
		//Create the barcode at a fixed resolution and scale it later.
		Resolution newRes = new Resolution(150,150);
		AffineTransform at = new AffineTransform();
		BufferedImage barcode = null;
		if( null == (barcode = creator.createBarcodeImage(newRes, BARCODE_SIZE, message,BAR_SIZE, BAR_HEIGHT,SHORT_BAR_HEIGHT))){
			ErrorLog.getInstance().logError("Unable to create the buffered image");
			return null;
		}
		
		int iw = newRes.mm2PixelsX(BARCODE_SIZE_ADJUSTED.width);
		int ih = newRes.mm2PixelsY(BARCODE_SIZE_ADJUSTED.height);
		BufferedImage buffered2 = new BufferedImage(iw, ih, BufferedImage.TYPE_4BYTE_ABGR);

		//copy rotated image to graphics buffer
		Graphics2D g2d = buffered2.createGraphics();
		int width = barcode.getWidth();
		int height = barcode.getHeight();
		AffineTransform rotateAT = g2d.getTransform();
		// The barcode is drawn turned 180 degrees about its own centre, so it reads from the
		// opposite end.
		g2d.setTransform(AffineTransform.getRotateInstance(Math.toRadians(180), width/2.0, height/2.0));
		g2d.drawImage(barcode, 0,0,width,height,null);
		g2d.setTransform(rotateAT);
		//draw bar to the left of the barcode
		Color orig = g2d.getColor();
		// 300 mm wide solid bar at the left; its width also sets where the end bar starts.
		int barWidth = newRes.mm2PixelsX(300);
		g2d.setColor(barColor);
		g2d.fillRect(0, 0, barWidth, height);
		g2d.setColor(orig);
		//draw the infill to the right of the barcode
		orig = g2d.getColor();
		g2d.setColor(fillColor);
		// Fills from the barcode's right edge to the full canvas width; anything past the canvas
		// is clipped.
		g2d.fillRect(barcode.getWidth(), 0, iw, ih);
		//Draw the end bar, starting half a bar width after the barcode.
		g2d.setColor(barColor);
		// The end bar begins half the left bar's width past the barcode and runs to the canvas
		// edge.
		g2d.fillRect(barcode.getWidth() + barWidth/2, 0, iw, ih);
		g2d.setColor(orig);
		//Write the barcode string
		g2d.setColor(Color.WHITE);
		Font f = g2d.getFont().deriveFont(Font.PLAIN,18);
		g2d.setFont(f);
		FontMetrics fm = g2d.getFontMetrics(f);
		FontRenderContext frc = fm.getFontRenderContext();
		GlyphVector gv = f.createGlyphVector(frc, message);
		Rectangle2D messageBounds = gv.getVisualBounds();
		int textHeight = (int) messageBounds.getHeight();
		int textWidth = (int) messageBounds.getWidth();
		// Text position uses the unadjusted barcode width plus a 2300 mm offset, so it stays put
		// when setWidth widens the canvas.
		int x = newRes.mm2PixelsX(BARCODE_SIZE.width) + newRes.mm2PixelsX(2300);
		int y = newRes.mm2PixelsY(BARCODE_SIZE_ADJUSTED.height)/2 + 2*textHeight;
		AffineTransform textAT = g2d.getTransform();
		// Text is drawn under a half turn, so coordinates are negated to land at x and y/2 in
		// canvas space.
		g2d.rotate(Math.PI);
		g2d.drawString(message, -x - textWidth, -y/2);
		g2d.setTransform(textAT);
		if (flip){
			at.rotate(Math.PI, buffered2.getWidth() / 2, buffered2.getHeight() / 2);
		} 
		else{
			// A zero rotation gives an identity transform; the filter below still runs and
			// produces a copy.
			at.rotate(0, buffered2.getWidth() / 2, buffered2.getHeight() / 2);
		}
		AffineTransformOp ato = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
		BufferedImage dest = ato.filter(buffered2, null);
		if(dest == null) {
			ErrorLog.getInstance().logError("Unable to create the buffered image");
			return null;
		}
		//Scale from the working resolution to the target resolution
		PlanarImage temp = JAICreator.convertToRGB(dest,null);
		// Nearest-neighbour scaling keeps bar edges sharp with no blended grey pixels.
		PlanarImage scaledCtrlMark = JAICreator.createScaleOp(temp,newRes,res,Interpolation.getInstance(Interpolation.INTERP_NEAREST),null);
		Dimension d = new Dimension(scaledCtrlMark.getWidth(), scaledCtrlMark.getHeight());
		ImageDimension ldim = new ImageDimension(res, d);
		return new JAISourceImage(scaledCtrlMark,ldim);
	}

	private String generateBarcodeMessage(boolean flip){
		//Create a message for the barcode
		//the Front left begin manufacture code is 6
		//the back left begin manufacture code is 9
		
		//Seconds since midnight, padded or cut to four digits
		Calendar cal = Calendar.getInstance();
		// Seconds since midnight run 0 to 86399; five-digit values are cut to their first four
		// digits, so the time field is not unique across the day.
		String time = Integer.toString(cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get
				(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));
		while(time.length() <  4){
			time = "0" + time;
		}
		if (time.length() > 4)
			time = time.substring(0, 4);
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
		Date today = new Date();
		String dateString = sdf.format(today);
		String barcodeString = time + dateString;
		// Leading digit 9 marks the back side and 6 the front.
		if(flip)
			barcodeString = "9" + barcodeString;
		else
			barcodeString = "6" + barcodeString;

		//Append the check digit
		int sum = 0;
		for( int i = 0; i < barcodeString.length(); i++){
			sum += Integer.parseInt(Character.toString(barcodeString.charAt(i))); 
		}
		// The check digit brings the digit sum to a multiple of ten, e.g. a sum of 47 gives 3 and
		// a sum of 50 gives 0.
		int check = (10-sum%10)%10;
		barcodeString += Integer.toString(check);
		// 1 side digit + 4 time + 6 date + 1 check = 12, matching what the creator requires.
		assert barcodeString.length() == 12;
		return barcodeString;
	}

	/** This is an overload that takes an already generated barcode string. Its first and last
	 * digits are replaced by the manufacture code and a new check digit.
	 * 
	 * @param flip true for the back side
	 * @param message the already generated barcode string
	 * @return the barcode message
	 */

	private String generateBarcodeMessage(boolean flip, String message){
		// Drops the first and last characters; the message must be at least two characters long
		// and all digits, or parseInt below throws.
		String barcodeString = message.substring(1, message.length()-1);
		//The front left begin manufacture code is 6
		//The back left begin manufacture code is 9

		if(flip)
			barcodeString = "9" + barcodeString;
		else
			barcodeString = "6" + barcodeString;

		//Append the check digit
		int sum = 0;
		for( int i = 0; i < barcodeString.length(); i++){
			sum += Integer.parseInt(Character.toString(barcodeString.charAt(i))); 
		}
		int check = (10-sum%10)%10;
		barcodeString += Integer.toString(check);
		assert barcodeString.length() == 12;
		return barcodeString;
	}
	
	static public void main(String args[]){
		HPLatexBarcodeMark tempMark = new HPLatexBarcodeMark(1.0, false);
		HPLatexBarcodeMark tempMark2 = new HPLatexBarcodeMark(1.0, true);
		tempMark.setWidth(30000);
		tempMark2.setWidth(30000);
		ISourceImage si = tempMark.getPrintImage(new Resolution(200,200),null);
		ISourceImage si2 = tempMark2.getPrintImage(new Resolution(100,100),null);
		ImageUtil.displayImage(si.getBufferedImage(), "top 100%");
		ImageUtil.displayImage(si2.getBufferedImage(), "bottom 100%");
	}
}
