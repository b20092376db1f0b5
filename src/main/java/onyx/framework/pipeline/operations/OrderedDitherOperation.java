/*
 * Reduces an image to few levels per color band with JAI ordered dithering. setSource splits the
 * source into single bands, dithers each non-alpha band against a two-level color cube with the
 * 4×4×1 dither mask, then merges the bands and reformats them under a layout built from the source
 * color space. getSink returns the last node and is null until setSource has run.
 */
package onyx.framework.pipeline.operations;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;

import javax.media.jai.ColorCube;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class OrderedDitherOperation implements IRenderedOperation {

    private RenderedOp op;
    private RenderedOp[] bands;
    /**
     * Shared by every band's OrderedDither call; its single plane matches the single-band images
     * it is applied to.
     */
    private final KernelJAI[] errorKernel = KernelJAI.DITHER_MASK_441;
    private final int numBits;
    
    public OrderedDitherOperation(int bits) {
        numBits = bits;
    }
    
    
    public void setSource(PlanarImage src) {
        ColorModel cm = src.getColorModel();
        int bands = cm.getNumComponents();
        
        // Holds one stage per band: an RGB source ends with three dithered bands, an RGBA source
        // with three dithered bands plus the alpha band as selected.
        this.bands = new RenderedOp[bands];
        for (int i=0; i<bands; ++i) {
            ParameterBlockJAI pb = new ParameterBlockJAI("BandSelect");
            int[] s = {i};
            pb.setSource(src, 0);
            pb.setParameter("bandIndices", s);
            this.bands[i] = JAI.create("BandSelect", pb);
            
            // the alpha band is kept as is
            if (cm.hasAlpha() && i == cm.getNumColorComponents())
                continue;
            
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            int[] n = {this.numBits};
            // Per-band target layout: one gray sample of numBits bits stored as bytes.
            ColorModel ccm = new ComponentColorModel(cs, n, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            SampleModel sm = ccm.createCompatibleSampleModel(64,64);
            ImageLayout il = new ImageLayout();
            il.setColorModel(ccm);
            il.setSampleModel(sm);
            RenderingHints ril = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
            
            // The dimension array {2} gives the cube two levels for its one band.
            ColorCube colorMap = ColorCube.createColorCube(DataBuffer.TYPE_BYTE, new int[]{2});
            ParameterBlockJAI ditherPB = new ParameterBlockJAI("OrderedDither");
            ditherPB.setSource(this.bands[i], 0);
            ditherPB.setParameter("colorMap", colorMap);
            ditherPB.setParameter("ditherMask", errorKernel);
            this.bands[i] = JAI.create("OrderedDither", ditherPB, ril);
            
            // Format keeps the band's data type and reapplies the per-band layout hint.
            pb = new ParameterBlockJAI("format");
            pb.addSource(this.bands[i]);
            pb.setParameter("datatype", this.bands[i].getSampleModel().getDataType());
            this.bands[i] = JAI.create("format", pb, ril);
        }
        
        ColorSpace cs = src.getColorModel().getColorSpace();
        int[] sizes = new int[this.bands.length];
        int[] bandDefOffs = new int[this.bands.length];
        int[] bits = new int[this.bands.length];
        for (int i=0; i<this.bands.length; ++i) {
            // Each depth is read back from the band's sample model, so a kept alpha band keeps the
            // source alpha depth.
            bits[i] = this.bands[i].getSampleModel().getSampleSize()[0];
            bandDefOffs[i] = i;
            sizes[i] = 0;
        }
        // The source color space and alpha flag are kept, and the transfer type is taken from the
        // first band.
        ColorModel ccm = new ComponentColorModel(cs, bits, cm.hasAlpha(), false, cm.hasAlpha() ? Transparency.TRANSLUCENT : Transparency.OPAQUE, this.bands[0].getSampleModel().getTransferType());
        SampleModel sm = ccm.createCompatibleSampleModel(64,64);
        ImageLayout il = new ImageLayout();
        il.setColorModel(ccm);
        il.setSampleModel(sm);
        RenderingHints ril = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
        // BandMerge is only needed for multi-band sources; a single band is used directly.
        if (this.bands.length > 1) {
            ParameterBlockJAI pb = new ParameterBlockJAI("BandMerge");
            for (int i=0; i<this.bands.length; ++i) 
               pb.setSource(this.bands[i], i);
            this.op = JAI.create("BandMerge", pb, ril);
        }
        else {
            this.op = this.bands[0];
            
        }
        // This last Format keeps the data type but applies the merged layout hint, which the
        // single-band path has not otherwise received.
        ParameterBlockJAI paramBlock = new ParameterBlockJAI("Format");
        paramBlock.addSource(this.op);
        paramBlock.setParameter("datatype", this.op.getSampleModel().getDataType());
        this.op = JAI.create("Format", paramBlock, ril);
        
    }

    
    public RenderedOp getSink() {
        return this.op;
    }

}
