package onyx.web.media.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import onyx.web.media.data.DataStrategy;
import onyx.web.media.data.SAXFileStrategy;
import onyx.web.media.logging.DownloadLogger;
import onyx.web.media.util.WebUtils;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.impl.DefaultFileMonitor;

public class VersionedMedia {
    
    /** Location of the media dir, read from paths.properties */
    /*package*/ String mediaRoot = null;
    
    /** The media map file, read from paths.properties */
    private File mediaFile = null;

    /** Location of the prninst dir, read from paths.properties */
    private String prninstPath = null;
    
    /*package*/ DataStrategy strategy;
    
    /*package*/ final ReentrantReadWriteLock strategyLock = new ReentrantReadWriteLock();
    
    /** Logs downloads and interesting data */
    /*package*/ final DownloadLogger logger;
    
    private String version;
    
    /** The name of our paths file */
    private static final String PATHS_FILE = "paths.properties";

    public VersionedMedia(DownloadLogger theLogger, String version) {
        logger = theLogger;
        this.version = version;
        loadPaths();
        strategyLock.writeLock().lock();
        try {
            strategy = new SAXFileStrategy(getMediaFile());
        } finally {
            strategyLock.writeLock().unlock();
        }
        
        strategy.checkFiles(mediaRoot, logger);
        
        // setup a file watcher for the mediamap file
        if (mediaFile != null) {
            DefaultFileMonitor watcher = new DefaultFileMonitor(new FileListener() {
                @Override
                public void fileChanged(FileChangeEvent event) {
                    strategyLock.writeLock().lock();
                    try {
                        strategy = new SAXFileStrategy(getMediaFile());
                    } finally {
                        strategyLock.writeLock().unlock();
                    }
                    strategy.checkFiles(mediaRoot, logger);
                }
    
                @Override
                public void fileCreated(FileChangeEvent event) {
                }
    
                @Override
                public void fileDeleted(FileChangeEvent event) {
                }
            });
            try {
                watcher.addFile(VFS.getManager().resolveFile("file:" + mediaFile.getPath()));
                watcher.start();
            } catch (FileSystemException e) {
            }
        }
    }

    /**
     * Downloads a file given if it can be handled by the Media Strategy (currently a sax backed implementation).
     * Files are taken from the media path, or from the prninst path if prninst is true.
     * 
     * @param clientAddr - the address of the client, logged with the download
     * @param printer - the name of the printer that we want info on
     * @param prninst - whether the file is taken from the prninst path
     * @param media - the media, logged with the download
     * @param file - the name of the file to download
     */
    private void downloadFile(String clientAddr, String printer, boolean prninst, String media,
            String file, HttpServletResponse resp) {
        if (file == null || file.length() == 0) {
            logger.logInfo("filePath was null or length was 0");
            return;
        }
        
        try {
            file = URLDecoder.decode(file, "UTF-8"); // file
        } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
        }

        if (file.contains("..") || file.startsWith("/") || file.startsWith("\\")) {
            logger.logInfo("Invalid characters in filePath");
            return;           
        }
        
        if (logger != null && !prninst) {
            logger.logDownload(clientAddr, printer, media, version);
        }
        
        String prninstRoot = getPrninstRoot();
        String mediaRoot = getMediaRoot();
            
        logger.logInfo("Requesting version " + version + " " + file);
        String mediaFile = strategy.getBackingMediaPath(file);
        logger.logInfo("Got " + mediaFile);
        File mediaFifle;
        if (prninst) {
                mediaFifle = new File(prninstRoot, mediaFile);
        } else {
                mediaFifle = new File(mediaRoot, mediaFile);
        }
            
        resp.setContentType("application/octet-stream");
        resp.setHeader("Content-Disposition", "attachment;filename=\"" + mediaFifle.getName() + "\"");
            
        resp.setContentLength((int) mediaFifle.length());
        int bufferSize = 1024 * 4; // 4 KB per read
            
        try {
            FileInputStream stream = new FileInputStream(mediaFifle);
            int bytesRead = 0;
            BufferedInputStream in = new BufferedInputStream(stream);
            ServletOutputStream out = resp.getOutputStream();

            byte[] fileToSend = new byte[bufferSize];
                
            while ((bytesRead = in.read(fileToSend, 0, bufferSize)) >= 0) {
                out.write(fileToSend, 0, bytesRead);
            }

            in.close();
            out.flush();
        } catch (IOException e) {
            if (logger != null) {
                logger.logInfo("*ERROR*: " + e);
            }
        } 
    }
    
    /**
     * Thread safe way of reading in the media root path.
     * 
     * @return The location of the media dir.
     */
    private synchronized String getMediaRoot() {
        loadPaths();
        return mediaRoot;
    }
    
    /**
     * Thread safe way of reading in the prninst root path.
     * 
     * @return The location of the prninst dir.
     */
    private synchronized String getPrninstRoot() {
        loadPaths();
        return prninstPath;
    }
    
    /**
     * Thread safe way of reading in the media file.
     * 
     * @return The location of the <em>active</em> mediamap.
     */
    /*package*/ final synchronized File getMediaFile() {
        loadPaths();
        return mediaFile;
    }
    
    /**
     * Reads the mediaPath, mediaMap and prninstPath entries from paths.properties, which lies next
     * to this class. Each entry is a format string that receives the version. If reading fails,
     * the paths keep their previous values.
     */
    private synchronized void loadPaths() {
        Properties pathFile = new Properties();
        FileInputStream inStream = null;
        try {
            URL url = VersionedMedia.class.getResource(PATHS_FILE);
            if (url != null) {
                File pathsProperties = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
                inStream = new FileInputStream(pathsProperties);
                pathFile.load(inStream);
            
                mediaRoot = String.format(pathFile.getProperty("mediaPath"), version);
            
                String mapPath = String.format(pathFile.getProperty("mediaMap"), version);
                if (mapPath != null) {
                    mediaFile = new File(mapPath);
                }
                
                prninstPath = String.format(pathFile.getProperty("prninstPath"), version);
            }
        } catch (IOException e) {
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Handles a request that Media forwarded to this version.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
       String getPrinters = req.getParameter("getPrinters");

       if (getPrinters != null && getPrinters.equals("true")) {
           strategyLock.readLock().lock();
           try {
                strategy.getPrinterList(resp);
           } finally {
               strategyLock.readLock().unlock();
           }
           return;
       }

       final String printer = req.getParameter("printer");
       final String userIp = req.getHeader("X-Forwarded-For");
       final String media = WebUtils.getRequestParementWithUTF8Decoder(req.getQueryString(), "media");
       final String fileToGet = WebUtils.getRequestParementWithUTF8Decoder(req.getQueryString(), "download");
       final String prninstParam = req.getParameter("prninst");
       String getMedias = req.getParameter("getMedias");

       final boolean fileNameInUrl = (fileToGet != null) && (fileToGet.length() > 0);
       final boolean getMediasInUrl = (getMedias != null) && (getMedias.equals("true"));
       final boolean printerParamNull = (printer == null) || (printer.length() == 0);
           
       if (fileNameInUrl) {
           downloadFile(userIp, printer, prninstParam != null, media, fileToGet, resp);
           return;
       } 
       
       if (printerParamNull) {
           return;
       } 
       
       if (getMediasInUrl) {
           strategyLock.readLock().lock();
           try {
                strategy.getPrinterInfo(printer, resp);
           } finally {
               strategyLock.readLock().unlock();
           }
           return;
       }
    }
}
