package onyx.mediamanager.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.ErrorLog;

public abstract class ICCOptions {
	/**
	 * This is a mutable static field shared by every subclass.
	 */
	public static String path = "iccoptions/";
	public String name = "";
	public String id = "";
	public boolean readOnly = false;
	
	public int colors = 0;
	public boolean inputProfileSize = true;
	public int tableSize = 1;
	public int gamutMapping = 0;
	public int iccProfileVersion = 1;
	public int viewLightSource = 2;
	
	
	/**
	 * Saves the ICC settings to the specified file.
	 * @param file 	File object referencing the file to save.
	 */
	public void save (File file){
		// Errors are only logged and are not passed to the caller. If write throws, the streams
		// are never closed.
		FileOutputStream outputStream;
		String xml = createXMLString();
		try {
			outputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream);
			OutputStreamWriter writer = new OutputStreamWriter(bufferedStream, "UTF-8");
			writer.write(xml);
			writer.close();
			bufferedStream.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError("Could not find the file specified.");
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError("Unsupported Encoding Error.");
		} catch (IOException e) {
			ErrorLog.getInstance().logError("I/O Error.");
		}
	}
	
	/**
	 * Creates the XML String.
	 * @return String containing the XML.
	 */
	public abstract String createXMLString ();
	
	/**
	 * Saves the ICC options to the specified profile.
	 * @param profile Profile to save the options to.
	 */
	public void saveToProfile (Profile profile)	{
		try 
		{
			// A ColorProcessException is only printed, so the caller cannot tell that the save
			// failed.
			profile.setSwatchOptions(createXMLString());
		} 
		catch (ColorProcessException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public String toString(){
		return name;
	}
	
	/**
	 * Creates a clone of the object.
	 * @return ICCOptions object.
	 */
	public abstract ICCOptions clone ();
	
	/**
	 * Gets the hash code of the object.
	 * @return int containing the hash code.
	 */
	public abstract int hashCode();
	
	/**
	 * Gets if the objects are equal.
	 * @param eq	Object to compare.
	 * @return	True or false.
	 */
	public abstract boolean equals(Object eq);
}
