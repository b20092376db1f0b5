package onyx.printer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * A TableFile represents an OnyxFile of an CMSType which is designed for
 * a scale tables.  Scale tables are assumed to be identified by the file
 * extension in the file name.
 */
public class TableFile extends AbstractCMSFile {
    private boolean encrypted = false;

    // Header added to encrypted files to be used as "magic" signature.
    private static final byte[] ENCRYPTED_HEADER = {
        (byte)'E', (byte)'C', (byte)'F', (byte)'F'
    };
	
	public TableFile(CMSType type, FileObject fileObject) {
        super(type, fileObject);

        try {
            FileObject file = getFile();
            // Only an existing regular file is probed; folders and missing files leave encrypted
            // false.
            if (file == null || ! (file.exists() && file.getType().equals(FileType.FILE))) {
               return;
            }

            FileContent content = file.getContent();
            InputStream inStream  = content.getInputStream();
            byte[] header = new byte[ENCRYPTED_HEADER.length];

            // A file shorter than the four-byte header, or a short first read, also leaves
            // encrypted false.
            if (inStream.read(header) == header.length) {
                encrypted = Arrays.equals(header, ENCRYPTED_HEADER);
            }

            // These close calls are skipped if reading throws, so the stream is only released on
            // success.
            content.close();
            file.close();

        } catch (FileSystemException e) {
            ErrorLog.getInstance().logError("Unable to determine encrypted if encrypted -- " + e.getMessage());
           
        } catch (IOException e) {
            ErrorLog.getInstance().logError("Problem reading first " + ENCRYPTED_HEADER.length + " bytes, corrupt or invalid file? -- " + e.getMessage());
        }
	}

    @Override
    public String getName() {
        return getBaseName();
    }

    @Override
	public String getBaseName() {
        // Derive the base name of the file by determining the
        // index where an extension would begin, then remove the extension.
        String name = getCoreName();
        String ext = getType().getExtension()[0];

        // Go through all extensions of the expected type to 
        // find the file's actual name.
        for (String formatExt : getType().getExtension()) {
            if (name.toLowerCase().endsWith(formatExt.toLowerCase())) {
                ext = formatExt;
            }
        }

        // Assumes the name ends with a dot plus the chosen extension; with no matching extension
        // the wrong characters are cut, and a name shorter than extension plus one throws
        // StringIndexOutOfBoundsException.
        return name.substring(0, name.length() - ext.length() - 1);
	}

    @Override
	public String getExtension() {
        // Determine the correct extension to use when the case of mixed-case
        // extensions are used.
        String name = getCoreName();
        String ext = getType().getExtension()[0];

        for (String formatExt : getType().getExtension()) {
            if (name.toLowerCase().endsWith(formatExt.toLowerCase())) {
                ext = formatExt;
            }
        }

        // ".Link" is added after matching so link files report the extension they are stored
        // under.
        if (isLink()) {
            ext += ".Link";
        }

        return ext;
	}


    // Return just the name and extension without any path information.
    private String getCoreName() {
        // Obtain and remove the path information.
        FileObject fObject = fileObject; 
        if (fObject == null) {
            fObject = super.getFile();
        } 

        String name = fObject.getName().getBaseName();

        // Then remove a trailing ".Link extension in the case of a link for a starting point.
        if (isLink() && name.endsWith(".Link")) {
            name = name.substring(0, name.length() - 5);
        }

        return name;
    }

    /**
     * Checks for whether the file exists and has content.
     */
    @Override
    public boolean isValid() {
        try {
            FileObject file = getFile();
            if (file == null || !file.exists()) {
                return false;
            }

            FileContent content = file.getContent();
            if (content == null) {
               return false;
            }

            if (content.getSize() > 0) {
                return true;

            } else {
                return false;
            }

        } catch (FileSystemException e) {
            ErrorLog.getInstance().logError("Unable to determine file size -- " + e.getMessage());
            return false;
        }
    }

    /**
     * @return True, if the table is encrypted, otherwise returns False.
     */
    @Override
    public boolean isEncrypted (){
        return encrypted;
    }

}
