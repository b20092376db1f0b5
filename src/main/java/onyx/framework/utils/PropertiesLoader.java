package onyx.framework.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertiesLoader
{
	private static final String DEFAULT_PROPERTIES = "resources/framework.properties";
	private static Properties props;
		
	public static Collection<String> getProperty(String key) throws NoPropertiesException
	{
		// Properties load lazily on first use without locking, and later calls reuse them.
		if (props == null)
		{
			loadAll();
		}
		String prop = props.getProperty(key);
		if (prop == null) return null;
		// Values are split on commas with no trimming, and empty items between commas are dropped.
		StringTokenizer tok = new StringTokenizer(prop, ",");
		ArrayList<String> result = new ArrayList<String>();
		while (tok.hasMoreTokens())
		{
			result.add(tok.nextToken());
		}
		return result;
	}
	/**
	 * Gets the relative pathing strings associated with the given key, with the system's user.dir concatenated to the beginning of each
	 * @param key the key in the properties file to look for and retrieve the paths from
	 * @return an arraylist containing all of the paths found in the properties
	 * @throws NoPropertiesException thrown if we can't find the properties
	 */
	public static Collection<String> getPropertyFromRuntimeDir(String key) throws NoPropertiesException
	{
		if (props == null)
		{
			loadAll();
		}
		String prop = props.getProperty(key);
		if (prop == null) return null;
		String userDir = System.getProperty("user.dir");
		StringTokenizer tok = new StringTokenizer(prop, ",");
		ArrayList<String> result = new ArrayList<String>();
		while (tok.hasMoreTokens())
		{
			// Backslashes are changed to the platform separator, and each path is prefixed with
			// user.dir.
			result.add(userDir + File.separator + tok.nextToken().replace("\\", File.separator));
		}
		return result;
	}
	
	/**
	 * Loads the default properties for the framework
	 * @throws NoPropertiesException thrown if we cant find the default properties
	 */
	private static void loadAll() throws NoPropertiesException
	{
		try
		{
			// The path has no leading slash, so it resolves relative to this class's package.
			loadProperties(PropertiesLoader.class.getResourceAsStream(DEFAULT_PROPERTIES));
		}
		catch (FileNotFoundException fnfe)
		{
			throw new NoPropertiesException();
		}
		catch (IOException ioe)
		{
			throw new NoPropertiesException();
		}
	}
	
	private static void loadProperties(InputStream inStream) throws IOException
	{
		// A missing or empty stream becomes an IOException, which loadAll turns into
		// NoPropertiesException.
		if (inStream == null || inStream.available() == 0) throw new IOException();
		props = new Properties();
		props.load(inStream);
	}
}
