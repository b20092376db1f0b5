package onyx.repository;

import java.net.URL;

import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.standard.StandardPluginLocation;

public class CutterPluginLocation extends StandardPluginLocation
{
	CutterRepository repo;

	/**
	 * Creates new plug-in location.
	 * 
	 * @param pluginContextUrl
	 *            plug-in context URL
	 * @param manifestUrl
	 *            plug-in manifest URL
	 */
	private CutterPluginLocation(URL pluginContextUrl, URL manifestUrl)
	{
		super(pluginContextUrl, manifestUrl);
	}

	/**
	 * Returns null when the repository has no plug-in context URL; the manifest URL is taken as
	 * given, even when it is null.
	 */
	public static PluginLocation create(CutterRepository repo)
	{
		URL contextUrl = repo.getPluginContext();
		if (contextUrl != null)
		{
			URL manifestUrl = repo.getPluginManifest();

			return new CutterPluginLocation(contextUrl, manifestUrl);
		}
		return null;
	}

	/**
	 * @return the repo
	 */
	public CutterRepository getRepository()
	{
		return repo;
	}
}
