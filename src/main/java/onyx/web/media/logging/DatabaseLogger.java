/*
 * Records each download as a row in a MySQL Download table over one connection opened at
 * construction, and discards info messages. If that connection could not be opened, downloads are
 * skipped without notice.
 */
package onyx.web.media.logging;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import onyx.web.media.db.DBUtils;

/**
 * 
 * This logger sends data to a mysql database.
 * 
 */
public class DatabaseLogger implements DownloadLogger {

    private Statement stmt;
    
    public DatabaseLogger() {
        // Null when the connection failed, because createStatement returns null on SQLException.
        stmt = DBUtils.createStatement();
    }
    
    /* (non-Javadoc)
     * @see onyx.web.media.logging.DownloadLogger#logDownload(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void logDownload(String clientAddr, String printer, String media, String version) {
        if (stmt != null) {
            // Reuses the statement's connection; try-with-resources closes only the prepared
            // insert, so the connection stays open for later calls.
            try (PreparedStatement insert = stmt.getConnection().prepareStatement(
                    "INSERT INTO Download (keyserial, printer, media, downloadtime) VALUES (?, ?, ?, ?)")) {
                insert.setString(1, clientAddr);
                insert.setString(2, printer);
                insert.setString(3, media);
                // Stored as zero-padded year-month-day hour:minute:second text in the JVM's
                // default time zone.
                insert.setString(4, DBUtils.epochToTimeString(new Date().getTime()));
                insert.executeUpdate();
            } catch (SQLException e) {
                // Failures are printed and swallowed, so callers never learn that a row was lost.
                e.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see onyx.web.media.logging.DownloadLogger#logInfo(java.lang.String)
     */
    @Override
    public void logInfo(String message) {
    }
}
