/*
 * Holds a barcode's placement rectangle in millimetres, its fit mode and its barcode standard, and
 * turns a data string into a positioned image annotation. getAnnotation renders the barcode at the
 * placement size, or at least one inch per side, at the given resolution. It can correct for
 * unequal horizontal and vertical resolution, then scales the image into the placement by the fit
 * mode and offsets it to the placement origin. The constructors and setProperties copy the
 * rectangle, so instances never share one.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.ui.ImageFit;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class BarcodeAnnotationProperties implements IVariableDataFactory.IVariableDataProperty {
	private Rectangle placement;
	private ImageFit fit;
	private BarcodeCreator.BarcodeStandards barcodeStandard;

	/**
	 * Fallback used when getAnnotation receives a null resolution; it is read once, when the class
	 * loads.
	 */
	private static Resolution pixelResolution = Resolution
			.getScreenResolution();
	/**
	 * Smallest size the barcode is generated at before any fitting: one inch, converted to
	 * millimetres, on each side.
	 */
	private static Dimension minSize = new Dimension(UnitConvert.inches2mm(1.0),
			UnitConvert.inches2mm(1.0));

	/**
	 * Defaults to an empty rectangle at the origin, LONG fit and CODE39.
	 */
	public BarcodeAnnotationProperties() {
		this(new Rectangle(), ImageFit.LONG, BarcodeCreator.BarcodeStandards.CODE39);
	}

	public BarcodeAnnotationProperties(Rectangle placement, ImageFit fit) {
		this.placement = new Rectangle(placement);
		this.fit = fit;;
		this.barcodeStandard = BarcodeCreator.BarcodeStandards.CODE39;
	}

	public BarcodeAnnotationProperties(Rectangle placement, ImageFit fit,
			BarcodeCreator.BarcodeStandards barcodeStandard) {
		// The two-argument constructor first sets CODE39, and this line then overwrites it with
		// the requested standard.
		this(placement, fit);
		this.barcodeStandard = barcodeStandard;
	}

	public BarcodeAnnotationProperties(BarcodeAnnotationProperties properties) {
		// Copies through the three-argument constructor, so the placement rectangle is duplicated
		// while the enum values are simply reused.
		this(properties.placement, properties.fit, properties.barcodeStandard);
	}

	public Annotation getAnnotation(String data, Resolution resolution,
			boolean ignoreAspect) {
		// No barcode is made for null or empty data, and the caller gets null instead of an
		// annotation.
		if (data == null || data.length() <= 0) {
			return null;
		}
		if (resolution == null) {
			resolution = pixelResolution;
		}
		// These repairs write back to the fields, so after one call a null placement stays an
		// empty rectangle and any fit other than LONG or BOTH, null included, stays LONG.
		if (placement == null) {
			placement = new Rectangle();
		}
		if (fit == null || !(fit == ImageFit.LONG || fit == ImageFit.BOTH)) {
			fit = ImageFit.LONG;
		}

		// The generated size never drops below minSize. A 10 mm wide placement still renders at
		// the one-inch minimum width, while a 60 mm one renders at 60 mm before fitting.
		int width = resolution
				.mm2PixelsX(Math.max(minSize.width, placement.width));
		int height = resolution
				.mm2PixelsY(Math.max(minSize.height, placement.height));
		Dimension size = new Dimension(width, height);
		BarcodeCreator barcodeCreator = new BarcodeCreator(barcodeStandard,
				data, size, BarcodeCreator.ReadablePlacement.BOTTOM, true);

		PlanarImage barcode;
		if (ignoreAspect) {
			BufferedImage barcodeImage = barcodeCreator
					.getAsBufferedImage(false, resolution);
			barcode = PlanarImage.wrapRenderedImage(barcodeImage);
		}
		else { // correct for differing horizontal and vertical resolution
			// Rounding to whole numbers means tiny differences between the axes do not trigger
			// uneven rendering.
			double resX = resolution.getResX();
			resX = Math.round(resX);
			double resY = resolution.getResY();
			resY = Math.round(resY);
			if (resX == resY) {
				BufferedImage barcodeImage = barcodeCreator
						.getAsBufferedImage(false, resolution);
				barcode = PlanarImage.wrapRenderedImage(barcodeImage);
			}
			else {
				double sx = 1.0;
				double sy = 1.0;
				// Only the axis with the higher resolution is stretched. For resX 300 and resY
				// 600, sx stays 1.0 and sy becomes 2.0.
				if (resX > resY) { // scale the width
					sx = resX / resY;
				}
				else { // scale the height
					sy = resY / resX;
				}
				BufferedImage barcodeImage = barcodeCreator
						.getAsUnevenBufferedImage(false, sx, sy, resolution);
				barcode = PlanarImage.wrapRenderedImage(barcodeImage);
			}
		}

		// The placement location in millimetres becomes the pixel origin of the annotation.
		Point origin = resolution.mm2Pixels(placement.getLocation());

		// A placement narrower or shorter than 1, such as the default empty rectangle, skips
		// fitting and returns the barcode at its generated size.
		if (placement.getWidth() < 1 || placement.getHeight() < 1) {
			return new ImageAnnotation(barcode, origin.x,
					origin.y);
		}

		// The unscaled image is kept as the source for both scaling branches.
		PlanarImage bgImage = barcode;
		Dimension bcSize = new Dimension(barcode.getWidth(), barcode
				.getHeight());

		Rectangle pixelPlacement = resolution.mm2Pixels(placement);
		if (fit == ImageFit.LONG) {
			// LONG scales both axes by the smaller ratio so the whole barcode fits, then centres
			// it. For a 600x200 px placement and a 300x200 barcode, the ratios are 2.0 and 1.0, so
			// scale is 1.0 and there is no scaling, and origin.x moves by (600-300)/2 = 150.
			float scale = (float) Math.min(pixelPlacement.getWidth()
					/ bcSize.getWidth(),
					pixelPlacement.getHeight() / bcSize.getHeight());
			if (scale != 1.0) {
				barcode = JAICreator.createScaleOp(bgImage, scale, scale, null,
						null);
			}
			int changeX = (int) ((pixelPlacement.getWidth() - barcode.getWidth()) / 2.0);
			origin.x += changeX;
			int changeY = (int) ((pixelPlacement.getHeight() - barcode.getHeight()) / 2.0);
			origin.y += changeY;

		}
		else if (fit == ImageFit.BOTH) {
			// BOTH stretches each axis on its own to fill the placement exactly, so no centring
			// offset is applied.
			double widthScale = (pixelPlacement.getWidth() / bcSize.getWidth());
			double heightScale = (pixelPlacement.getHeight() / bcSize
					.getHeight());

			// A negative ratio on either axis returns null instead of an annotation.
			if (widthScale < 0 || heightScale < 0) {
				return null;
			}
			else if (widthScale != 1.0 || heightScale != 1.0) {
				barcode = JAICreator.createScaleOp(bgImage,
						(float) widthScale, (float) heightScale, null, null);

			}
		}

		return new ImageAnnotation(barcode, origin.x, origin.y);
	}

	public IVariableDataFactory.Type getType() {
		return IVariableDataFactory.Type.barcode;
	}

	/**
	 * Returns the live rectangle rather than a copy, so changes made by the caller alter this
	 * object; only a null field yields a fresh empty one.
	 */
	public Rectangle getPlacement() {
		if (placement == null) {
			return new Rectangle();
		}
		return placement;
	}

	public void setPlacement(Rectangle placement) {
		this.placement = new Rectangle(placement);
	}

	public ImageFit getFit() {
		return fit;
	}

	public void setFit(ImageFit fit) {
		this.fit = fit;
	}

	public BarcodeCreator.BarcodeStandards getBarcodeStandard() {
		return this.barcodeStandard;
	}

	public void setBarcodeStandard(BarcodeCreator.BarcodeStandards barcodeStandard) {
		this.barcodeStandard = barcodeStandard;
	}

	public void setProperties(IVariableDataFactory.IVariableDataProperty property) {
		// Objects that are null or of another property type are ignored and leave this object
		// unchanged.
		if (property != null && property instanceof BarcodeAnnotationProperties) {
			BarcodeAnnotationProperties barcodeProperties = (BarcodeAnnotationProperties) property;
			this.placement = new Rectangle(barcodeProperties.placement);
			this.fit = barcodeProperties.fit;
			this.barcodeStandard = barcodeProperties.getBarcodeStandard();
		}
	}
}
