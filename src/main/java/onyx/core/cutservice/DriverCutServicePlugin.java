/*
 * Turns a cut request into calls on a cutter driver. It fills in missing rotation or job settings,
 * stamps unaligned files into a grid of copies, and applies mirroring and scaling. It then hands
 * the result to one of three strategies, chosen by what the driver supports: whole file, layer by
 * layer, or path by path. The request data is copied into instance fields that the strategy
 * methods read, so doCut must run before them. Cancellation is a flag checked between steps
 * alongside the thread's interrupt status, and the driver is closed only once a strategy has
 * opened it.
 */
package onyx.core.cutservice;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutPathSorter;
import onyx.core.cutfile.CutPathSorter.SortType;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterDriver.SupportedFeature;
import onyx.cutter.ICutterSetting;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.exceptions.CutterSettingException;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

public class DriverCutServicePlugin implements ICutServicePlugin
{
	private ICutStatusListener listener;
	private ICutterDriver.Rotate rotation;
	private ICutterSetting cutterSetting;
	private ICutJobSetting jobSetting;
	private ICutLayerSetting layerSetting;
	private ICutterDriver driver;
	private ICutFile cutFile;
	private ICutter cutter;
	/**
	 * Set from cancelCut, possibly from another thread, and read before each driver step. doCut
	 * clears it before choosing a strategy, so only a cancel made after that point stops the cut.
	 */
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * True only after driver.open returned inside a strategy; the finally block in doCut reads it
	 * so that a driver that was never opened is not closed.
	 */
	private AtomicBoolean driverOpen = new AtomicBoolean(false);
	/**
	 * Progress counters; after each cut path the listener receives currentWorkCount divided by
	 * totalWorkCount.
	 */
	private int totalWorkCount;
	private int currentWorkCount;

	@Override
	public void	cancelCut()
	{
		this.cancelled.set(true);
	}

	@Override
	public boolean doCut(CutRequest request, ICutStatusListener listener)
	{
		assert request != null;
		assert request.cutter != null;

		//store the cut status listener
		this.listener = listener;

		//copy the relevant information from the request.
		this.rotation = request.rotation;
		this.cutterSetting = request.cutterSetting;
		this.jobSetting = request.jobSetting;
		this.layerSetting = request.layerSetting;
		
		//load default settings, if necessary
		if(this.cutterSetting == null && this.rotation == null)
		{
			if(request.cutter.getCutterType().isFlatbed())
			{
				this.rotation = ICutterDriver.Rotate.ROTATE_0;
			}
			else
			{
				CutLoadDialog dialog = new CutLoadDialog(request.cutter);
				dialog.showDialog(true);
				if(!dialog.wasAcceptPressed())
				{
					return false;
				}
	
				//copy the settings from the dialog
				this.rotation = dialog.getSelectedRotation();
				this.jobSetting = dialog.getSelectedJobSetting();
			}
		}

		//copy the objects we need for cutting
		this.cutFile = request.cutFile;
		this.cutter = request.cutter;
		this.driver = request.cutter.createDriver();
		
		// Assure that all paths get replicated for multiple copies, if the file is not aligned.
		if(this.cutFile.getAlignment() == CutAlignmentMethod.NONE)
		{
			double x_gap = 0, y_gap = 0;
			CutFile stampedCutFile = new CutFile(this.cutFile);
			for(int y=0; y<this.cutFile.getYCopies(); y++)
			{
				if(y>0) y_gap = this.cutFile.getYGap();
				for(int x=0; x<this.cutFile.getXCopies(); x++)
				{
					if(x>0) x_gap = this.cutFile.getXGap();
					int offset_x = (int)(x * (this.cutFile.getWidth_mm()  + x_gap));
					int offset_y = (int)(y * (this.cutFile.getHeight_mm() + y_gap));
					
					stampedCutFile.append(cutFile, offset_x, offset_y);
				}
			}
			// Total size is the current size times the copy count plus one gap between each pair
			// of neighbours. Example: width 100, 3 copies and gap 10.5 give 300 + (int)21.0 = 321.
			stampedCutFile.setWidth_mm(stampedCutFile.getWidth_mm() * this.cutFile.getXCopies() + (int)((this.cutFile.getXCopies()-1)*this.cutFile.getXGap()));
			stampedCutFile.setHeight_mm(stampedCutFile.getHeight_mm() * this.cutFile.getYCopies() + (int)((this.cutFile.getYCopies()-1)*this.cutFile.getYGap()));
			
			this.cutFile = stampedCutFile;
		}
		
		if(this.cutFile.isMirrorCut())
		{
			// For unrotated or half-turned files the mirror runs horizontally. Scale followed by
			// translate maps x to width - x, so x=0 lands at width and x=width at 0, keeping
			// shapes in the positive range. Quarter-turned files are flipped vertically the same
			// way using the height.
			AffineTransform at = new AffineTransform();
			if(this.cutFile.getRotation() == CutRotation.ROTATE_0 || this.cutFile.getRotation() == CutRotation.ROTATE_180)
			{
				at.scale(-1,1);
				at.translate(-this.cutFile.getWidth_mm(), 0);
			}
			else
			{
				at.scale(1,-1);
				at.translate(0, -this.cutFile.getHeight_mm());
			}
						
			this.cutFile = this.cutFile.createTransformedCutFile(at);
			// The transformed file is already mirrored, so the flag is cleared and the mirror is
			// not treated as still pending.
			this.cutFile.setMirrorCut(false);
		}
		
		//scale the cutfile if needed.
		if(this.cutFile.getXScale() != 1.0 || this.cutFile.getYScale() != 1.0)
		{
			AffineTransform at = new AffineTransform();
			at.scale(this.cutFile.getXScale(), this.cutFile.getYScale());
			this.cutFile = this.cutFile.createTransformedCutFile(at);
			// The transform moves the paths only. Width and height are scaled separately from the
			// new file's scale factors and truncated, e.g. 250 mm at 0.5 becomes 125.
			this.cutFile.setWidth_mm(  (int)(this.cutFile.getWidth_mm()  * this.cutFile.getXScale()) );
			this.cutFile.setHeight_mm( (int)(this.cutFile.getHeight_mm() * this.cutFile.getYScale()) );
		}

		//pass the rotation on to the driver.
		if(this.rotation != null)
		{
			this.driver.setRotation(this.rotation);
		}

		// Both flags are reset here because these fields outlive a single call.
		this.driverOpen.set(false);
		this.cancelled.set(false);
		try
		{
			//now check the various capabilities of the cutter driver.
			if(this.driver.driverSupports(ICutterDriver.SupportedFeature.CUTFILE))
			{
				cutFile();
			}
			else if(this.driver.driverSupports(ICutterDriver.SupportedFeature.CUTLAYER))
			{
				cutLayers();
			}
			else
			{
				cutPaths();
			}
		}catch(CutterSettingException cse){
			return false;
		}catch(IOException io){
			ErrorLog.getInstance().logError("IOException occurred while cutting. " + io.getLocalizedMessage());
			return false;
		}catch(CutterException ce){
			ErrorLog.getInstance().logError("CutterException occurred while cutting. " + ce.getLocalizedMessage());
			return false;
		}catch(NullPointerException npe){
			ErrorLog.getInstance().logError("NullPointerException occurred while cutting. " + npe.getLocalizedMessage());
			return false;
		}catch(InterruptedException ie){
			// The interrupt status is restored so code higher up on this worker thread can still
			// see it.
			Thread.currentThread().interrupt();
			return true;
		}
		finally
		{
			if(this.driverOpen.get())
			{
				try
				{
					this.driver.close();
				}catch(InterruptedException ie){
					Thread.currentThread().interrupt();
					ErrorLog.getInstance().logError("There was an error trying to close the driver");
				}catch(Exception e){
					ErrorLog.getInstance().logError("There was an error trying to close the driver");
				}
			}
		}
			
		return true;
	}

	private boolean cutPaths() throws CutterSettingException, CutterException, IOException, InterruptedException
	{
		if(this.driver == null || this.cutFile == null)
		{
			return false;
		}
		
		// Only the file returned by CutFileUtils.getVisible is grouped, opened and cut.
		ICutFile visibleCutFile = CutFileUtils.getVisible(this.cutFile);
		
		//first, group the paths by layer setting.
		Map<ICutLayerSetting, Collection<ICutPath>> pathsByLayer = new HashMap<ICutLayerSetting, Collection<ICutPath>>();
		
		// With per-layer settings, paths are grouped under the cutter's setting for each layer's
		// setting name, so layers naming the same setting are cut as one group. Otherwise all
		// visible paths go into one group keyed by the request's layer setting, which may be null
		// since HashMap allows a null key.
		if(this.driver.driverSupports(SupportedFeature.MULTILAYERSETTINGS))
		{
			for(ICutLayer layer: visibleCutFile.getLayers())
			{
				// Layers that map to the same setting share one group of paths here.
				ICutLayerSetting layerKey = this.cutter.getCutLayerSetting(layer.getCutLayerSettingName());
				Collection<ICutPath> layerPaths = pathsByLayer.get(layerKey);
				if(layerPaths == null)
				{
					layerPaths = new LinkedList<ICutPath>();
					pathsByLayer.put(layerKey, layerPaths);
				}
				layerPaths.addAll(layer.getVisiblePaths());
			}
		}
		else
		{
			Collection<ICutPath> cutPaths = new LinkedList<ICutPath>();
			for(ICutLayer layer: visibleCutFile.getLayers())
			{
				cutPaths.addAll(layer.getVisiblePaths());
			}
			
			pathsByLayer.put(this.layerSetting, cutPaths);
		}		
		
		// select default Job Settings if null
		if(this.jobSetting == null && this.cutter.getCutJobSettings().size() > 0)
		{
			this.jobSetting = this.cutter.getCutJobSettings().iterator().next();
		}
		
		//check if paths should be sorted before cutting.
		if(OnyxApp.getProperty("sort_cut_paths", "true").equals("true"))
		{
			Map<ICutLayerSetting, Collection<ICutPath>> sortedPathsByLayer = new HashMap<ICutLayerSetting, Collection<ICutPath>>();
			for(Entry<ICutLayerSetting, Collection<ICutPath>> layerEntry: pathsByLayer.entrySet())
			{
				sortedPathsByLayer.put(layerEntry.getKey(), CutPathSorter.sortPaths(SortType.TOP_TO_BOTTOM, layerEntry.getValue()));
			}
			
			pathsByLayer.clear();
			pathsByLayer.putAll(sortedPathsByLayer);
		}
	
		//prepare the progress tracker
		this.totalWorkCount = 0;
		for(Entry<ICutLayerSetting, Collection<ICutPath>> layerEntry: pathsByLayer.entrySet())
		{
			this.totalWorkCount += layerEntry.getValue().size();
		}
		this.currentWorkCount = 0;

		// Checked before each driver step, so a cancel or interrupt stops the cut between driver
		// calls.
		if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
		
		//load the various settings
		if(this.cutterSetting != null)
		{
			// Settings are loaded in cutter, job, layer order before the driver is opened; a null
			// setting is skipped rather than loaded.
			this.driver.loadCutterSettings(this.cutterSetting);
		}
		if(this.jobSetting != null)
		{
			this.driver.loadJobSettings(this.jobSetting);
		}
		if(this.layerSetting != null)
		{
			this.driver.loadLayerSettings(this.layerSetting);
		}

		if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
		
		//connect to the cutter
		this.driver.open(visibleCutFile);
		this.driverOpen.set(true);

		//now we have to cut the paths
		if(this.driver.driverSupports(SupportedFeature.MULTILAYERSETTINGS))
		{
			//because the paths are grouped by layer, for each group we can adjust the settings if necessary. 
			for(Entry<ICutLayerSetting, Collection<ICutPath>> layerEntry: pathsByLayer.entrySet())
			{
				if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
				
				this.driver.loadLayerSettings(layerEntry.getKey());

				if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
				
				for(ICutPath path: layerEntry.getValue())
				{
					if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
					
					this.driver.cut(path);
	
					this.currentWorkCount++;
					// Progress is reported after each path, e.g. the 3rd of 12 paths reports 0.25.
					this.listener.cutStatusUpdated((float)this.currentWorkCount / (float)this.totalWorkCount);
				}
			}
		}
		else
		{
			if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
			
			for(Entry<ICutLayerSetting, Collection<ICutPath>> layerEntry: pathsByLayer.entrySet())
			{
				for(ICutPath path: layerEntry.getValue())
				{
					if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
					
					this.driver.cut(path);
	
					this.currentWorkCount++;
					this.listener.cutStatusUpdated((float)this.currentWorkCount / (float)this.totalWorkCount);
				}
			}
		}

		//we're done
		this.listener.cutStatusUpdated(1f);
		return true;
	}

	private boolean cutLayers() throws CutterSettingException, CutterException, IOException, InterruptedException
	{
		if(this.driver == null || this.cutFile == null)
		{
			return false;
		}
		
		ICutFile visibleCutFile = CutFileUtils.getVisible(this.cutFile);

		//grab all of the layers from the cut file.
		List<ICutLayer> cutFileLayers = new LinkedList<ICutLayer>();
		// Collects the visible layers in order. When the request had no layer setting, the first
		// layer whose name maps to a cutter setting supplies it, since later layers then see a
		// non-null field.
		for(ICutLayer layer: visibleCutFile.getLayers())
		{
			if(this.layerSetting == null)
			{
				ICutLayerSetting cutLayerSetting = this.cutter.getCutLayerSetting(layer.getCutLayerSettingName());
				if(cutLayerSetting != null)
				{
					this.layerSetting = cutLayerSetting;
				}
			}
			cutFileLayers.add(layer);
		}

		// select default Job Settings if null
		if(this.jobSetting == null && this.cutter.getCutJobSettings().size() > 0)
		{
			this.jobSetting = this.cutter.getCutJobSettings().iterator().next();
		}

		//prepare the progress tracker
		this.totalWorkCount = cutFileLayers.size();
		this.currentWorkCount = 0;

		if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
		
		//load the various settings
		if(this.cutterSetting != null)
		{
			this.driver.loadCutterSettings(this.cutterSetting);
		}
		if(this.jobSetting != null)
		{
			this.driver.loadJobSettings(this.jobSetting);
		}
		if(this.layerSetting != null)
		{
			this.driver.loadLayerSettings(this.layerSetting);
		}
		
		if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
		
		//connect to the cutter
		this.driver.open(visibleCutFile);
		this.driverOpen.set(true);

		for(ICutLayer layer: cutFileLayers)
		{
			if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
			
			// With per-layer settings, each layer's own mapped setting is loaded before the layer
			// is cut and kept in the field. A layer without a mapping keeps the previously loaded
			// setting.
			if(this.driver.driverSupports(SupportedFeature.MULTILAYERSETTINGS))
			{
				ICutLayerSetting cutLayerSetting = this.cutter.getCutLayerSetting(layer.getCutLayerSettingName());  
				
				if(cutLayerSetting == null)
				{
					cutLayerSetting = this.cutter.getCutLayerSetting(layer.getCutLayerSettingName());  
	
				}

				if(cutLayerSetting != null)
				{
					this.layerSetting = cutLayerSetting;
					this.driver.loadLayerSettings(cutLayerSetting);
				}

			}

			//cut the layer and increment the progress tracker.
			if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
			this.driver.cut(layer);
			this.currentWorkCount++;
		}

		//we're done
		return true;
	}

	private boolean cutFile() throws CutterSettingException, CutterException, IOException, InterruptedException
	{
		if(this.driver == null || this.cutFile == null)
		{
			return false;
		}
		
		ICutFile visibleCutFile = CutFileUtils.getVisible(this.cutFile);

		//pick a layer setting from the layers of the cut file.
		if(this.layerSetting == null)
		{
			for(ICutLayer layer: visibleCutFile.getLayers())
			{
				ICutLayerSetting cutLayerSetting = this.cutter.getCutLayerSetting(layer.getCutLayerSettingName());
				if(cutLayerSetting != null)
				{
					this.layerSetting = cutLayerSetting;
				}
			}
		}

		// select default Job Settings if null
		if(this.jobSetting == null && this.cutter.getCutJobSettings().size() > 0)
		{
			this.jobSetting = this.cutter.getDefaultCutJobSetting();
		}

		//prepare the progress tracker
		this.totalWorkCount = 1;
		this.currentWorkCount = 0;

		if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
		
		//load the various settings
		if(this.cutterSetting != null)
		{
			this.driver.loadCutterSettings(this.cutterSetting);
		}
		if(this.jobSetting != null)
		{
			this.driver.loadJobSettings(this.jobSetting);
		}
		if(this.layerSetting != null)
		{
			this.driver.loadLayerSettings(this.layerSetting);
		}
		
		if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
		
		//connect to the cutter
		this.driver.open(visibleCutFile);
		this.driverOpen.set(true);

		if(Thread.currentThread().isInterrupted() || this.cancelled.get())	return false;
		this.driver.cut(visibleCutFile);
		this.currentWorkCount++;
		
		//we're done
		return true;
	}
	
}
