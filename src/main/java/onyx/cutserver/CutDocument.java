/*
 * Wraps one cut file on disk for the cut server. It holds the file, the cutter it targets and,
 * once load() has run, the parsed cut file that the getters and setters read and write. Until
 * load() succeeds, the getters return fixed defaults and the setters do nothing, so load() must
 * come first. load() reads the XML, copies the file into the input folder, links layers to cutter
 * layer settings by name, reorders the layers and, for some device names, rebuilds the
 * registration marks. cut() then hands the cut file to the cut service and waits, while save(),
 * archive() and delete() act on the file on disk.
 */
package onyx.cutserver;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.cutfile.svg.CutFileInfoSVGParser;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutservice.CutRequest;
import onyx.core.cutservice.CutService;
import onyx.core.cutservice.ICutStatusListener;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutter.CutProvider;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.OutputFormat;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.UnitConvert;


public class CutDocument
{
	// Constructors
	
	public CutDocument(File file, ICutter cutter)
	{
		this.file = file;
		this.cutter = cutter;
		this.dirtyFlag = false;
		this.loaded = false;
	}
	
	/**
	 * Finds the cutter by parsing the file's SVG info and taking the first cutter whose type's
	 * PShopID equals the file's device model. If parsing returns null or no cutter matches, cutter
	 * stays null; load() then skips the layer steps and cut() returns false.
	 */
	public CutDocument(File file) 
	{ 
		this(file, null);
		
		CutFileInfo fileInfo = new CutFileInfoSVGParser(null).parse(file);
		
		if (fileInfo != null) 
		{
			for (ICutter c : (Iterable<ICutter>) CutProvider.getInstance().getAllCutters()) 
			{
				if (c.getCutterType().getPShopID().equals(fileInfo.deviceModel)) 
				{
					cutter = c;
					break;
				}
			}
		}
	}
	
	
	// Public Methods
	
	public ICutter getCutter()
	{
		return cutter;
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}

	public boolean isDirty()
	{
		return dirtyFlag;
	}
	
	/**
	 * None of the setters in this class set this flag, so callers must mark changes themselves;
	 * save() clears it.
	 */
	public void setDirtyFlag(boolean isDirty)
	{
		dirtyFlag = isDirty;
	}
	
	/**
	 * With no cut file loaded this returns AUTOMATIC, and the setter below drops the value without
	 * any sign.
	 */
	public CutAlignmentMethod getAlignmentMethod()
	{			
		if (cutFile != null)
		{
			return cutFile.getAlignment();
		}
		
		return CutAlignmentMethod.AUTOMATIC; 		
	}
	
	public void setAlignmentMethod(CutAlignmentMethod method)
	{
		if (cutFile != null)
		{
			cutFile.setAlignment(method);
		}
	}
	
	public boolean getMirrorCut()
	{
		if (cutFile != null)
		{
			return cutFile.getMirrorCut();
		}
		
		return false; 		
	}
	
	public void setMirrorCut(boolean isMirrorCut)
	{
		if (cutFile != null)
		{
			cutFile.setMirrorCut(isMirrorCut);
		}
	}
	
	/**
	 * With no cut file, the scales fall back to 1.0, just as the copy counts fall back to 1.
	 */
	public double getXScale()
	{
		if (cutFile != null)
		{
			return cutFile.getXScale();
		}
		
		return 1.0; 		
	}
	
	public void setXScale(double scale)
	{
		if (cutFile != null)
		{
			cutFile.setXScale(scale);
		}
	}
	
	public double getYScale()
	{
		if (cutFile != null)
		{
			return cutFile.getYScale();
		}
		
		return 1.0; 		
	}
	
	public void setYScale(double scale)
	{
		if (cutFile != null)
		{
			cutFile.setYScale(scale);
		}
	}
	
	public int getXCopies()
	{
		if (cutFile != null)
		{
			return cutFile.getXCopies();
		}
		
		return 1;		
	}
	
	public void setXCopies(int copies)
	{
		if (cutFile != null)
		{
			cutFile.setXCopies(copies);
		}
	}
	
	public int getYCopies()
	{
		if (cutFile != null)
		{
			return cutFile.getYCopies();
		}
		
		return 1;		
	}
	
	public void setYCopies(int copies)
	{
		if (cutFile != null)
		{
			cutFile.setYCopies(copies);
		}
	}
	
	public double getXGap()
	{
		if (cutFile != null)
		{
			return cutFile.getXGap();
		}
		
		return 0;		
	}
	
	public void setXGap(double gap)
	{
		if (cutFile != null)
		{
			cutFile.setXGap(gap);
		}
	}
	
	public double getYGap()
	{
		if (cutFile != null)
		{
			return cutFile.getYGap();
		}
		
		return 1;		
	}
	
	public void setYGap(double gap)
	{
		if (cutFile != null)
		{
			cutFile.setYGap(gap);
		}
	}
	
	public CutRotation getRotate()
	{
		if (cutFile != null)
		{
			return cutFile.getRotation();
		}
		
		return CutRotation.ROTATE_0;
	}
	
	public void setRotate(CutRotation rotate)
	{
		if (cutFile != null)
		{
			cutFile.setRotation(rotate);
		}
	}
	
	/**
	 * These store only setting names; cut() resolves each name against the cutter and uses the
	 * cutter's default when the lookup gives null.
	 */
	public void setCutJobSetting(String cutJobSettingName)
	{
		if (cutFile != null)
		{
			cutFile.setCutJobSetting(cutJobSettingName);
		}
	}
	
	public void setCutLayerSetting(String cutLayerSettingName)
	{
		if (cutFile != null)
		{
			cutFile.setLayerSetting(cutLayerSettingName);
		}
	}
	
	/**
	 * Returns null before load(); cut() passes this straight to the cutter's job-setting lookup.
	 */
	public String getCutJobSetting()
	{
		if (cutFile != null) 
		{
			return cutFile.getCutJobSetting();
		}
		
		return null; 
	}
	
	public String getCutLayerSetting()
	{
		if (cutFile != null)
		{
			return cutFile.getLayerSetting();
		}
		
		return null;
	}
	
	public File getFile()
	{
		return file;
	}
	
	public ICutFile getCutFile()
	{
		return cutFile;
	}
	
	/**
	 * Returns false only when the XML can't be read; every later step relies on a non-null cut
	 * file. Each call rereads file and replaces cutFile.
	 */
	public boolean load()
	{
		cutFile = CutFileXMLUtils.readXML(file.getAbsolutePath(), null);

		if (cutFile == null)
    	{
    		ErrorLog.getInstance().logError("Could not load the CutFile: " + file);
    		return false;
    	}
		
		// an input file must be grabbed into the cutter managers 'shadow' copy
    	final File newFile = new File(CutServerApp.getInputDir(), file.getName());
    	// A file already in the input folder that the hot folder has not listed yet is not copied onto itself
    	if (!CutterFileListManager.cfiManager.isManagingFile(file) && !newFile.getAbsoluteFile().equals(file.getAbsoluteFile())) 
    	{
    		FileUtils.write(file, newFile);
    		// From here file points at the copy, so save(), archive() and delete() act on the
    		// input-folder copy, not the original.
    		file = newFile;
    	}
    	
    	// Layers without a setting take the cutter layer setting of the same name
		for (ICutLayer cutLayer : (Iterable<ICutLayer>) cutFile.getLayers())
		{			
			// A named layer that has no setting takes its own name as the setting name, but only
			// when one of the cutter's layer settings has that same name; layers that already have
			// a setting keep it.
			if (cutLayer.getCutLayerSettingName() == null && cutter != null)
			{
				String name = cutLayer.getName();
				
				// cutter is checked above. The one-argument constructor leaves it null when no
				// cutter matches the file's device model.
				for (ICutterSetting otherCS : cutter.getCutLayerSettings())
				{
					// The loop does not stop at a match, but any later match with the same name
					// sets the same value.
					if (name != null && otherCS.getName().equals(name))
					{
						cutLayer.setCutLayerSettingName(name);
					}
				}
			}
		}
		
		// If the settings were not saved, sort the layers in the order of the cutter's layer settings
		if (!cutFile.getSettingsSaved() && cutter != null)
		{
			// Example: cutter settings [A, B] and layers [x:B, y:none, z:A] give [z, x, y], with
			// matching layers in setting order and then the rest in their file order. Two layers
			// with the same setting keep their file order.
			List<ICutLayer> sortedLayerList = new LinkedList<ICutLayer>();
			
			for (ICutterSetting cutterSettings : cutter.getCutLayerSettings())
			{
				for (ICutLayer layer : (Iterable<ICutLayer>) cutFile.getLayers())
				{
					if (layer.getCutLayerSettingName() != null && layer.getCutLayerSettingName().equals(cutterSettings.getName()))
					{
						sortedLayerList.add(layer);
					}
				}				
			}
			
			// Add in any missing layers
			for (ICutLayer layer : (Iterable<ICutLayer>) cutFile.getLayers())
			{
				if (!sortedLayerList.contains(layer))
				{
					sortedLayerList.add(layer);
				}
			}
			
			// The layers are cleared and re-added only after both loops finish, so neither loop
			// walks a list that is changing.
			cutFile.removeAllLayers();
			cutFile.addLayers(sortedLayerList);
		}
		
		loaded = true;
		
		// For these cutter models the registration marks are rebuilt, offset inwards
		String deviceName = cutFile.getDeviceName();
		
		if (deviceName.equals("GRAPHTEC_FC7000") || deviceName.equals("GRAPHTEC_FC5100") ||
			deviceName.equals("MIMAKI_CG130FX") || deviceName.equals("MIMAKI_CG75FX") ||
			deviceName.equals("MIMAKI_CG160FX"))
		{
			// For the five device names above, a copy without marks is made, the four corner marks
			// taken from the old cut file are moved inwards and added to it, and the copy replaces
			// cutFile.
			CutFile newCutFile = new CutFile(cutFile);
			
			newCutFile.removeAllRegMarks();
			
			if (deviceName.equals("GRAPHTEC_FC7000") || deviceName.equals("GRAPHTEC_FC5100"))
			{				
				ICutRegMark upperLeftMark = CutFileUtils.getTopLeftMark(cutFile);
				ICutRegMark upperRightMark = CutFileUtils.getTopRightMark(cutFile);
				ICutRegMark lowerLeftMark = CutFileUtils.getBottomLeftMark(cutFile);
				ICutRegMark lowerRightMark = CutFileUtils.getBottomRightMark(cutFile);
				
				// A single offset, converted from inches, is applied to every corner: left marks
				// gain it on X, right marks lose it on X, upper marks gain it on Y and lower marks
				// lose it on Y.
				int x = UnitConvert.inches2mm(0.015);
				
				upperLeftMark.setX(upperLeftMark.x() + x);
				upperLeftMark.setY(upperLeftMark.y() + x);
				
				upperRightMark.setX(upperRightMark.x() - x);
				upperRightMark.setY(upperRightMark.y() + x);
				
				lowerLeftMark.setX(lowerLeftMark.x() + x);
				lowerLeftMark.setY(lowerLeftMark.y() - x);
				
				lowerRightMark.setX(lowerRightMark.x() - x);
				lowerRightMark.setY(lowerRightMark.y() - x);
				
				newCutFile.addRegistrationMark(upperLeftMark);
				newCutFile.addRegistrationMark(upperRightMark);
				newCutFile.addRegistrationMark(lowerLeftMark);
				newCutFile.addRegistrationMark(lowerRightMark);
				
				cutFile = newCutFile;
			}
			else if (deviceName.equals("MIMAKI_CG130FX") || deviceName.equals("MIMAKI_CG75FX") ||
			         deviceName.equals("MIMAKI_CG160FX"))
			{
				ICutRegMark upperLeftMark = CutFileUtils.getTopLeftMark(cutFile);
				ICutRegMark upperRightMark = CutFileUtils.getTopRightMark(cutFile);
				ICutRegMark lowerLeftMark = CutFileUtils.getBottomLeftMark(cutFile);
				ICutRegMark lowerRightMark = CutFileUtils.getBottomRightMark(cutFile);
				
				// Here the offset differs by side. 13 is added where a coordinate grows (left X,
				// upper Y) and 12 is taken away where it shrinks (right X, lower Y). Example: an
				// upper-right mark at (500, 20) ends at (488, 33).
				final int x = 13;
				final int y = 12;
				
				upperLeftMark.setX(upperLeftMark.x() + x);
				upperLeftMark.setY(upperLeftMark.y() + x);
				
				upperRightMark.setX(upperRightMark.x() - y);
				upperRightMark.setY(upperRightMark.y() + x);
				
				lowerLeftMark.setX(lowerLeftMark.x() + x);
				lowerLeftMark.setY(lowerLeftMark.y() - y);
				
				lowerRightMark.setX(lowerRightMark.x() - y);
				lowerRightMark.setY(lowerRightMark.y() - y);
				
				newCutFile.addRegistrationMark(upperLeftMark);
				newCutFile.addRegistrationMark(upperRightMark);
				newCutFile.addRegistrationMark(lowerLeftMark);
				newCutFile.addRegistrationMark(lowerRightMark);
				
				cutFile = newCutFile;				
			}
			else
			{
				newCutFile.addRegistrationMarks(cutFile.getRegistrationMarks());
				
				cutFile = newCutFile;
			}
		}

		return true;
	}
	
	/**
	 * Marking the settings saved makes the next load() keep this layer order instead of re-sorting
	 * by cutter settings. dirtyFlag is cleared whatever the write returns.
	 */
	public boolean save()
	{
		dirtyFlag = false;
		cutFile.setSettingsSaved(true);
		return cutFile.save(OutputFormat.XML, file);
	}
	
	/**
	 * Uses a listener that only logs exceptions as warnings and progress as debug messages.
	 */
	public boolean cut()
	{
		return cut(new ICutStatusListener() 
		{
			@Override
			public void handleCutException(Exception e)
			{
				ErrorLog.getInstance().logWarning("Cutter exception: " + e.getLocalizedMessage());
			}

			@Override
			public void cutStatusUpdated(float percent)
			{
				ErrorLog.getInstance().logDebug("Cut progress: " + percent);
			}
		});
	}
	
	/**
	 * This call blocks until the cut service finishes the request. It returns false when there is
	 * no cut file or cutter, when the wait is interrupted, or when the cut fails or ends with an
	 * exception.
	 */
	public boolean cut(final ICutStatusListener callback)
	{
		if (cutFile != null && cutter != null)
		{
			final ICutter mirror = cutter;
			
			if (cutFile.getBowingAmount() != 0.0)
			{
				// cutFile is replaced by the bowed result, so a later save() writes the bowed
				// shapes.
				cutFile = CutFileUtils.bowShapes(cutFile);
			}
			
			// Each of the three settings falls back to the cutter's default when the lookup yields
			// null. The job and layer lookups are keyed by the names stored in the cut file.
			ICutterSetting cutterSettings = mirror.getCutterSetting();
			
			if (cutterSettings == null)
			{
				cutterSettings = mirror.getDefaultCutterSetting();
			}
			
			ICutJobSetting cutJobSettings = mirror.getCutJobSetting(getCutJobSetting());
			
			if (cutJobSettings == null)
			{
				cutJobSettings = mirror.getDefaultCutJobSetting();
			}
			
			ICutLayerSetting cutLayerSettings = mirror.getCutLayerSetting(getCutLayerSetting());
			
			if (cutLayerSettings == null)
			{				
				cutLayerSettings = mirror.getDefaultCutLayerSetting();
			}
	
			ICutterDriver.Rotate rotate;
			
			// Maps the file's rotation onto the driver's enum; any value not listed, ROTATE_0
			// included, becomes ROTATE_0.
			switch (cutFile.getRotation())
			{
				case ROTATE_90:
				{
					rotate = ICutterDriver.Rotate.ROTATE_90;
					break;
				}
				
				case ROTATE_180:
				{
					rotate = ICutterDriver.Rotate.ROTATE_180;
					break;
				}
				
				case ROTATE_270:
				{
					rotate = ICutterDriver.Rotate.ROTATE_270;
					break;
				}
				
				default:
				{
					rotate = ICutterDriver.Rotate.ROTATE_0;
					break;
				}
			}
			
			final CutRequest request = new CutRequest("CutServer", cutFile, cutter, cutterSettings, cutJobSettings, cutLayerSettings, rotate);
			
			Future<?> f = null;
			try 
			{
				f = CutService.getInstance().submitRequest(request, callback);

				// wait for the cut to complete; a failed cut returns false
				if (null != f && Boolean.FALSE.equals(f.get())) {
					return false;
				}
			} 
			catch (InterruptedException e) 
			{
				// Restores the interrupt status for the caller and cancels the request, which may
				// still be running, before reporting failure.
				Thread.currentThread().interrupt();
				
				if (null != f) {
					f.cancel(true);
				}				
				return false;
			} 
			catch (ExecutionException e) 
			{
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Moves the file into an archive folder under the input folder, creating that folder first if
	 * it is absent. Returns the result of renameTo, or false if the file no longer exists.
	 */
	public boolean archive()
	{
		if (file.exists())
		{
			String archivePath = CutServerApp.getInputDir() + File.separatorChar + "archive";
			File archiveDir = new File(archivePath);
			
			if (!archiveDir.exists())
			{
				archiveDir.mkdir();
			}
			
			return file.renameTo(new File(archiveDir, file.getName()));
		}
		
		return false;
	}
	
	public boolean delete()
	{
		// Returns true even when the file could only be scheduled for removal at VM exit.
		if (file != null)
		{
			if (!file.delete())
			{
				// the file could not be removed now, so ask 
				// to delete it on VM exit
				file.deleteOnExit();
			}
			
			return true;
		}
		
		return false;
	}
	
	// Private
	
	private File file;
	/**
	 * May stay null when no cutter matches; load() and cut() both check it before use.
	 */
	private ICutter cutter;
	/**
	 * Null until load() succeeds; the accessors check it before delegating.
	 */
	private ICutFile cutFile;
	
	private boolean dirtyFlag;
	/**
	 * Set only by a successful load() and never cleared.
	 */
	private boolean loaded;
}
// END OF FILE
