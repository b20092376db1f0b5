/*
 * Reduces each band of a rendered image to a three-entry colormap by error diffusion and merges
 * the bands back into one image. setSource splits the source with BandSelect, runs
 * 'ErrorDiffusion' and 'format' on each band under a layout hint built from that band's tiles,
 * then joins them with BandMerge under a 2-bit-per-component color model in the source's color
 * space.
 */
package onyx.framework.pipeline.operations;

import com.sun.media.imageioimpl.common.PackedBandedSampleModel;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.SampleModel;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class ErrorDiffusionOperation implements IRenderedOperation {

	private PlanarImage[] bands;
	private RenderedOp op;
	private final KernelJAI errorKernel;

	/**
	 * Constructor
	 */
	public ErrorDiffusionOperation(final KernelJAI errorKernel) {
		super();
		this.errorKernel = errorKernel;
	}

	@Override
	public void setSource(final PlanarImage source) {

		final int numBands = source.getNumBands();
		bands = new PlanarImage[numBands];

		for (int b = 0; b < numBands; b++) {

			// Each band starts from the full source and is narrowed to band b by BandSelect below;
			// a 3-band image yields three single-band nodes.
			bands[b] = source;

			// Select a band of that image

			final ParameterBlockJAI pb_bandselect = new ParameterBlockJAI("BandSelect");
			final int[] bandmasks = new int[] { b };
			pb_bandselect.setSource(bands[b], 0);
			pb_bandselect.setParameter("bandIndices", bandmasks);

			bands[b] = JAI.create("BandSelect", pb_bandselect);

			// Build a colormap

			final byte[] colormap = new byte[] { (byte) 0, (byte) 0x80, (byte) 0xff };

			final LookupTableJAI lut = new LookupTableJAI(colormap);

			// Tile size of the selected band
			final int tileWidth = bands[b].getTileWidth();
			final int tileHeight = bands[b].getTileHeight();

			// Define the colormodel
			final IndexColorModel colorModel = new IndexColorModel(2, 3, colormap, colormap, colormap);
			// Define the sample model
			final PackedBandedSampleModel sampleModel = new PackedBandedSampleModel(tileWidth, tileHeight, 2, 0,
					new int[] { 0 });
			// Define the layout
			final ImageLayout layout = new ImageLayout();
			// The layout holds the three-entry index color model (one array for red, green and
			// blue, 2 bits per index) and a sample model sized to this band's tiles; the same
			// hints go to both diffusion and reformat.
			layout.setColorModel(colorModel);
			layout.setSampleModel(sampleModel);

			// Define Rendering hints
			final RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

			final ParameterBlockJAI pbjErrdiff = new ParameterBlockJAI("ErrorDiffusion");

			pbjErrdiff.setSource(bands[b], 0);
			pbjErrdiff.setParameter("colorMap", lut);
			pbjErrdiff.setParameter("errorKernel", errorKernel);

			bands[b] = JAI.create("ErrorDiffusion", pbjErrdiff, hints);

			// reformat with the same layout hints
			final ParameterBlockJAI pb_format = new ParameterBlockJAI("format");
			pb_format.addSource(bands[b]);
			// The reformat keeps the band's own data type and only reapplies the layout hints.
			pb_format.setParameter("datatype", bands[b].getSampleModel().getDataType());
			bands[b] = JAI.create("format", pb_format, hints);

		} // end for

		// Merge the bands into a single image
		final ColorSpace theColorSpace = source.getColorModel().getColorSpace();

		// One 2-bit entry per band: a 3-band source gives {2, 2, 2}. ComponentColorModel rejects
		// an array shorter than the color space's component count, and a source with no bands
		// fails at bands[0].
		final int[] nbits = new int[bands.length];
		for (int b = 0; b < bands.length; b++) {
			nbits[b] = 2;
		}

		final ComponentColorModel colorModel = new ComponentColorModel(theColorSpace, nbits, false, // hasAlpha
				true, // isAlphaPremultiplied
				Transparency.OPAQUE, bands[0].getSampleModel().getTransferType());

		// Merged tiles are 64x64, independent of the per-band tile size.
		final SampleModel sampleModel = colorModel.createCompatibleSampleModel(64, 64);

		final ImageLayout layout = new ImageLayout();
		layout.setColorModel(colorModel);
		layout.setSampleModel(sampleModel);

		// Define Rendering hints
		final RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

		// create parameter block
		final ParameterBlockJAI pb_bandmerge = new ParameterBlockJAI("BandMerge");

		for (int b = 0; b < bands.length; b++) {
			pb_bandmerge.setSource(bands[b], b);
		}

		op = JAI.create("BandMerge", pb_bandmerge, hints);

	}

	@Override
	public RenderedOp getSink() {
		return op;
	}
}
