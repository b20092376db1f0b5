package onyx.core.source;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.placement.IPlacementTarget;
import onyx.core.process.IRipable;
import onyx.core.process.ProcessState;
import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.sourcebleed.BleedCommandType;
import onyx.core.source.sourcelabel.LabelCommandType;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.framework.utils.ImageDimension;

/**
 * An input file placed in a job. A source holds one ISourcePage per page of the file, and the
 * settings that apply to all its pages: colour profiles, border (bleed), label and marks.
 */
public interface ISource {

	/**
	 * Restore the original settings of the source and of all its pages.
	 */
	public void revertToOriginalSettings();

	/**
	 * Add a listener told of changes to this source.
	 */
	public void addSourceChangeListener(SourceChangeListener listener);

	/**
	 * Remove a change listener.
	 */
	public void removeSourceChangeListener(SourceChangeListener listener);

	/**
	 * @return the size of each page of the source
	 */
	public ArrayList<ImageDimension> getSize();

	/**
	 * @return true when the source file is a vector file
	 */
	public boolean isVector();

	/**
	 * Turn the use of the spot colour table on or off.
	 */
	public void useColorTable(boolean useColorTable);

	/**
	 * @return true when the spot colour table is used
	 */
	public boolean usesColorTable();

	/**
	 * @return true when at least one page of the source is to be printed
	 */
	public boolean isToBePrinted();

	/**
	 * @return the placement target the source is placed on
	 */
	public IPlacementTarget getPlacementTarget();

	/**
	 * @return the colour profile data of the source
	 */
	public CCXData getCCXData();

	/**
	 * Set the colour profile data of the source.
	 */
	public void setCCXData(CCXData data);

	/**
	 * @return the input file of the source
	 */
	public File getInputFile();

	/**
	 * @return the interpretation state of the source
	 */
	public SourceState getSourceState();

	/**
	 * Set the interpretation state of the source.
	 */
	public void setSourceState(SourceState newSourceState);

	/**
	 * Set the preview rip state.
	 */
	public void setPreviewState(ProcessState newState);

	/**
	 * Set the print rip state.
	 */
	public void setPrintState(ProcessState newState);

	/**
	 * Ask that the source be ripped again.
	 */
	public void refreshRequested();

	/**
	 * Ask that the source file be interpreted again.
	 */
	public void reloadRequested();

	/**
	 * Ask that the tiles of the source be made again.
	 */
	public void retileRequested();

	/**
	 * @return the pages of the source
	 */
	public ArrayList<ISourcePage> getSourcePageList();

	/**
	 * @return everything of this source that needs ripping
	 */
	public Collection<IRipable> getAllRipables();

	/**
	 * @return true while a colour is being picked from the source
	 */
	public boolean isPickingColor();

	/**
	 * Set whether a colour is being picked from the source.
	 */
	public void setPickingColor(boolean pickingColor);

	/**
	 * @return the border (bleed) of the source
	 */
	public SourceBorder getSourceBorder();

	/**
	 * @return the label of the source, or null
	 */
	public ITextSourceLabel getSourceLabel();

	/**
	 * @return the marks of the source
	 */
	public ArrayList<ISourceMarkFactory> getSourceMarks();

	/**
	 * Set the border (bleed) of the source.
	 */
	public void setSourceBorder(SourceBorder border, BleedCommandType type);

	/**
	 * Set the label of the source.
	 */
	public void setSourceLabel(ITextSourceLabel label, LabelCommandType type);

	/**
	 * Set the marks of the source.
	 */
	public void setSourceMarks(Collection<ISourceMarkFactory> collection, MarkCommandType type);

	/**
	 * Set whether a weed border is cut around the image.
	 */
	public void setCutImageBorder(boolean value);

	/**
	 * @return true when a weed border is cut around the image
	 */
	public boolean hasCutImageBorder();
}
