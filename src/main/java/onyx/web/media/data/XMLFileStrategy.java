package onyx.web.media.data;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import onyx.web.media.logging.DownloadLogger;
import onyx.web.media.util.PathList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Base class for any strategy reading printer data from xml files.
 *
 */
public abstract class XMLFileStrategy implements DataStrategy {
    /** Map setup xml file. */
    final File mapFile;
    
    /**
     * Maps logical media path to backing media path.
     */
    private final HashMap<String, String> fileMapping;
    
    /**
     * {@inheritDoc}
     * 
     * @param fName
     *            the file name of the support map
     */
    public XMLFileStrategy(final String fName) {
        this(new File(fName));
    }
    
    /**
     * {@inheritDoc}
     * 
     * @param f
     *            the support map
     */
    public XMLFileStrategy(final File f) {
        // The mapping starts empty, so until checkFiles runs every logical path resolves to
        // itself.
        fileMapping = new HashMap<String, String>();
        mapFile = f;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @param configFilePath
     *            the path to the printer configuration files
     * 
     * @param logger
     *            writes download to log so that file match errors can be
     *            identified
     */
    @Override
    public void checkFiles(final String configFilePath, final DownloadLogger logger) {
        // used to check setup file.
        MediaXmlReader xmlReader;
        
        // media paths that could not be resolved
        final List<String> tempFileList = new ArrayList<String>();
        
        // misc
        StringBuilder buff;
        // Listing of real zip files under the backing path, with separators turned into '/' so
        // they compare with the built media paths.
        List<String> zipFileNames;
        
        // clear the previous logical to backing path mapping
        fileMapping.clear();
        
        // prepare for any file IO
        FileInputStream fis;
        MediaConfigInfo mci;
        ManufacturerInfo mi;
        String pathPrefix;
        String backingPath;
        String mediaPath;
        
        fis = null;
        
        // don't check if can't find map file
        if (mapFile != null && mapFile.exists()) {
            if (configFilePath != null) {
                // normalize separators and don't keep any trailing file separators
                backingPath = configFilePath.trim().replaceAll("\\\\", "/");
                
                while (backingPath.endsWith("/") || backingPath.endsWith("\\")) {
                    backingPath = backingPath.substring(0, backingPath.length() - 1);
                }
                
                try {
                    // set up setup file reader
                    fis = new FileInputStream(mapFile);
                    xmlReader = new MediaXmlReader(fis);
                    
                    // parse the setup file
                    xmlReader.read();
                    
                    // read in path list populated with real zip files
                    zipFileNames = new ArrayList<String>(PathList.getPathListings(backingPath, false));
                    
                    // replace all file separators with / to make
                    // searchable
                    for (int i = 0, len = zipFileNames.size(); i < len; ++i) {
                        zipFileNames.set(i, zipFileNames.get(i).replaceAll("\\\\", "/"));
                    }
                    
                    // set the prefix to ignore
                    final int prefixLen = backingPath.length() + 1;
                    
                    for (final Iterator<ManufacturerInfo> i = xmlReader.getManufacturers().iterator(); i.hasNext();) {
                        mi = i.next();
                        
                        // prefix for zip file name
                        pathPrefix = backingPath + "/" + mi.getName() + "/";
                        
                        for (final Iterator<PrinterInfo> j = mi.getPrinters().iterator(); j.hasNext();) {
                            for (final Iterator<OEMInfo> k = j.next().getOEMs().iterator(); k.hasNext();) {
                                for (final Iterator<MediaConfigInfo> l = k.next().getConfigs().iterator(); l
                                        .hasNext();) {
                                    mci = l.next();
                                    
                                    for (final Iterator<MediaInfo> m = mci.getMedias().iterator(); m.hasNext();) {
                                        // prefix for media path
                                        buff = new StringBuilder(pathPrefix);
                                        // Expected file is <backing>/<manufacturer>/<config
                                        // path>/<media name>.zip.
                                        buff.append(mci.getPath());
                                        buff.append("/");
                                        buff.append(m.next().getName());
                                        buff.append(".zip");
                                        
                                        boolean found = false;
                                        
                                        // File.getPath may bring back the platform separator; it
                                        // is turned back into '/' so the result matches the
                                        // '/'-normalised listing.
                                        mediaPath = new File(buff.toString()).getPath().replace(File.separatorChar, '/');
                                        
                                        // is it right name?
                                        if (!zipFileNames.contains(mediaPath)
                                                && !(new File(mediaPath)).exists()) {
                                            // try swapping underscores and spaces
                                            String temp = mediaPath.substring(0, pathPrefix.length())
                                                    + mediaPath.substring(pathPrefix.length()).replaceAll(" ", "_");
                                            
                                            // try spaces -> underscores
                                            if (zipFileNames.contains(temp)) {
                                                // Keyed by the path the setup file names and
                                                // pointing at the file actually found, so
                                                // getBackingMediaPath can redirect requests.
                                                fileMapping.put(mediaPath.substring(prefixLen),
                                                        temp.substring(prefixLen));
                                                
                                                logFileMismatch(mediaPath, temp, "spaces -> underscores", logger);
                                                
                                                found = true;
                                            }
                                            // else, try underscores -> spaces
                                            else if ((zipFileNames.contains(temp = mediaPath.substring(0, pathPrefix.length())
                                                    + mediaPath.substring(pathPrefix.length()).replaceAll("_", " ")))) {
                                                fileMapping.put(mediaPath.substring(prefixLen),
                                                        temp.substring(prefixLen));
                                                
                                                logFileMismatch(mediaPath, temp, "underscores -> spaces", logger);
                                                
                                                found = true;
                                            }
                                            // else, try changing capitalization
                                            else {
                                                for (int idx = 0, len = zipFileNames.size(); idx < len; ++idx) {
                                                    if (zipFileNames.get(idx).equalsIgnoreCase(mediaPath)) {
                                                        fileMapping.put(mediaPath.substring(prefixLen),
                                                                zipFileNames.get(idx).substring(prefixLen));
                                                        
                                                        logFileMismatch(mediaPath, zipFileNames.get(idx),
                                                                "change capitalization", logger);
                                                        
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            found = true;
                                        }
                                        
                                        // remember unresolved paths
                                        if (!found) {
                                            // Only paths no fallback could resolve are collected;
                                            // they are logged after the loop, even when the parse
                                            // failed part-way.
                                            tempFileList.add(mediaPath);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (final ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (final SAXException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    // Only I/O errors go to the download log; parser and SAX errors are just
                    // printed.
                    logFileError(e.toString(), logger);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (final IOException e) {
                            // intentional no-op
                        }
                    }
                }
            }
        }
        
        // display missing files
        if (logger != null) {
            for (final Iterator<String> i = tempFileList.iterator(); i.hasNext();) {
                buff = new StringBuilder("Can't resolve ");
                buff.append(i.next());
                logFileError(buff.toString(), logger);
            }
        }
    }
    
    /**
     * Logs a file error to the log file.
     * 
     * @param errorStr
     *            error to write to log file
     * 
     * @param logger
     *            the logging mechanism
     */
    private void logFileError(final String errorStr, final DownloadLogger logger) {
        // if logging is enabled, print out error
        if (logger != null && errorStr != null) {
            final StringBuilder buff = new StringBuilder("*ERROR*: ");
            buff.append(errorStr);
            logger.logInfo(buff.toString());
        }
    }
    
    /**
     * Logs a file mismatch to the log file.
     * 
     * @param intendedPath
     *            name that should be file name (according to setup file)
     * 
     * @param resolvedPath
     *            name resolved for path (file name)
     * 
     * @param correctionStr
     *            method used to correct mismatch
     * 
     * @param logger
     *            the logging mechanism
     */
    private void logFileMismatch(final String intendedPath, final String resolvedPath, final String correctionStr,
            final DownloadLogger logger) {
        // if logging is enabled, print out error
        if (logger != null && intendedPath != null && resolvedPath != null) {
            final StringBuilder buff = new StringBuilder("Warning: ");
            buff.append(intendedPath);
            buff.append(" found, ");
            buff.append("should be ");
            buff.append(resolvedPath);
            buff.append(" (");
            buff.append(correctionStr);
            buff.append(")");
            logger.logInfo(buff.toString());
        }
    }
    
    /**
     * {@inheritDoc} Search logical media path in map structure to resolve where
     * it is located (the backing media).
     * 
     * @param logicalMediaPath
     *            the media xml media path.
     * 
     * @return the path to where the backing media associated with
     *         <code>logicalMediaPath</code> is located, or
     *         <code>logicalMediaPath</code> if it cannot be resolved.
     */
    @Override
    public String getBackingMediaPath(final String logicalMediaPath) {
        String backingMediaPath;
        
        // A missing or empty mapping falls back to the logical path itself, which also covers
        // paths found under their exact name.
        backingMediaPath = fileMapping.get(logicalMediaPath);
        
        // if there is no backing data, return media path
        if (backingMediaPath == null || backingMediaPath.length() == 0) {
            backingMediaPath = logicalMediaPath;
        }
        
        return backingMediaPath;
    }
    
    /**
     * Writes out xml node to output stream.
     * 
     * @param response
     *            the response to send the node to
     * 
     * @param node
     *            the node to send
     */
    void sendXML(final HttpServletResponse response, final Node node) {
        // if response is null, can't write out xml
        if (response == null) {
            return;
        }
        
        // if node is null, can't write it out
        if (node == null) {
            return;
        }
        
        OutputStream os;
        OutputFormat outf;
        XMLSerializer ser;
        
        os = null;
        
        try {
            try {
                // set the content type before any of the body is written
                response.setContentType("text/xml");
                
                // get output stream
                os = response.getOutputStream();
                
                // create serializer to write out node as xml
                outf = new OutputFormat("XML", "UTF-8", true);
                outf.setPreserveSpace(false);
                
                ser = new XMLSerializer(os, outf);
                
                // print out xml doc
                if (node instanceof Document) {
                    ser.serialize((Document) node);
                } else {
                    ser.serialize((Element) node);
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (os != null) {
                try {
                    // Flushed but never closed; the container owns the response stream.
                    os.flush();
                } catch (final IOException e) {
                    // intentional no-op
                }
            }
        }
    }
}
