package onyx.mediadownloader.media.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JProgressBar;

/**
 * Streams a download straight into a file, which can later be unpacked as a zip archive.
 */
public class FileDownloadFilter extends AbstractReaderFilter {

    private File file;

    /**
     * Creates a filter for writing a media package download to a given file.
     * @param file the file to write
     * @param bar the GUI component to this filter
     * @param numFiles the initial number of parts read
     * @throws FileNotFoundException there is no valid path to create the file
     */
    public FileDownloadFilter(File file, JProgressBar bar, long numFiles) throws FileNotFoundException {
        // Opening the stream creates or truncates the file at once, before any data arrives.
        super(new FileOutputStream(file), bar, numFiles);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
    
    /**
     * Destructively remove the file.
     * Call when a download fails.
     */
    public void deleteFile() {
        // The stream is closed first so the open handle does not block the delete; if deletion
        // still fails it is deferred to JVM exit.
        close();
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }
    
    /**
     * Extract the components of the media package into the directory specified by destDir.
     * @param lang receives the progress updates, may be null
     * @param destDir the directory where the subdirectories and files are to be unpacked
     * @throws IOException something went wrong in the extraction process
     */
	public void installMedia(IReaderStatus lang, File destDir) throws IOException {
		FileInputStream fis = new FileInputStream(file);
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry;
        int count = 0;
        int read;
        int BUFFER = 4096;

        byte data[] = new byte[BUFFER];
       
        // extract one entry until the archive is fully unpacked 
        File destFile = new File(destDir.getAbsolutePath());
    	
    	if(!destFile.exists()){
    		// mkdir creates only the last level, so the parent of destDir must already exist.
    		destFile.mkdir();
    	}
    	// The trailing separator keeps a sibling such as "dest2" from passing the prefix test for
    	// "dest".
    	String destRoot = destFile.getCanonicalPath() + File.separator;
        
        while((entry = in.getNextEntry()) != null) {
        	//only files are extracted, their directories are created as needed
        	if(!entry.isDirectory()){        		
            	String name = entry.getName();
        		
        		//first check if the file's parent directory exists
        		File file = new File(destDir.getAbsolutePath() + File.separator + name);
        		// The canonical path resolves ".." and links, so an entry like "../x" stops the
        		// whole extraction; files already written stay.
        		if (!file.getCanonicalPath().startsWith(destRoot)) {
        			in.close();
        			throw new IOException("Entry is outside of the target directory: " + name);
        		}
        		File parent = file.getParentFile();        		
        		if (!parent.exists()) {
        			parent.mkdirs();
        		}
        			
        		//get the output stream path
        		FileOutputStream outputStream = new FileOutputStream(file);
        		BufferedOutputStream buffOS = new BufferedOutputStream(outputStream, BUFFER);
                          							
                // read returns -1 at the end of the current entry, not of the archive.
                while((read = in.read(data, 0, BUFFER)) != -1)
                	buffOS.write(data, 0, read);

                buffOS.flush();
                buffOS.close();
               
            }
        	
        	// Directory entries are counted too.
        	count++;
        	//update the progress bar
            if (lang != null)
            	lang.incrementPartsRead(count);
        }
        
        in.close();    
	}
    
    /**
     * Reads the archive's central directory; throws if the file is not a valid zip.
     */
    public int getNumberOfEntries() throws IOException {
        ZipFile zipFile = new ZipFile(file);
        int number = zipFile.size();
        zipFile.close();
        return number;
    }
}
