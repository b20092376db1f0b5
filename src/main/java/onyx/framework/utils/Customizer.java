package onyx.framework.utils;

import java.awt.Color;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.localization.ResourceEntry;
import onyx.framework.localization.ResourceFile;
import onyx.framework.localization.ResourceKey;

/**
 * This class provides a method for customization of various items within the software, such as images, text,
 * colors and other resources.
 * <p>A JAR file is supplied to the <code>Customizer</code> instance.  Within the JAR file should be found all the resources necessary
 * for customization, along with a <code>settings.xml</code> file.  This file supplies information about each embedded file within the JAR
 * and provides unique keys (identifiers) for looking up the resources.
 * <p>A single instance of this class is shared by the application.
 */
public class Customizer {
	/**
	 * Read and written only inside the synchronized static getInstance methods, so those methods
	 * are the one place the shared instance is created or replaced.
	 */
	@GuardedBy("Customizer.class")
	private static Customizer			instance = null;
	private File						inputFile;
	private boolean						valid = false;
	private ResourceFile				resourceFile = new ResourceFile();
	private boolean						useSystemColors = false;


	// keys for customization entries
	public static final String HIGHLIGHT_COLOR = "highlight_color";
	public static final String ROLLOVER_COLOR = "rollover_color";
	public static final String DESKTOP_COLOR = "desktop_color";
	public static final String TOOLBAR_COLOR = "toolbar_color";
	public static final String TOOLBAR_TEXT_ENABLED_COLOR = "toolbar_text_enabled_color";
	public static final String TOOLBAR_TEXT_DISABLED_COLOR = "toolbar_text_disabled_color";
	public static final String SELECTION_COLOR = "selection_color";
	public static final String CONTRAST_COLOR = "contrast_color";
	public static final String STANDARD_COLOR = "standard_color";
	public static final String DEVICE_MARGIN_COLOR = "device_margin_color";
	public static final String USER_MARGIN_COLOR = "user_margin_color";
	public static final String APPLICATION_NAME = "application_name";
	public static final String APPLICATION_ICON = "application_icon";
	public static final String APPLICATION_SPLASH_SCREEN = "application_splash_screen";
	public static final String APPLICATION_HELP_URL = "help_url";
	public static final String TOOLBAR_LOGO_URL = "tool_logo_url";
	public static final String TOOLBAR_LOGO = "tool_logo";

	// default colors
	private Color		contrast = new Color(SystemColor.inactiveCaption.getRGB());
	private Color		standard= new Color(SystemColor.control.getRGB());
	private Color		desktop = new Color(SystemColor.desktop.getRGB());
	private Color		selection = new Color(96, 128, 172);
	private Color		rollover = new Color(255, 207, 49);
	private Color		highlight = new Color(249, 224, 137);
	private Color		toolbar = new Color(SystemColor.activeCaption.getRGB());
	private Color		toolbarTextEnabled = new Color(255, 255, 255);
	private Color		toolbarTextDisabled = new Color(192, 192, 192);
	/**
	 * The margin colors are translucent black. Alpha 16 and 32 out of 255 are roughly 6% and 13%
	 * opacity.
	 */
	private Color		deviceMargin = new Color(0, 0, 0, 16);
	private Color		userMargin = new Color(0, 0, 0, 32);



	// jar file management
	private JarFile						jarFile;
	private ArrayList<JarEntry>			entries = new ArrayList<JarEntry>();



	/**
	 * Base constructor for the <code>Customizer</code> class.
	 */
	private Customizer() {
		// if a mac system, use different standard defaults
		if (SystemUtils.isMac()) {
			// On a Mac these replace the field defaults, so the Mac values win for these four
			// colors.
			contrast = new Color(SystemColor.controlShadow.brighter().getRGB());
			standard= new Color(SystemColor.control.getRGB());
			desktop = new Color(SystemColor.activeCaption.getRGB());
			toolbar = new Color(SystemColor.activeCaption.getRGB());
		}
	}

	/**
	 * Basic constructor for the <code>Customizer</code> class.  This constructor will parse through both the JAR file itself to find
	 * the embedded resources as well as the internal <code>settings.xml</code> file to correlate a key to a specific resource.
	 *
	 * @param file The customization jar file to examine for internal customization information.
	 */
	private Customizer(File file) {
		// Runs the no-argument constructor first, so the platform default colors are in place
		// before the jar is read.
		this();

		setFile(file);
	}

	/**
	 * Returns a reference to the <code>Customization</code> singleton.
	 *
	 * @return A reference to the single <code>Customizer</code> instance for the application.
	 */
	public static synchronized Customizer getInstance() {
		if (instance == null) instance = new Customizer();
		return instance;
	}

	/**
	 * Returns a reference to the single <code>Customizer</code> singleton instance.  If the file passed to this function
	 * does not match the file currently used by the <code>Customizer</code> object, then the <code>Customizer</code> object
	 * will reset its internal state.
	 *
	 * @param file The customization jar file to use as configuration.
	 * @return The <code>Customizer</code> singleton instance.
	 */
	public static synchronized Customizer getInstance(File file) {
		// A new instance is built only when none exists or it has no file yet. Otherwise the
		// existing object is reused and reloaded only when a different file is passed. Passing the
		// same file again returns it without reparsing.
		if ((instance == null) || (instance.inputFile == null)) instance = new Customizer(file);
		else if (!instance.inputFile.equals(file)) instance.setFile(file);
		return instance;
	}

	/**
	 * Called to set the <code>Customizer</code> jar file.
	 *
	 * @param file The jar file to be used for configuration.
	 */
	public void setFile(File file) {
		// A file that does not exist is ignored, and the previous jar, entries and validity are
		// all kept. A null file throws here.
		if (!file.exists()) return;

		// Cleared before reloading; otherwise entries from the previous jar would stay mixed in
		// with the new ones.
		entries.clear();
		inputFile = file;

		try {
			// Opening with verification on makes reads of signed entries check their digests and
			// throw SecurityException on a mismatch. validateJarFile relies on this.
			jarFile = new JarFile(file, true);
			// Validation must run before parsing, because parseEntries does nothing unless valid
			// is true. resourceFile is not reset here, so every accessor checks valid before using
			// it.
			valid = validateJarFile();
			parseEntries();
		} catch (IOException ioe) {
			valid = false;
		}
	}

	/**
	 * Permits the caller to generate a jar file customization XML document programmatically.
	 * Each type of settings entry must tie back to a file within the customization jar file.
	 *
	 * @param type The type of key value to add.
	 * @param key The unique identifier for this entry.
	 * @param value The file name referenced in the jar file.
	 * @return The result reported by the resource file when adding the entry.
	 */
	public boolean addKey(String type, String key, String value) {
		ResourceEntry		entry;

		entry = new ResourceEntry(new ResourceKey(key, type, null), value);
		return resourceFile.addResource(entry);
	}

	/**
	 * Permits the caller to get all keys from within the settings.xml file.
	 * These keys can then be used to locate associated resources.
	 *
	 * @return A list of keys.
	 */
	public ArrayList<ResourceKey> getKeys() {
		return resourceFile.getKeys();
	}

	/**
	 * Permits the caller to clear all internal contents from the settings.xml file.
	 * Any prior settings will be wiped out.  To re-enable the object, new keys must be added.
	 */
	public void clearKeys() {
		resourceFile.clearContents();
	}

	/**
	 * Method called to permit the location of a certain String file.  This will not load the file
	 * contents, nor will it process the key.
	 *
	 * @param key The unique identifier for this text string.
	 * @return The name of the file that should be referenced within the jar file, or null if an error occurred.
	 */
	public String getTextFileName(String key) {
	    ResourceEntry		entry;

		if (!valid) return null;

		// search the resource file for valid entries
		entry = resourceFile.getEntry(key);
		if (entry == null) return null;
		// The type strings ("text_file", "image", "icon", "color", "url", "file", "string") must
		// match the types written in settings.xml. An entry of the wrong type is treated as
		// missing.
		if (!entry.getKey().getType().equals("text_file")) return null;
		return entry.getContent().trim();
	}

	/**
	 * Method called to load a certain file contents as a String.  In most cases, {@link Customizer#getTextFileName(String)}
	 * will suffice.
	 *
	 * @param key The unique key for this text string.
	 * @return The loaded contents of the file referenced within the jar file, or null if an error occurred.
	 */
	public String getTextFromFile(String key) {
	    ResourceEntry		entry;
	    InputStream			is;
	    byte[]				bytes;
	    String				filename;

		if (!valid) return null;

		// search the resource file for valid entries
		entry = resourceFile.getEntry(key);
		if (entry == null) return null;
		if (!entry.getKey().getType().equals("text_file")) return null;
		filename = entry.getContent().trim();

		// load the resource
		for(JarEntry e : entries) {
			if (e.getName().equals(filename)) {
				try {
					is = jarFile.getInputStream(e);
					bytes = new byte[(int)e.getSize()];
					int off = 0, n;
					while (off < bytes.length && (n = is.read(bytes, off, bytes.length - off)) != -1) off += n;
					return new String(bytes, 0, off);
				} catch (IOException ioe) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Called to look up an icon entry in the jar file.  No icon is loaded yet, so this always returns null.
	 *
	 * @param key The unique key for the icon.
	 * @return Always null.
	 */
	public IconFile getIcon(String key) {
	    ResourceEntry		entry;
	    JarEntry			jar;
	    String				filename;

		if (!valid) return null;

		// search the resource file for valid entries
		entry = resourceFile.getEntry(key);
		if (entry == null) return null;
		if (!entry.getKey().getType().equals("icon")) return null;
		filename = entry.getContent().trim();

		// load the resource
		for(JarEntry e : entries) {
			if (e.getName().equals(filename)) {
				jar = e;
			}
		}

		return null;
	}

	/**
	 * Called to load a certain image from the jar file.  Only entries of the image type are loaded.
	 *
	 * @param key The unique key for the image resource.
	 * @return A loaded ImageIcon file (or null if an error occurred).
	 */
	public ImageIcon getImage(String key) {
		return getImage(key, false);
	}

	/**
	 * Called to load a certain image from the jar file.  Only entries of the image type are loaded,
	 * unless the type check is skipped.
	 *
	 * @param key The unique key for the image resource.
	 * @param checkResourceType True if the resource type should not be checked.
	 * @return A loaded ImageIcon file (or null if an error occurred).
	 */
	public ImageIcon getImage(String key, boolean checkResourceType) {
	    ResourceEntry		entry;
	    String				filename;
	    InputStream			is;

		if (!valid) return null;

		// search the resource file for valid entries
		entry = resourceFile.getEntry(key);
		if (entry == null) return null;
		// When the flag is true, the type check is skipped and any entry type naming a jar file is
		// loaded as an image. The one-argument overload passes false, which enforces the "image"
		// type.
		if (!checkResourceType && !entry.getKey().getType().equals("image")) return null;
		filename = entry.getContent().trim();

		// load the resource
		for(JarEntry e : entries) {
			if (e.getName().equals(filename)) {
				try {
					is = jarFile.getInputStream(e);
				} catch (IOException ioe) {
					return null;
				}

				// Only the first matching entry returns. If no entry name matches, the method
				// falls through to null.
				if (is != null) return ImageUtil.createImageIcon(is);
			}
		}

		return null;
	}

	/**
	 * Called to retrieve an entry that has been parsed from the settings.xml file.  This
	 * is a simple method applicable to strings such as the application name which
	 * are not dependent on other files contained within the jar file.
	 *
	 * @param key The unique key assigned for this tag.
	 * @return The contents of the tag.
	 */
	public String getString(String key) {
		ResourceEntry	entry;

		if (!valid) return null;

		entry = resourceFile.getEntry(key);
		// No type check here, so any entry's trimmed text is returned, whatever its type.
		if (entry != null) return entry.getContent().trim();
		return null;
	}

	/**
	 * Called to omit the use of custom colors by the class.  If {@link Customizer#useSystemColors(boolean)}
	 * is called with true, the {@link Customizer#getColor(String)} method will return the default colors,
	 * not any which may be defined within the customization file.  This method must be called prior
	 * to calling {@link Customizer#getColor(String)}.
	 *
	 * @param bool Set true to use default colors.  Set false to resume normal customization color parsing.
	 */
	public void useSystemColors(boolean bool) {
		useSystemColors = bool;
	}

	/**
	 * Called to retrieve a certain color from the loaded customization file.  The key must be
	 * a valid color.
	 *
	 * @param key The key to lookup the color in the customization file.
	 * @return The color referenced by the key value.
	 */
	public Color getColor(String key) {
		ResourceEntry	entry;

		// A color from the customization file wins, but only when the jar validated and system
		// colors are not forced. Otherwise this falls back to the defaults below.
		if (valid && !useSystemColors) {
			entry = resourceFile.getEntry(key);
			if (entry != null && entry.getKey().getType().equals("color")) return ColorStrings.getColor(entry.getContent().trim());
		}

		// compareTo equal to 0 is plain string equality. A key that is not one of the color
		// constants gets null, and a null key throws.
		if (key.compareTo(STANDARD_COLOR) == 0) return standard;
		if (key.compareTo(CONTRAST_COLOR) == 0) return contrast;
		if (key.compareTo(DESKTOP_COLOR) == 0) return desktop;
		if (key.compareTo(SELECTION_COLOR) == 0) return selection;
		if (key.compareTo(ROLLOVER_COLOR) == 0) return rollover;
		if (key.compareTo(HIGHLIGHT_COLOR) == 0) return highlight;
		if (key.compareTo(TOOLBAR_COLOR) == 0) return toolbar;
		if (key.compareTo(TOOLBAR_TEXT_ENABLED_COLOR) == 0) return toolbarTextEnabled;
		if (key.compareTo(TOOLBAR_TEXT_DISABLED_COLOR) == 0) return toolbarTextDisabled;
		if (key.compareTo(DEVICE_MARGIN_COLOR) == 0) return deviceMargin;
		if (key.compareTo(USER_MARGIN_COLOR) == 0) return userMargin;

		return null;
	}

	/**
	 * Sets a custom color.  The key must be a valid color.
	 *
	 * @param key The key to lookup the color in the customization file.
	 * @param color The color referenced by the key value.
	 */
	public void setColor(String key, Color color) {
		// Only the built-in defaults change. A color defined in a valid customization file still
		// takes precedence in getColor unless useSystemColors(true) is set. Unknown keys are
		// ignored.
		if (key.compareTo(STANDARD_COLOR) == 0) standard = color;
		else if (key.compareTo(CONTRAST_COLOR) == 0) contrast = color;
		else if (key.compareTo(DESKTOP_COLOR) == 0) desktop = color;
		else if (key.compareTo(SELECTION_COLOR) == 0) selection = color;
		else if (key.compareTo(ROLLOVER_COLOR) == 0) rollover = color;
		else if (key.compareTo(HIGHLIGHT_COLOR) == 0) highlight = color;
		else if (key.compareTo(TOOLBAR_COLOR) == 0) toolbar = color;
		else if (key.compareTo(TOOLBAR_TEXT_ENABLED_COLOR) == 0) toolbarTextEnabled = color;
		else if (key.compareTo(TOOLBAR_TEXT_DISABLED_COLOR) == 0) toolbarTextDisabled = color;
		else if (key.compareTo(DEVICE_MARGIN_COLOR) == 0) deviceMargin = color;
		else if (key.compareTo(USER_MARGIN_COLOR) == 0) userMargin = color;
	}

	/**
	 * Returns the URL stored under the given key.
	 *
	 * @param key The key associated with the URL in the jar file.
	 * @return The URL, or null if it is missing or malformed.
	 */
	public URL getURL(String key) {
		ResourceEntry	entry;
		String			str;

		if (!valid) return null;

		entry = resourceFile.getEntry(key);
		// Only "url" entries are accepted. A malformed URL string gives null rather than an
		// exception.
		if ((entry == null) || (!entry.getKey().getType().equals("url"))) return null;
		str = entry.getContent().trim();

		try {
			return new URL(str);
		} catch (MalformedURLException mue) {
			return null;
		}
	}

	/**
	 * Writes a resource file out to a file.  This will allow the user to perform his/her
	 * own operations on the resources in question.
	 *
	 * @param key The key associated with the jar file entry.
	 * @param dest The output file to write the contents to.
	 */
	public void writeFile(String key, File dest) {
		ResourceEntry	entry;
		ResourceKey		resourceKey;
		String			filename;
		JarEntry		jar;
		FileOutputStream fos;
		InputStream		is;

		if (!valid) return;

		// get the entry
		if ((entry = resourceFile.getEntry(key)) == null) return;
		resourceKey = entry.getKey();

		// "image", "icon" and "file" entries copy bytes out of the jar. "string" entries write the
		// entry's text itself. Any other type writes nothing.
		if (resourceKey.getType().equals("image") || resourceKey.getType().equals("icon") || resourceKey.getType().equals("file")) {
			// locate the file within the jar file
			filename = entry.getContent().trim();

			// find the jar file reference
			for (JarEntry je : entries) {
				if (je.getName().equals(filename)) {
					jar = je;

					// write the jar file out
					try {
						is = jarFile.getInputStream(jar);
						// With no destination, the output goes to the entry's own name relative to
						// the working directory. That name may contain jar folder segments.
						if (dest == null) dest = new File(filename);
						fos = new FileOutputStream(dest);
						FileUtils.write(is, fos);
					} catch (IOException ioe) {
						return;
					}
				}
			}

		} else if (resourceKey.getType().equals("string")) {
			// A string entry has no file name of its own, so a destination is required.
			if (dest == null) return;
			try {
				fos = new FileOutputStream(dest);
				FileUtils.write(new StringReader(entry.getContent()), fos);
			} catch (IOException ioe) {
				return;
			}
		}
	}

	/**
	 * Saves the settings information to the specified file.
	 *
	 * @param file The file to save the settings information as.
	 */
	public void saveSettings(File file) {
		resourceFile.save(file);
	}

	/**
	 * Returns the validity of the current file contents.
	 *
	 * @return True if the file is valid, false otherwise.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Loads the jar file entries and the ResourceFile from the settings.xml file.
	 */
	private void parseEntries() {
		// Entries and settings are loaded only from a jar that passed signature validation.
		if (!valid) return;

		// load the jar file, and its entries
		if (jarFile != null) {
			Enumeration e = jarFile.entries();
			while (e.hasMoreElements()) {
				JarEntry je = (JarEntry)e.nextElement();
				entries.add(je);
			}
		}

		// load the configuration file
		for(JarEntry e : entries) {
			// Only a root-level "settings.xml" matches. Without one, resourceFile keeps its
			// previous value.
			if (e.getName().equals("settings.xml")) {
				try {
					resourceFile = new ResourceFile(jarFile.getInputStream(e));
				} catch (IOException ioe) {
					return;
				}
			}
		}
	}

	/**
	 * A method used to validate all files within the jar.
	 *
	 * @return True if the jar file contents are signed properly.
	 */
	private boolean validateJarFile() {
		InputStream				is;
		ArrayList<JarEntry>		jarEntries = new ArrayList<JarEntry>();
		final int				bufsize = 8192;
		byte					data[] = new byte[bufsize];
		CodeSigner[]			cs;
		Enumeration				e;
		Iterator<JarEntry>		it;
		JarEntry				entry;

		// no jar file to validate
		if (jarFile == null) return false;

		// Read in each jar entry. A security exception will
        // be thrown if a signature/digest check fails.
        e = jarFile.entries();
        try {
        	while(e.hasMoreElements()) {
        		entry = (JarEntry)e.nextElement();

        		// save a reference for later
        		jarEntries.add(entry);

        		is = jarFile.getInputStream(entry);
        		while (is.read(data, 0, bufsize) != -1);
        		is.close();
        	}
        } catch (SecurityException ex) {
        	return false;
        } catch (IOException ioe) {
			return false;
		}

		// Now, make sure every content entry was signed with the expected certificate
		try {
			// load the key store
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			// The key store is loaded from a resource beside this class. If that resource is
			// absent, KeyStore.load treats the null stream as an empty store, the alias check
			// below fails, and validation returns false.
			store.load(Customizer.class.getResourceAsStream("resources/store.bin"), "KEYSTORE_PASSWORD".toCharArray());

			// check the key, make sure we understand whose signature we need
			if (!store.containsAlias("onyx")) return false;
			Certificate cert = store.getCertificate("onyx");

			// check each entry
			it = jarEntries.iterator();
			while (it.hasNext()) {
				entry = it.next();

				// Directories and the manifest and signature files carry no signers themselves, so
				// they are exempt. Every other entry must be signed.
				if (entry.isDirectory() || isSignatureFile(entry.getName())) continue;

				// An unsigned content entry makes the whole jar invalid.
				if ((cs = entry.getCodeSigners()) == null || cs.length == 0) return false;

				boolean signed = false;
				for (CodeSigner signer : cs) {
					// The first certificate in the path is the signer's own. Its public key must
					// match the one stored under the "onyx" alias.
					if (signer.getSignerCertPath().getCertificates().get(0).getPublicKey().equals(cert.getPublicKey())) {
						signed = true;
						break;
					}
				}
				if (!signed) return false;
			}

		} catch (FileNotFoundException fnfe) {
			return false;
		} catch (SecurityException se) {
			return false;
		} catch (KeyStoreException kse) {
			return false;
		} catch (NoSuchAlgorithmException nsae) {
			return false;
		} catch (CertificateException ce) {
			return false;
		} catch (IOException ioe) {
			return false;
		}

		return true;
	}

	/**
	 * Determines whether a jar entry name belongs to the manifest or signature files, which carry no signers themselves.
	 *
	 * @param name The jar entry name.
	 * @return True if the entry is the manifest or a signature-related file.
	 */
	private static boolean isSignatureFile(String name) {
		// Upper-casing with Locale.ENGLISH makes the check case-insensitive, independent of the
		// default locale.
		String upper = name.toUpperCase(Locale.ENGLISH);
		// Index 9 is the length of "META-INF/", so only direct children of META-INF count. For
		// example, "META-INF/X.SF" is exempt, but "META-INF/sub/X.SF" must be signed.
		if (!upper.startsWith("META-INF/") || upper.indexOf('/', 9) != -1) return false;
		return upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF") || upper.endsWith(".DSA")
			|| upper.endsWith(".RSA") || upper.endsWith(".EC") || upper.startsWith("META-INF/SIG-");
	}

	/**
	 * Command-line extraction: a jar file and key, plus an optional output file. Without an output
	 * file, writeFile uses the entry's own name.
	 */
	public static void main(String[] args) {
		if (args.length == 2) {
			Customizer.getInstance(new File(args[0])).writeFile(args[1], null);
		} else if (args.length == 3) {
			Customizer.getInstance(new File(args[0])).writeFile(args[1], new File(args[2]));
		} else {
			System.out.println("Usage: java onyx.framework.utils.Customizer jarfile key outfile");
		}
	}
}
