/*
 * Static factory helpers that build deferred JAI operation chains for scaling, cropping,
 * renderable pyramids, gradient and blur filters, grey conversion, thresholding, colour-space
 * changes, monitor soft-proofing and alpha-channel creation. Each helper fills a ParameterBlockJAI
 * and returns the RenderedOp or RenderableOp from JAI.create or JAI.createRenderable, so pixels
 * are computed only when the result is pulled. Most helpers replace null hints with CacheManager's
 * NO_CACHE hint, while the colour-space helper deliberately switches its result to DEFAULT_CACHE.
 * The overloads taking physical units convert them to a pixel Rectangle and all delegate to the
 * single rectangle crop. Transparency is produced in three steps: build a one-band mask from the
 * image, band-merge it onto the image, then reformat to a colour model with alpha.
 */
package onyx.framework.utils;

import com.sun.media.imageioimpl.common.PackedBandedColorModel;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.util.ArrayList;

import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.ImageLayout;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;
import javax.media.jai.RenderedOp;

import onyx.framework.color.IColorCorrection;
import onyx.framework.color.IColorReplacer;
import onyx.framework.color.IColorToMonitorConvert;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.RGBColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.TIFFIIOMetadataAdapter;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.media.jai.operator.ConvertToMonitorDescriptor;
import onyx.framework.media.jai.operator.NotThisColorDescriptor;
import onyx.framework.ui.OnyxApp;

public class JAICreator
{
	/**
	 * Registers the custom Annotator, NotThisColor and ConvertToMonitor operations with JAI when
	 * the class loads, so the operation names used below resolve before any helper calls
	 * JAI.create with them.
	 */
	static
	{
		AnnotatorDescriptor.initialize();
		NotThisColorDescriptor.initialize();
		ConvertToMonitorDescriptor.initialize();
	}

	// ============================SCALING================================
	public static RenderableOp createScaleOp(RenderableOp image,
		float xScale, float yScale, Interpolation interpolation, RenderingHints hints)
	{
		// A missing hints argument falls back to the NO_CACHE hint from CacheManager; the same
		// default is applied at the start of most helpers below.
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		// The renderable variant defaults to second-order bicubic interpolation, unlike the
		// rendered overloads, which default to nearest neighbour.
		if (interpolation == null)
		{
			interpolation = Interpolation.getInstance(Interpolation.INTERP_BICUBIC_2);
		}
		ParameterBlockJAI params = new ParameterBlockJAI("Scale");
		params.setSource(image, 0);
        params.setParameter("xScale", xScale);
        params.setParameter("yScale", yScale);
        params.setParameter("xTrans", 0.0F);
        params.setParameter("yTrans", 0.0F);
        params.setParameter("interpolation", interpolation);

        // Returns a renderable node, so the output resolution is chosen only when the chain is
        // later rendered.
        return JAI.createRenderable("Scale", params, hints);
	}

	public static RenderedOp createScaleOp(RenderedImage image,
		float xScale, float yScale, Interpolation interpolation, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		if (interpolation == null)
		{
			// Nearest-neighbour is the default for rendered scaling; it copies source samples, so
			// band values are not blended.
			interpolation = Interpolation.getInstance(Interpolation.INTERP_NEAREST);
		}
		ParameterBlockJAI params = new ParameterBlockJAI("Scale");
		params.setSource(image, 0);
        params.setParameter("xScale", xScale);
        params.setParameter("yScale", yScale);
        params.setParameter("xTrans", 0.0F);
        params.setParameter("yTrans", 0.0F);
        params.setParameter("interpolation", interpolation);

        return JAI.create("Scale", params, hints);
	}

	public static RenderedOp createScaleOp(RenderedImage image,
		int width, int height, Interpolation interpolation, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		if (interpolation == null)
		{
			interpolation = Interpolation.getInstance(Interpolation.INTERP_NEAREST);
		}
		// Target size becomes per-axis factors, e.g. a 400x300 image to 200x150 gives xScale 0.5
		// and yScale 0.5; unequal ratios stretch the image.
		float scaleWidth = (float) width / image.getWidth();
		float scaleHeight = (float) height / image.getHeight();

		ParameterBlockJAI params = new ParameterBlockJAI("Scale");
		params.setSource(image, 0);
        params.setParameter("xScale", scaleWidth);
        params.setParameter("yScale", scaleHeight);
        params.setParameter("xTrans", 0.0F);
        params.setParameter("yTrans", 0.0F);
        params.setParameter("interpolation", interpolation);

        return JAI.create("Scale", params, hints);
	}

	public static RenderedOp createScaleOp(RenderedImage image,
		Resolution from, Resolution to, Interpolation interpolation, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		if (interpolation == null)
		{
			interpolation = Interpolation.getInstance(Interpolation.INTERP_NEAREST);
		}
		// The factor is the ratio of target to source resolution, e.g. from 300 to 150 per axis
		// gives 0.5, halving the pixel count along that axis.
		float scaleWidth = (float) (to.getResX() / from.getResX());
		float scaleHeight = (float) (to.getResY() / from.getResY());

		ParameterBlockJAI params = new ParameterBlockJAI("Scale");
		params.setSource(image, 0);
        params.setParameter("xScale", scaleWidth);
        params.setParameter("yScale", scaleHeight);
        params.setParameter("xTrans", 0.0F);
        params.setParameter("yTrans", 0.0F);
        params.setParameter("interpolation", interpolation);

        return JAI.create("Scale", params, hints);
	}

	public static RenderedOp createScaleOp(RenderedImage image,
		Dimension dimension , Interpolation interpolation, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		if (interpolation == null)
		{
			interpolation = Interpolation.getInstance(Interpolation.INTERP_NEAREST);
		}
		double scaleWidth = (double) dimension.width / image.getWidth();
		double scaleHeight = (double) dimension.height / image.getHeight();
		// Taking the smaller factor fits the image inside the box and keeps its aspect ratio:
		// 400x200 into 100x100 gives 0.5 and 0.25, so 0.25 is used and the result is 100x50.
		double scale = Math.min(scaleHeight,
			scaleWidth);

		ParameterBlockJAI params = new ParameterBlockJAI("Scale");
		params.setSource(image, 0);
        params.setParameter("xScale", (float) scale);
        params.setParameter("yScale", (float) scale);
        params.setParameter("xTrans", 0.0F);
        params.setParameter("yTrans", 0.0F);
        params.setParameter("interpolation", interpolation);

        return JAI.create("Scale", params, hints);
	}

	// ============================CROPPING================================
	public static RenderedOp createCropOp(PlanarImage image, Rectangle rect, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		PlanarImage srcImage = image;
		RenderedOp destImage;

		// A zero-sized rectangle is widened to one pixel; the caller's Rectangle object is changed
		// in place.
		if (rect.width == 0)
		{
			rect.width = 1;
		}
		if (rect.height == 0)
		{
			rect.height = 1;
		}

		// If the rectangle reaches past the right or bottom edge, the whole image is resized to
		// the rectangle's far corner, e.g. a 100x80 image with rect (50,40,60,50) is scaled to
		// 110x90, factors 1.1 and 1.125.
		if ((srcImage.getWidth() < rect.width + rect.x) || (srcImage.getHeight() < rect.height + rect.y))
		{
			// rectangle exceeds the image: scale the image up so the rectangle fits
			srcImage = JAICreator.createScaleOp(srcImage, rect.width + rect.x, rect.height + rect.y, null, hints);
		}

		// Bounds are read after the optional scaling, so the crop origin is offset by the working
		// image's min X and Y.
		Rectangle actualRect = srcImage.getBounds();
		float cropX = rect.x + actualRect.x;
		float cropY = rect.y + actualRect.y;
		// The crop size is clamped to the working image's width and height so the Crop operation
		// is not asked for more than the image holds.
		float cropWidth = rect.width > actualRect.width ? actualRect.width : rect.width;
		float cropHeight = rect.height > actualRect.height ? actualRect.height : rect.height;

		ParameterBlockJAI params = new ParameterBlockJAI("Crop");
		params.setSource(srcImage, 0);
		params.setParameter("x", cropX);
		params.setParameter("y", cropY);
		params.setParameter("width", cropWidth);
		params.setParameter("height", cropHeight);
		destImage = JAI.create("Crop", params, hints);

		return destImage;
	}
	public static RenderedOp createCropOp(PlanarImage image, double xFrac, double yFrac, double widthFrac,
		double heightFrac, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		Rectangle rect = new Rectangle();

		// Fractions are of the image size, e.g. xFrac 0.25 on a 400-pixel-wide image with min X 0
		// gives x 100; the int cast truncates toward zero.
		rect.x = (int) (image.getWidth() * xFrac + image.getMinX());
		rect.y = (int) (image.getHeight() * yFrac + image.getMinY());
		rect.width = (int) (image.getWidth() * widthFrac);
		rect.height = (int) (image.getHeight() * heightFrac);

		return createCropOp(image, rect, hints);
	}
	public static RenderedOp createCropOp(PlanarImage image, ImageDimension sourceDimension,
		int x, int y,
		int width, int height,
		RenderingHints hints)
	{
		// The physical coordinates are converted to pixels through the dimension's resolution,
		// then cropped like any pixel rectangle.
		return createCropOp(image, getPixelRectangle(sourceDimension, x, y, width, height), hints);
	}

	public static RenderedOp createCropOp(PlanarImage image, ImageDimension sourceDimension, Rectangle rect, RenderingHints hints)
	{
		return createCropOp(
			image, getPixelRectangle(sourceDimension, rect.x, rect.y, rect.width, rect.height), hints);
	}

	public static RenderedOp createCropOp(PlanarImage image, Resolution sourceResolution,
		int x, int y,
		int width, int height,
		RenderingHints hints)
	{
		// Coordinates go through the Resolution's mm2PixelsX and mm2PixelsY conversions before the
		// pixel crop.
		return createCropOp(image, getPixelRectangle(sourceResolution, x, y, width, height), hints);
	}

	public static RenderedOp createCropOp(PlanarImage image, int x, int y,
		int width, int height,
		RenderingHints hints)
	{
		// Plain pixel coordinates; the new Rectangle absorbs the zero-size widening in the main
		// crop overload.
		return createCropOp(image, new Rectangle(x, y, width, height), hints);
	}

	/**
	 * Crops in renderable coordinate space; unlike the rendered overload it neither widens zero
	 * sizes nor clamps to the source bounds.
	 */
	public static RenderableOp createCropOp(RenderableOp source,
		float xOrigin, float yOrigin, float width, float height, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		ParameterBlockJAI params = new ParameterBlockJAI("Crop");
		params.setSource(source, 0);
		params.setParameter("x", xOrigin);
		params.setParameter("y", yOrigin);
		params.setParameter("width", width);
		params.setParameter("height", height);

		return JAI.createRenderable("Crop", params, hints);
	}

	public static RenderableOp createRenderableOp(RenderedImage image, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		ParameterBlockJAI params = new ParameterBlockJAI("Renderable");

		// The maximum lowest-pyramid-level size comes from an application property; a value that
		// is not an integer falls back to 1000.
		int maxLowResDimension = 1000;
		String strMaxLowResDimension = OnyxApp.getProperty("jai_maximum_low_resolution_pyramid_dimension", "1000");
		try
		{
			maxLowResDimension = Integer.parseInt(strMaxLowResDimension);
		}
		catch(NumberFormatException nfe)
		{
			maxLowResDimension = 1000;
		}
		// maxLowResDim limits the larger dimension of the smallest image in the renderable pyramid
		// that JAI builds from the source.
		params.setParameter("maxLowResDim", maxLowResDimension);

		params.setSource(image, 0);
		return JAI.createRenderable("Renderable", params, hints);
	}

	public static Rectangle getPixelRectangle(ImageDimension sourceDimension, int x, int y,
		int width,
		int height)
	{
		double resX = sourceDimension.getResolution().getResX();
		double resY = sourceDimension.getResolution().getResY();
		// Each value is scaled by the resolution and divided by 2540 with rounding, e.g. resX 254
		// and x 1000 give round(254000 / 2540) = 100 pixels.
		int xOrigin =(int) Math.round((resX * x) / 2540.0);
		int yOrigin =(int) Math.round((resY * y) / 2540.0);
		int outWidth =(int) Math.round((resX * width) / 2540.0);
		int outHeight =(int) Math.round((resY * height) / 2540.0);

		return new Rectangle(xOrigin, yOrigin,
			outWidth,
			outHeight);
	}
	public static Rectangle getPixelRectangle(Resolution sourceResolution, int x, int y, int width, int height)
	{
		// Width and height use the same per-axis conversion as the origin, so the rectangle keeps
		// its proportions in pixels.
		return new Rectangle(
			sourceResolution.mm2PixelsX(x),
			sourceResolution.mm2PixelsY(y),
			sourceResolution.mm2PixelsX(width),
			sourceResolution.mm2PixelsY(height));
	}

	/**
	 * Calculate the gradient magnitude with given gradient masks
	 */
	public static RenderedOp gradientMagnitude(RenderedImage src, KernelJAI kx, KernelJAI ky, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		// GradientMagnitude convolves with both masks and combines the two responses as the square
		// root of the sum of their squares per pixel.
		ParameterBlockJAI params = new ParameterBlockJAI("GradientMagnitude");
		params.setSource(src, 0);
		params.setParameter("mask1", kx);
		params.setParameter("mask2", ky);
		return JAI.create("GradientMagnitude", params, hints);
	}
	/**
	 * Calculate the gradient magnitude of the input image using sobel gradient masks
	 *
	 * @param src Sourced image
	 * @return  the operator output
	 */
	public static RenderedOp gradientMagnitude_Sobel(RenderedImage src, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		return(gradientMagnitude(
			src,
			KernelJAI.GRADIENT_MASK_SOBEL_HORIZONTAL,
			KernelJAI.GRADIENT_MASK_SOBEL_VERTICAL, hints));
	}
	/**
	 * Calculate the gradient magnitude of the input image using Frei-Chen gradient masks
	 */
	public static RenderedOp gradientMagnitude_FreiChen(RenderedImage src, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		// Kernel values are row-major for a 3x3 mask: the horizontal mask differences the left and
		// right columns and the vertical mask the top and bottom rows, each with a heavier middle
		// weight.
		float elements_h[] = {
				(float) 1.0,
				(float) 0.0,
				(float) -1.0,
				(float) 1.414,
				(float) 0.0,
				(float) -1.414,
				(float) 1.0,
				(float) 0.0,
				(float) -1.0,
			};
		float elements_v[] = {
				(float) -1.0,
				(float) -1.414,
				(float) -1.0,
				(float) 0.0,
				(float) 0.0,
				(float) 0.0,
				(float) 1.0,
				(float) 1.414,
				(float) 1.0,
			};
		KernelJAI kx = new KernelJAI(3, 3, elements_h);
		KernelJAI ky = new KernelJAI(3, 3, elements_v);
		return(gradientMagnitude(src, kx, ky, hints));
	}
	/**
	 * Calculate the gradient magnitude of the input image using Roberts masks
	 */
	public static RenderedOp gradientMagnitude_Roberts(RenderedImage src, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		// The 2x2 Roberts masks difference the two diagonals of each pixel neighbourhood rather
		// than rows and columns.
		float elements_h[] = {
				(float) 0.0,
				(float) 1.0,
				(float) -1.0,
				(float) 0.0,
			};
		float elements_v[] = {
				(float) 1.0,
				(float) 0.0,
				(float) 0.0,
				(float) -1.0,
			};
		KernelJAI kx = new KernelJAI(2, 2, elements_h);
		KernelJAI ky = new KernelJAI(2, 2, elements_v);
		return(gradientMagnitude(src, kx, ky, hints));
	}

	/**
	 * Performs a Gaussian blur on an image.
	 *
	 * @return RenderedOp representing the returned image.
	 */
	public static RenderedOp gaussianBlur(RenderedImage psi, double factor, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		RenderedOp Rop;

		// The 5x5 weights sum to 273 (rows 17, 66, 107, 66, 17), so passing factor 273 keeps
		// overall brightness unchanged; a smaller factor brightens and a larger one darkens.
		float[] elements =
		{
			(float) 1.0 / (float) factor, (float) 4.0 / (float) factor, (float) 7.0 / (float) factor,
			(float) 4.0 / (float) factor, (float) 1.0 / (float) factor,
			(float) 4.0 / (float) factor, (float) 16.0 / (float) factor, (float) 26.0 / (float) factor,
			(float) 16.0 / (float) factor, (float) 4.0 / (float) factor,
			(float) 7.0 / (float) factor, (float) 26.0 / (float) factor, (float) 41.0 / (float) factor,
			(float) 26.0 / (float) factor, (float) 7.0 / (float) factor,
			(float) 4.0 / (float) factor, (float) 16.0 / (float) factor, (float) 26.0 / (float) factor,
			(float) 16.0 / (float) factor, (float) 4.0 / (float) factor,
			(float) 1.0 / (float) factor, (float) 4.0 / (float) factor, (float) 7.0 / (float) factor,
			(float) 4.0 / (float) factor, (float) 1.0 / (float) factor
		};

		KernelJAI kj = new KernelJAI(5, 5, elements);

		//create convolution operation
		ParameterBlockJAI params = new ParameterBlockJAI("Convolve");
		params.setSource(psi, 0);
		params.setParameter("kernel", kj);
		Rop = JAI.create("Convolve", params, hints);

		return Rop;
	}

	/**
	 * Converts an image to grayscale.
	 *
	 * @return RenderedOp representing the returned image.
	 */

	public static RenderedOp toGreyScale(RenderedImage psi, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		//create the grayscale array
		RenderedOp Rop;
		// BandCombine expects one column per source band plus a trailing constant column, so the
		// final 0.00 adds no offset to the weighted sum.
		double[][] matrix =
		{
			{
				0.33,
				0.34,
				0.33,
				0.00
			}
		};

		double[][] matrix4 =
		{
			{
				0.25,
				0.25,
				0.25,
				0.25,
				0.00
			}
		};

		// A single-band image is already grey and is passed through a Null operation unchanged.
		if (psi.getSampleModel().getNumBands() == 1)
		{
			//already gray
			Rop = JAI.create("Null", psi, hints);
		}
		else
		{
			if(psi.getSampleModel().getNumBands() == 4)
			{
				matrix = matrix4;
			}
			else if(psi.getSampleModel().getNumBands() != 3)
			{
				//set default for all
				matrix = new double[1][psi.getSampleModel().getNumBands()+1];
				for (int i=0; i<psi.getSampleModel().getNumBands(); i++)
				{
					matrix[0][i] = 1.0 / (matrix[0].length - 1);
				}
			}
			//convert to grayscale
			Rop = JAI.create("BandCombine", psi, matrix, hints);
		}

		return Rop;
	}

	/**
	 * Erodes an image.
	 *
	 * @return RenderedOp representing the returned image.
	 */
	public static RenderedOp erode(RenderedImage psi, RenderingHints hints)
	{

		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		RenderedOp Rop;

		float[] elements =
		{
			(float) 0.0, (float) 0.0, (float) 0.0,
			(float) 0.0, (float) 0.0, (float) 0.0,
			(float) 0.0, (float) 0.0, (float) 0.0
		};

		KernelJAI kj = new KernelJAI(3, 3, elements);

		//create erode operation
		ParameterBlockJAI params = new ParameterBlockJAI("Erode");
		params.setSource(psi, 0);
		params.setParameter("kernel", kj);
		Rop = JAI.create("Erode", params, hints);

		return Rop;
	}

	/**
	 * Binarizes an image with the given threshold.
	 * @param psi source image
	 * @param threshold binarization threshold
	 * @param hints rendering hints
	 * @return RenderedOp representing the returned image.
	 */
	public static RenderedOp binarize(RenderedImage psi, double threshold, RenderingHints hints)
	{

		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		RenderedOp Rop;
		ParameterBlockJAI params = new ParameterBlockJAI("Binarize");
		params.setSource(psi, 0);
		// Binarize produces a bilevel image in which samples at or above the threshold become 1
		// and the rest 0.
		params.setParameter("threshold", threshold);
		Rop = JAI.create("Binarize", params, hints);

		return Rop;
	}


    public static RenderedOp createNullOp(RenderedImage image, RenderingHints hints)
    {
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

        RenderedOp Rop;
        ParameterBlockJAI params = new ParameterBlockJAI("Null");
        params.setSource(image, 0);
        Rop = JAI.create("Null", params, hints);

        return Rop;
    }

    public static RenderedOp createConstantOp(float width, float height, Number[] bands, RenderingHints hints)
    {
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

        ParameterBlockJAI params = new ParameterBlockJAI("Constant");
        // Constant requires Float sizes, so the float arguments are boxed explicitly.
        params.setParameter("width",(Float)width);
        params.setParameter("height",(Float)height);
        params.setParameter("bandValues", bands);

		RenderedOp Rop;
        Rop = JAI.create("Constant", params,hints);

		// The output data type comes from the sample model in the hints' image layout when one is
		// set, otherwise bytes; hints is non-null here because of the default above.
		ImageLayout layout = (ImageLayout)hints.get(JAI.KEY_IMAGE_LAYOUT);
		int dataType = DataBuffer.TYPE_BYTE;
		SampleModel sm=null;
		if(layout != null)
		{
			if((sm = layout.getSampleModel(null)) != null)
			{
				dataType = sm.getDataType();
			}
		}

        // The Constant image takes the type of the band values, so Format casts it to the chosen
        // data type.
        ParameterBlockJAI pb = new ParameterBlockJAI("Format");
        pb.setSource(Rop, 0);
        pb.setParameter("dataType", dataType);
        return JAI.create("Format", pb, hints);
    }

    public static RenderedOp createColorManipOp(RenderedImage image, IColorReplacer colorReplacer, IColorCorrection colorCorrection, RenderingHints hints)
    {
		RenderedOp Rop;
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

        // The replacer and correction objects are handed to the ColorManipulation operation as
        // parameters.
        ParameterBlockJAI params = new ParameterBlockJAI("ColorManipulation");
        params.setSource(image, 0);
        params.setParameter("colorReplacer", colorReplacer);
        params.setParameter("colorCorrection", colorCorrection);
        Rop = JAI.create("ColorManipulation", params, hints);
        return Rop;
    }
    public static RenderedOp convertToRGB(RenderedImage image, RenderingHints hints)
    {
        // Delegates with a new RGBColorSpace instance as the target space.
        return convertToColorSpace(image, new RGBColorSpace(), hints);
    }
    public static RenderedOp convertToColorSpace(RenderedImage image, ColorSpace colorSpace, RenderingHints hints)
    {
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

        ImageLayout layout = new ImageLayout();
        ColorModel cmFrom = image.getColorModel();

		// The target colour model keeps the source's alpha, premultiplication, transparency and
		// transfer type and changes only the colour space.
		ColorModel cmTo = new ComponentColorModel
			(colorSpace, cmFrom.hasAlpha(), cmFrom.isAlphaPremultiplied(), cmFrom.getTransparency(), cmFrom.getTransferType());

        layout.setColorModel(cmTo);
        // The layout carries both models so the Annotator result gets the new colour space.
        layout.setSampleModel(cmTo.createCompatibleSampleModel(64, 64));
		if (hints != null)
		{
			// The layout is added to the hints object passed in, so that object is modified for
			// the caller as well.
			hints.add(new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout));
		}
		else
		{
			hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		}
		// Added after the layout, this cache hint replaces the NO_CACHE default, so the converted
		// image may be cached.
		hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));


		ParameterBlockJAI params = new ParameterBlockJAI("Annotator");
		params.setSource(image,0);
		// sRGB images with alpha get an explicit fill color
		if(cmTo.hasAlpha() && colorSpace.isCS_sRGB())
		{
			Number[] doubles = new Number[1];
			doubles[0] = 255;
			// A one-element fill-colour array holding 255 is passed for sRGB targets with alpha.
			params.setParameter("fillColor", doubles);
		}

		RenderedOp out = JAI.create("Annotator", params, hints);

		return out;

    }

	public static RenderedOp applySoftProof(RenderedImage inImage, IColorToMonitorConvert Convert, boolean FillColor, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		// Soft proofing runs only with an image, a converter, and the enable_soft_proof property
		// true (its default); otherwise the image is just converted to RGB.
		if ((inImage != null)
			&& (Convert != null)
			&& (Boolean.parseBoolean(OnyxApp.getProperty("enable_soft_proof", Boolean.toString(true)))))
		{
			ColorSpace srcCS;
			// When the converter expects a different source colour space, conversion is skipped
			// and the image is returned as is, optionally with transparency.
			if (((srcCS = Convert.getSourceColorSpace()) != null) && (!srcCS.equals(inImage.getColorModel().getColorSpace())))
			{
				// Without fill colour the input is returned by cast, which throws
				// ClassCastException unless it is already a RenderedOp.
				return FillColor ? addTransparency(inImage, hints) : (RenderedOp)inImage;
			}
			else
			{
				return FillColor ? convertToMonitorColorTransparency(inImage, Convert, hints) : convertToMonitorColor(inImage, Convert, hints);
			}
		}
		else
		{
			// Fallback path: convert to RGB, then add an alpha channel when fill colour is
			// requested.
			return FillColor ? addTransparency(JAICreator.convertToRGB(inImage, hints), hints) : JAICreator.convertToRGB(inImage, hints);
		}
	}

	private static RenderedOp convertToMonitorColor(RenderedImage inImage, IColorToMonitorConvert Convert, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		ParameterBlockJAI params = new ParameterBlockJAI("ConvertToMonitor");
		params.setSource(inImage, 0);
		params.setParameter("convert", Convert);
		return JAI.create("ConvertToMonitor", params, hints);
	}

	private static RenderedOp convertToMonitorColorTransparency(RenderedImage inImage, IColorToMonitorConvert Convert,
		RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		SampleModel sm;
		ColorModel cm;
		// Returns null when the image lacks a sample model or colour model, so callers must handle
		// a null result.
		if (((sm = inImage.getSampleModel()) == null) || ((cm = inImage.getColorModel()) == null))
		{
			return null;
		}
		// The mask is derived from the unconverted image, so its test colour depends on the source
		// colour space.
		RenderedOp transparencyMask = createTransparencyMask(inImage, hints);
		ParameterBlockJAI params = new ParameterBlockJAI("ConvertToMonitor");
		params.setSource(inImage, 0);
		params.setParameter("convert", Convert);
		// The monitor-converted image gets the source-derived mask appended as its alpha band.
		RenderedOp convertedImage = convertToMonitorColor(inImage, Convert, hints);
		return mergeImageTransparency(convertedImage, transparencyMask, hints);
	}



    public static RenderedOp addTransparency(RenderedImage inImage, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		SampleModel sm;
		ColorModel cm;
		if (!(((sm = inImage.getSampleModel()) != null) && ((cm = inImage.getColorModel()) != null)))
		{
			return null;
		}
		// Returns null if either model is missing; otherwise the image gets an alpha band from its
		// own mask.
		return mergeImageTransparency(inImage, createTransparencyMask(inImage, hints), hints);
	}


	public static RenderedOp createThreshold(RenderedImage source, double[] low, double[] high,double[] constants,  RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

        // Threshold replaces, band by band, samples inside the inclusive range from low to high
        // with the matching constant; the arrays are indexed per band.
        ParameterBlockJAI params = new ParameterBlockJAI("Threshold");
        params.setSource(source, 0);
        params.setParameter("low", low);
        params.setParameter("high", high);
        params.setParameter("constants", constants);

        return JAI.create("Threshold", params, hints);
	}

	/**
	 *  Move image to given point
	 *
	 * @param   psi    Source image
	 * @param   x, y   Given point (column and row resp.)
	 *
	 * @return  Image translated to given origin
	 */
	public static RenderedOp moveOriginTo(RenderedImage psi, int x, int y, RenderingHints hints)
	{
		// An image already at the requested origin is returned by cast, which requires it to be a
		// RenderedOp.
		if ((x == psi.getMinX()) && (y== psi.getMinY()))
		{
			return (RenderedOp)psi;
		}
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}
		ParameterBlockJAI pb = new ParameterBlockJAI("Translate");
		pb.setSource(psi, 0);
		// The shift is target minus current origin, e.g. min X 10 moved to x 0 gives xTrans -10.
		pb.setParameter("xTrans", Float.valueOf(x - psi.getMinX()));
		pb.setParameter("yTrans", Float.valueOf(y -  psi.getMinY()));
		return JAI.create("Translate", pb, hints);
	}


	private static RenderedOp createTransparencyMask(RenderedImage image, RenderingHints hints)
	{
		if (hints == null)
		{
			hints = CacheManager.getCacheHint("NO_CACHE");
		}

		SampleModel sm;
		ColorModel cm;

		if (!(((sm = image.getSampleModel()) != null) && ((cm = image.getColorModel()) != null)))
		{
			return null;
		}

		// if (not s-rgb) -> fill with black

		ColorSpace srcCS = cm.getColorSpace();
		// The colour tested per pixel is 255 in every component for an sRGB image and 0 in every
		// component for any other colour space.
		boolean fillWithBlack = !srcCS.isCS_sRGB();

		int numComponents = image.getColorModel().getNumComponents();
		ArrayList notThisColor = new ArrayList();

		// getNumComponents counts colour and alpha components, so the list has one entry per
		// component.
		for(int i = 0; i < numComponents; i++)
		{
			if(fillWithBlack)
			{
				notThisColor.add(Integer.valueOf(0));
			}
			else
			{
				notThisColor.add(Integer.valueOf(255));
			}
		}

		//create "NOT THESE COLORS" image (pixel values = 1, if color is one of notThisColor,
		// ---- otherwise pixel values = 0)
 		NotThisColorDescriptor.initialize();
		ParameterBlockJAI notThisColorPB = new ParameterBlockJAI("NotThisColor");
   		notThisColorPB.setSource(image, 0);
		notThisColorPB.setParameter("color",notThisColor);
		RenderedOp notThisColorOp = JAI.create("NotThisColor",notThisColorPB,hints);
		// create transparency mask
		RenderedOp transparencyMask = JAI.create("not", notThisColorOp);
		return transparencyMask;
	}

	private static RenderedOp mergeImageTransparency(RenderedImage image, RenderedImage alphaChannelImage, RenderingHints hints)
	{
		ColorSpace srcCS = null;
		ColorModel cm = image.getColorModel();
		if (cm != null)
		{
			srcCS = cm.getColorSpace();
		}
		if (srcCS == null)
		{
			onyx.framework.utils.ErrorLog.getInstance().logError("Image does not contain a valid color space, cannot add transparency");
			return null;
		}


		// The mask must be single-band because it becomes exactly one alpha band in the merged
		// image.
		if (alphaChannelImage.getSampleModel().getNumBands() != 1)
		{
			onyx.framework.utils.ErrorLog.getInstance().logError("Alpha mask for creating transparency is invalid");
			return null;
		}

		// merge core image and transparency channel
		RenderedOp mergedImage = JAI.create("BandMerge", image, alphaChannelImage);

		// merge alpha channel into color space
		SampleModel mergedSampleModel = mergedImage.getSampleModel();
		// Bit depths are read from the merged image, e.g. 8-bit RGB plus an 8-bit mask gives {8,
		// 8, 8, 8}.
		int[] bits = mergedSampleModel.getSampleSize();
		int dataType = mergedSampleModel.getDataType();
		// The last band is treated as non-premultiplied alpha and the colour model is marked
		// translucent.
		ColorModel finalColorModel = new ComponentColorModel(srcCS, bits, true, false, Transparency.TRANSLUCENT, dataType);

		return doFormat(mergedImage, finalColorModel, finalColorModel.createCompatibleSampleModel(64, 64), hints);
	}

	public static RenderedOp doFormat(RenderedImage image, ColorModel colorModel, SampleModel sampleModel, RenderingHints hints)
	{
		ImageLayout imageLayout = new ImageLayout();
		imageLayout.setColorModel(colorModel);
		imageLayout.setSampleModel(sampleModel);
		// When hints are given, the layout is added to that same object, changing it for the
		// caller.
		if (hints == null)
		{
			hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
		}
		else
		{
			hints.add(new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout));
		}

		ParameterBlockJAI params = new ParameterBlockJAI("Format");
		params.setSource(image, 0);
		// Format casts to the sample model's data type while the layout hint applies the requested
		// colour and sample models.
		params.setParameter("dataType", sampleModel.getDataType());
		return JAI.create("Format", params, hints);
	}

	/**
	 * Reformats an image to the color space given by its TIFF metadata.
	 * @param image
	 * @return The image converted to the proper color space.
	 */
	public static RenderedOp applyTIFFColorSpace(RenderedOp image)
	{
		ColorModel cM = image.getColorModel();
		ColorSpace cS = null;

		if (cM != null)
		{
			cS = cM.getColorSpace();
		}
		if (cS != null)
		{
			// Images already in an OnxColorSpace are left alone; only other spaces are re-derived
			// from TIFF metadata.
			if (!(cS instanceof OnxColorSpace))
			{
				IIOMetadata metadata = null;
				Object metadataAsObject;
				// The image reader's metadata property is used only if it is defined and is
				// TIFFImageMetadata; otherwise the image is returned unchanged.
				if ((metadataAsObject = image.getProperty("JAI.ImageMetadata")) != Image.UndefinedProperty)
				{
					metadata = (IIOMetadata) metadataAsObject;

					// Get the TIFF color space.
					if (metadata instanceof TIFFImageMetadata)
					{
						TIFFIIOMetadataAdapter server = new TIFFIIOMetadataAdapter(metadata);
						ColorSpace newColorSpace = TiffUtils.getTIFFColorSpace(server);

						ColorModel finalColorModel;

						// Create new color model. The options for the configuration is this many bits.
						if (image.getColorModel() instanceof PackedBandedColorModel)
						{
							finalColorModel = new PackedBandedColorModel(newColorSpace, server.getTIFFBitsPerSample());
						}
						else
						{
							// Every component gets the same TIFF bit depth, e.g. 3 samples at 8
							// bits give {8, 8, 8}.
							int[] componentBits = new int[server.getTIFFSamplesPerPixel()];
							for (int b = 0;  b < componentBits.length ; b++)
							{
								componentBits[b] = server.getTIFFBitsPerSample();
							}
							ColorModel colorModel = image.getColorModel();
							finalColorModel = new ComponentColorModel(newColorSpace,
								componentBits,
								colorModel.hasAlpha(),
								colorModel.isAlphaPremultiplied(),
								colorModel.getTransparency(),
								colorModel.getTransferType());
						}
						// Passing null hints makes doFormat build fresh hints holding only the
						// layout, so no cache hint is set here.
						return doFormat(image,
							finalColorModel,
							finalColorModel.createCompatibleSampleModel(64, 64), null);
					}
				}
			}
		}
		// Reached when there is no colour space, it is already an OnxColorSpace, or no TIFF
		// metadata is available.
		return image;
	}
}
