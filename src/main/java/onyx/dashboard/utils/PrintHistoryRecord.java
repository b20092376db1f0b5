/*
 * Loads print-history rows from the database given by RipQueueDB, decodes their text columns
 * through PrintHistoryUtil.decrypt and writes them as XML. GetPrintHistoryRecord_Since runs two
 * queries on one connection. The first joins each record with its jobs and builds one
 * PrintHistoryRecord per id. The second fetches physical prints for exactly those ids and attaches
 * them through a shared id map. toXmlString then nests the XML of each job and physical print
 * inside the record element. If either query fails, the error is printed and the records gathered
 * so far are still returned.
 */
package onyx.dashboard.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

public class PrintHistoryRecord {
	private int id = 0;
	private long created_time = 0;
	private long modified_time = 0;
	/**
	 * Print start and end hold milliseconds, because the loader multiplies the seconds from
	 * strftime('%s', ...) by 1000; created and modified times are kept as read from the row.
	 */
	private long print_start_time = 0;
	private long print_end_time = 0;
    private String 	printer = "";
    private String 	media = "";
    private String 	mode = "";
    private String 	page_size = "";
    private double 	width = 0.0;
    private double 	height = 0.0;
    private int 	page_count = 0;
    /**
     * Written unchanged as the support attribute of the PhysicalPrints element.
     */
    private int 	support_physical_print_record = 0;
    private boolean	print_failed = false;
    
    /**
     * Filled by addRecordJob and addPhysicalPrint in the order rows arrive; the getters hand out
     * these same list objects.
     */
    private List<PrintHistoryRecordJob> jobs = new ArrayList<PrintHistoryRecordJob>();
    private List<PrintHistoryPhysicalPrint> physical_prints = new ArrayList<PrintHistoryPhysicalPrint>();
	
	public PrintHistoryRecord(){
	}
	
	/**
	 * Leaves jobs and physical_prints empty; the loader fills them after construction.
	 */
	public PrintHistoryRecord(int id, long created_time, long modified_time, long print_start_time, long print_end_time, String printer, String media, String mode, String page_size, double width, double height, int page_count, int support_physical_print_record, boolean print_failed){
		this();
		this.id = id;
		this.created_time = created_time;
		this.modified_time = modified_time;
		this.print_start_time = print_start_time;
		this.print_end_time = print_end_time;
		this.printer = printer;
		this.media = media;
		this.mode = mode;
		this.page_size = page_size;
		this.width = width;
		this.height = height;
		this.page_count = page_count;
		this.support_physical_print_record = support_physical_print_record;
		this.print_failed = print_failed;
	}
	
	/**
	 * Returns the distinct printer values, decoded, or an empty list when no connection opens.
	 * DISTINCT works on the stored encoded text, before decoding.
	 */
	public static List<String> GetPrintHistoryPrinters(){
		List<String> printers = new ArrayList<String>();
		//--- CONNECT TO PRINTHISTORY DB FILE ---
		Connection conn = RipQueueDB.GetPrintHistoryDBConnection();
		if(conn == null){
			return printers;
		}
		
		PreparedStatement pstmt = null;
		try{
			//---- GET AVAILABLE PRINTER ----
			pstmt = conn.prepareStatement("SELECT DISTINCT(printer) FROM PrintRecord");
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				printers.add(PrintHistoryUtil.decrypt(rs.getString("printer")));
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		// Runs after the try rather than in it, so the statement and connection are also closed
		// when the query threw.
		RipQueueDB.ClosePreparedStatement(pstmt);	
		RipQueueDB.Close(conn);
		return printers;
	}
	
	/**
	 * Selects records created at or after pcreated_time and modified at or after pmodified_time,
	 * plus any record with a physical print modified at or after pmodified_time. Records keep the
	 * order in which their ids first appear in the joined rows. An empty list is returned when no
	 * connection opens.
	 */
	public static List<PrintHistoryRecord> GetPrintHistoryRecord_Since(long pcreated_time, long pmodified_time){
		List<PrintHistoryRecord> records = new ArrayList<PrintHistoryRecord>();
		//--- CONNECT TO PRINTHISTORY DB FILE ---
		Connection conn = RipQueueDB.GetPrintHistoryDBConnection();
		if(conn == null){
			return records;
		}
		
		// Keyed by record id and shared by both queries: the first uses it to build each record
		// once, the second to find the owner of each physical print.
		Map<Integer,PrintHistoryRecord> map_of_records = new HashMap<Integer,PrintHistoryRecord>();
		
		PreparedStatement pstmt = null;
		try{
			//---- PRINT HISTORY RECORDS CHANGED SINCE THE GIVEN TIMES, OR WITH CHANGED PHYSICAL PRINTS ----
			String extend_where = "WHERE   PrintRecord.id IN (SELECT id FROM PrintRecord WHERE created_time >= ? AND modified_time >= ?) OR\r\n" +
						"        PrintRecord.id IN (SELECT DISTINCT(printrecord_id) FROM PhysicalPrintRecord WHERE modified_time >= ?)";
			// The LEFT JOIN gives one row per job, repeating the record columns. A record without
			// jobs gives a single row whose job columns are null.
			pstmt = conn.prepareStatement(
						"SELECT PrintRecord.id AS print_record_id, " +
						"created_time, modified_time, " +
						"strftime('%s',print_start_time) AS print_start_time, " +
						"strftime('%s',print_end_time) AS print_end_time, " +
						"printer, media, mode, page_size, width, height, page_count, support_physical_print_record, print_failed, " +
						"PrintRecordJobs.id AS print_record_job_id, " +
						"jobname, total_area, size_str, copies, ink_use, resolution, pattern, process_time\r\n" +
						"FROM PrintRecord LEFT JOIN PrintRecordJobs ON PrintRecord.id = PrintRecordJobs.print_record_id\r\n" +
						extend_where
					);
			pstmt.setLong(1, pcreated_time);
			pstmt.setLong(2, pmodified_time);
			pstmt.setLong(3, pmodified_time);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				int print_record_id = rs.getInt("print_record_id");
				long rec_created_time = rs.getLong("created_time");
				long rec_modified_time = rs.getLong("modified_time");
				// strftime('%s') yields Unix seconds, so multiplying by 1000 gives milliseconds;
				// 90 becomes 90000. A null time reads as 0 through getLong.
				long rec_print_start_time = rs.getLong("print_start_time")*1000;
				long rec_print_end_time = rs.getLong("print_end_time")*1000;
			    String rec_printer = PrintHistoryUtil.decrypt(rs.getString("printer"));
			    String rec_media = PrintHistoryUtil.decrypt(rs.getString("media"));
			    String rec_mode = PrintHistoryUtil.decrypt(rs.getString("mode"));
			    String rec_page_size = PrintHistoryUtil.decrypt(rs.getString("page_size"));
			    double 	rec_width = rs.getDouble("width");
			    double 	rec_height = rs.getDouble("height");
			    int 	rec_page_count = rs.getInt("page_count");
			    int 	rec_support_physical_print_record = rs.getInt("support_physical_print_record");
			    int 	rec_print_failed = rs.getInt("print_failed");
			    
			    // For a record without jobs the null job id reads as 0, which the check below uses
			    // to skip adding a job.
			    int 	rec_print_record_job_id = rs.getInt("print_record_job_id");
			    String 	rec_jobname = PrintHistoryUtil.decrypt(rs.getString("jobname"));
			    double  rec_total_area = rs.getDouble("total_area");
			    String  rec_size_str = rs.getString("size_str");
			    int     rec_copies = rs.getInt("copies");
			    String  rec_ink_use = rs.getString("ink_use");
			    String  rec_resolution = rs.getString("resolution");
			    String  rec_pattern = rs.getString("pattern");
			    String  rec_process_time = rs.getString("process_time");
			    
			    //---- ADD PRINT HISTORY RECORD WITHOUT OBJECTS DUPLICATION ----
			    if(map_of_records.get(print_record_id) == null){
			    	PrintHistoryRecord rec = new PrintHistoryRecord(
			    			print_record_id, 
			    			rec_created_time, 
			    			rec_modified_time,
			    			rec_print_start_time,
			    			rec_print_end_time,
			    			rec_printer,
			    			rec_media,
			    			rec_mode,
			    			rec_page_size,
			    			rec_width,
			    			rec_height,
			    			rec_page_count,
			    			rec_support_physical_print_record,
			    			rec_print_failed > 0
			    		);
			    	map_of_records.put(print_record_id, rec);
			    	records.add(rec);
			    }
				
			    //---- APPEND RESPECTIVE JOB IF NECESSARY ----
			    if(rec_print_record_job_id > 0){
			    	PrintHistoryRecordJob job = new PrintHistoryRecordJob(
			    			rec_print_record_job_id,
			    			rec_print_record_job_id,
			    			rec_jobname,
			    			rec_total_area,
			    			rec_size_str,
			    			rec_copies,
			    			rec_ink_use,
			    			rec_resolution,
			    			rec_pattern,
			    			rec_process_time
			    		);
			    	// The lookup always finds an entry here, since the block above has just
			    	// ensured one for this id.
			    	map_of_records.get(print_record_id).addRecordJob(job);
			    }
			}		
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// Only the statement is closed here; the connection stays open for the physical-print
			// query.
			RipQueueDB.ClosePreparedStatement(pstmt);
		}
		pstmt = null;
		
		try{
			//---- FUTHERMORE, ADD PHYSICAL PRINTS IF NECESSARY ----
			Set<Integer> keys = map_of_records.keySet();
			// With no records there is nothing to attach and the IN list would be empty, so the
			// second query is skipped.
			if(!keys.isEmpty()){
				String print_record_id_set = "";
				for(Integer id : keys){
					// Builds the list with a leading comma: ids 3 and 7 give ",3,7", and
					// substring(1) below drops the first comma to leave "3,7".
					print_record_id_set+=","+id;
				}
				// ORDER BY created_time means each record's physical prints are appended in
				// ascending creation order.
				pstmt = conn.prepareStatement(
						"SELECT id, created_time, modified_time, printrecord_id, strftime('%s',print_start_time) AS print_start_time, strftime('%s',print_end_time) AS print_end_time, print_status, print_info\r\n" +
						"FROM PhysicalPrintRecord\r\n" +
						"WHERE printrecord_id IN (<print_record_id_set>) ORDER BY created_time ASC".replace("<print_record_id_set>",print_record_id_set.substring(1))
					);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()){
					int rec_id = rs.getInt("id");
					
					long rec_created_time = rs.getLong("created_time");
					long rec_modified_time = rs.getLong("modified_time");
					
					int rec_printrecord_id = rs.getInt("printrecord_id");
					long rec_print_start_time = rs.getLong("print_start_time")*1000;
					long rec_print_end_time = rs.getLong("print_end_time")*1000;
					int rec_print_status = rs.getInt("print_status");
				    String rec_print_info = PrintHistoryUtil.decrypt(rs.getString("print_info"));
				    
				    if(map_of_records.get(rec_printrecord_id) != null){
				    	PrintHistoryPhysicalPrint rec_physical = new PrintHistoryPhysicalPrint(
				    			rec_id, 
				    			rec_printrecord_id, 
				    			rec_created_time,
				    			rec_modified_time, 
				    			rec_print_start_time, 
				    			rec_print_end_time, 
				    			rec_print_status, 
				    			rec_print_info
				    		);
				    	map_of_records.get(rec_printrecord_id).addPhysicalPrint(rec_physical);
				    }
				}		
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			RipQueueDB.ClosePreparedStatement(pstmt);
		}
		
		// The connection is closed only here, after both queries have run.
		RipQueueDB.Close(conn);
		return records;
	}
	
	/**
	 * With zeros, both time filters accept any non-negative time, so every record with
	 * non-negative created and modified times is returned.
	 */
	public static List<PrintHistoryRecord> GetPrintHistoryRecord_Full(){
		return GetPrintHistoryRecord_Since(0,0);
	}
	
	/**
	 * Builds one PrintRecord element from the four DateUtils time nodes, the escaped text fields,
	 * width and height with four decimals, and print_failed as 1 or 0. The XML of each job and
	 * physical print follows, in list order.
	 */
	public String toXmlString(){
		String jobs_str = "";
		for(PrintHistoryRecordJob job : jobs){
			jobs_str+= job.toXmlString();
		}
		String physical_prints_str = "";
		for(PrintHistoryPhysicalPrint physical : physical_prints){
			physical_prints_str+= physical.toXmlString();
		}
		// String.format uses the default locale, so a comma decimal separator is changed to a dot;
		// a width of 2.5 that formats as "2,5000" becomes "2.5000".
		return String.format("<PrintRecord id=\"%d\">\r\n\t%s\r\n\t%s\r\n\t%s\r\n\t%s\r\n\t<Printer>%s</Printer>\r\n\t<Media>%s</Media>\r\n\t<Mode>%s</Mode>\r\n\t<PageSize>%s</PageSize>\r\n\t<Width>%s</Width>\r\n\t<Height>%s</Height>\r\n\t<PageCount>%d</PageCount>\r\n\t<PrintFailed>%d</PrintFailed>\r\n\t<Jobs>%s</Jobs>\r\n\t<PhysicalPrints support=\"%d\">%s</PhysicalPrints>\r\n</PrintRecord>",
				this.id,
				DateUtils.getXmlNodeForTimestamp("RecordTime", this.created_time),
				DateUtils.getXmlNodeForTimestamp("ModifiedTime", this.modified_time),
				DateUtils.getXmlNodeForTimestamp("PrintStartTime", this.print_start_time),
				DateUtils.getXmlNodeForTimestamp("PrintEndTime", this.print_end_time),
				StringEscapeUtils.escapeXml11(this.printer),
				StringEscapeUtils.escapeXml11(this.media),
				StringEscapeUtils.escapeXml11(this.mode),
				StringEscapeUtils.escapeXml11(this.page_size),
				String.format("%.04f",this.width).replaceAll(",","."),
				String.format("%.04f",this.height).replaceAll(",","."),
				this.page_count,
				(this.print_failed ? 1 : 0),
				jobs_str,
				this.support_physical_print_record,
				physical_prints_str
			);
		
	}
	
	/**
	 * Appends without any duplicate check; the loader calls it once per joined job row.
	 */
	public void addRecordJob(PrintHistoryRecordJob job){
		this.jobs.add(job);
	}
	
	public void addPhysicalPrint(PrintHistoryPhysicalPrint physical){
		this.physical_prints.add(physical);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getCreated_time() {
		return created_time;
	}
	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}
	public long getModified_time() {
		return modified_time;
	}
	public void setModified_time(long modified_time) {
		this.modified_time = modified_time;
	}
	public long getPrint_start_time() {
		return print_start_time;
	}
	public void setPrint_start_time(long print_start_time) {
		this.print_start_time = print_start_time;
	}
	public long getPrint_end_time() {
		return print_end_time;
	}
	public void setPrint_end_time(long print_end_time) {
		this.print_end_time = print_end_time;
	}
	public String getPrinter() {
		return printer;
	}
	public void setPrinter(String printer) {
		this.printer = printer;
	}
	public String getMedia() {
		return media;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getPage_size() {
		return page_size;
	}
	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}
	public int getSupport_physical_print_record() {
		return support_physical_print_record;
	}
	public void setSupport_physical_print_record(int support_physical_print_record) {
		this.support_physical_print_record = support_physical_print_record;
	}
	public double getWidth() {
		return width;
	}
	public void setWidth(double width) {
		this.width = width;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public int getPage_count() {
		return page_count;
	}
	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}
	/**
	 * Returns the live list, so changes the caller makes show up in later toXmlString output.
	 */
	public List<PrintHistoryRecordJob> getJobs() {
		return jobs;
	}
	public void setJobs(List<PrintHistoryRecordJob> jobs) {
		this.jobs = jobs;
	}
	public List<PrintHistoryPhysicalPrint> getPhysical_prints() {
		return physical_prints;
	}
	public void setPhysical_prints(List<PrintHistoryPhysicalPrint> physical_prints) {
		this.physical_prints = physical_prints;
	}
}
