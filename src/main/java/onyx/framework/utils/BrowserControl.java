package onyx.framework.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Shows web pages and local files in the system's web browser.
 */
public class BrowserControl
{
	/**
	 * Opens the address in the browser; a failure is logged.
	 */
	public static void displayURL(String url)
	{
		if (url == null)
			return;
		try
		{
			browse(new URI(url));
		}
		catch (URISyntaxException e)
		{
			ErrorLog.getInstance().logError("Unable to parse URL: " + url);
		}
	}

	/**
	 * Opens the address in the browser; a failure is logged.
	 */
	public static void displayURL(URL url)
	{
		if (url == null)
			return;
		try
		{
			browse(url.toURI());
		}
		catch (URISyntaxException e)
		{
			ErrorLog.getInstance().logError("Unable to parse URL: " + url);
		}
	}

	/**
	 * Opens the local file (an HTML page, for example) in the browser; a failure is logged.
	 */
	public static void displayFile(File file)
	{
		if (file == null)
			return;
		browse(file.toURI());
	}

	private static void browse(URI uri)
	{
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(uri);
			else
				ErrorLog.getInstance().logError("No web browser available to show " + uri);
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("Unable to show " + uri + ": " + e.getMessage());
		}
	}
}
