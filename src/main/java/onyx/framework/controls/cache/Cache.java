package onyx.framework.controls.cache;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * A store of images on disk, under string keys, holding at most a set number of images: when a new
 * one would pass the limit, the least recently used one is deleted. The persistence description
 * names the image format the files are written in (for example "cache.persistence.engine.PNG");
 * the property "cache-dir" names the folder. Images already in the folder from an earlier run are
 * found again.
 */
public class Cache {

	private static final String CACHE_DIR = "cache-dir";

	private final File directory;
	private final String format;
	private final String extension;
	private final int size;
	/** Keys in access order, least recently used first. */
	private final LinkedHashMap<String, File> entries = new LinkedHashMap<String, File>(16, 0.75f, true);

	/**
	 * @param persistenceDescription names the file format by its last part: TIFF, JPEG or PNG
	 * @param properties "cache-dir": the folder of the files
	 * @param size the most images kept
	 */
	public Cache(String persistenceDescription, Properties properties, int size) throws PersistenceException {
		if (size <= 0) throw new PersistenceException("Cache size must be greater than zero.");
		this.size = size;

		String type = persistenceDescription == null ? "" : persistenceDescription.substring(persistenceDescription.lastIndexOf('.') + 1);
		format = type.toLowerCase();
		if (!format.equals("tiff") && !format.equals("jpeg") && !format.equals("png"))
			throw new PersistenceException("Unknown cache persistence engine: " + persistenceDescription);
		if (!ImageIO.getImageWritersByFormatName(format).hasNext())
			throw new PersistenceException("No image writer for the cache format " + format);
		extension = format.equals("jpeg") ? ".jpg" : "." + format;

		String dir = properties == null ? null : properties.getProperty(CACHE_DIR);
		if (dir == null) throw new PersistenceException("No cache directory given.");
		directory = new File(dir);
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new PersistenceException("Cache directory cannot be created: " + directory.getAbsolutePath());

		// Files of an earlier run, oldest first, so the oldest go first when the cache is full.
		File[] files = directory.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File f : files) {
				String name = f.getName();
				if (f.isFile() && name.endsWith(extension)) {
					try {
						entries.put(URLDecoder.decode(name.substring(0, name.length() - extension.length()), "UTF-8"), f);
					} catch (UnsupportedEncodingException e) {
						throw new PersistenceException("UTF-8 not supported", e);
					} catch (IllegalArgumentException e) {
						// not a file of this cache
					}
				}
			}
		}
		trim();
	}

	/**
	 * @return the image stored under the key, or null when there is none
	 */
	public synchronized BufferedImage get(String key) throws PersistenceException {
		File file = entries.get(key);
		if (file == null) return null;
		if (!file.isFile()) {
			entries.remove(key);
			return null;
		}
		try {
			return ImageIO.read(file);
		} catch (IOException e) {
			throw new PersistenceException("Cached image cannot be read: " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * Stores the image under the key, replacing an image stored under it before.
	 */
	public synchronized void put(String key, BufferedImage image) throws PersistenceException {
		File file = new File(directory, fileName(key));
		BufferedImage toWrite = image;
		if (format.equals("jpeg") && image.getType() != BufferedImage.TYPE_INT_RGB) {
			// JPEG holds no alpha channel: the image is drawn onto an RGB image first.
			toWrite = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = toWrite.createGraphics();
			g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
			g.dispose();
		}
		try {
			if (!ImageIO.write(toWrite, format, file))
				throw new PersistenceException("No " + format + " writer for the image of " + key);
		} catch (IOException e) {
			file.delete();
			throw new PersistenceException("Image cannot be cached: " + file.getAbsolutePath(), e);
		}
		entries.put(key, file);
		trim();
	}

	/**
	 * Deletes the image stored under the key.
	 *
	 * @throws PersistenceException when the file is there but cannot be deleted
	 */
	public synchronized void remove(String key) throws PersistenceException {
		File file = entries.remove(key);
		if (file != null && file.exists() && !file.delete())
			throw new PersistenceException("Cached image cannot be deleted: " + file.getAbsolutePath());
	}

	private void trim() {
		Iterator<Map.Entry<String, File>> it = entries.entrySet().iterator();
		while (entries.size() > size && it.hasNext()) {
			File file = it.next().getValue();
			it.remove();
			file.delete();
		}
	}

	private String fileName(String key) throws PersistenceException {
		try {
			return URLEncoder.encode(key, "UTF-8") + extension;
		} catch (UnsupportedEncodingException e) {
			throw new PersistenceException("UTF-8 not supported", e);
		}
	}
}
