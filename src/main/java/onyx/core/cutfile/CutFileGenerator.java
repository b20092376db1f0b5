package onyx.core.cutfile;

import java.io.File;

import onyx.core.cutfile.xml.CutFileXMLParser;
import onyx.cutfile.ICutFile;
import onyx.framework.utils.Resolution;

/**
 * Reads the cut contour file the RIP writes beside a ripped image.
 */
public class CutFileGenerator
{
	/**
	 * @param filename the path of the cut contour file
	 * @param imageRes the resolution of the ripped image; the cut paths are kept in hundredths of a
	 * millimetre and are scaled to it when they are drawn
	 * @return the cut file, or null when there is none or it cannot be read
	 */
	public static ICutFile generate(String filename, Resolution imageRes)
	{
		if (!new File(filename).isFile())
			return null;
		return new CutFileXMLParser(null).parse(filename);
	}
}
