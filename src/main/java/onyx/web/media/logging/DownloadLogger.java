package onyx.web.media.logging;

/**
 * Records the downloads served by the media servlet and its informational messages.
 */
public interface DownloadLogger {

    /**
     * Records one media download.
     * 
     * @param clientAddr
     *            address of the client that downloaded
     * @param printer
     *            printer the media belongs to
     * @param media
     *            the media downloaded
     * @param version
     *            the media version requested
     */
    void logDownload(String clientAddr, String printer, String media, String version);

    /**
     * Records an informational or error message.
     * 
     * @param message
     *            the message
     */
    void logInfo(String message);
}
