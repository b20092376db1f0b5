/*
 * Builds text commands in a brace-delimited `Request { ... }` format and drops them as .rqx files
 * into a printer's input folder. Each command comes as an overload pair: one returns the request
 * text, and the other, which also takes a Printer, builds that text and hands it to a writer. The
 * Alive pair returns the written path from WriteRequestGetPath, and every other pair returns the
 * success flag from WriteRequestToDisk. CreateRQXTimeStamp and CreateOEMJobFile build text only
 * and write nothing to disk.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.io.FileUtils;

public class RQXUtils {

    /**
     * Logs the request, writes it with the platform charset into a new temp file, then moves that
     * file into printer.inputFolder under the same generated name, such as request123.rqx; returns
     * false after printing the stack trace when any step throws IOException.
     */
    public static boolean WriteRequestToDisk(Printer printer, String request) {
        try {
            ErrorLog.getInstance().logInfo("Submitting Request:\n\n" + request + "\n");
            File rqx_file = File.createTempFile("request", ".rqx");
            FileUtils.write(rqx_file, request, Charset.defaultCharset(), false);
            FileUtils.moveFile(rqx_file, new File(printer.inputFolder + File.separator + rqx_file.getName()));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same write-and-move steps as WriteRequestToDisk, but returns the destination path built from
     * printer.inputFolder and the temp file's name, or "" on IOException.
     */
    public static String WriteRequestGetPath(Printer printer, String request) {
        try {
            ErrorLog.getInstance().logInfo("Submitting Request:\n\n" + request + "\n");
            File rqx_file = File.createTempFile("request", ".rqx");
            FileUtils.write(rqx_file, request, Charset.defaultCharset(), false);
            FileUtils.moveFile(rqx_file, new File(printer.inputFolder + File.separator + rqx_file.getName()));
            return printer.inputFolder + File.separator + rqx_file.getName();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a request holding only an empty Alive block.
     */
    public static String CreateAliveRequest() {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" Alive { }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static String CreateAliveRequest(Printer printer) {
        return WriteRequestGetPath(printer, CreateAliveRequest());
    }

    /**
     * The job is inserted unquoted, so callers pass it already in the form the request expects;
     * the output is identical to CreateJobPositionRequest.
     */
    public static String CreateMoveRequest(String job, String position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" JobPosition { " + job + " AutoSrvUsr " + position + " }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateMoveRequest(Printer printer, String job, String position) {
        return WriteRequestToDisk(printer, CreateMoveRequest(job, position));
    }

    /**
     * Leaves two spaces and no further argument after the user name.
     */
    public static String CreateDeleteRequest(String job) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" JobDelete { " + job + " AutoSrvUsr  }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateDeleteRequest(Printer printer, String job) {
        return WriteRequestToDisk(printer, CreateDeleteRequest(job));
    }

    public static String CreateJobStateRequest(String job, String state) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" JobState { " + job + " AutoSrvUsr " + state + " }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateJobStateRequest(Printer printer, String job, String state) {
        return WriteRequestToDisk(printer, CreateJobStateRequest(job, state));
    }


    /**
     * Despite the parameter name, the value is inserted verbatim as the OceOverprints entry,
     * alongside the unquoted path.
     */
    public static String CreateOverprintRequest(String fullPath, String intValueForImageOverprint) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" JobOemMetadata { " + fullPath + " AutoSrvUsr OceOverprints " + intValueForImageOverprint + " }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateOverprintRequest(Printer printer, String jobName, String intValueForImageOverprint) {
        return WriteRequestToDisk(printer, CreateOverprintRequest(jobName, intValueForImageOverprint));
    }

    public static String CreateJobPositionRequest(String job, String position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" JobPosition { " + job + " AutoSrvUsr " + position + " }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateJobPositionRequest(Printer printer, String job, String value) {
        return WriteRequestToDisk(printer, CreateJobPositionRequest(job, value));
    }

    /**
     * Builds a JobModify that sets HoldFlags to 63 when value is true and 0 otherwise, giving for
     * example ` JobModify { job AutoSrvUsr  Settings {` then `  HoldFlags { 63 }`.
     */
    public static String CreateHoldRequest(String job, boolean value) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" JobModify { " + job + " AutoSrvUsr ");
        builder.append(" Settings {\n");
        builder.append("  HoldFlags {");
        if(value) {
            builder.append(" 63 }\n");
        } else {
            builder.append(" 0 }\n");
        }
        builder.append(" } }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateHoldRequest(Printer printer, String job, boolean value) {
        return WriteRequestToDisk(printer, CreateHoldRequest(job, value));
    }

    public static boolean CreatePreviewRequest(Printer printer, String full_path) {
        return WriteRequestToDisk(printer, CreatePreviewRequest(full_path));
    }
    /**
     * Unlike the job commands above, which use AutoSrvUsr, this one names DashboardUser as the
     * quoted user.
     */
    public static String CreatePreviewRequest(String full_path) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" JobGetJpgPreview { " + full_path + " \"DashboardUser\"  }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateMediaRequest(Printer printer, String set_name, String media_name) {
        return WriteRequestToDisk(printer, CreateMediaRequest(set_name, media_name));
    }
    /**
     * The PrintSettings line is followed by a separate brace block holding the quoted media name.
     */
    public static String CreateMediaRequest(String set_name, String media_name) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" PrintSettings { \"" + set_name + "\" }\n");
        builder.append(" {\n");
        builder.append("  PrintMedia { \"" + media_name + "\" }\n");
        builder.append(" }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateMediaRefreshRequest(Printer printer, String name) {
        return WriteRequestToDisk(printer, CreateMediaRefreshRequest(name));
    }
    public static String CreateMediaRefreshRequest(String name) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" PrinterRefresh { \"" + name + "\" }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreatePagesizeRequest(Printer printer, String width, String height) {
        return WriteRequestToDisk(printer, CreatePagesizeRequest(width, height));
    }
    /**
     * Width and height are each wrapped in quotes exactly as given, with no unit or number check.
     */
    public static String CreatePagesizeRequest(String w, String h) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" PageSize  { \"" + w + "\" \"" + h +"\" }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateStartPrintRequest(Printer printer, String job) {
        return WriteRequestToDisk(printer, CreateStartPrintRequest(job));
    }
    public static String CreateStartPrintRequest(String job) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" PrintNow { \"" + job + "\" }\n");
        builder.append("}\n");
        return builder.toString();
    }

    public static boolean CreateOnlineRequest(Printer printer, String name, boolean productionMode) {
        return WriteRequestToDisk(printer, CreateOnlineRequest(name, productionMode));
    }

    /**
     * productionMode true sends online, false sends offline, each followed by the quoted printer
     * name.
     */
    public static String CreateOnlineRequest(String name, boolean productionMode) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request {\n");
        builder.append(" Printer { ");
        if(productionMode == true) {
            builder.append("online \"");
        } else {
            builder.append("offline \"");
        }
        builder.append(name + "\" }\n");
        builder.append("}\n");
        return builder.toString();
    }

    /**
     * Builds the local current time as hexadecimal fields, giving an eight-digit date and
     * eight-digit time separated by one space.
     */
    public static String CreateRQXTimeStamp() 
    {
        Calendar cal = Calendar.getInstance();    
         
        int year = cal.get(Calendar.YEAR);          
        // Calendar months start at 0, so 1 is added to get 1 through 12.
        int month = cal.get(Calendar.MONTH) + 1;          
        int day = cal.get(Calendar.DATE);          
        int hour_hex = cal.get(Calendar.HOUR_OF_DAY);    
        int min_hex = cal.get(Calendar.MINUTE);           
        int sec_hex = cal.get(Calendar.SECOND);  

        // Each field is converted to lowercase hex before padding, so minute 45 becomes "2d" and
        // hour 13 becomes "d".
        String year_str = Integer.toHexString(year);
        String month_str = Integer.toHexString(month);
        String day_str = Integer.toHexString(day);
        String hour_str = Integer.toHexString(hour_hex);
        String min_str = Integer.toHexString(min_hex);
        String sec_str = Integer.toHexString(sec_hex);
        while(year_str.length() < 4) year_str = "0"+year_str;
        while(month_str.length() < 2) month_str = "0"+month_str;
        while(day_str.length() < 2) day_str = "0"+day_str;
        while(hour_str.length() < 4) hour_str = "0"+hour_str;
        while(min_str.length() < 2) min_str = "0"+min_str;
        while(sec_str.length() < 2) sec_str = "0"+sec_str;
        String date_str = year_str+month_str+day_str;
        String time_str = hour_str+min_str+sec_str;
        
        return date_str + " " + time_str;
    }

    /**
     * Builds an OEM_Job_File block with a quoted ImagePath and optional settings; a null argument
     * omits its line.
     */
    public static String CreateOEMJobFile(String path, String numcopies, String holdflag, String mag, String reflect, String imageClean, String printlabelflag) {
    	StringBuilder builder = new StringBuilder("OEM_Job_File {\n");
        builder.append("  JobSettings {\n");
        builder.append("    ImagePath {  \"" + path + "\" }\n");
        // numcopies and mag are inserted verbatim without quoting or number checks.
        if(numcopies != null)
            builder.append("    NumCopies { "+ numcopies + " }\n");
        if(holdflag != null) {
        	// Only "true", in any case, emits HoldFlags 63; any other text emits no HoldFlags
        	// line.
        	if(holdflag.equalsIgnoreCase("true"))
        		builder.append("    HoldFlags { " + 63 + " }\n");
        }
        if(mag != null)
        	builder.append("    TemplateMag { " + mag +" }\n");
        if(reflect != null) {
        	// Only "true", in any case, emits Reflect 1; "false" or other text emits nothing.
        	if(reflect.equalsIgnoreCase("true"))
        		builder.append("    Reflect { " + 1 + " }\n");
        }
        if(imageClean != null) {
        	// ImageCleanup gets 1 for "true" and 0 for "false"; other text omits the line.
        	if(imageClean.equalsIgnoreCase("true"))
        		builder.append("    ImageCleanup { " + 1 + " }\n");
        	else if(imageClean.equalsIgnoreCase("false"))
        		builder.append("    ImageCleanup { " + 0 + " }\n");	
        }
        if(printlabelflag != null) {
        	// PrintLabelFlag follows the same rule: 1 for "true", 0 for "false", and no line for
        	// anything else.
        	if(printlabelflag.equalsIgnoreCase("true"))
        		builder.append("    PrintLabelFlag { " + 1 + " }\n");
        	else if(printlabelflag.equalsIgnoreCase("false"))
        		builder.append("    PrintLabelFlag { " + 0 + " }\n");
        }
        
        // The settings block closes with a CRLF, and the outer brace ends the text with no
        // trailing newline.
        builder.append("  }\r\n");
        builder.append("}");
        return builder.toString();
    }
}
