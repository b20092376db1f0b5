/*
 * Mode data for a revised ICC profile; the factory builds it for ICC2STEP data or when
 * ICCProperties reports a revised profile. It counts as valid from its table file alone. The
 * colour management module and creation date come from the table through ICCProperties, with the
 * date cached in a field that clone copies. hasReadings scans the swatch file in 1024-char chunks
 * for the text Readings, logging file errors and returning false unless the marker was already
 * found.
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

/**
 * 
 * This represent the RevisedICC.
 *
 */
public class ICCRevisedModeData extends BasicModeData {

	/**
	 * Null until getCreationDate first fills it from the profile.
	 */
	private String creationTime;
	/**
	 * @param type
	 * @param uri
	 * @param table
	 * @param swatch
	 * @param parent
	 */
	protected ICCRevisedModeData(CMSType type, String uri, TableFile table,
			SwatchFile swatch, IMode parent) {
		super(type, uri, table, swatch, parent);
	}

	/**
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		TableFile tableFile = getTable();
		if (tableFile != null && tableFile.isValid()){
			return true;
		}
		return false;
	}
	
	public CMMType getCMM(){
		// A missing table gives UNKNOWN without building ICCProperties.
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
	public ICCRevisedModeData clone(){
		// The base clone starts from Object.clone, so the copy keeps this runtime class and the
		// cast holds.
		ICCRevisedModeData other = (ICCRevisedModeData) super.clone();
		other.creationTime = this.creationTime;
		return other;
	}

	/**
	 * @return the creationTime
	 */
	public String getCreationDate() {
		// A null from getDataTime leaves the cache empty, so the table is read again next time.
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
					    // Searching the accumulated buffer rather than each chunk finds a marker
					    // that straddles two 1024-char reads.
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
			// Failures are logged rather than thrown, and the method returns the result reached so
			// far.
			ErrorLog.getInstance().logError("Unable to determine file size -- " + fex.getMessage());
		} catch (IOException ie){
			ErrorLog.getInstance().logError("Unable to read from ICC Swatch file -- " + ie.getMessage());			
		}
		
		return result;
	}

}
