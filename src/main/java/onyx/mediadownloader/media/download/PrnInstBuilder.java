package onyx.mediadownloader.media.download;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ZipUtils;

/**
 * This class provides methods to add/update the medias in a PRN file.  
 */
class PrnInstBuilder {
	private File prnInstFile;
	
	private static final String MEDIAS_DIR_FMT = "db/Medias/%s/%s";
	/**
	 * Takes the last two path parts before ".zip": "/x/Acme/Glossy.zip" gives "Acme" and "Glossy",
	 * placed at "db/Medias/Acme/Glossy". At least one character must precede the first of those
	 * separators.
	 */
	private static final Pattern MEDIAFILE_PATTERN = Pattern.compile("(?:.+)[\\\\/](.+)[\\\\/](.+)\\.zip");
	
	public PrnInstBuilder(String prnPath) {
		this(prnPath, null);
	}
	
	public PrnInstBuilder(String prnPath, String template) {
		// A null path leaves prnInstFile null, so every add method returns false.
		if (prnPath == null) {
			return;
		}
		
		this.prnInstFile = new File(prnPath);
		if (template != null) {
			File srcPrn = new File(template);
			if (!srcPrn.exists()) {
				ErrorLog.getInstance().logError(template + " does not exist");
				// With a missing template nothing is copied, but later adds still target prnPath.
				return;
			}
			
			//this is our starting point (copy the template to the prn file)
			FileUtils.write(srcPrn, this.prnInstFile);
		}
	}
	
	/**
	 * Add a Media zip file to the prn file.
	 */
	public boolean addMedia(String mediaPath) {
		if (prnInstFile == null || mediaPath == null) 
			return false;
		
		File mediaFile = new File(mediaPath);
		if (!mediaFile.exists()) {
			return false;
		}
		
		Matcher x = MEDIAFILE_PATTERN.matcher(mediaPath);
		if (x.matches() && x.groupCount() == 2) {
			//extract the manufacturer and the medianame
			String manuf = x.group(1);
			String mediaName = x.group(2);
			//path of the media inside the prn file
			String dirPath = String.format(MEDIAS_DIR_FMT, manuf, mediaName);
		
			return ZipUtils.addZipToZip(prnInstFile, mediaFile, dirPath);
		}

		return false;
	}
	
	public boolean addMedias(Collection<String> medias) {
		if (prnInstFile == null)
			return false;
		
		boolean success = true;		
		// Having nothing to add counts as success.
		if (medias == null || medias.size() == 0)
			return true;
		
		//first create a temporary directory
		String sysTempDir = System.getProperty("java.io.tmpdir");
		
		File tempDir = null;
		// Repeats until a UUID-named directory that does not yet exist is found.
		do {
			String randomName = UUID.randomUUID().toString().replaceAll("\\-", "");
			tempDir = new File(sysTempDir, randomName);
		} while (tempDir == null || tempDir.exists());
		
		tempDir.mkdirs();
		
		for (String mediaPath : medias) {
			File mediaZip = new File(mediaPath);
			// A missing file makes the result false, but the remaining medias are still added.
			if (!mediaZip.exists()) {
				ErrorLog.getInstance().logWarning(mediaZip.getAbsolutePath() + " does not exist");
				success = false;
				continue;
			}
			
			Matcher x = MEDIAFILE_PATTERN.matcher(mediaPath);
			// A path that does not match the pattern is skipped without changing the result.
			if (x.matches() && x.groupCount() == 2) {
				//extract the manufacturer and the medianame
				String manuf = x.group(1);
				String mediaName = x.group(2);
				
				File mediaDir = new File(tempDir, String.format(MEDIAS_DIR_FMT, manuf, mediaName));
		        mediaDir.mkdirs();
				success &= ZipUtils.extractZipContents(mediaZip, mediaDir);
			}
		}
		
		//then add the temp directory to the prn file
		ZipUtils.addFileToZip(prnInstFile, tempDir, "/");
		
		//delete the temp directory
		FileUtils.deleteDir(tempDir);
		
		return success;
	}
}
