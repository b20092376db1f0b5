package onyx.preflight.job.presets;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.YesNoCancelDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.preflight.job.JobManager;
import onyx.preflight.xstreamconverters.CCXDataConverter;
import onyx.preflight.xstreamconverters.ColorConverter;

/**
 * Key under which getString looks up this class's localized dialog texts.
 */
@LanguageResourceKey("preflight/presets")
public class PresetManager
{
	private static PresetManager instance;
	private PresetContainer rootContainer;
	/**
	 * These two fields are static but only assigned by the constructor, so they are valid only
	 * after getInstance has run once.
	 */
	private static File fileRoot;
	private static XStream xstream;
	
	private ArrayList<PresetUpdateListener> listeners;
	
	/**
	 * Return an instance of the preset manager
	 * @return instance of the class
	 */
	public static PresetManager getInstance()
	{
		// Created on first call. Construction reads presets.xml, so the first call does file I/O.
		if(PresetManager.instance == null)
		{			
			PresetManager.instance = new PresetManager();
		}
		
		return PresetManager.instance;
	}
	
	/**
	 * Construct a new preset manager
	 */
	private PresetManager()
	{
		PresetManager.fileRoot = new File(OnyxApp.getProperty("app_home_dir") + "/presets/");
		// mkdir creates only the last directory, so the "app_home_dir" directory must already
		// exist.
		if(PresetManager.fileRoot.exists() == false) PresetManager.fileRoot.mkdir();
		
		this.listeners = new ArrayList<PresetUpdateListener>();
		xstream = new XStream();

		// Aliases and converters must be registered before loadPresets runs. The same XStream
		// instance reads and writes, so saved tags match on reload.
		JobManager.buildAliasList(PresetManager.xstream);
		
		PresetManager.xstream.registerConverter(new CCXDataConverter());
		PresetManager.xstream.registerConverter(new ColorConverter());
		
		this.loadPresets();
	}
	
	/**
	 * Return the root preset container
	 * @return the root container
	 */
	public PresetContainer getRootContainer()
	{
		return this.rootContainer;
	}
	
	/**
	 * Add a container to the specified container
	 * @param name the name of the container
	 * @param newParent the new parent container
	 */
	public void addContainer(String name, PresetContainer newParent)
	{		
		newParent.addContainer(new PresetContainer(name, newParent));
		this.savePresets();
	}
	
	/**
	 * Remove a container from the manager
	 * @param reciever the container to delete
	 */
	public void removeContainer(PresetContainer reciever)
	{
		// The root has a null parent and is never removed.
		if(reciever == this.rootContainer) return;
		reciever.getParentContainer().getContainers().remove(reciever);
		this.savePresets();
	}
	
	/**
	 * Move a preset container from one location to another
	 * @param reciever the object to move
	 * @param oldParent the old parent
	 * @param newParent the new parent
	 */
	public void moveContainer(PresetContainer reciever, PresetContainer oldParent, PresetContainer newParent)
	{	
		// The parent pointer is reset last, so a later removeContainer finds the container in its
		// new parent.
		oldParent.removeContainer(reciever);
		newParent.addContainer(reciever);
		reciever.setParentContainer(newParent);		
		this.savePresets();
	}
	
	/**
	 * Add a preset to the manager
	 * @param reciever the preset to add
	 * @param newParent the new parent key
	 */
	public void addPreset(Preset reciever, PresetContainer newParent)
	{
		newParent.addPreset(reciever);		
		this.savePresets();
	}
	
	/**
	 * Searches only this container's own list, not its children. Returns -1 when the preset is
	 * absent.
	 */
	public int getIndexOfPreset(Preset reciever, PresetContainer container) 
	{
		return container.getPresets().indexOf(reciever);
	}
	
	/**
	 * Remove a preset from the manager 
	 * @param reciever the preset to remove
	 * @param recursive will recursively remove the preset from the child container if set to true
	 */
	public void removePreset(Preset reciever, PresetContainer container, boolean recursive)
	{	
		if(recursive == false) 
		{
			container.getPresets().remove(reciever);
			this.savePresets();
		}
		else
		{
			// Descends only where the preset is not found. A preset held in several branches is
			// removed from each, with one save per removal. If it is found nowhere, nothing is
			// saved.
			if(!container.getPresets().contains(reciever)) 
			{
				for(PresetContainer subcontainer : container.getContainers()) 
				{
					this.removePreset(reciever, subcontainer, true);
				}
			}
			else 
			{
				container.getPresets().remove(reciever);
				this.savePresets();
			}
		}
	}
	
	/**
	 * Move a preset from one location to another
	 * @param reciever the object to move
	 * @param oldParent the old parent
	 * @param newParent the new parent
	 */
	public void movePreset(Preset reciever, PresetContainer oldParent, PresetContainer newParent)
	{
		oldParent.removePreset(reciever);
		newParent.addPreset(reciever);
		this.savePresets();
	}
	
	/**
	 * Move a preset from one location to another
	 * @param reciever the object to move
	 * @param oldParent the old parent
	 * @param newParent the new parent
	 */
	public void movePreset(Preset reciever, PresetContainer oldParent, PresetContainer newParent, int index)
	{
		// The index counts positions after the removal. An index below 0 or past the end falls
		// back to appending.
		oldParent.getPresets().remove(reciever);
		try {
		    newParent.getPresets().add(index, reciever);
		} catch ( IndexOutOfBoundsException ex ) 
		{
		    newParent.addPreset(reciever);
		}
		this.savePresets();		
	}
	
	/**
	 * Save the current presets to disk
	 */
	public void savePresets()
	{
		File outputFile = new File(PresetManager.fileRoot + "/presets.xml");
		
		try 
		{
			OutputStreamWriter stream = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8");
			// XStream's toXML writes no declaration, so one is written first to match the UTF-8
			// writer.
			stream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");		
			PresetManager.xstream.toXML(this.rootContainer, stream);			
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Listeners are notified even when the write failed.
		this.notifyListeners();
	}
	
	/**
	 * load presets off a disk
	 */
	public void loadPresets()
	{ 	
		File inputFile = new File(PresetManager.fileRoot + "/presets.xml");
		
		if(inputFile.exists()) 
		{
			try 
			{
				InputStreamReader stream = new InputStreamReader(new FileInputStream(inputFile),"UTF-8");
				this.rootContainer = (PresetContainer)PresetManager.xstream.fromXML(stream);
				stream.close();
			} catch (XStreamException e) {
				ErrorLog.getInstance().logError("Error during preset loading.");
			} catch (ClassCastException e) {
				ErrorLog.getInstance().logError("Error during preset loading.");
			} catch (FileNotFoundException e) {
				ErrorLog.getInstance().logError("Error during preset loading.");
			} catch (IOException e) {
				ErrorLog.getInstance().logError("Error during preset loading.");
			}			
		}
		
		if(this.rootContainer == null) this.rootContainer = new PresetContainer("Presets", null);
	}	
	
	/**
	 * Imports presets from a selected preset file into the specified container and refreshes all connected views when done
	 * @param input location to load presets from
	 * @param destContainer container to import to
	 */
	public void importPresets(File input, PresetContainer destContainer)
	{	
		// A missing file is ignored silently. A null destination means the root.
		if(input == null || input.exists() == false) return;
		if(destContainer == null) destContainer = this.rootContainer;
		
		PresetContainer importedContainer = null;
		try 
		{
			FileInputStream stream = new FileInputStream(input);
			importedContainer = (PresetContainer)PresetManager.xstream.fromXML(stream);
			stream.close();
		} catch(XStreamException e) {		
			new MessageDialog(getString("import_error"), getString("import_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
		} catch(ClassCastException e) {
			new MessageDialog(getString("import_error"), getString("import_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError("Error during preset import.");
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Error during preset import.");
		}
		
		ArrayList<Preset> existingKeys = new ArrayList<Preset>();		
		// Duplicates are checked against the whole tree using Preset.equals, not just the
		// destination container.
		this.getPresetList(this.rootContainer, existingKeys);
			
		if(importedContainer != null) 
		{	
			// Only the imported container's direct presets are taken. Its subcontainers are
			// ignored.
			for(Preset currentPreset : importedContainer.getPresets()) 
			{
				if(existingKeys.contains(currentPreset)) 
				{
					String message = String.format(getString("overwrite_confirm"), currentPreset.getName());

					YesNoCancelDialog dialog = new YesNoCancelDialog(true, getString("overwrite_title"), message);
					dialog.setAcceptText(getString("overwrite"));
					dialog.setCancelText(getString("rename"));
					dialog.setHelpText(getString("skip"));
					dialog.setVisible(true);

					if(dialog.yesPressed())
					{
						// Overwrite removes every existing equal preset anywhere in the tree, then
						// falls through to add the imported one to the destination.
						this.removePreset(currentPreset, this.rootContainer, true);
					}
					else if(dialog.cancelPressed() == false) 
					{
						this.renamePreset(currentPreset, existingKeys);
						destContainer.addPreset(currentPreset);
						continue;
					}
					else
					{
						continue;
					}
				}
				
				destContainer.addPreset(currentPreset);
			}
			
			// One save and notification covers the whole import.
			this.savePresets();
		}
	}
	
	/**
	 * Appends "~n" to the original name, counting from 1, until no preset in existingKeys matches.
	 * For example, "Draft" becomes "Draft~1", or "Draft~2" if "Draft~1" is taken too.
	 */
	private void renamePreset(Preset preset, ArrayList<Preset> existingKeys) 
	{
		int dupeCounter = 1;
		String baseName = preset.getName();
		String newName = baseName;		
		
		while(existingKeys.contains(new Preset(newName, "", null))) 
		{
			newName = baseName + "~" + dupeCounter++;
		}
		
		preset.setName(newName);
	}
	
	/**
	 * Retrieves a list of all presets registered with the container
	 * @param container the container to examine
	 * @param output the list to populate
	 */
	private void getPresetList(PresetContainer container, ArrayList<Preset> output) 
	{
		// Depth-first: a container's own presets come before those of its subcontainers.
		output.addAll(container.getPresets());
		
		for(PresetContainer subcontainer : container.getContainers()) 
		{
			this.getPresetList(subcontainer, output);
		}
	}
	
	/**
	 * Attempts to export a list of presets to a specified file
	 * @param presets the presets to save
	 * @param output the location to output the presets
	 */
	public void exportPresets(Collection<Preset> presets, File output)
	{
		// Nothing is written for a null or empty collection. An existing output file is deleted
		// before writing.
		if(presets == null || presets.size() == 0 || output == null) return;
		if(output.exists()) output.delete();	
		
		// Wrapping the presets in a container gives the file the root type that importPresets
		// casts to.
		PresetContainer exportContainer = new PresetContainer("ExportedPresets", null);
		for(Preset currentPreset : presets) 
		{
			exportContainer.addPreset(currentPreset);
		}
		
		String xml = PresetManager.xstream.toXML(exportContainer);
		
		try {
			FileOutputStream stream = new FileOutputStream(output);
			stream.write(xml.getBytes("UTF-8"));
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Retrieves a localized message string with the specified name
	 * @param identifier string identifier
	 * @return localized string
	 */
    private String getString(String identifier)
	{
		return ResourceProvider.Factory.getInstance().getString(PresetManager.class, identifier);
	}	
    
    /**
     * Adds an update listener to the system
     * @param listener the listener to add
     */
    public void addListener(PresetUpdateListener listener) 
    {
    	// Adding the same listener twice has no effect.
    	if(!this.listeners.contains(listener)) this.listeners.add(listener);
    }
    
    /**
     * Removes an update listener from the system
     * @param listener the listener to remove
     */
    public void removeListener(PresetUpdateListener listener) 
    {
    	this.listeners.remove(listener);
    }
    
    /**
     * Iterates over the list of current preset listeners and alerts them that the presets have been updated
     */
    private synchronized void notifyListeners() 
    {
    	// Listeners run on the calling thread in registration order. presetsUpdated must not add
    	// or remove listeners, because the list is iterated directly.
    	for(PresetUpdateListener listener : this.listeners) 
    	{
    		listener.presetsUpdated();
    	}
    }
}
