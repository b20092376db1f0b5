package onyx.cutters.languages.mhgl2;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import onyx.core.cutter.CustomCutMark;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * The job barcode printed beside the Mutoh SC Pro mark frame: a Code 39 barcode of a job ID made
 * from the date and time it is created. The object regenerates its screen image on zoom changes.
 */
public class SCProBarcodeMark extends CustomCutMark
{
	public static final Dimension BARCODE_SIZE = new Dimension(24600, 2000);
	private static final Resolution BARCODE_RES = Resolution.getScreenResolution();

	private final String message;
	private double zoom;

	public SCProBarcodeMark(double zoom)
	{
		super((ISourceImage) null);
		this.zoom = zoom;
		this.message = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		regenerateImage();
	}

	@Override
	public void zoomChanged(double zoom)
	{
		this.zoom = zoom;
		regenerateImage();
	}

	@Override
	public String getBarcodeMessage()
	{
		return message;
	}

	@Override
	public ISourceImage getPrintImage(Resolution res, Rectangle clipBounds)
	{
		ISourceImage image = createSourceImage(res);
		if (clipBounds != null && image != null)
			image = new JAISourceImage(image, clipBounds);
		return image;
	}

	private void regenerateImage()
	{
		setISourceImage(createSourceImage(Resolution.getScreenResolution().getScaledInstance(zoom, zoom)));
	}

	/**
	 * Draws the barcode at screen resolution in BARCODE_SIZE (hundredths of a millimetre) and
	 * scales it to the given resolution.
	 */
	private ISourceImage createSourceImage(Resolution res)
	{
		Dimension sizePixels = new Dimension(BARCODE_RES.mm2PixelsX(BARCODE_SIZE.width), BARCODE_RES.mm2PixelsY(BARCODE_SIZE.height));
		BarcodeCreator creator = new BarcodeCreator(BarcodeCreator.BarcodeStandards.CODE39, message, sizePixels,
				BarcodeCreator.ReadablePlacement.NONE, false);
		BufferedImage image = creator.getAsBufferedImage(false, BARCODE_RES);
		if (image == null)
		{
			ErrorLog.getInstance().logError("Unable to create the barcode image");
			return null;
		}
		PlanarImage scaleOp = JAICreator.createScaleOp(JAICreator.convertToRGB(image, null), BARCODE_RES, res,
				Interpolation.getInstance(Interpolation.INTERP_NEAREST), null);
		return new JAISourceImage(scaleOp, new ImageDimension(res, new Dimension(scaleOp.getWidth(), scaleOp.getHeight())));
	}
}
