/*
 * Wraps a JAI PlanarImage as an ISourceImage that carries a physical size (millimetres plus
 * resolution) and an optional cut contour file. The file constructors take the size from the TIFF
 * resolution tags when the parser returns them, and otherwise from ImageInfo. They then decode the
 * pixels through ImageRead and look for a ".P" cut file beside the image. The inverted variants
 * then run adjustColorSpace. The read, crop, invert, format and scale ops all carry the class-wide
 * tile cache hint, and finalize evicts the image's tiles from that cache. Crop requests come in
 * millimetres and are converted to pixels through the ImageDimension.
 */
package onyx.core.sourceimage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderableOp;
import javax.media.jai.TileCache;

import onyx.core.cutfile.CutFileGenerator;
import onyx.core.source.ImageInfo;
import onyx.cutfile.ICutFile;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.media.ImageRead;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.TiffImageParser;

public class JAISourceImage implements ISourceImage {
	/**
	 * One tile cache shared by every instance of the class, so disposing one image must remove
	 * only that image's tiles.
	 */
	private static TileCache tileCache;
	private static RenderingHints tileCacheHint;
	
	static {
		// Runs once when the class loads, so tileCache and tileCacheHint refer to the same named
		// cache for every instance.
		CacheManager.createCache("JAISourceImage", 134217728L);
		tileCache = CacheManager.getCache("JAISourceImage");
		tileCacheHint = CacheManager.getCacheHint("JAISourceImage");
	}
	/**
	 * The image may be replaced after loading, by adjustColorSpace or by a crop in the copy
	 * constructor; renderable is built lazily from it in getImage.
	 */
	protected PlanarImage image;
	protected RenderableOp renderable;
	protected ImageDimension imageDimension;
	
	protected ICutFile cutFile;
	protected File file;
	
	public JAISourceImage(File file, boolean inverted) throws JAISourceImageException {
		this(file);
		ColorSpace cs = (image.getColorModel() == null ? null
				: image.getColorModel().getColorSpace());
		// A missing or non-Onx color space always goes through adjustColorSpace. An OnxColorSpace
		// is kept only when its RGB flag already agrees with the request: non-RGB with inverted
		// false, or RGB with inverted true. Any other OnxColorSpace is inverted and reformatted.
		if (cs == null || !(cs instanceof OnxColorSpace)) {
			image = adjustColorSpace(image, inverted);
		} else {
			if ((!inverted && ((OnxColorSpace) cs).isRGB())
					|| (inverted && !((OnxColorSpace) cs).isRGB())) {
				image = adjustColorSpace(image, inverted);
			}
		}
	}
	
	public JAISourceImage(File file) throws JAISourceImageException {
		int width = -1;
		int height = -1;
		int[] resX = null;
		int[] resY = null;
		// An IllegalArgumentException from the parser is swallowed, leaving the -1 and null
		// markers so the size falls back to ImageInfo.getSize.
		try {
			TiffImageParser tip= new TiffImageParser(file);
			width = tip.getImageWidth();
			height = tip.getImageHeight();
			resX = tip.getResolutionX();
			resY = tip.getResolutionY();
		} catch (IllegalArgumentException ie) {
		}
		ImageDimension size;
		if (width==-1 || height==-1 || resX==null || resY==null){
			size = ImageInfo.getSize(file);
		}
		else {
			// The tags are numerator and denominator pairs, and float division keeps fractions;
			// for example {300,1} and {600,2} both give 300.0.
			size = new ImageDimension(new Resolution(resX[0]/(float)resX[1],resY[0]/(float)resY[1]),new Dimension(width, height));
		}
		this.file = file;
		try {
			image = ImageRead.read(file, null, tileCacheHint);
			// The header size is reconciled with the pixel width and height that were actually
			// decoded.
			imageDimension = ImageDimension.calculateImageDimension(size, 
					image.getWidth(), image.getHeight());
			cutFile = generateCutFile(file, imageDimension.getResolution());
		} catch (IOException e) {
			throw sneakyThrow(new JAISourceImageException("Unable to load image " + file));
		} catch (RuntimeException e) {
			throw sneakyThrow(new JAISourceImageException("Unsupported image " + file));
		}
	}
	
	/**
	 * Same colour-space rule as the inverted file constructor, but the caller supplies the size,
	 * so no TIFF parsing happens.
	 */
	public JAISourceImage(File file, boolean inverted, ImageDimension size) throws JAISourceImageException {
		this(file, size);
		ColorSpace cs = (image.getColorModel() == null ? null
				: image.getColorModel().getColorSpace());
		if (cs == null || !(cs instanceof OnxColorSpace)) {
			image = adjustColorSpace(image, inverted);
		} else {
			if ((!inverted && ((OnxColorSpace) cs).isRGB())
					|| (inverted && !((OnxColorSpace) cs).isRGB())) {
				image = adjustColorSpace(image, inverted);
			}
		}
	}
	
	/**
	 * Uses the given dimension instead of reading it from the file, then decodes and looks for the
	 * cut file exactly as the file-only constructor does.
	 */
	public JAISourceImage(File file, ImageDimension dimension) throws JAISourceImageException {
		this.file = file;
		try {
			image = ImageRead.read(file, null, tileCacheHint);
			imageDimension = ImageDimension.calculateImageDimension(dimension, 
					image.getWidth(), image.getHeight());
			cutFile = generateCutFile(file, imageDimension.getResolution());
		} catch (IOException e) {
			throw sneakyThrow(new JAISourceImageException("Unable to load image " + file));
		} catch (RuntimeException e) {
			throw sneakyThrow(new JAISourceImageException("Unsupported image " + file));
		}
	}

	/**
	 * Wraps an already built image; file stays null and no cut file is searched for.
	 */
	public JAISourceImage(PlanarImage image, ImageDimension size) {
		this.image = image;
		imageDimension = ImageDimension.calculateImageDimension(size, 
				image.getWidth(), image.getHeight());
		cutFile = null;
	}
	
	public JAISourceImage(PlanarImage image, ImageDimension size, ICutFile cutFile) {
		this(image, size);
		this.cutFile = cutFile;
	}
	
	/**
	 * Copy Constructor with ability to crop the image
	 * 
	 * @param img source
	 * @param cropbox crop box in millimetres
	 */
	public JAISourceImage(ISourceImage img, Rectangle cropbox) {
		// Starts by sharing the source's image, size and cut file references; a crop replaces them
		// with new objects.
		imageDimension = img.getSize();
		image = img.getPlanarImage();
		cutFile = img.getCutFile();
		
		// Crops only when the box size differs from the whole image, so a full-size box with a
		// nonzero offset leaves the image as is. For example, on a 210x297 mm image the box
		// (10,10,100,100) gives a 100x100 mm size, a pixel crop taken through getPlanarImage and a
		// cut file cut to the same box.
		if (cropbox != null 
				&& (cropbox.width != imageDimension.getWidthmm()
					|| cropbox.height != imageDimension.getHeightmm())) {
			imageDimension = ImageDimension.calculateCropSize(imageDimension, 
					cropbox.width, cropbox.height);
			image = img.getPlanarImage(cropbox.x, cropbox.y, cropbox.width, cropbox.height);
	
			// A JAI crop keeps the source coordinates, so a box away from 0,0 would leave the
			// image's minX and minY offset; moveOriginTo resets them.
			if (cropbox.x != 0 || cropbox.y != 0)
				image = JAICreator.moveOriginTo(image, 0, 0, null);
			
			if (cutFile != null)
				cutFile = cutFile.cropToBox(cropbox);
		}
	}
	
	/**
	 * Inverts the pixels and swaps in the inverted Onx color space only when the RGB flag
	 * disagrees with the request. It then rebuilds a component colour model with the target space
	 * and the original data type, alpha and transparency. Finally a "format" op relayouts the
	 * image into 64x64 tiles under that model.
	 */
	private PlanarImage adjustColorSpace(PlanarImage image, boolean invert) {
		ColorSpace ocs = image.getColorModel().getColorSpace();
		boolean invertImage = false;
		ColorSpace cs;
		if (ocs instanceof OnxColorSpace && 
				((((OnxColorSpace)ocs).isRGB() && !invert) || (!((OnxColorSpace)ocs).isRGB() && invert) )) {
			cs = OnxColorSpace.invertColorSpace(ocs);
			invertImage = true;
		} else {
			cs = ocs;
		}
		
		if (invertImage) {
			image = JAI.create("invert", image, tileCacheHint);
		}
		
		ColorModel cm = image.getColorModel();
		cm = RasterFactory.createComponentColorModel(image.getSampleModel().getDataType(), cs, 
				cm.hasAlpha(), cm.isAlphaPremultiplied(), cm.getTransparency());
		ImageLayout layout = new ImageLayout();
		layout.setColorModel(cm);
		layout.setSampleModel(cm.createCompatibleSampleModel(64, 64));
		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout); 
		// Keeps the format op's tiles in the shared class cache.
		hints.add(tileCacheHint);
		ParameterBlockJAI pb = new ParameterBlockJAI("format");
		pb.addSource(image);
		pb.setParameter("datatype", image.getSampleModel().getDataType());
		return JAI.create("format", pb, hints);
	}
	
	@Override
	public RenderableOp getImage() {
		if (renderable == null)
			renderable = JAICreator.createRenderableOp(image, null);
		return renderable;
	}

	@Override
	public BufferedImage getBufferedImage() {
		return image.getAsBufferedImage();
	}

	@Override
	public BufferedImage getBufferedImage(int x, int y, int w, int h) {
		return getPlanarImage(x, y, w, h).getAsBufferedImage();
	}
	
	@Override
	public PlanarImage getPlanarImage(int x, int y, int w, int h) {
		// Clamps the millimetre box to the image; an x beyond the width selects the full width,
		// starting at x 0.
		if (x>imageDimension.getWidthmm()) {
			x = 0;
			w = imageDimension.getWidthmm();
		} else if (x+w>imageDimension.getWidthmm()) 
			w = imageDimension.getWidthmm()-x;
		if (y>imageDimension.getHeightmm()) {
			y = 0;
			h = imageDimension.getHeightmm();
		} else if (y+h>imageDimension.getHeightmm()) 
			h = imageDimension.getHeightmm()-y;
		// For example, with a 100 mm wide image, x=80 and w=50 are clamped to w=30, and only then
		// are the millimetres converted to pixels.
		int px = imageDimension.mm2pixelsX(x);
		int py = imageDimension.mm2pixelsY(y);
		int pw = imageDimension.mm2pixelsX(w);
		int ph = imageDimension.mm2pixelsY(h);
		return JAICreator.createCropOp(image, 
				new Rectangle(px, py, pw, ph), tileCacheHint);
	}

	@Override
	public PlanarImage getPlanarImage() {
		return image;
	}
	
	@Override
	public ImageDimension getSize() {
		return imageDimension;
	}

	@Override
	public Resolution getResolution() {
		return imageDimension.getResolution();
	}
	
	@Override
	public ICutFile getCutFile() {
		if (cutFile==null)
			return null;
		return cutFile;
	}
	
	
	@Override
	public void setCutFile(ICutFile cut) {
		cutFile = cut;
	}
	
	/**
	 * Generates the cut contour file for this image (if it exists).
	 * @param imageFile the image file
	 * @param imageRes the image resolution
	 */
	public ICutFile generateCutFile(File imageFile, Resolution imageRes) {
		// Returns null for a missing file or a directory; the constructors that take a PlanarImage
		// never call this.
		if (imageFile.exists() 
				&& !imageFile.isDirectory()) {
			String filename = imageFile.getAbsolutePath();
			// The cut file sits beside the image with its extension replaced by ".P", e.g. a.tif
			// becomes a.P; a name without a dot just gets ".P" appended.
			int dot = filename.lastIndexOf(".");
			filename = (dot < 0 ? filename : filename.substring(0, dot))+".P";
			return CutFileGenerator.generate(filename,imageRes);
		}
		return null;
	}
	
	@Override
	public int getNumSamples() {
		return image.getSampleModel().getNumBands();
	}

	@Override
	public File getFile() {
		return file;
	}
	
	@Override
	public void dispose() {
		// Releases the image ahead of garbage collection, ignoring anything finalize throws.
		try {
			finalize();
		} catch (Throwable t){}
	}
	
	@Override
	public void finalize() {
		try {
			if (image != null) {
				// Detaches downstream sinks, evicts this image's tiles from the shared cache, then
				// disposes the image.
				Vector sinkList = image.getSinks();
				if(sinkList != null && sinkList.size() > 0) {
					image.removeSinks();
				}
				tileCache.removeTiles(image);
				image.dispose();			
			}
			super.finalize();
		} catch (Throwable t){
			// Any failure, including one from Object.finalize, is rethrown unchecked.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Scales the pixels from the source resolution to newres and recomputes the size from the new
	 * pixel counts. The result has no cut file and no file.
	 */
	public static JAISourceImage createScaled(ISourceImage src, Resolution newres) {
		PlanarImage newimg = JAICreator.createScaleOp(src.getPlanarImage(), src.getResolution(), newres, null, tileCacheHint);
		ImageDimension size = ImageDimension.calculateImageDimension(src.getSize(), 
				newimg.getWidth(), newimg.getHeight());
		return new JAISourceImage(newimg, size);
	}

	// Throws a checked throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException at call sites, so the unchecked cast lets a checked
		// Throwable pass, and the return type lets callers write "throw sneakyThrow(...)".
		throw (T) t;
	}
}
