package onyx.web.media.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.web.media.logging.DownloadLogger;
import onyx.web.media.logging.FileLogger;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.impl.DefaultFileMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>This servlet provides web downloads of driver media for every version listed in the version file.
 * Requests carrying a version are handed to the matching {@link VersionedMedia}.</p>
 * 
 * <p>Accepted parameters:</p>
 * <table border="1">
 * <tr><th> Parameter </th><th>Description</th><tr>
 * <tr><td> getVersions </td> <td>If true, the version file is returned.</td></tr>
 * <tr><td> key        </td> <td>If present without download or getMedias, the key is refused (403).</td></tr>
 * <tr><td> version    </td> <td>The version number of the driver. Without it a 400 code is returned.</td></tr>
 * <tr><td> getPrinters </td> <td>If true, the printer list of the version is returned.</td></tr>
 * <tr><td> getMedias  </td> <td>If true, the info for the given printer is returned.</td></tr>
 * <tr><td> prninst    </td> <td>If present, the file is taken from the prninst path instead of the media path.</td></tr>
 * <tr><td> printer    </td> <td>Printer that we need support on. (Example: Q-1000)</td></tr>
 * <tr><td> media      </td> <td>Media that we need support for. (Example: PLAIN_MATTE)</td></tr>
 * <tr><td> download     </td> <td>File to download, relative to the media path or the prninst path
 *                                         (depending on the prninst parameter).</td></tr>
 * </table>
 */
public class Media extends HttpServlet {

    private static final long serialVersionUID = -5213064351551733215L; // Fixes warning, leave here
    
    /**
     * The static paths are shared by all Media instances and overwritten by loadPaths.
     */
    private static String logPath = null;
    
    private static File versionFile = null;
    
    /**
     * Replaced only under versionLock's write lock. It keeps the previous document when a reload
     * fails to parse.
     */
    private Document versions = null;
    
    private final ReentrantReadWriteLock versionLock = new ReentrantReadWriteLock();
    
    private DownloadLogger logger = null;
    
    /**
     * Keyed by each version's versionNum attribute. A repeated number replaces the earlier entry.
     */
    private final ConcurrentHashMap<String, VersionedMedia> versionMap = new ConcurrentHashMap<String, VersionedMedia>();
    
    /** The name of our paths file */
    private static final String PATHS_FILE = "paths.properties";
    
    /**
     * Creates a new media servlet, loads paths from paths properties, builds up the logger
     * and the version map.
     */
    public Media() {
        super();
        
        // read location of paths file
        loadPaths();
        
        // The logger must exist before updateVersionMap, which hands it to every VersionedMedia
        // and logs parse errors through it.
        logger = FileLogger.getInstance(logPath);
        updateVersionMap();
        
        // versionFile stays null when paths.properties or its versionFile entry is absent. In that
        // case no watcher is started.
        if (versionFile != null) {
            // setup a file watcher for the version file
            DefaultFileMonitor watcher = new DefaultFileMonitor(new FileListener() {
                @Override
                public void fileChanged(FileChangeEvent event) {
                    // A change rebuilds the whole map. Creation and deletion are ignored, so a
                    // deleted file leaves the last map in place.
                    updateVersionMap();
                }
    
                @Override
                public void fileCreated(FileChangeEvent event) {
                }
    
                @Override
                public void fileDeleted(FileChangeEvent event) {
                }
            });
            try {
                // The "file:" prefix makes VFS resolve a plain local path. If registration fails,
                // the map is simply never reloaded.
                watcher.addFile(VFS.getManager().resolveFile("file:" + versionFile.getPath()));
                watcher.start();
            } catch (FileSystemException e) {
            }
        }
    }
    
    /*package*/ final void updateVersionMap() {
        // The write lock keeps doGet from looking up a version while the map is cleared and
        // refilled.
        versionLock.writeLock().lock();
        
        try {
            versions = XMLUtil.loadXML(getVersionFile());
            
            NodeList children = XMLUtil.getNodes(versions, "versions/version");
            // Clearing happens only after the XML loaded. A parse error returns before this line,
            // so the previous map survives.
            versionMap.clear();
            if (children.getLength() != 0) {
                for (int i = 0; i < children.getLength(); ++i) {
                    Node child = children.item(i);
                    String attr = XMLUtil.getAttributeValue(child, "@versionNum");
                    // Each reload builds fresh VersionedMedia objects, each of which reads its own
                    // paths and starts its own mediamap watcher.
                    versionMap.put(attr, new VersionedMedia(logger, attr));
                }
            } else {
                // An empty version list leaves the map empty, so every versioned request gets 404.
                logger.logInfo("*ERROR*: Nothing in childVersions.");
            }
        } catch (XMLParsingException e) {
            logger.logInfo("*ERROR*: Unable to parse XML " + getVersionFile().toURI());
            return;
        } finally {
            versionLock.writeLock().unlock();
        }
    }
    
    private void getVersions(HttpServletResponse response) {
        try {
            XMLUtil.saveXML(versions, response.getOutputStream());
            response.flushBuffer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Retries loading paths.properties while no version file is known.
     */
    private synchronized File getVersionFile() {
        if (versionFile == null) {
            loadPaths();
        }
        return versionFile;
    }
    
    /**
     * Reads the versionFile and logPath entries from paths.properties, which lies next to this class.
     * If reading fails, the paths keep their previous values.
     */
    private synchronized void loadPaths() {
        Properties pathFile = new Properties();
        FileInputStream inStream = null;
        try {
            URL url = Media.class.getResource(PATHS_FILE);
            if (url != null) {
                // The URL path is percent-encoded (a space becomes "%20"), so it is decoded first.
                // The open works only when the resource is a plain file; otherwise the IOException
                // is swallowed.
                File pathsProperties = new File(URLDecoder.decode(url.getPath(), "UTF-8"));
                inStream = new FileInputStream(pathsProperties);
                pathFile.load(inStream);
            
                String vFile = pathFile.getProperty("versionFile");
                if (vFile != null) {
                    versionFile = new File(vFile);
                }
                // Unlike versionFile, logPath is overwritten even when the entry is missing.
                logPath = pathFile.getProperty("logPath");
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
     * This server keeps no register of keys, so it cannot validate one: every key is refused
     * (403), never accepted unchecked.
     * 
     * @param key Parameter is ignored.
     */
    private void validateKey(String key, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.flushBuffer();
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
       String getVersions = req.getParameter("getVersions");
       // The version file is served before any key or version check.
       if (getVersions != null && getVersions.equals("true")) {
           getVersions(resp);
           return;
       }

       final String key = req.getParameter("key");
       final String fileToGet = req.getParameter("download");
       String getMedias = req.getParameter("getMedias");
       
       final boolean fileNameInUrl = (fileToGet != null) && (fileToGet.length() > 0);
       final boolean getMediasInUrl = (getMedias != null) && (getMedias.equals("true"));
       
           
       // A key is refused only when neither download nor getMedias is requested. With either of
       // them, the key is ignored.
       if (key != null && !fileNameInUrl && !getMediasInUrl) {
           validateKey(key, resp);
           return;
       }
       
       // The read lock covers only the map lookup. Each branch releases it before the response
       // work, so a long download does not block a reload.
       versionLock.readLock().lock();
       if (req.getParameter("version") != null) {
           String version = req.getParameter("version");
           VersionedMedia aMedia = versionMap.get(version);
           versionLock.readLock().unlock();
           if (aMedia == null) {
               // An unknown version gets 404, while a missing version parameter gets 400.
               resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
               resp.flushBuffer();
               return;
           }
           // aMedia may belong to a map that a reload has since replaced. It keeps serving with
           // its own strategy.
           aMedia.doGet(req, resp);
       } else {
           versionLock.readLock().unlock();
           resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
           resp.flushBuffer();
       }
    }
    

}
