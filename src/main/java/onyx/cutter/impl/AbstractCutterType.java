/*
 * Keeps the cutters configured for one model as two matching lists, the descriptions and their
 * ICutter objects, and saves only the descriptions to an XML file through XStream. useSettings has
 * to run first: it creates settingsDir/MODEL_ID/MODEL_ID.xml and then either loads that file and
 * rebuilds the cutters or writes an empty file. Each cutter gets its own directory beside the
 * settings file, named by the hex hash of its description. Creating or deleting a cutter updates
 * both lists, saves the file and publishes a CutListChangedMessage.
 */
package onyx.cutter.impl;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.cutter.CutListChangedMessage;
import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;
import onyx.framework.messenger.Messenger;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;

/**
 * An implementation of the ICutterType interface.
 */
public abstract class AbstractCutterType implements ICutterType
{
	/**
	 * Names both the per-model subdirectory and its settings file.
	 */
	private final String MODEL_ID;
	/**
	 * Kept in step with cutterDescriptions, but never written to XML; it is rebuilt from the
	 * descriptions.
	 */
	private LinkedList<ICutter> cutters;
	ArrayList<String> cutterDescriptions; //package visible so persistence can access it directly
	File settingsFile;
	File settingsDir;
	
	protected XStream xstream;
	
	protected AbstractCutterType(String modelID)
	{
		xstream = new XStream();
		// XStream only deserializes types it has been told to allow; this admits every class under
		// the onyx package.
		xstream.allowTypesByWildcard(new String[] { "onyx.**" });
		// The converter writes only the description list, so that list is the whole saved state.
		xstream.registerConverter(new AbstractCutterTypeConverter(this));
		MODEL_ID = modelID;
		cutters = new LinkedList<ICutter>();
		cutterDescriptions = new ArrayList<String>();
	}
	
	public int getPortNum()
	{
		return 515; //default to LPR
	}
	
	public abstract String getModelName();
	
	public String getModelID()
	{
		return MODEL_ID;
	}
	
	public ICutter createCutterInstance(String cutterDescription)
	{
		ICutter cutter = null;
		// Stays null when useSettings has not run or could not create the settings file.
		if(settingsFile != null)
		{
			// The directory name is the description hash in hex, e.g. "A".hashCode() is 65, which
			// gives "41".
			File cutterDir = new File(settingsFile.getParent(), Integer.toHexString(cutterDescription.hashCode()));
			if(!cutterDir.exists())
			{
				cutterDir.mkdirs();
			}
			// If mkdirs failed, nothing is added and null is returned.
			if(cutterDir.exists())
			{
				cutter = createNewCutter(cutterDescription, cutterDir);
				cutterDescriptions.add(cutterDescription);
				cutters.add(cutter);
				save();
				Messenger.publish(this, new CutListChangedMessage());
			}
		}
		
		return cutter; //return the created cutter
	}
	
	public void deleteCutterInstance(String description)
	{
		Iterator<ICutter> iter = cutters.iterator();
		ICutter todelete = null;
		// The loop does not stop at a match, so the last cutter with this description is the one
		// deleted.
		while(iter.hasNext())
		{
			ICutter cutter = iter.next();
			if(cutter.getDescription().equals(description))
				todelete = cutter;
		}
		if(todelete != null)
			deleteCutterInstance(todelete);
	}

	public void deleteCutterInstance(ICutter cutter)
	{
		String cutdesc = cutter.getDescription();
		String cutdir = settingsDir + "\\" + cutter.getCutterType().getModelID();
		// Rebuilds the directory from the description hash, in the same way as at creation.
		File cutterDir = new File(cutdir, Integer.toHexString(cutdesc.hashCode()));
		if(cutterDir.exists())
			FileUtils.deleteDir(cutterDir);
		cutterDescriptions.remove(cutdesc);
		cutters.remove(cutter);
		save();
		Messenger.publish(this, new CutListChangedMessage());
	}
	
	public Collection<ICutter> getCutterInstances()
	{
		// Returns a copy, so callers cannot change the internal list.
		LinkedList<ICutter> cutterInstances = new LinkedList<ICutter>();
		cutterInstances.addAll(cutters);
		return cutterInstances;
	}
	
	protected abstract ICutter createNewCutter(String description, File dir);
	
	public abstract CutterConstraints createCutterConstraints(String segment);
	
	public void useSettings(File settingsDirectory)
	{
		// A null directory leaves the state unchanged, so createCutterInstance keeps returning
		// null.
		if(settingsDirectory == null) {return;}
		settingsDir = settingsDirectory;
		if(!settingsDirectory.exists())
		{
			settingsDirectory.mkdir();
		}
		File cutterDir = new File(settingsDirectory, MODEL_ID);
		if(!cutterDir.exists())
		{
			cutterDir.mkdir();
		}
		settingsFile = new File(cutterDir, MODEL_ID + ".xml");
		if(settingsFile.exists())
		{
			// load replaces both lists and leaves cutters empty, and createKnownCutters then fills
			// it from the descriptions.
			load();
			createKnownCutters();
		}
		else
		{
			try
			{
				settingsFile.createNewFile();
				save();
			}
			catch (IOException e)
			{
				// Clearing the file stops createCutterInstance and makes load do nothing.
				settingsFile = null;
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
	}
	
	protected void createKnownCutters()
	{
		Iterator<String> iter = cutterDescriptions.iterator();
		while(iter.hasNext())
		{
			String desc = iter.next();
			//cutters whose directory is missing are skipped
			File cutterDir = new File(new File(settingsDir, MODEL_ID), Integer.toHexString(desc.hashCode()));
			if(cutterDir.exists())
			{
				cutters.add(createNewCutter(desc, cutterDir));
			}
		}
	}
	
	public int compareTo(ICutterType cutterType)
	{
		// Two different types whose model names differ only in case still compare as 0.
		if(this == cutterType) {return 0;}
		return getModelName().compareToIgnoreCase(cutterType.getModelName());
	}
	
	public void save()
	{
		PrintWriter fileWriter = null;
		try
		{
			// With a null settingsFile this constructor throws, and the error is only logged.
			fileWriter = new PrintWriter(settingsFile, "UTF-8");
			fileWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xstream.toXML(this, fileWriter);
		}
		catch(Exception ex)
		{
			ErrorLog.getInstance().logError(ex.getMessage());
		}
		finally
		{
			if(fileWriter != null)
			{
				fileWriter.close();
			}
		}
	}
	
	public void load()
	{
		if(settingsFile == null)
			return;
		FileInputStream fis = null;
		InputStreamReader reader = null;
		try
		{
			fis = new FileInputStream(settingsFile);
			reader = new InputStreamReader(fis, "UTF-8");
			// The converter builds a fresh instance and fills only its descriptions, so the copy
			// of its cutters on 211 is empty.
			AbstractCutterType cutterType = (AbstractCutterType)xstream.fromXML(reader);
			cutterType.settingsFile = settingsFile;
			cutterType.settingsDir = settingsDir;
			cutterDescriptions = new ArrayList<String>(cutterType.cutterDescriptions);
			cutters = new LinkedList<ICutter>(cutterType.cutters);
		}
		catch(Exception ex)
		{
			ErrorLog.getInstance().logError(ex.toString());
			// After any read or parse failure, both lists start empty.
			cutterDescriptions = new ArrayList<String>();
			cutters = new LinkedList<ICutter>();
		}
		finally
		{
			if(fis != null)
			{
				try{fis.close();}catch(IOException ioex){}
			}
			if(reader != null)
			{
				try{reader.close();}catch(IOException ioex){}
			}
		}
	}
	
	public boolean isFlatbed()
	{
		//defaults to non-flatbed.
		return false;
	}
}
