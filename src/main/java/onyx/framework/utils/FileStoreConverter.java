package onyx.framework.utils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Methods related to converting the FileStore object of the previous version of
 * the framework into the AppPreferences object of newer versions.
 *
 */
public class FileStoreConverter {

   /**
    * Checks the filesystem for a FileStore preferences file and, if found,
    * converts it to an AppPreferences and deletes the FileStore.
    * @param localAppDir the file (or folder) of the system keys, passed to
    * @see AppPreferences#getAppPreferences(String)
    * @param path the path to check for an existing FileStore preferences file
    * @return the new AppPreferences loaded with any values from the FileStore
    * or null if the given path does not contain an existing preferences file
    */
   public static AppPreferences convert(String localAppDir, String path) {
      if (path == null) return null;
      File prefFile = new File(path);
      if (!prefFile.exists()) return null;
      // Values from the old file are always stored as system keys, never as user keys.
      AppPreferences result = AppPreferences.getAppPreferences(localAppDir);
      try {
         Document doc = XMLUtil.loadXML(prefFile);
         if (doc != null) {
            // Only the direct children of the first node are read; each child needs both a name
            // and a value attribute, and other children are skipped.
            Node root = doc.getFirstChild();
            if (root != null) {
               NodeList kids = root.getChildNodes();
               int numNodes = kids.getLength();
               if (numNodes > 0) {
                  for (int i = 0; i < numNodes; i++) {
                     Node currentNode = kids.item(i);
                     NamedNodeMap attribs = currentNode.getAttributes();
                     if (attribs != null && attribs.getLength() >0) {
                        Node nameNode = attribs.getNamedItem("name");   //$NON-NLS-1$
                        Node valueNode = attribs.getNamedItem("value"); //$NON-NLS-1$
                        if (nameNode != null && valueNode != null) {
                           result.setSystemKey(nameNode.getNodeValue(),valueNode.getNodeValue());
                        }
                     }
                  }
               }
            }
            // If nothing was converted, null is returned and the old file is kept.
            if (result.getUserKeys().length == 0 && result.getSystemKeys().length == 0) {
               result = null;
            }
            else {
               result.commit();
               // If the file cannot be deleted now, deletion is retried when the JVM exits, so the
               // conversion is not repeated on the next start.
               if (!prefFile.delete()) prefFile.deleteOnExit();
            }
         }
      }
      catch (XMLUtil.XMLParsingException e) {
         ErrorLog.getInstance().logError(e.getMessage());
         // On a parse error null is returned and the file is left in place.
         result = null;
      }
      
      return result;
   }
   
}
