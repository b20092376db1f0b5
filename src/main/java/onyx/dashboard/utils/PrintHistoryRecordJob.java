/*
 * Holds one job of a print-history record and writes it as a Job XML element, first turning the
 * decimal commas in its size and ink strings into dots.
 */
package onyx.dashboard.utils;

import org.apache.commons.lang3.StringEscapeUtils;

public class PrintHistoryRecordJob {
	private int id = 0;
	private int print_record_id = 0;
    private String jobname = "";
    private double total_area = 0.0;
    private String size_str = "";
    private int copies = 0;
    private String ink_use = "";
    private String resolution = "";
    private String pattern = "";
    private String process_time = "";
    	
	public PrintHistoryRecordJob(){
	}
	
	public PrintHistoryRecordJob(int id, int print_record_id, String jobname, double total_area, String size_str, int copies, String ink_use, String resolution, String pattern, String process_time){
		this.id = id;
		this.print_record_id = print_record_id;
		this.jobname = jobname;
		this.total_area = total_area;
		this.size_str = size_str;
		this.copies = copies;
		this.ink_use = ink_use;
		this.resolution = resolution;
		this.pattern = pattern;
		this.process_time = process_time;
	}
	
	/**
	 * Rewrites size_str and ink_use in place before formatting, so the stored values change after
	 * the first call. size_str is read as semicolon-separated name:value pairs, and an entry that
	 * does not split into exactly two parts on ':' is dropped. Each kept value gets its commas
	 * turned into dots, so "w:2,5;h:1,0" becomes "w:2.5;h:1.0;" with a trailing semicolon.
	 */
	public String toXmlString(){
		//-- ARRANGE FORMAT XX0.XXXX ---
		if(this.size_str != null && this.size_str.length() > 0){
			String[] values = this.size_str.split(";");
			this.size_str = "";
			if(values != null && values.length > 0){
				for(String val : values){
					if(val != null && val.length() > 0){
						String[] values2 = val.split(":");
						if(values2 != null && values2.length == 2){
							this.size_str+=values2[0]+":"+(values2[1].replaceAll(",","."))+";";
						}
					}
				}
			}
		}
		//-- ARRANGE FORMAT XX0.XXXX ---
		if(this.ink_use != null && this.ink_use.length() > 0){
			// Replaces every comma in the string, so "1,5" becomes "1.5".
			this.ink_use = this.ink_use.replaceAll(",", ".");
		}
		// Only jobname is XML-escaped. A null ink_use, resolution, pattern or process_time prints
		// as empty. total_area gets four decimals, with a locale comma turned into a dot.
		return String.format("<Job id=\"%d\">\r\n\t<Fname>%s</Fname>\r\n\t<TotalArea>%s</TotalArea>\r\n\t<Size>%s</Size>\r\n\t<Copies>%d</Copies>\r\n\t<InkUse>%s</InkUse>\r\n\t<Resolution>%s</Resolution>\r\n\t<Pattern>%s</Pattern>\r\n\t<ProcessTime>%s</ProcessTime>\r\n</Job>",
				this.id,
				StringEscapeUtils.escapeXml11(this.jobname),
				String.format("%.04f",this.total_area).replaceAll(",", "."),
				this.size_str,
				this.copies,
				this.ink_use == null ? "" : this.ink_use,
				this.resolution == null ? "" : this.resolution,
				this.pattern == null ? "" : this.pattern,
				this.process_time == null ? "" : this.process_time
			);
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
	public String getJobname() {
		return jobname;
	}
	public void setJobname(String jobname) {
		this.jobname = jobname;
	}
	public double getTotal_area() {
		return total_area;
	}
	public void setTotal_area(double total_area) {
		this.total_area = total_area;
	}
	public String getSize_str() {
		return size_str;
	}
	public void setSize_str(String size_str) {
		this.size_str = size_str;
	}
	public int getCopies() {
		return copies;
	}
	public void setCopies(int copies) {
		this.copies = copies;
	}
	public String getInk_use() {
		return ink_use;
	}
	public void setInk_use(String ink_use) {
		this.ink_use = ink_use;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public String getProcess_time() {
		return process_time;
	}
	public void setProcess_time(String process_time) {
		this.process_time = process_time;
	}
}
