/*
 * Loads the page image that the cut path generator works on and writes the image and its dimension
 * into the generator's image and size fields. The print image is preferred over the preview.
 * Vector sources above 300 dpi are scaled down toward 300 dpi, and images whose tiles exceed 256
 * pixels on a side are retiled. If the page has neither kind of image, nothing is set.
 */
package onyx.core.source.cutting;

import java.awt.image.SampleModel;

import javax.media.jai.Interpolation;
import javax.media.jai.TiledImage;

import onyx.core.source.ISourcePage;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

class LoadImageWorkerMessage implements IWorkMessage {

	ISourcePage sourcePage;
	final CutPathGenerator generator;

	public LoadImageWorkerMessage(CutPathGenerator generator, ISourcePage sourcePage) {
		this.generator = generator;
		this.sourcePage = sourcePage;
	}

	public void performWork(Worker worker) {
		worker.sendStatus(new LoadImageStatus(this));

		ISourceImage sourceImage = null;
		if (sourcePage.hasPrintImage()) {
			sourceImage = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PRINT);
		}
		else if (sourcePage.hasPreviewImage()) {
			sourceImage = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW);
		}

		// With no image the generator's fields are left untouched; detectEdges reports a load
		// failure when image is null.
		if (sourceImage == null)
			return;

		if (sourcePage.getSource().isVector()) {
			// Calculate the scale to rasterize the vector image at 300dpi
			Resolution printRes = sourceImage.getSize().getResolution();
			Resolution targetRes = new Resolution(300.0, 300.0);
			// A scale below 1 means the print resolution is above 300 dpi: at 600 by 600 dpi both
			// scales are 0.5, and the image is halved.
			double scaleX = targetRes.getResX() / printRes.getResX();
			double scaleY = targetRes.getResY() / printRes.getResY();

			// Rasterize the image and update our image size.  The image is
			// only rescaled when neither scale is above 1; otherwise it is
			// used as it is.
			if (!(scaleX > 1) && !(scaleY > 1)) {
				// The larger of the two scales is used on both axes, so at 600 by 400 dpi (0.5 and
				// 0.75) the image is scaled by 0.75 and keeps its aspect.
				float scale = (float) Math.max(scaleX, scaleY);
				generator.image = JAICreator.createScaleOp(sourceImage.getPlanarImage(), scale, scale, Interpolation.getInstance(Interpolation.INTERP_NEAREST), null);
				// The dimension is recomputed from the scaled pixel size, so size matches the new
				// image.
				generator.size = ImageDimension.calculateImageDimension(sourceImage.getSize(), generator.image.getWidth(), generator.image.getHeight());
			}
			else {
				generator.image = sourceImage.getPlanarImage();
				generator.size = sourceImage.getSize();
			}
		}
		else {
			generator.image = sourceImage.getPlanarImage();
			generator.size = sourceImage.getSize();
		}
		
		// Retile images whose tiles are larger than 256x256
		if(generator.image.getTileWidth() > 256 || generator.image.getTileHeight() > 256) {
			// The new image keeps the old one's bounds, tile grid offsets and colour model; only
			// the tile size changes, and set copies the pixels across.
			SampleModel sm = generator.image.getSampleModel().createCompatibleSampleModel(256, 256);
			
			TiledImage ti = new TiledImage(
					generator.image.getMinX(), generator.image.getMinY(),
					generator.image.getWidth(), generator.image.getHeight(),
					generator.image.getTileGridXOffset(), generator.image.getTileGridYOffset(),
					sm, generator.image.getColorModel());
			ti.set(generator.image);
			generator.image = ti;
		}
	}
}
