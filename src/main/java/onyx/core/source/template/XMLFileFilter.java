/*
 * Accepts any file whose name, ignoring case, ends with the letters xml.
 */
package onyx.core.source.template;

import java.io.File;
import java.io.FileFilter;

final class XMLFileFilter implements FileFilter {
	@Override
    public final boolean accept(File file) {
		return file.getName().toLowerCase().endsWith("xml");
	}
}
