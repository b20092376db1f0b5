package onyx.cutserver;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.cutfile.xml.CutFileInfoXMLParser;
import onyx.cutserver.hotfolder.CutFileFilter;

/**
 * A folder of cut files read on demand: each call to getFiles lists the cut files now in the folder
 * with their parsed information.
 */
public class CFIHotFolder {

	private final File folder;

	public CFIHotFolder(String location) {
		this.folder = new File(location);
	}

	/**
	 * The cut files in the folder that can be read; a missing folder has none.
	 */
	public Collection<CutFileInfo> getFiles() {
		LinkedList<CutFileInfo> infos = new LinkedList<CutFileInfo>();
		File[] files = folder.listFiles(new CutFileFilter());
		if (files == null)
			return infos;
		CutFileInfoXMLParser parser = new CutFileInfoXMLParser(null);
		for (File file : files) {
			if (file.isFile()) {
				CutFileInfo info = parser.parse(file);
				if (info != null)
					infos.add(info);
			}
		}
		return infos;
	}
}
