package onyx.core.printer;

import onyx.printer.PrintUtils;
import java.util.ArrayList;

import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

/**
 * <code>MediaArchiver.java</code> class holds the printer instance and handles
 * media import and export requests for it.
 */
public class MediaArchiver {

	public final static String IMPORT_ERROR = PrintUtils.getString("no_importable_media_found");
	public final static String EXPORT_ERROR = PrintUtils.getString("no_exportable_media_found");

	private SPPrinter spPrinter;
	private IPrinter printer;
	/**
	 * Plain booleans with no synchronization; status reads from another thread may lag the import
	 * and export calls.
	 */
	private boolean importing_busy = false;
	private boolean importing_done = false;
	private boolean exporting_busy = false;
	private boolean exporting_done = false;
	
    /**
     * The MediaArchiver.java passed in an existing IPrinter instance
     * to initial all the archiver related APIs. 
     */
	public MediaArchiver(IPrinter printer){
		spPrinter = SPPrinter.getInstance();
		this.printer = printer;
	}
	
    /**
     * The MediaArchiver.java passed in an two mediaGroupDisplayNames
     * to test whether they are archivable compatible.
     */
	public boolean isMediaArchiveCompatible(String mediaGroupDisplayName1, String mediaGroupDisplayName2){
		return spPrinter.isMediaArchiveCompatible(mediaGroupDisplayName1, mediaGroupDisplayName2);
	}
	
    /**
     * The MediaArchiver.java passed in an existing path to an archive file
     * to populate an archivable mediaGroupName List.
     */
	public ArrayList<String> getImportMediaList(String importPath) {
		// Loading a new list resets the status so getImportStatus reports -1 until importMedia
		// runs.
		importing_busy = false;
		importing_done = false;
		return spPrinter.getImportMediaList(printer.getName(), importPath);
	}
	
    /**
     * The MediaArchiver.java passed in an archivable mediaGroupName List
     * to do actually importing from a loaded archive file.
     */
	public boolean importMedia(ArrayList<String> list) {
		// importMedia blocks until done, so the busy flag is only visible to other threads polling
		// getImportStatus.
		importing_busy = true;
		importing_done = false;
		boolean success = spPrinter.importMedia(printer.getName(), list.toArray(new String[list.size()]));
		importing_busy = false;
		importing_done = true;
		
		return success;
	}
	
    /**
     * The MediaArchiver.java returns the importing Status as integer,
     * -1 with not start importing,
     * the printer's import status while importing,
     * Integer.MAX_VALUE -> importing done.
     */
	public int getImportStatus() {
		// Integer.MAX_VALUE marks completion so it cannot be mistaken for a progress value from
		// the printer.
		if(importing_busy) return spPrinter.getImportStatus();
		else if(importing_done) return Integer.MAX_VALUE;
		else return -1;
	}
	
    /**
     * The MediaArchiver.java returns the exportable mediaGroupDisplayName List.
     */
	public ArrayList<String> getExportMediaList(){
		exporting_busy = false;
		exporting_done = false;
		return spPrinter.getExportMediaList(printer.getName());
	}
	
    /**
     * The MediaArchiver.java passed in a path to export to and an
     * exportable Media List to do exporting.
     */
	public boolean exportMedia(String exportPath, ArrayList<String> list) {
		exporting_busy = true;
		exporting_done = false;
		
		// replace the default group display name with "_Ungrouped_"
		processUngroupedMedia(list);
		
		boolean success = spPrinter.exportMedia(printer.getName(), exportPath, list.toArray(new String[list.size()]));
		exporting_busy = false;
		exporting_done = true;
		
		return success;
	}
	
    /**
     * The MediaArchiver.java returns the exporting Status as integer,
     * -1 with not start exporting,
     * the printer's export status while exporting,
     * Integer.MAX_VALUE -> exporting done.
     */
	public int getExportStatus() {
		// Same encoding as getImportStatus: -1 not started, printer progress while busy,
		// Integer.MAX_VALUE when finished.
		if(exporting_busy) return spPrinter.getExportStatus();
		else if(exporting_done) return Integer.MAX_VALUE;
		else return -1;
	}

    /**
     * The MediaArchiver.java asks the printer to clean up.
     */
	public void clean(){
		spPrinter.clean();
	}

	private void processUngroupedMedia(ArrayList<String> list) {
		for(int i=0; i<list.size(); i++){
			String mediaGroupName = list.get(i);
			// Replaces every occurrence of the default group display name inside the entry, not
			// only whole-name matches.
			if(mediaGroupName.contains(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
				list.set(i, mediaGroupName.replace(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME, "_Ungrouped_"));
		}
	}

	
}
