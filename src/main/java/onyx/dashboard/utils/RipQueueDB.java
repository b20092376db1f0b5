/*
 * Opens JDBC connections to two SQLite database files, one for print history and one for server
 * info, and closes connections and statements while swallowing their errors. Callers get a
 * connection from either getter, both of which go through Get, use it, then hand it to Close. Get
 * returns null when the file is absent or opening fails, so every caller must test for null before
 * use.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

public class RipQueueDB
{
    /**
     * Paths are resolved against the JVM working directory, so both databases must sit two levels
     * up in a records folder; the separators follow the platform.
     */
    private static final String DbPath_PrintHistory = System.getProperty ( "user.dir" ) + "\\..\\..\\records\\PrintHistory.db".replace ( '\\', File.separatorChar );
    private static final String DbPath_ServerInfo = System.getProperty ( "user.dir" ) + "\\..\\..\\records\\ServerInfo.db".replace ( '\\', File.separatorChar );

    public static final int TimeStampLength = 19;
    //-------------------------------------------------------------------------
    public static Connection GetPrintHistoryDBConnection ( )
    {
        return RipQueueDB.Get ( RipQueueDB.DbPath_PrintHistory );
    }
    //-------------------------------------------------------------------------
    public static Connection GetServerInfoDBConnection ( )
    {
        return RipQueueDB.Get ( RipQueueDB.DbPath_ServerInfo );
    }
    //-------------------------------------------------------------------------
    public static Connection Get ( String DbPath )
    {
        // A missing path or a directory yields null here and is never handed to the driver.
        if ( new File ( DbPath ).exists () == false || new File ( DbPath ).isFile () == false )
        {
            return null;
        }
        Connection C = null;
        try
        {
            Properties Props = new Properties();
            Props.setProperty("open_mode", "1");
            // Loading the driver class registers it with DriverManager before the jdbc:sqlite URL
            // is resolved.
            Class.forName ( "org.sqlite.JDBC" );
            return DriverManager.getConnection ( "jdbc:sqlite:" + DbPath, Props );
        }
        catch ( Exception E )
        {
            // On failure the trace is printed and C, which is still null, is returned.
            E.printStackTrace ();
        }
        return C;
    }
    //-------------------------------------------------------------------------
    public static void Close ( Connection Conn )
    {
        try
        {
            // A null Conn throws inside the try and is only printed, the same as a failed close.
            Conn.close ();
        }
        catch ( Exception E )
        {
            E.printStackTrace ();
        }
    }
    
    public static void ClosePreparedStatement(PreparedStatement Pstmnt) {
        if(Pstmnt==null) return;
        try
        {
            Pstmnt.close ();
        }
        catch ( Exception E )
        {
            E.printStackTrace ();
        }
    }
}
