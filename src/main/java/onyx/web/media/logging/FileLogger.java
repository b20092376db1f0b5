package onyx.web.media.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * Logs interesting server side data to local files. This logger logs to 2 different logs, one for
 * downloads and one for info.
 * 
 */
public class FileLogger implements DownloadLogger {

    /** Name of download log file */
    private static final String DOWNLOAD_LOG_NAME = "download.log";

    /** Name of info log file */
    private static final String INFO_LOG_NAME = "info.log";

    /** Instance of the FILE_LOGGER */
    private static FileLogger logger;

    /** Download log file */
    private static File downloadLogFile;

    /** Info log file */
    private static File infoLogFile;

    
    /** Path to log */
    private static String logDirectory;
    /**
     * Gets an instance of this FILE_LOGGER. A new instance is created when the directory changes.
     * 
     * @return An instance of this FILE_LOGGER.
     */
    public synchronized static FileLogger getInstance(String path) {
        // There is one instance per directory, compared ignoring case, so "Logs" and "logs" share
        // it. path must not be null. Because the file fields are static, a new directory also
        // redirects earlier instances.
        if (logger == null || !path.equalsIgnoreCase(logDirectory)) {
            logDirectory = path;
            logger = new FileLogger(logDirectory);
        }
        return logger;
    }

    /**
     * Constructs a download and info log given a directory to log in. Always appends, never
     * overwrites.
     * 
     * @param logDir
     *            - directory to log in.
     */
    private FileLogger(String logDir) {
        // The files are only named here. They are created on the first append.
        downloadLogFile = new File(logDir, DOWNLOAD_LOG_NAME);
        infoLogFile = new File(logDir, INFO_LOG_NAME);
    }

    @Override
    public synchronized void logDownload(String clientAddr, String printer, String media, String version) {
        FileOutputStream outStream = null;
        try {
            // Opens in append mode. If the directory is missing, FileNotFoundException is
            // swallowed and the entry is dropped.
            outStream = new FileOutputStream(downloadLogFile, true);
            PrintWriter writer = new PrintWriter(outStream);
            StringBuilder logEntry = new StringBuilder();
            // Date only, with no time, in the default locale. The fields are tab separated in the
            // order date, client, version, printer, media, and the line ends with CRLF.
            String date = DateFormat.getDateInstance().format(new Date());
            logEntry.append(String.format("%s\t%s\t%s\t%s\t%s\r\n",
                    date,
                    clientAddr,
                    version,
                    printer,
                    media));
            writer.append(logEntry.toString());
            
            // Closing the writer flushes the entry. The close in finally covers failures before
            // this point, and a second close of the stream has no effect.
            writer.close();
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /* (non-Javadoc)
     * @see onyx.web.media.logging.DownloadLogger#logInfo(java.lang.String)
     */
    @Override
    public void logInfo(String info) {
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(infoLogFile, true);
            PrintWriter writer = new PrintWriter(outStream);

            StringBuilder logEntry = new StringBuilder();
            // Date and time in the default locale, written as "[date] info" with a CRLF ending.
            String date = DateFormat.getDateTimeInstance().format(new Date());
            logEntry.append(String.format("[%s] %s\r\n", date, info));
            writer.append(logEntry.toString());
            writer.close();
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
