/*
 * Writes and reads a PageManager as a flat list of XStream child nodes. marshal always writes the
 * shared settings, and adds job list, cutter constraints, tile area, overlap and softproof flags
 * and rip performance only when built for a saved job. unmarshal takes children in any order,
 * matches their names case-insensitively, and accepts the saved-job nodes only under that same
 * flag. While reading it points tiles and constraints back at the new manager and ensures a print
 * name exists.
 */
package onyx.preflight.job;

import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Rectangle;

import onyx.core.page.PreviewMode;
import onyx.core.printer.PrinterSettings;
import onyx.core.process.RipPerformance;
import onyx.core.source.ISourceTile;
import onyx.core.source.Watermark;
import onyx.cutter.CutProvider;
import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutterType;
import onyx.framework.ui.Zoom;
import onyx.framework.utils.ErrorLog;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.source.Tile;
import onyx.preflight.xstreamconverters.CutterConstraintsConverter;
import onyx.preflight.xstreamconverters.PrintNameConverter;
import onyx.preflight.xstreamconverters.PrinterSettingsConverter;

/**
 * XStream Converter for saving and loading our PageManager.
 */
public class PageManager$PageManagerConverter implements Converter
{
	/**
	 * Names for nodes holding plain values; object-valued fields use their class's simple name as
	 * the node name, so renaming those classes changes the saved format.
	 */
	private static final String TAG_NAME = "Name";
	private static final String TAG_CUTTERTYPE_MODEL_ID = "CutterTypeModelID";
	private static final String TAG_CUTTER_DESCRIPTION = "CutterDescription";
	private static final String TAG_TILEAREA = "TileArea";
	private static final String TAG_ALLOW_OVERLAP = "AllowOverlap";
	private static final String TAG_SOFTPROOF_ENABLED = "SoftproofEnabled";

	/**
	 * Writer and reader must agree on this flag: a saved job read with false silently skips every
	 * saved-job node.
	 */
	private boolean savedJob = false; //set to true if saving/loading SavedJob, 
				   //false if saving printerData

	PageManager$PageManagerConverter(boolean isSavedJob)
	{
		this.savedJob = isSavedJob;
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	public void marshal(Object originalValue, HierarchicalStreamWriter writer, MarshallingContext marshallingContext)
	{
		// Any XStreamException stops writing at the failing node and is passed on to the caller.
		try
		{
			PageManager pageManager = (PageManager) originalValue;
	
			// The write order is fixed, but reading does not rely on it except where noted, since
			// unmarshal dispatches on each node's name.
			writer.startNode(TAG_NAME);
			writer.setValue(pageManager.name);
			writer.endNode();
			
			writer.startNode(PrintName.class.getSimpleName());
			marshallingContext.convertAnother(pageManager.printName);
			writer.endNode();

			writer.startNode(Zoom.class.getSimpleName());
			marshallingContext.convertAnother(pageManager.zoom);
			writer.endNode();

			writer.startNode(TAG_CUTTERTYPE_MODEL_ID);
			// A missing model ID is written as an empty string, so after reading it comes back as
			// that string rather than null.
			String modelID = pageManager.cutterTypeModelID == null ? "" : pageManager.cutterTypeModelID; //can be null
			writer.setValue(modelID);
			writer.endNode();
			
			// Same null-to-empty rule as the model ID; both branches write the same node.
			if (pageManager.cutterDescription == null) {
				writer.startNode(TAG_CUTTER_DESCRIPTION);
				writer.setValue("");
				writer.endNode();
			} else {
				writer.startNode(TAG_CUTTER_DESCRIPTION);
				writer.setValue(pageManager.cutterDescription);
				writer.endNode(); 
			}

			writer.startNode(PreviewMode.class.getSimpleName());
			marshallingContext.convertAnother(pageManager.previewMode);
			writer.endNode();
			
			writer.startNode(LayoutSettings.class.getSimpleName());
			marshallingContext.convertAnother(pageManager.layoutSettings);
			writer.endNode();
			
			writer.startNode(Watermark.class.getSimpleName());
			marshallingContext.convertAnother(pageManager.watermark);
			writer.endNode();
			
			writer.startNode(PrinterSettings.class.getSimpleName());
			// Printer settings go through an explicit converter on both write and read instead of
			// whatever is registered for the class.
			marshallingContext.convertAnother(pageManager.printerSettings, new PrinterSettingsConverter());
			writer.endNode();
	
			// Everything below appears only in saved jobs; printer-data output ends here.
			if (savedJob)
			{
				writer.startNode(JobList.class.getSimpleName());
				marshallingContext.convertAnother(pageManager.jobList);
				writer.endNode();

				// Constraints are optional; when the node is absent, reading leaves the field as
				// the new PageManager sets it.
				if(null != pageManager.cutterConstraints)
				{
					writer.startNode(CutterConstraints.class.getSimpleName());
					marshallingContext.convertAnother(pageManager.cutterConstraints);
					writer.endNode();
				}
				
				writer.startNode(TAG_TILEAREA);
				marshallingContext.convertAnother(pageManager.tileArea);
				writer.endNode();
	
				writer.startNode(TAG_ALLOW_OVERLAP);
				// Booleans are written as true or false and read back with Boolean.parseBoolean,
				// so any other text reads as false.
				writer.setValue(String.valueOf(pageManager.allowTileOverlapping));
				writer.endNode();
				
				writer.startNode(TAG_SOFTPROOF_ENABLED);
				writer.setValue(String.valueOf(pageManager.softProofingEnabled));
				writer.endNode();
				
				writer.startNode(RipPerformance.class.getSimpleName());
				marshallingContext.convertAnother(pageManager.ripPerformance);
				writer.endNode();
			}
		}
		catch (XStreamException e)
		{
			//stop writing on conversion failure and report it
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		// A fresh PageManager is filled field by field; any field whose node is missing keeps what
		// the no-argument constructor gives it.
		PageManager pageManager = new PageManager();
		try
		{
			// Each child is handled between moveDown and moveUp; unknown node names, and saved-job
			// nodes when savedJob is false, are skipped with no error.
			while (reader.hasMoreChildren())
			{
				reader.moveDown();
				// A ConversionException in one child is logged and the loop goes on, so one bad
				// node loses only its own field, and moveUp still runs to keep the reader in step.
				try
				{
					String nodeName = reader.getNodeName();
					// compareToIgnoreCase returning zero means a case-insensitive match, so "name"
					// and "NAME" both fill the name field.
					if (nodeName.compareToIgnoreCase(TAG_NAME) == 0)
						pageManager.name = reader.getValue();
					else if (nodeName.compareToIgnoreCase(Zoom.class.getSimpleName()) == 0)
						pageManager.zoom = (Zoom) context.convertAnother(pageManager, Zoom.class);
					else if (nodeName.compareToIgnoreCase(PrintName.class.getSimpleName()) == 0)
						pageManager.printName = (PrintName) context.convertAnother(pageManager, PrintName.class, new PrintNameConverter(pageManager));	
					else if (nodeName.compareToIgnoreCase(TAG_CUTTERTYPE_MODEL_ID) == 0)
						pageManager.cutterTypeModelID = reader.getValue();
					else if (nodeName.compareToIgnoreCase(TAG_CUTTER_DESCRIPTION) == 0)
						pageManager.cutterDescription = reader.getValue();
					else if (nodeName.compareToIgnoreCase(PreviewMode.class.getSimpleName()) == 0)
						pageManager.previewMode = (PreviewMode) context.convertAnother(pageManager, PreviewMode.class);
					else if (nodeName.compareToIgnoreCase(LayoutSettings.class.getSimpleName()) == 0)
						pageManager.layoutSettings = (LayoutSettings) context.convertAnother(pageManager, LayoutSettings.class);
					else if (nodeName.compareToIgnoreCase(Watermark.class.getSimpleName()) == 0)
						pageManager.watermark = (Watermark) context.convertAnother(pageManager, Watermark.class);
					else if (nodeName.compareToIgnoreCase(PrinterSettings.class.getSimpleName()) == 0)
						pageManager.printerSettings = (PrinterSettings) context.convertAnother(pageManager, PrinterSettings.class, new PrinterSettingsConverter());
					else if (savedJob && nodeName.compareToIgnoreCase(JobList.class.getSimpleName()) == 0)
					{
						// Tiles come back without their owner, so each Tile in the list is pointed
						// back at this PageManager; other ISourceTile types are left as read.
						pageManager.jobList = (JobList) context.convertAnother(pageManager, JobList.class);
						if (pageManager.jobList != null)
						{
							for (ISourceTile tile : pageManager.jobList.getAllSourceTiles())
							{
								if (tile instanceof Tile)
								{
									((Tile)tile).setPageManager(pageManager);
								}
							}
						}
					}
					else if (savedJob && nodeName.compareToIgnoreCase(CutterConstraints.class.getSimpleName()) == 0)
					{
						//convert using CutterConstraintsConverter with the Class matching the cutterTypeModelID
						if(null != pageManager.cutterTypeModelID)
						{
							// The concrete constraints class depends on the cutter type, so a
							// spare instance is made only to learn its class for the converter.
							// This needs the model ID node to arrive before the constraints node,
							// as marshal writes them; if the ID is still null, the type is unknown
							// or it has no cutter instances, the node is skipped and the field
							// stays unset.
							CutProvider cutProvider = CutProvider.getInstance();
							ICutterType cutterType = cutProvider.getCutterType(pageManager.cutterTypeModelID);
							if(cutterType != null && !cutterType.getCutterInstances().isEmpty())
							{
								CutterConstraints constraints = cutterType.createCutterConstraints(pageManager.toString());
								Class<? extends CutterConstraints> constraintsClass = constraints.getClass();
								pageManager.cutterConstraints = (CutterConstraints) context.convertAnother(pageManager, constraintsClass, new CutterConstraintsConverter(constraintsClass));
								// Registers the manager to hear about changes to the restored
								// constraints.
								pageManager.cutterConstraints.addCutterConstraintsChangeListener(pageManager);
							}
						}
					}
					else if (savedJob && nodeName.compareToIgnoreCase(TAG_TILEAREA) == 0)
						pageManager.tileArea = (Rectangle) context.convertAnother(pageManager, Rectangle.class);
					else if (savedJob && nodeName.compareToIgnoreCase(TAG_ALLOW_OVERLAP) == 0)
						pageManager.allowTileOverlapping = Boolean.parseBoolean(reader.getValue());
					else if (savedJob && nodeName.compareToIgnoreCase(TAG_SOFTPROOF_ENABLED) == 0)
						pageManager.softProofingEnabled = Boolean.parseBoolean(reader.getValue());
					else if (savedJob && nodeName.compareToIgnoreCase(RipPerformance.class.getSimpleName()) == 0)
						pageManager.ripPerformance = (RipPerformance) context.convertAnother(pageManager, RipPerformance.class);
				}
				catch (ConversionException e) {
					// Only a fixed message is logged; the exception's detail is dropped.
					ErrorLog.getInstance().logError("Error opening saved job");
				}
				reader.moveUp();
			}
		}
		catch (XStreamException e) {
			// A failure outside a single child ends the loop, and the partly filled manager is
			// still returned rather than the error being thrown.
			ErrorLog.getInstance().logError("Error converting/processing saved job");
		}
		
		// Guarantees a print name even when its node was missing or failed to convert.
		if(pageManager.printName == null)
		{
			pageManager.printName = new PrintName(pageManager);
		}
	
		return pageManager;
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz)
	{
		// Matches the exact class only, so subclasses of PageManager are not handled by this
		// converter.
		if (clazz != null && clazz.equals(PageManager.class)) return true;
		return false;
	}
}
