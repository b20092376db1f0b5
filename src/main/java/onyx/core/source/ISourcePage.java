package onyx.core.source;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Vector;

import onyx.core.cutfile.CutFile;
import onyx.core.process.IRipable;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.ISourcePageImage;
import onyx.core.template.IImageTemplate;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * One page of an ISource: its size, magnification, crop, tiling, colour, variable data and
 * template settings, and the images it renders from.
 */
public interface ISourcePage {

	/**
	 * Restore the default settings of the page.
	 */
	public void loadDefaultSettings();

	/**
	 * Drop the rendered images of the page.
	 */
	public void invalidateImages(boolean dispose);

	/**
	 * Add a listener told of changes to this page.
	 */
	public void addSourcePageChangeListener(SourcePageChangeListener listener);

	/**
	 * Remove a change listener.
	 */
	public void removeSourcePageChangeListener(SourcePageChangeListener listener);

	/**
	 * Get the ISource this page belongs to.
	 */
	public ISource getSource();

	/**
	 * Get the source page images made from this page (one per variable data row, or the pass-through image).
	 */
	public Collection<ISourcePageImage> getSourcePageImages();

	/**
	 * Get everything of this page that needs ripping.
	 */
	public Collection<IRipable> getAllRipables();

	public boolean isToBePrinted();

	public int getPageNumber();

	public int getNumCopies();

	public void setNumCopies(int numCopies);

	public void setVariableData(IVariableDataSet dataSet);

	public IVariableDataSet getVariableData();

	public void setVariableDataEnabled(boolean enabled);

	public boolean isVariableDataEnabled();

	public void setImageTemplate(IImageTemplate imageTemplate);

	public IImageTemplate getImageTemplate();

	public boolean hasImageTemplate();

	public boolean hasStubImage();

	public boolean hasPreviewImage();

	public boolean hasPrintImage();

	public boolean hasColorCorrection();

	public boolean isAutoTiled();

	public void setAutoTiled(boolean autoTiled);

	public ImageDimension getSize();

	public ImageDimension getOriginalSize();

	public Point2D.Double getMagnification();

	public boolean getAllowDisproScaling();

	public DoubleRect getCrop();

	public TilingPolicy getTilingPolicy();

	public void setTilingOverlapSize(double overlapSize);

	public double getTilingOverlapSize();

	public void setMarkColor(Color markColor);

	public Color getMarkColor();

	public void setTilingPolicy(TilingPolicy tilingPolicy);

	public boolean isTilingPolicyValid();

	public void setTilingPolicyValid(boolean isValid);

	/**
	 * Make the renderings of the page again.
	 */
	public void refreshRenderings();

	public void setPrintPolicy(boolean printPolicy);

	public ICData getColorCorrectionData();

	public ISourceImage createRendering(SourceRenderHint hint, Resolution resolution, Rectangle viewPort);

	public ISourceImage getUnRenderedSourceImage(SourceRenderHint hint);

	public void loadStubImage(ISourceImage sourceImage);

	public void loadPreviewImage(ISourceImage sourceImage);

	public void loadPrintImage(ISourceImage sourceImage);

	public int getCutFileExpandAmount();

	public RotateFlip getRotateFlip();

	public void setRotateFlip(RotateFlip rotateFlip);

	public void updateImageBorder();

	public void rotatePage90Degrees();

	public void rotatePage180Degrees();

	public void rotatePage270Degrees();

	public void setMagnification(double x, double y);

	public void toggleDisproportionateScaling();

	public void setCrop(DoubleRect crop);

	public void setFitNCrop(DoubleRect crop, double mx, double my);

	public void setColorCorrectData(ICData ccData);

	public void setColorReplacementData(Vector<ColorReplacement> colorReplacement, boolean refreshImages);

	public Vector<ColorReplacement> getColorReplacementData();

	public void setGeneratedCutFile(CutFile cutFile);

	public void setWatermark(Watermark watermark);

	public boolean hasGeneratedCutFile();
}
