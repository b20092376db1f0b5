/*
 * PresetOptions holds one preset's settings for preflighting loaded sources and writes them onto
 * pages and sources. A null field means "leave unchanged", so each apply loop only touches
 * attributes that were set. applyToSourcePages copies the page-level values first, then uses
 * getSizing to pick one of three private sizing routines: doFitToPage, doNormalSizing or
 * doFitAndCrop. These routines read the shared sizing, width and height fields. setSizing clears
 * width and height for NONE and FIT_TO_PAGE, so call it before setting dimensions. applyToSources
 * handles source-level settings such as border, marks, label and colour options.
 */
package onyx.preflight.job.presets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.labels.TextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceBorder;
import onyx.core.source.SourceBorder.BorderType;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.ColorReplacement;
import onyx.core.source.colormanagement.ICData;
import onyx.core.source.tiling.TilingPolicy;
import onyx.core.source.variabledata.IVariableDataSet;
import onyx.core.template.IImageTemplate;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.RotateFlip;

/**
 * All data that are set by one preset that is to be used to preflight sources on loading them.
 * So this is a collection of all user settings. If one value is null it is unchanged on applyToSource*Pages.  
 */
public class PresetOptions {
	/**
	 * NONE is never stored: setSizing turns it into a null field, and getSizing reports a null
	 * field as NONE.
	 */
	public enum Sizing {NONE, FIT_TO_PAGE, ACTUAL, MAGNIFICATION, FITANDCROP, FITANDCROP_NOROTATE};
	
	/**
	 * The default is ACTUAL, so a fresh preset with no width or height set still reaches
	 * doNormalSizing, which then returns early.
	 */
	private Sizing sizing = Sizing.ACTUAL; 
	private Double width;
	private Double height;
	private RotateFlip rotateFlip;
	private TilingPolicy tiling;
	private Integer copies;
	private SourceBorder sourceBorder;
	private ArrayList<ISourceMarkFactory> sourceMarks;
	private TextSourceLabel sourceLabel;
	private CCXData ccxData;
	private ICData icData;
	private Boolean useColorTable;
	/**
	 * This starts at 0.0 rather than null, so applyToSourcePages sets a zero overlap on every page
	 * unless setOverlapSize(null) is called.
	 */
	private Double overlapSize = 0.0;
	private Color markColor;
	private Vector<ColorReplacement> colorReplacement;
	private IVariableDataSet variableData;
	private IImageTemplate imageTemplate;
	private Boolean useWeedborder;

	public PresetOptions() {
		
	}

	/* getter setter */
	public Sizing getSizing() {
		// Mapping null to NONE keeps the switch in applyToSourcePages from receiving null, since a
		// switch on a null enum throws.
		if(sizing!= null)
			return sizing;
		else
			return Sizing.NONE;
	}
	/**
	 * Order matters: setWidth followed by setSizing(FIT_TO_PAGE) loses the width. Passing null
	 * stores null, which reads back as NONE, but unlike NONE it keeps width and height.
	 */
	public void setSizing(Sizing sizing) {
		if(Sizing.NONE.equals(sizing)) {
			width = null;
			height = null;
			this.sizing = null;
		}
		else if (Sizing.FIT_TO_PAGE.equals(sizing)) {
			width = null;
			height = null;
			this.sizing = Sizing.FIT_TO_PAGE;
		}
		else
			this.sizing = sizing;
	}
	/**
	 * @return null=unchanged, other value in mm
	 */
	public Double getWidth() {
		return width;
	}
	/**
	 * width in mm
	 */
	public void setWidth(Double width) {
		this.width = width;
	}
	/**
	 * @return null=unchanged, other value in mm
	 */
	public Double getHeight() {
		return height;
	}
	public void setHeight(Double height) {
		this.height = height;
	}
	/**
	 * @return null=unchanged
	 */
	public RotateFlip getRotateFlip() {
		return rotateFlip;
	}
	public void setRotateFlip(RotateFlip rotateFlip) {
		this.rotateFlip = rotateFlip;
	}
	/**
	 * @return null=unchanged
	 */
	public TilingPolicy getTiling() {
		return this.tiling ;
	}
	/**
	 * @param tiling null=unchanged
	 */
	public void setTiling(TilingPolicy tiling) {
		this.tiling = tiling;
	}
	
	public Integer getCopies() {
		return this.copies;
	}

	public void setCopies(Integer copies) {
		this.copies = copies;
	}
	/**
	 * @return null=unchanged
	 */
	public SourceBorder getSourceBorder() {
		return sourceBorder;
	}
	public void setSourceBorder(SourceBorder sourceBorder) {
		this.sourceBorder = sourceBorder;
	}
	public ArrayList<ISourceMarkFactory> getSourceMarks() {
		return sourceMarks;
	}
	public void setSourceMarks(ArrayList<ISourceMarkFactory> sourceMarks) {
		this.sourceMarks = sourceMarks;
	}
	public ITextSourceLabel getSourceLabel() {
		return sourceLabel;
	}
	public void setSourceLabel(TextSourceLabel sourceLabel) {
		this.sourceLabel = sourceLabel;
	}
	public CCXData getCcxData() {
		return ccxData;
	}
	public void setCcxData(CCXData ccxData) {
		this.ccxData = ccxData;
	}
	public ICData getIcData() {
		return icData;
	}
	public void setIcData(ICData icData) {
		this.icData = icData;
	}
	public Boolean getUseColorTable() {
		return useColorTable;
	}
	public void setUseColorTable(Boolean useColorTable) {
		this.useColorTable = useColorTable;
	}
	
	public Double getOverlapSize() {
		return overlapSize;
	}
	public void setOverlapSize(Double overlapSize) {
		this.overlapSize = overlapSize;
	}
	public Color getMarkColor() {
		return markColor;
	}
	public void setMarkColor(Color markColor) {
		this.markColor = markColor;
	}
	public Vector<ColorReplacement> getColorReplacement() {
		return colorReplacement;
	}
	public void setColorReplacement(Vector<ColorReplacement> colorReplacement) {
		// The vector is copied into a new Vector, so later adds or removes on the caller's vector
		// do not change the preset. Null is stored as null.
		this.colorReplacement = colorReplacement == null ? colorReplacement : new Vector<ColorReplacement>(colorReplacement);
	}
	public IVariableDataSet getVariableData() {
		return variableData;
	}
	public void setVariableData(IVariableDataSet data) {
		this.variableData = data;
	}
	public IImageTemplate getImageTemplate() {
		return imageTemplate;
	}
	public void setImageTemplate(IImageTemplate imageTemplate) {
		this.imageTemplate = imageTemplate;
	}
	public Boolean getWeedborder() {
		return useWeedborder;
	}
	public void setWeedborder(Boolean useWeedborder) {
		this.useWeedborder = useWeedborder;
	}
	
	/*
	 * apply to job 
	 */
	
	
	/**
	 * Set data on pages. Only the set attributes are applied to each page.
	 * null attributes are ignored. 
	 */
	public void applyToSourcePages(Collection<ISourcePage> pages) {
		// The attributes are set before the sizing step, so a rotateFlip from this preset is
		// already on the page when doNormalSizing checks isRotated90_270.
		for (ISourcePage page:pages) {
			if(rotateFlip != null) {
				page.setRotateFlip(rotateFlip);
			}
			if(copies != null) {
				page.setNumCopies(copies.intValue());
			}
			if(tiling != null) {
				page.setTilingPolicy(tiling);
			}
			if(icData != null) {
				page.setColorCorrectData(icData);
			}
			if(colorReplacement != null) {
				page.setColorReplacementData(colorReplacement, false);
			}
			if(imageTemplate != null) {
				page.setImageTemplate(imageTemplate);
			}
			if(variableData != null) {
				page.setVariableData(variableData);
				// Setting a data set also switches variable data on for the page. A null field
				// leaves both the data and the enabled flag as they were.
				page.setVariableDataEnabled(true);
			}
			if(overlapSize != null) {
				page.setTilingOverlapSize(overlapSize);
			}
			if(markColor != null) {
				page.setMarkColor(markColor);
			}
			
			// NONE falls to the default case, which leaves the page's size and magnification as
			// they are.
			switch (getSizing()) {
			case FIT_TO_PAGE:
				doFitToPage(page);
				break;
			case ACTUAL:
			case MAGNIFICATION:
				doNormalSizing(page);
				break;
			case FITANDCROP:
				doFitAndCrop(page, true);
				break;
			case FITANDCROP_NOROTATE:
				doFitAndCrop(page, false);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Crops the page to the aspect ratio of width x height (in whole mm) and scales it to that size.
	 * If rotate is set, width and height are swapped to match the page orientation.
	 */
	private void doFitAndCrop(ISourcePage page, boolean rotate) {
		// dimension to fit
		int cutWidth;
		// Precondition: width and height must be non-null. They are cut to whole millimetres, so
		// 99.7 becomes 99.
		int cutHeight;
		// visible part of the page in mm
		int keptWidth;
		int keptHeight;
		double cutWidthRef;
		double cutHeightRef;
		
		// check for ratio change
		{
			ImageDimension originalSize = page.getOriginalSize();
			int pageWidth = originalSize.getWidthmm();
			int pageHeight = originalSize.getHeightmm();
			
			cutWidth = (int) width.doubleValue();
			cutHeight = (int) height.doubleValue();
			
			// The target is swapped when its orientation differs from the page's. For example, a
			// 150x100 target on a 100x200 portrait page becomes 100x150.
			if(rotate && (pageWidth >= pageHeight) != (cutWidth >= cutHeight)) {
				int swap;
				swap=cutWidth; cutWidth=cutHeight; cutHeight=swap;
			}
			
			// Each side compares the scale it would need. The side needing the smaller scale keeps
			// its full length, and the other side is cropped to the target aspect ratio.
			if((float)cutWidth/pageWidth < (float)cutHeight/pageHeight) {
				// full height is kept, width is cropped
				keptHeight = pageHeight;
				keptWidth = (int)((float)pageHeight/cutHeight*cutWidth);
				// Example: on a 200x100 page with a 100x100 target, 0.5 < 1.0. So keptHeight is
				// 100, keptWidth is 100/100*100 = 100, and both scales are 100/100 = 1.0.
				cutWidthRef = cutHeightRef = (double)cutHeight/pageHeight;
			} else {
				// full width is kept, height is cropped
				keptWidth = pageWidth;
				keptHeight = (int)((float)pageWidth/cutWidth*cutHeight);
				// keptWidth equals pageWidth here, so this is the same ratio as
				// cutWidth/pageWidth.
				cutWidthRef = cutHeightRef = (double)cutWidth/keptWidth;
			}
			
			// This works out to keptWidth/pageWidth, clamped to [0,1]. In the 200x100 example it
			// gives 1 - 100/200 = 0.5 for width and 1.0 for height.
			double uncutWidthRef = Math.min(Math.max(0, 1 - (double)(pageWidth-keptWidth)/pageWidth), 1);
			double uncutHeightRef = Math.min(Math.max(0, 1 - (double)(pageHeight-keptHeight)/pageHeight), 1);
			
			
			// The crop is centred: half of the removed fraction is taken from each side. For 0.5
			// this gives a lower margin of 0.25 and an upper edge of 0.75.
			double marginBotX = (1-uncutWidthRef)/2;
			double marginBotY = (1-uncutHeightRef)/2;
			
			double marginTopX = 1-(1-uncutWidthRef)/2;
			double marginTopY = 1-(1-uncutHeightRef)/2;
			
			// The rectangle holds fractional page coordinates. The 200x100 example gives (0.25, 0,
			// 0.75, 1) with scale 1.0 on both axes.
			page.setFitNCrop(new DoubleRect(marginBotX, marginBotY, marginTopX, marginTopY), cutWidthRef, cutHeightRef);
		}
	}

	/**
	 * sizing==ACTUAL or sizing==MAGNIFICATION 
	 */
	private void doNormalSizing(ISourcePage page) {
		// These locals shadow the fields, so turning millimetres into factors below does not
		// change the stored preset values.
		Double width = this.width;
		Double height = this.height;
		
		if(width == null && height == null)	
			return;// ignore
		// ACTUAL: convert mm into magnification
		if(Sizing.ACTUAL.equals(this.sizing)) {
			// For ACTUAL, millimetres become a factor by dividing by the original size. Example:
			// 300 mm on a 150 mm wide page gives 2.0. With a 90 or 270 degree turn, width is
			// divided by the original height, because the axes swap.
			if(page.getRotateFlip().isRotated90_270()) {
				if(width!=null)width /= page.getOriginalSize().getHeightmm();
				if(height!=null)height /= page.getOriginalSize().getWidthmm();
			}
			else {
				if(width!=null)width /= page.getOriginalSize().getWidthmm();
				if(height!=null)height /= page.getOriginalSize().getHeightmm();
			}
		}

		if (width!=null && height!=null) {
			// The toggle only runs when disproportionate scaling is off, so afterwards it is on.
			if(Sizing.ACTUAL.equals(this.sizing)) { // ACTUAL sizing always allows disproportionate scaling
				if (!page.getAllowDisproScaling())
					page.toggleDisproportionateScaling();
			}
			else {
				// For MAGNIFICATION, the values are already factors. Disproportionate scaling is
				// only switched on when the two factors differ.
				if(!width.equals(height) && !page.getAllowDisproScaling())
					page.toggleDisproportionateScaling();
			}
			
			page.setMagnification(width.doubleValue(), height.doubleValue());
		}
		// When only one value is given, it is used for both axes, so the page scales
		// proportionally.
		if(width!=null && height==null) {
			page.setMagnification(width.doubleValue(), width.doubleValue());
		}
		if(width==null && height!=null) {
			page.setMagnification(height.doubleValue(), height.doubleValue());
		}
	}

	
	


	/**
	 * The page is scaled so its current rendered size fits the placement area of page 0, after
	 * border and mark padding are taken off that area.
	 */
	private void doFitToPage(ISourcePage page) {
		// caclulate available width x height from page plus border and marks size
		
		// make it up to date: render at screen resolutions which is quickly done
        ImageDimension renderSize = page.createRendering(SourceRenderHint.PREVIEW, 
				Resolution.getScreenResolution(), null).getSize();
    	// The preview render at screen resolution gives the page's current size in millimetres,
    	// including the magnification already applied.
    	Dimension placementDimension = 
    		page.getSource().getPlacementTarget().getPlacementAreaForPage(0).getSize();
    	Dimension pageSize = new Dimension(renderSize.getWidthmm(), renderSize.getHeightmm());
    	
    	ISource thatSource = page.getSource();
    	Collection marks = thatSource.getSourceMarks();
    	SourceBorder border = thatSource.getSourceBorder();
    	
    	// With a border and no marks, only the border padding reduces the available area.
    	if(border.getType() != BorderType.BORDER_NONE &&
    			(marks == null || marks.size() == 0)) {

    		Padding pad = border.getPadding();
    		placementDimension.width -= pad.getXPad(); 
    		placementDimension.height -= pad.getYPad();
    	}
    	
    	if(marks != null && marks.size() != 0) {
        	
        	// Mark padding is measured at screen resolution scaled by the placement target's zoom.
        	double scaleFactor = thatSource.getPlacementTarget().getZoom();
            Resolution scaledInstance = Resolution.getScreenResolution().
            	getScaledInstance(scaleFactor, scaleFactor);
            
            Padding sourceMarksPad = ISourceMarkFactory.Factory.getPadding(marks, scaledInstance, false);
        	
        	// border and marks either overlap or add up
        	if(border.getType() != BorderType.BORDER_NONE) {
        		
        		Padding borderPad = border.getPadding();
        		// Overlapping marks share space with the border, so the larger padding is used.
        		// Otherwise the two paddings are added.
        		Padding rPad = border.getOverlapMarks() ? 
        				sourceMarksPad.maxPadding(borderPad) : sourceMarksPad.addPadding(borderPad);
        		
        		placementDimension.width -= rPad.getXPad(); 
        		placementDimension.height -= rPad.getYPad();
        	}
        	else {
        		placementDimension.width -= sourceMarksPad.getXPad(); 
        		placementDimension.height -= sourceMarksPad.getYPad();
        		
        	}
        	
        	
    	}
    	
    	
		// calculate magnification
    	java.awt.geom.Point2D.Double magOld = page.getMagnification();
		// The current magnification is multiplied by the smaller axis ratio, so the page fits both
		// ways and keeps its aspect ratio.
		java.awt.geom.Point2D.Double mag = page.getMagnification();
    	double xMag = (double) placementDimension.width /  pageSize.width;
    	double yMag = (double)placementDimension.height / pageSize.height;

		// Example: an area of 200x100 for a page of 100x100 gives xMag 2 and yMag 1, so mult is 1
		// and the magnification stays the same.
		double mult = Math.min(xMag, yMag);
		mag.x *= mult;
		mag.y *= mult;
		
		// set mag
		if(!mag.equals(magOld))
			page.setMagnification(mag.x, mag.y);
		
		
		
	}

	
	/**
	 * Walks all sources in collection and applies settings not null to them. 
	 */
	public void applyToSources(Collection<ISource> sources) {
		for(ISource source:sources) {
			
			if(sourceBorder != null) {
				// Border, marks and label are passed with null as the second argument whenever
				// they are set.
				source.setSourceBorder(sourceBorder, null);
			}
			if(sourceMarks != null) {
				source.setSourceMarks(sourceMarks, null);
			}
			if(sourceLabel!= null) {
				source.setSourceLabel(sourceLabel, null);
			}
			// CCX data is only replaced when it differs from the source's current data, as checked
			// with equals.
			if(ccxData != null && !source.getCCXData().equals(ccxData)) {
				source.setCCXData(ccxData);
			}
			// The Boolean is unboxed for the comparison, and the setter is only called when the
			// value would change. The cut image border is handled the same way.
			if(useColorTable!=null && source.usesColorTable() != useColorTable)
				source.useColorTable(useColorTable);
			

			if(useWeedborder!=null && source.hasCutImageBorder() != useWeedborder)
				source.setCutImageBorder(useWeedborder);
			
		}		
	}

}
