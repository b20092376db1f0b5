package onyx.printer;

import onyx.framework.utils.ErrorLog;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * A SwatchFile represents an OnyxFile of an CMSType which is designed for
 * a swatch.
 */
public class SwatchFile extends AbstractCMSFile {
	
	public SwatchFile(CMSType type, FileObject fileObject) {
        super(type, fileObject);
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
        // The extension already ends in "Swa" and may carry ".Link" for links.
        String extName = getExtension();

        // first check for the full extension.
        int index = name.length() - extName.length() - 1;
        if (index > 0 && name.endsWith(extName)) {
            name = name.substring(0, index);

        } else {
            // If not found, remove the ".Link" extension as the next match.
            if (extName.endsWith(".Link")) {
                // Five is the length of ".Link"; getCoreName has already dropped that suffix from
                // link names, so it must come off the extension too before matching.
                extName = extName.substring(0, extName.length() - 5);
            }

            // then check for the extension without ".Link".
            index = name.length() - extName.length() - 1;
            if (index > 0 && name.endsWith(extName)) {
                name = name.substring(0, index);
            }
        }
        return name;
	}

    @Override
	public String getExtension() {
        // Determine the correct extension to use when the case of mixed-case
        // extensions are used.
        String ext = getType().getExtension()[0];
        String name = getCoreName();

        // Consider the base extension to be "xxxSwa" when constructing the format
        String suffix = "Swa";
        // The "Swa" suffix is removed before matching so a type extension such as "abc" is found
        // in "nameabcSwa"; it is appended back below.
        if (name.endsWith("Swa")) {
           name = name.substring(0, name.length() - suffix.length());
        }

        // Case-insensitive matching keeps the casing of the type's listed extension; the last
        // match wins, and with none the first listed extension is the default.
        for (String formatExt : getType().getExtension()) {
            if (name.toLowerCase().endsWith(formatExt.toLowerCase())) {
                ext = formatExt;
            }
        }
        suffix = ext + suffix;

        if (isLink()) {
            suffix += ".Link";
        }

        return suffix;
	}

    // Return just the name and extension without any path information.
    private String getCoreName() {
        // Obtain and remove the path information.
        FileObject fObject = fileObject; 
        // The field is read directly first; only if it is null is getFile() used.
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
               // Here the file is closed on the null-content path but not on the others; the
               // content is closed once its size is read.
               file.close();
               return false;
            }

            long size = content.getSize();
            content.close();
            if (size > 0) {
                return true;
            } else {
                return false;
            }

        } catch (FileSystemException e) {
            ErrorLog.getInstance().logError("Unable to determine file size -- " + e.getMessage());
            return false;
        }
    }
    
    @Override
    public boolean isEncrypted() {
        return false;
    }

}
