/*
 * Holds one physical-print record of a print-history entry and renders it as a PhysicalPrint XML
 * element. The no-argument constructor sets every number to 0 and the info to empty; the other
 * constructor takes all eight values. Each getter and setter reads or writes one field as it is.
 */
package onyx.dashboard.utils;

import org.apache.commons.lang3.StringEscapeUtils;

public class PrintHistoryPhysicalPrint {
	
	private int id;
	private int print_record_id;
	private long created_time;
	private long modified_time;
	private long print_start_time;
	private long print_end_time;
	private int print_status;
	private String print_info;
	
	public PrintHistoryPhysicalPrint() {
		id = 0;
		print_record_id = 0;
		created_time = 0l;
		modified_time = 0l;
		print_start_time = 0l;
		print_end_time = 0l;
		print_status = 0;
		// Empty rather than null, so toXmlString writes an empty PrintInfo element.
		print_info = "";
	}
	
	/**
	 * Argument order is id, record id, created, modified, print start, print end, status, info;
	 * the four times are all long, so the compiler cannot catch swapped arguments.
	 */
	public PrintHistoryPhysicalPrint(int _id, int _print_record_id, long _rec_time, long _mod_time, long _pstart_tm, long _pend_tm, int _p_status, String _p_info){
		id = _id;
		print_record_id = _print_record_id;
		created_time = _rec_time;
		modified_time = _mod_time;
		print_start_time = _pstart_tm;
		print_end_time = _pend_tm;
		print_status = _p_status;
		print_info = _p_info;
	}
	
	public String toXmlString(){
		// The four times become child elements built by DateUtils under the names RecordTime,
		// ModifiedTime, PrintStartTime and PrintEndTime. print_info is escaped for XML 1.1, e.g.
		// "a<b" becomes "a&lt;b", and id and status are written as decimals. Lines end in \r\n,
		// except that the closing tag is preceded by \n alone.
		String xml = String.format("<PhysicalPrint id=\"%d\">\r\n\t%s\r\n\t%s\r\n\t%s\r\n\t%s\r\n\t<PrintStatus>%d</PrintStatus>\r\n\t<PrintInfo>%s</PrintInfo>\n</PhysicalPrint>", 
				id,
				DateUtils.getXmlNodeForTimestamp("RecordTime", created_time),
				DateUtils.getXmlNodeForTimestamp("ModifiedTime", modified_time),
				DateUtils.getXmlNodeForTimestamp("PrintStartTime", print_start_time),
				DateUtils.getXmlNodeForTimestamp("PrintEndTime", print_end_time),
				print_status,
				StringEscapeUtils.escapeXml11(print_info));
		
		return xml;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPrint_record_id() {
		return print_record_id;
	}
	public void setPrint_record_id(int print_record_id) {
		this.print_record_id = print_record_id;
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
	public int getPrint_status() {
		return print_status;
	}
	public void setPrint_status(int print_status) {
		this.print_status = print_status;
	}
	public String getPrint_info() {
		return print_info;
	}
	public void setPrint_info(String print_info) {
		this.print_info = print_info;
	}
}
