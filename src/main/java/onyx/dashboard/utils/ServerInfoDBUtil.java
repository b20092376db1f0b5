/*
 * Looks up a printer's port data and web interface values in the printers table of the server info
 * database. It returns them in a map keyed by the two int constants. The connection comes from
 * RipQueueDB, and both it and the statement are closed here before returning.
 */
package onyx.dashboard.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class ServerInfoDBUtil
{
    /**
     * Map keys for the two column values that GetPrinterInfo returns.
     */
    public static final int Printer_Port_Data_Site_Wide_Fmt = 1;
    public static final int Printer_Web_Interface = 2;
    public static Map<Integer, String> GetPrinterInfo(String printer){
    	Map<Integer, String> printerInfo = new HashMap<Integer, String>();
    	
    	String table = "printers";
    	
    	// A null or empty name, or a missing database, gives an empty map rather than null.
    	if(printer==null || printer.length()==0){
    		return printerInfo;
    	}
    	
    	Connection C = RipQueueDB.GetServerInfoDBConnection ();
        if ( C == null )
        {
            return printerInfo;
        }
        
        // LOWER on both sides makes the match case-insensitive, so Printer-A finds a row stored as
        // printer-a; only the first matching row is read.
        String SQL = "SELECT port_data_site_wide_fmt, web_interface FROM " + table + " WHERE LOWER(printer)=LOWER(?)";
        
        PreparedStatement pstmnt = null;
        try
        {
            pstmnt = C.prepareStatement ( SQL );
            pstmnt.setString ( 1, printer );
            ResultSet RS = pstmnt.executeQuery ();
            if (RS.next ())  // found
            {
                String port_data_site_wide_fmt = RS.getString ( "port_data_site_wide_fmt" );
                // Null column values are stored as null entries, so a present key does not
                // guarantee a non-null value.
                String web_interface = RS.getString ( "web_interface" );
                printerInfo.put ( Printer_Port_Data_Site_Wide_Fmt, port_data_site_wide_fmt);
                printerInfo.put ( Printer_Web_Interface, web_interface);
            }
        }
        catch ( Exception E )
        {
            E.printStackTrace ();
        }
        // Placed after the catch so both are closed whether or not the query failed; closing the
        // statement also closes its ResultSet.
        RipQueueDB.ClosePreparedStatement(pstmnt);
        RipQueueDB.Close ( C );
        return printerInfo;
    }
}
