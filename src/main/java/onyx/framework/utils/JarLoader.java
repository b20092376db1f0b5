package onyx.framework.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarLoader
{
   private JarFile jarFile;
   private URLClassLoader urlClassLoader;
   
   /**
    * Initializes a new instance of the JarLoader class
    * @param applicationFile the JAR to handle
    * @throws MalformedURLException If the JAR is malformed
    */
   public JarLoader(JarFile applicationFile) throws MalformedURLException
   {
      jarFile = applicationFile;
      // JarFile.getName is the path the JAR was opened with, so a relative name resolves against
      // the working directory.
      File urlLoader = new File(applicationFile.getName());
      if (urlLoader.exists())
      {
         urlClassLoader = URLClassLoader.newInstance(new URL[] { urlLoader.toURI().toURL() });
      }
      else
      {
         ErrorLog.getInstance().logError("JarLoader: Given JarFile doesn't link to a valid file.  Was Given:  " 
                  + urlLoader.getAbsolutePath());
      }
   }
   
	/**
	 * Looks up the class name stored under key in the JAR manifest's main attributes and loads and
	 * initializes it through the JAR's class loader. Returns null when the key is absent or the
	 * manifest cannot be read.
	 */
	public Class<?> loadFromJar(String key) throws ClassNotFoundException
	{
		// The loader stays null when the constructor found no file at the JAR's path, so every
		// lookup fails here.
		if (urlClassLoader == null) throw new ClassNotFoundException();
		String nextClassName = null;
		try
		{
			// The manifest's main attributes map the key to a class name
			Manifest manifest = jarFile.getManifest();
			if (manifest == null) return null;
			nextClassName = manifest.getMainAttributes().getValue(key);
			if (nextClassName != null)
			{
				return Class.forName(nextClassName, true, urlClassLoader);
			}
		}
		catch (IOException e)
		{
		   
		}
		return null;
	}
}
