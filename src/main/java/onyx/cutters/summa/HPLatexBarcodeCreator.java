/*
 * Renders a 12-character message as a POSTNET barcode image with barcode4j, drawing in millimetre
 * units onto a pixel canvas sized from a physical size and a resolution. createBarcodeImage calls
 * setMessage, which stores the escape-parsed text and derives a bar width, then configures a
 * POSTNETBean with the caller's bar dimensions and draws through a Java2D canvas. Bad input or a
 * generation failure is logged and yields null.
 */
package onyx.cutters.summa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import onyx.framework.barcode.EscapeHandler;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

import org.krysalis.barcode4j.BaselineAlignment;
import org.krysalis.barcode4j.impl.postnet.POSTNETBean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

/**
 * This class is able to create an image of a POSTNET barcode for a 12 digit
 * message.
 */
public class HPLatexBarcodeCreator {

	private String barCodeString;
	private double barSize = 1.52;
	/**
	 * Evaluated once from the initial barSize, giving 1.99; later changes to barSize leave it
	 * unchanged.
	 */
	private double interCharSize = 3.51 - barSize;
	private Color color;
	private Color backgroundColor;
	
	public HPLatexBarcodeCreator(){
		this(Color.BLACK,Color.WHITE);
	}
	
	public HPLatexBarcodeCreator(Color color, Color backgroundColor) {
		this.color = color;
		this.backgroundColor = backgroundColor;
	}
	
	public BufferedImage createBarcodeImage(Resolution res, Dimension physicalSize, String message) {
		return createBarcodeImage(res, physicalSize,message, 2.1, 20.0, 10.0);
	}

	public BufferedImage createBarcodeImage(Resolution res, Dimension physicalSize, String message,
			double barSize, double barHeight, double shortBarHeight) {
		int width = res.mm2PixelsX(physicalSize.width);
		int height = res.mm2PixelsY(physicalSize.height);
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

		Graphics2D ctx = bi.createGraphics();
		ctx.setColor(backgroundColor);
		ctx.fillRect(0, 0, width, height);
		// Dividing the per-inch resolution by 25.4 maps millimetres to pixels, so at 100 one
		// millimetre spans about 3.94 pixels.
		ctx.setTransform(AffineTransform.getScaleInstance(res.getResX() / 25.4, res.getResY() / 25.4));
		ctx.setColor(color);

		//Create the canvas the barcode is drawn on
		Java2DCanvasProvider ctxProvider = new Java2DCanvasProvider(ctx, 0);
		// The length check uses the raw message before escape parsing, after the canvas is already
		// allocated.
		if (message.length() != 12) {
			ErrorLog.getInstance().logError("Incorrect barcode message \"" + message + "\"");
			return null;
		}
		setMessage(message);

		// Overwrites the width setMessage derived; the bean below reads the parameter directly.
		this.barSize = barSize;

		POSTNETBean bean = new POSTNETBean();
		bean.setQuietZone(0.0);
		bean.setVerticalQuietZone(0.0);
		bean.doQuietZone(true);
		bean.setBarHeight(barHeight);
		bean.setShortBarHeight(shortBarHeight);
		bean.setIntercharGapWidth(interCharSize);
		bean.setModuleWidth(barSize);
		bean.setDisplayChecksum(true);
		bean.setBaselinePosition(BaselineAlignment.ALIGN_BOTTOM);

		try {
			// Any exception from the bean is logged and null is returned.
			bean.generateBarcode(ctxProvider, barCodeString);
		} catch (Exception e) {
			ErrorLog.getInstance().logError("Unable to generate barcode");
			return null;
		}
		return bi;
	}

	public void setMessage(String message) {
		this.barCodeString = EscapeHandler.parseEscapes(message);
		// For 12 characters: 246 / 124 ≈ 1.984, minus 0.05 gives about 1.934.
		barSize = 246.0 / (10*barCodeString.length() + 4);
		barSize -= 0.05;
		if( barSize <= 0.0 )
			barSize = 0.25;
	}

	public static void main(String[] args) {
		HPLatexBarcodeCreator bc = new HPLatexBarcodeCreator(Color.BLACK, Color.LIGHT_GRAY);
		BufferedImage bi = bc.createBarcodeImage(new Resolution(100, 100), new Dimension(21600, 700), "012345678912", 1.52, 7.0, 3.0);
		ImageUtil.displayImage(bi, "");
	}
}
