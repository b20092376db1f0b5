/*
 * Mode data for an ICC profile that counts as valid from its table file alone. The profile's
 * colour management module and creation date are read from the table through ICCProperties, and
 * the date is cached in a field that clone carries over. hasReadings streams the swatch file in
 * 1024-char chunks, looking for the text Readings, and logs file errors instead of throwing.
 */
package onyx.printer.modedata;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import onyx.framework.utils.ErrorLog;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.ICCProperties;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

public class ICCModeData extends BasicModeData {

	/**
	 * Stays null until getCreationDate first reads it from the profile.
	 */
	private String creationTime;
	
	/**
	 * @param type
	 * @param name
	 * @param parent
	 */
	protected ICCModeData(CMSType type, String name, TableFile table,
			SwatchFile swatch, IMode parent) {
		super(type, name, table, swatch, parent);
	}
	
	public boolean isValid(){
		TableFile tableFile = getTable();
		if (tableFile != null && tableFile.isValid()){
			return true;
		}
		return false;
	}
	
	public CMMType getCMM() {
		// Without a table there is no profile to inspect, so UNKNOWN is returned before
		// ICCProperties is built.
		if (getTable() == null) return CMMType.UNKNOWN;
		
		ICCProperties props = new ICCProperties(this);
		return props.getCMMType();
	}

	/**
	 * Creates a copy of this object. Note that only the reference
	 * to the mode is passed -- not cloned
	 * 
	 * @see java.lang.Object#clone()
	 */
	public ICCModeData clone(){
		// The base clone starts from Object.clone, so the runtime class is kept and the cast
		// holds.
		ICCModeData other = (ICCModeData) super.clone();
		other.creationTime = this.creationTime;
		return other;
	}

	/**
	 * @return the creationTime
	 */
	public String getCreationDate() {
		// If getDataTime gives null, the field stays null and the next call reads the table again.
		if (creationTime == null){
			ICCProperties props = new ICCProperties(this);
			creationTime = props.getDataTime();
		}
		return creationTime;
	}
	
	public boolean hasReadings(){
		boolean result = false;
		
		try{
			SwatchFile swatch = getSwatch();
			if (swatch != null){
				final FileObject fileObj = swatch.getFile();
				if ((fileObj != null) && (fileObj.exists())){
					final FileContent fc = fileObj.getContent();
					if (fc != null){
						final InputStream iStream = fc.getInputStream();
					    final InputStreamReader reader = new InputStreamReader(iStream);
					    char[] chars = new char[1024];
					    int length;
					    StringBuffer buffer = new StringBuffer(1000);
					    // The whole buffer is searched after each chunk, so a marker split across
					    // two reads, e.g. "Read" ending one chunk, is still found.
					    while ((length = reader.read(chars)) != -1) {
					      buffer.append(chars, 0, length);
					      if(buffer.toString().indexOf("Readings") != -1){
					    	  result = true;
					    	  break;
					      }
					    }
					    fc.close();
					    iStream.close();
					    reader.close();
					}
					fileObj.close();
				}
			}
		} catch (FileSystemException fex) {
			// Errors are logged, not thrown; result keeps whatever value it had when the error
			// happened.
			ErrorLog.getInstance().logError("Unable to determine file size -- " + fex.getMessage());
		} catch (IOException ie){
			ErrorLog.getInstance().logError("Unable to read from ICC Swatch file -- " + ie.getMessage());			
		}
		
		return result;
	}

}
