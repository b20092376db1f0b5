package onyx.framework.localization;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads quoted strings from a text stream and stores each as an English resource.
 */
public class RCResourceParser implements IResourceParser
{
	HashMap<ResourceKey, String> map;

	public RCResourceParser()
	{

		map = new HashMap<ResourceKey, String>();
	}

	public Set<Locale> getLocales()
	{
		Set<Locale> set = new HashSet<Locale>();
		set.add(Locale.ENGLISH);
		return set;
	}

	/**
	 * The locale is ignored; every request returns the same live map.
	 */
	public HashMap<ResourceKey, String> getResources(Locale locale)
	{
		return map;
	}

	public boolean parse(InputStream input)
	{

		try
		{
			String line;
			int counter = 0;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
				input));
			// read every line until the end of the stream
			while ((line = reader.readLine()) != null)
			{

				// take every quoted string on the line
				while (line.indexOf("\"") != line.lastIndexOf("\""))
				{
					// An unmatched last quote on a line is left unread.
					String rest = line.substring(line.indexOf("\"") + 1, line.length());
					String value = rest.substring(0, rest.indexOf("\""));
					if (value != null && value.length() > 0)
					{
						// Keys are numbered 1, 2, 3 in parse order across all lines, and empty ""
						// strings take no number. The counter restarts on each parse call, so a
						// second parse overwrites the earlier keys.
						counter++;
						// TODO possibly add "right" translate=false and
						// context=""
						map.put(new ResourceKey("" + counter, ""), value.trim());
					}

					line = rest.substring(rest.indexOf("\"") + 1, rest.length());
				}
			}
			return true;
		} catch (IOException e)
		{
			// TODO we need error handling here
			return false;
		}

	}

	public static void main(String[] args)
	{
		long tstart = System.currentTimeMillis();
		RCResourceParser p = new RCResourceParser();

		for (ResourceEntry e : new LanguageResourceFile(p, new File(
			"E:/temp/postershopenu.rc")).getAllResourceEntries())
		{
			System.out.println(e.getContent());
		}

		System.out.println("Finished convert: " + (System.currentTimeMillis() - tstart)
			+ "ms.");
	}
}
