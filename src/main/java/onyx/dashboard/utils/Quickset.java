/*
 * Loads a print-settings file made of `Key { value }` entries into a Quickset and renders it back
 * as a `<quickset>` XML fragment. fromSetFile reads the whole file and collects every single-line
 * key/value pair into a map. It then copies the recognised keys onto the public and private
 * fields. writeQuicksetXML turns those fields into true/false text, overlap side flags and
 * formatted date/time strings. A freshly constructed object holds zeros, a null name, media and
 * mode, and the metadata defaults, so fromSetFile is meant to run before the XML is written.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class Quickset {
	
	
	public String name;
	public String media;
	public String mode;
	
	/**
	 * Integer switches read from the file; writeQuicksetXML treats any non-zero value of most of
	 * them as "true", while RegLines and OverlapMask are decoded as codes and bits, and NumCopies,
	 * ArchiveFlag and UseCutPaths are written as plain numbers.
	 */
	public int OverlapDrawThrough;
	public int OverlapMask;
	public int Reflect;
	public int CropOutline;
	public int PrintLabelFlag;
	public int PrintLabelSize;
	public int NumCopies;
	public int UseCutPaths;
	/**
	 * fromSetFile never assigns this, so it stays "" unless a caller sets it directly.
	 */
	public String CutPathPrefix = "";
	public int RegLines;
	public int holdForOperator;
	public int deleteAfterProcessing;
	public int ArchiveFlag;
	public int MediaFlag;
	
	/**
	 * Metadata defaults survive whenever the key is absent or its value is empty;
	 * MetadataPrintsDue starts at "0", so the XML shows 0 when the file gives none.
	 */
	private String MetadataCustomerName = "";
	private String MetadataJobNum = "";
	private String MetadataCompanyName = "";
	private String MetadataCustom01 = "";
	private String MetadataCustom02 = "";
	private String MetadataPrintsDue = "0";
	private String MetadataNotes = "";
	private String MetadataDate = "";
	private String MetadataTime = "";
	private int Rotation = 0;
	
	/**
	 * Returns the text between the first and last double quote, trimmed, or the whole input
	 * trimmed when it has no quotes; for example `"  Glossy " ` gives Glossy, and `  12 ` gives
	 * 12.
	 */
	public static String trimQuotationMarks(String input)
	{
		String result = input;
		int startIndex = result.indexOf('"');
		int endIndex = result.lastIndexOf('"');
		if (startIndex != -1 && endIndex != -1)
		{
			result = result.substring(startIndex + 1, endIndex);
			result = result.trim();
		}
		else
			result = result.trim();
		return result;
	}
	
	/**
	 * Builds a Quickset from the file at fullpath, using filename only as the display name; absent
	 * keys leave field defaults in place.
	 */
	public static Quickset fromSetFile(String filename, String fullpath)
	{
		Quickset quickset = new Quickset();
		File file = new File(fullpath);
		Map<String, String> argMap = new HashMap<String, String>();
		// A missing file skips all parsing, so the result keeps a null name and default fields.
		if (file.exists())
		{
			String quicksetContents = "";
			try {
				// On a read error the message is logged and parsing continues on empty text, so no
				// keys match, but the name is still set below.
				quicksetContents = FileUtils.readFileToString(file, Charset.defaultCharset());
			} catch (IOException e) {
				ErrorLog.getInstance().logError(e.getLocalizedMessage());
			}
			
			// Matches a word key, exactly one whitespace character, then a brace holding one or
			// more characters without `}` or a newline; a nested block such as `Settings {`
			// followed by a line break does not match itself, so its inner lines are picked up as
			// flat top-level keys.
			Pattern pattern = Pattern.compile("([\\w]+)\\s\\{([^}\\n]+)}");
			Matcher matcher = pattern.matcher(quicksetContents);
	          
    	   while (matcher.find()) {
    		   // Both key and value are stripped of quotes and trimmed, and a key seen twice keeps
    		   // its last value because put overwrites.
    		   argMap.put(trimQuotationMarks(matcher.group(1)), trimQuotationMarks(matcher.group(2)));
	       }
			
			quickset.name = filename;
			quickset.media = argMap.get("PrintMedia");
			quickset.mode = argMap.get("PrintMode");
			
			String value;
			// NumCopies goes through a double and is truncated, so "2.0" and "2.9" both give 2.
			if((value = argMap.get("NumCopies")) != null && !value.isEmpty())
				quickset.NumCopies = (int)Double.parseDouble(value);
			
			// The other integer keys use Integer.parseInt, so a value like "1.0" or any
			// non-numeric text throws NumberFormatException out of this method.
			if((value = argMap.get("OverlapDrawThrough")) != null && !value.isEmpty())
				quickset.OverlapDrawThrough = Integer.parseInt(value);
			
			if((value = argMap.get("OverlapMask")) != null && !value.isEmpty())
				quickset.OverlapMask = Integer.parseInt(value);
			
			if((value = argMap.get("Reflect")) != null && !value.isEmpty())
				quickset.Reflect = Integer.parseInt(value);
			
			if((value = argMap.get("CropOutline")) != null && !value.isEmpty())
				quickset.CropOutline = Integer.parseInt(value);
			
			if((value = argMap.get("RegLines")) != null && !value.isEmpty())
				quickset.RegLines = Integer.parseInt(value);
			
			if((value = argMap.get("PrintLabelFlag")) != null && !value.isEmpty())
				quickset.PrintLabelFlag = Integer.parseInt(value);
			
			if((value = argMap.get("PrintLabelSize")) != null && !value.isEmpty())
				quickset.PrintLabelSize = Integer.parseInt(value);
			
			if((value = argMap.get("UseCutPaths")) != null && !value.isEmpty())
				quickset.UseCutPaths = Integer.parseInt(value);
			
			// File key names differ from the fields here: HoldFlags fills holdForOperator,
			// ImageCleanup fills deleteAfterProcessing and PrintMediaFlag fills MediaFlag.
			if((value = argMap.get("HoldFlags")) != null && !value.isEmpty())
				quickset.holdForOperator = Integer.parseInt(value);
			
			if((value = argMap.get("ImageCleanup")) != null && !value.isEmpty())
				quickset.deleteAfterProcessing = Integer.parseInt(value);
			
			if((value = argMap.get("ArchiveFlag")) != null && !value.isEmpty())
				quickset.ArchiveFlag = Integer.parseInt(value);
			
			if((value = argMap.get("PrintMediaFlag")) != null && !value.isEmpty())
				quickset.MediaFlag = Integer.parseInt(value);
			
			if((value = argMap.get("MetadataJobNum")) != null && !value.isEmpty())
				quickset.MetadataJobNum = value;
			
			if((value = argMap.get("MetadataCompanyName")) != null && !value.isEmpty())
				quickset.MetadataCompanyName = value;
			
			if((value = argMap.get("MetadataCustomerName")) != null && !value.isEmpty())
				quickset.MetadataCustomerName = value;
			
			if((value = argMap.get("MetadataCustom01")) != null && !value.isEmpty())
				quickset.MetadataCustom01 = value;
			
			if((value = argMap.get("MetadataCustom02")) != null && !value.isEmpty())
				quickset.MetadataCustom02 = value;
			
			if((value = argMap.get("MetadataNotes")) != null && !value.isEmpty())
				quickset.MetadataNotes = value;
			
			if((value = argMap.get("MetadataDate")) != null && !value.isEmpty())
				quickset.MetadataDate = value;
			
			if((value = argMap.get("MetadataTime")) != null && !value.isEmpty())
				quickset.MetadataTime = value;
			
			if((value = argMap.get("MetadataPrintsDue")) != null && !value.isEmpty())
				quickset.MetadataPrintsDue = value;
			
			if((value = argMap.get("Rotation")) != null && !value.isEmpty())
				quickset.Rotation = Integer.parseInt(value);
			
		}
		
		
		return quickset;
	}
	
	/**
	 * Produces the XML text for this quickset; pass null for host_prefix to omit the name and uri
	 * attributes on the root element.
	 */
	public String writeQuicksetXML(String host_prefix)
	{
		
		String quickset_name = StringEscapeUtils.escapeXml11(name);
		// RegLines acts as a code: 1 enables both marks, 2 only crop marks, 3 only registration
		// marks, and any other value neither.
		String registration_marks = RegLines==1||RegLines==3?"true":"false";
		String crop_marks 		  = RegLines==1||RegLines==2?"true":"false";
		// Comparing with '\0' compares with the integer 0, so any non-zero value, including
		// negatives, yields "true".
		String overlap = OverlapDrawThrough=='\0'?"false":"true";
		// Each OverlapMask bit suppresses one side: bit 1 top, 2 bottom, 4 left, 8 right; a mask
		// of 5 gives top="false" bottom="true" left="false" right="true".
		String top 				  = (OverlapMask&1)==0?"true":"false";
		String bottom             = (OverlapMask&2)==0?"true":"false";
		String left               = (OverlapMask&4)==0?"true":"false";
		String right              = (OverlapMask&8)==0?"true":"false";
		String crop_outline = CropOutline=='\0'?"false":"true";
		String print_label_flag = PrintLabelFlag=='\0'?"false":"true";
		String media_flag = MediaFlag=='\0'?"false":"true";
		String label_size = PrintLabelSize=='\0'?"false":"true";
		String print_reflection = Reflect=='\0'?"false":"true";
		String hold_flag = holdForOperator=='\0'?"false":"true";
		String delete_flag = deleteAfterProcessing=='\0'?"false":"true";
		
		String dateStr = "";
		
		// Convert the HEX date string from the .set file into a string for XML
		if(MetadataDate != null && MetadataDate.length() > 0) {
			// The stored date is parsed as base 16, so "1A" becomes 26 before DateUtils splits it;
			// non-hex text throws NumberFormatException.
			int metaDate = Integer.parseInt(MetadataDate, 16);
			int yr = DateUtils.GetIntDateYear(metaDate);
			int mo = DateUtils.GetIntDateMonth(metaDate);
			int day = DateUtils.GetIntDateDay(metaDate);
			dateStr = String.format("%d-%02d-%02d", yr, mo, day);
		}
		
		String timeStr = "";
		
		// Convert the HEX time string from the .set file into a string for XML
		if(MetadataTime != null && MetadataTime.length() > 0) {
			// The time goes through the same base-16 parse before DateUtils splits it into hour,
			// minute and second.
			int metaTime = Integer.parseInt(MetadataTime, 16);
			int hr = DateUtils.GetIntTimeHour(metaTime);
			int min = DateUtils.GetIntTimeMinute(metaTime);
			int sec = DateUtils.GetIntTimeSecond(metaTime);
			timeStr = String.format("%02d:%02d:%02d", hr, min, sec);
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("<quickset");
		if (host_prefix != null)
		{
			builder.append(" name=\"" + quickset_name + "\"");
			// The uri joins host_prefix, a slash and the encoded name, then escapes the whole
			// string for XML.
			builder.append(" uri=\"" + StringEscapeUtils.escapeXml11(host_prefix + '/' + EncodingUtils.encode(name)) + "\"");
		}
		builder.append(">\n");
		builder.append("\t<name>" + quickset_name + "</name>\n");
		builder.append("\t<media>" + StringEscapeUtils.escapeXml11(media) + "</media>\n");
		builder.append("\t<mode>" + StringEscapeUtils.escapeXml11(mode) + "</mode>\n");
		builder.append("\t<printer_media>" + StringEscapeUtils.escapeXml11(media_flag) + "</printer_media>\n");
		builder.append("\t<copies>" + NumCopies + "</copies>\n");
		builder.append("\t<hold_for_operator>" + hold_flag+ "</hold_for_operator>\n");
		builder.append("\t<delete_after_processing>" + delete_flag+ "</delete_after_processing>\n");
		builder.append("\t<print_reflection>" + print_reflection+ "</print_reflection>\n");
		builder.append("\t<archive_setting>" + ArchiveFlag + "</archive_setting>\n");
		builder.append("\t<registration_marks>" + registration_marks + "</registration_marks>\n");
		builder.append("\t<crop_marks>" + crop_marks + "</crop_marks>\n");
		builder.append("\t<overlap_marks ");
		builder.append("top=\"" + top + "\" bottom=\"" + bottom + "\" left=\"" + left + "\" right=\"" + right + "\">");
		// The overlap element's text content carries the draw-through flag, while its attributes
		// carry the per-side mask.
		builder.append(overlap+"</overlap_marks>\n");
		builder.append("\t<crop_outline>" + crop_outline + "</crop_outline>\n");
		builder.append("\t<print_label>" + print_label_flag + "</print_label>\n");
		builder.append("\t<large_text>" + label_size + "</large_text>\n");
		builder.append("\t<cutterid>" + UseCutPaths + "</cutterid>\n");
		builder.append("\t<cut_prefix>" + StringEscapeUtils.escapeXml11(CutPathPrefix) + "</cut_prefix>\n");
		builder.append("\t<meta_job_num>" + StringEscapeUtils.escapeXml11(MetadataJobNum) + "</meta_job_num>\n");
		builder.append("\t<meta_company>" + StringEscapeUtils.escapeXml11(MetadataCompanyName) + "</meta_company>\n");
		builder.append("\t<meta_customer>" + StringEscapeUtils.escapeXml11(MetadataCustomerName) + "</meta_customer>\n");
		builder.append("\t<meta_custom01>" + StringEscapeUtils.escapeXml11(MetadataCustom01) + "</meta_custom01>\n");
		builder.append("\t<meta_custom02>" + StringEscapeUtils.escapeXml11(MetadataCustom02) + "</meta_custom02>\n");
		builder.append("\t<meta_notes>" + StringEscapeUtils.escapeXml11(MetadataNotes) + "</meta_notes>\n");
		builder.append("\t<meta_date>" + dateStr + "</meta_date>\n");
		builder.append("\t<meta_time>" + timeStr + "</meta_time>\n");
		builder.append("\t<meta_prints_due>" + MetadataPrintsDue + "</meta_prints_due>");
		builder.append("\t<rotation>" + Rotation + "</rotation>\n");
		builder.append("</quickset>\n");
		return builder.toString();
	}
	
	

}
