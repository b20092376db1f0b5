package onyx.web.media.data;

import javax.servlet.http.HttpServletResponse;

import onyx.web.media.logging.DownloadLogger;

/**
 * Strategy supplying the printer and media data served by the media servlet.
 *
 */
public interface DataStrategy {

    /**
     * Checks that the media files the data names exist below configFilePath and works out where
     * the misnamed ones really are.
     * 
     * @param configFilePath
     *            the path to the printer configuration files
     * @param logger
     *            receives the files that could not be matched
     */
    void checkFiles(String configFilePath, DownloadLogger logger);

    /**
     * Resolves a logical media path to the path of the file that backs it.
     * 
     * @param logicalMediaPath
     *            the media path named by the data
     * @return the backing path, or logicalMediaPath when there is no other
     */
    String getBackingMediaPath(String logicalMediaPath);

    /**
     * Writes the full information of one printer to the response.
     * 
     * @param pName
     *            the name of the printer
     * @param response
     *            the response to write to
     */
    void getPrinterInfo(String pName, HttpServletResponse response);

    /**
     * Writes the list of printers to the response.
     * 
     * @param response
     *            the response to write to
     */
    void getPrinterList(HttpServletResponse response);
}
