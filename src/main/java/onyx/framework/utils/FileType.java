/*
 * Keeps the tables of image file types the framework accepts, one general and one for the crop
 * mark tool, and answers whether a file path has a supported extension. The static initializer
 * fills each list with FileTypeInfo entries whose descriptions come from localized resources,
 * sorts the lists by description and maps every extension to its entry. Plotter and
 * PostScript-family types are listed only if the security manager grants them when the class
 * loads, and isSupported checks those grants again on each call. FileTypeFilter and
 * FileTypeInfo.isSupported reuse the same extension parsing and checks.
 */
package onyx.framework.utils;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;

/**
 * This class contains static information about image file types that
 * are supported by the framework and can be viewed by the preview utility.
 *
 */
@LanguageResourceKey("framework/utils")
public class FileType {

	/**
	 * Maps each extension to its type and is filled in the static block. This initializer runs
	 * before that block because it appears above it.
	 */
	private static Hashtable<String, FileTypeInfo> fileTypes = new Hashtable<String, FileTypeInfo>();
	private static ArrayList<FileTypeInfo> imageTypes;
	
	private static Hashtable<String, FileTypeInfo> cropMarkFileTypes = new Hashtable<String, FileTypeInfo>();
	private static ArrayList<FileTypeInfo> cropMarkImageTypes;

	static  {
		//initialize image types first
		initializeMarkTypes();
		initializeCropMarkTypes();
		// Sorting orders the list by localized description. If an extension appeared twice, the
		// map would keep the type that sorts last.
		Collections.sort(imageTypes);
		for (FileTypeInfo curType : imageTypes) {
			String[] extensions = curType.getExtensions();
			for (String ext : extensions)
				fileTypes.put(ext,curType);
		}
		
		//register the crop mark image types by extension
		Collections.sort(cropMarkImageTypes);
		for (FileTypeInfo curType : cropMarkImageTypes) {
			String[] extensions = curType.getExtensions();
			for (String ext : extensions)
				cropMarkFileTypes.put(ext,curType);
		}
	}

	/**
	 * Returns the shared sorted list itself; changes to it do not update the extension map used by
	 * isSupported.
	 */
	public static ArrayList<FileTypeInfo> getImageTypes() {
		return imageTypes;
	}
	
	public static ArrayList<FileTypeInfo> getCropMarkTypes() {
		return cropMarkImageTypes;
	}

	/**
	 * Builds a new entry on each call, combining every extension of the general list, in
	 * description order, under the localized "images" description.
	 */
	public static FileTypeInfo getAllImageType() {
		LinkedList<String> extensions = new LinkedList<String>();
		for (FileTypeInfo curType : imageTypes) {
			for (String ext : curType.getExtensions())
				extensions.add(ext);
		}
		return new FileTypeInfo(extensions.toArray(
				new String[extensions.size()]),getString("images"));
	}
	
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(FileType.class, key);
	}

	/**
	 * For example, "scan.TIF" gives "tif", which is in the map, so the result is true. "plan.plt"
	 * also needs hasPLTSupport at call time, and a MissingSecurityStrategyException makes the
	 * result false.
	 */
	public static boolean isSupported(String filePath) {
		String ext;
		if ((ext = FileType.getExtension(filePath)) == null)
			return false;
		ext = ext.toLowerCase();
		
		if (ext.compareTo("plt") == 0) { //$NON-NLS-1$
			try {
				return (fileTypes.containsKey(ext) && FileType.hasPLTSupport());
			}
			catch (OnyxSecurityManager.MissingSecurityStrategyException e) {
				return false;
			}
		}
		else if (ext.compareTo("ps") == 0 || ext.compareTo("eps") == 0 //$NON-NLS-1$ //$NON-NLS-2$
	  					|| ext.compareTo("pdf") == 0) { //$NON-NLS-1$
			try {
				return (fileTypes.containsKey(ext) && FileType.hasPSSupport());
			}
			catch (OnyxSecurityManager.MissingSecurityStrategyException e) {
				return false;
			}
		}
		return fileTypes.containsKey(ext);
	}

	//supported file types for the crop mark tool
	public static boolean isCropMarkSupported(String filePath) {
		String ext;
		if ((ext = FileType.getExtension(filePath)) == null)
			return false;
		ext = ext.toLowerCase();
		return (cropMarkFileTypes.containsKey(ext));
	}
	
	/**
	 * Returns null when there is no dot or the dot is first or last, so ".profile" and "photo."
	 * give null, while "a.b.JPG" gives "jpg".
	 */
	static String getExtension(String filePath) {
		String result = null;
		int loc = filePath.lastIndexOf('.');
		if (loc > 0 && loc < filePath.length() - 1)
			result = filePath.substring(loc + 1).toLowerCase();
		return result;
	}

	/**
	 * plt, ps, pdf and eps are listed only if their support check passes while the class loads. An
	 * exception from those checks here would make the class initialization fail.
	 */
	private static void initializeMarkTypes() {
		imageTypes = new ArrayList<FileTypeInfo>();
		imageTypes.add(new FileTypeInfo(new String[] {"bmp"},getString("bmp_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"tga"},getString("tga_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"tif", "tiff"},getString("tiff_description"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		imageTypes.add(new FileTypeInfo(new String[] {"dib"},getString("dib_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"ct", "sct"},getString("sct_description"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		imageTypes.add(new FileTypeInfo(new String[] {"jpg", "jpeg", "jpe", "jfif"},getString("jpg_description"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		imageTypes.add(new FileTypeInfo(new String[] {"jp2"},getString("jp2_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"psd"},getString("psd_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"gif"},getString("gif_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"pcx"},getString("pcx_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"pcd"},getString("pcd_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"sid"},getString("sid_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"rpf"},getString("rpf_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		imageTypes.add(new FileTypeInfo(new String[] {"png"},getString("png_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"ils"},getString("ils_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		imageTypes.add(new FileTypeInfo(new String[] {"xrip"},getString("xrip_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		if (FileType.hasPLTSupport())
			imageTypes.add(new FileTypeInfo(new String[] {"plt"},getString("plt_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		if (FileType.hasPSSupport()) {
			imageTypes.add(new FileTypeInfo(new String[] {"ps"},getString("ps_description"))); //$NON-NLS-1$ //$NON-NLS-2$
			imageTypes.add(new FileTypeInfo(new String[] {"pdf"},getString("pdf_description"))); //$NON-NLS-1$ //$NON-NLS-2$
			imageTypes.add(new FileTypeInfo(new String[] {"eps"},getString("eps_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * A fixed subset of the general types, with no security checks.
	 */
	private static void initializeCropMarkTypes() {
		cropMarkImageTypes = new ArrayList<FileTypeInfo>();
		cropMarkImageTypes.add(new FileTypeInfo(new String[] {"bmp"},getString("bmp_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		cropMarkImageTypes.add(new FileTypeInfo(new String[] {"tif", "tiff"},getString("tiff_description"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cropMarkImageTypes.add(new FileTypeInfo(new String[] {"jpg", "jpeg", "jpe", "jfif"},getString("jpg_description"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		cropMarkImageTypes.add(new FileTypeInfo(new String[] {"jp2"},getString("jp2_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		cropMarkImageTypes.add(new FileTypeInfo(new String[] {"png"},getString("png_description"))); //$NON-NLS-1$ //$NON-NLS-2$
		cropMarkImageTypes.add(new FileTypeInfo(new String[] {"gif"},getString("gif_description"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * True only for the LAYOUT application when its provider supports the PLT image feature.
	 */
	static boolean hasPLTSupport() {
		return (OnyxSecurityManager.getApplication().equals(
				OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager
				.getProvider().isLayoutFeatureSupported(
						Definitions.LayoutFeature.LAYOUTFEATURE_PLT_IMAGES));
	}
	
	/**
	 * True for LAYOUT with the PostScript image feature, for any application other than LAYOUT, or
	 * for LAYOUT whose provider lacks the PostScript job type. It is false only for LAYOUT that
	 * supports that job type but lacks the image feature.
	 */
	static boolean hasPSSupport() {
		return ((OnyxSecurityManager.getApplication().equals(
				OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager
				.getProvider().isLayoutFeatureSupported(
						Definitions.LayoutFeature.LAYOUTFEATURE_POSTSCRIPT_IMAGES)) || (!OnyxSecurityManager
				.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) || !OnyxSecurityManager
				.getProvider().isJobTypeSupported(Definitions.JobType.JOBTYPE_POSTSCRIPT)));
	}

	/*
	 * SUPPRESS CHECKSTYLE
	 */
	public static class FileTypeFilter implements FileFilter {

		public FileTypeFilter() {}
		
		/**
		 * Accepts only regular files, so directories are never listed, and leaves the extension
		 * check to FileType.isSupported.
		 */
		public boolean accept(File pathname) {
			return (pathname.isFile() && FileType.isSupported(pathname.getAbsolutePath()));
		}

	}

	/**
	 * This class contains information about a file type including a list
	 * of extensions supported by that file type and a simple description.
	 *
	 */
	public static class FileTypeInfo implements Comparable<FileTypeInfo> {

		protected String[] extensions;
		protected String description;
		protected static final Collator collator = Collator.getInstance();
		
		/**
		 * Copies the array so later changes to the caller's array do not alter this type, though
		 * getExtensions hands out the stored copy.
		 */
		public FileTypeInfo(String[] extensions, String description) {
			this.extensions = new String[extensions.length];
			System.arraycopy(extensions,0,this.extensions,0,extensions.length);
			this.description = description;
		}
		
		public String[] getExtensions() { return extensions; }
		public String getDescription() { return description; }
		
		@Override
		public String toString() { return description; }

		/**
		 * Orders entries by description with the default-locale collator that all instances share,
		 * which is what the static block's sort relies on.
		 */
		public int compareTo(FileTypeInfo toCompare) {
			return collator.compare(description,toCompare.toString());
		}

		/**
		 * Matches the extension against this type's own list, ignoring case, then applies the same
		 * security checks as FileType.isSupported. Here a MissingSecurityStrategyException keeps
		 * the plain match for plt but gives false for ps, eps and pdf.
		 */
		public boolean isSupported(String filePath) {
			String ext;
			if ((ext = FileType.getExtension(filePath)) == null)
				return false;
			ext = ext.toLowerCase();
			boolean result = false;
			for (String curExt : extensions) {
				if (curExt.equalsIgnoreCase(ext)) {
					result = true;
					break;
				}
			}
			if (ext.compareTo("plt") == 0) { //$NON-NLS-1$
				try {
					return (result && FileType.hasPLTSupport());
				}
				catch (OnyxSecurityManager.MissingSecurityStrategyException e) {
					return result;
				}
			}
			else if (ext.compareTo("ps") == 0 || ext.compareTo("eps") == 0 //$NON-NLS-1$ //$NON-NLS-2$
		  					|| ext.compareTo("pdf") == 0) { //$NON-NLS-1$
				try {
					boolean psSupport = FileType.hasPSSupport();
					return (result && psSupport);
				}
				catch (OnyxSecurityManager.MissingSecurityStrategyException e) {
					return false;
				}
			}
			else return result;
		}
	}
}
