package onyx.cutserver;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.cutfile.svg.CutFileInfo;
import onyx.core.cutfile.svg.CutFileInfoSVGParser;
import onyx.cutserver.hotfolder.CutFileFilter;

/**
 * A folder of cut files read on demand: each call to getFiles lists the cut files now in the folder
 * with their parsed information.
 */
public class CFIHotFolder {

	private final File folder;

	public CFIHotFolder(String location) {
		this(new File(location));
	}

	public CFIHotFolder(File folder) {
		this.folder = folder;
	}

	/**
	 * The path of the folder.
	 */
	public String getHotFolderLocation() {
		return folder.getPath();
	}

	/**
	 * The cut files in the folder that can be read; a missing folder has none.
	 */
	public Collection<CutFileInfo> getFiles() {
		LinkedList<CutFileInfo> infos = new LinkedList<CutFileInfo>();
		File[] files = folder.listFiles(new CutFileFilter());
		if (files == null)
			return infos;
		CutFileInfoSVGParser parser = new CutFileInfoSVGParser(null);
		for (File file : files) {
			if (file.isFile()) {
				CutFileInfo info = parser.parse(file);
				if (info != null)
					infos.add(info);
			}
		}
		return infos;
	}

	/**
	 * The readable cut files in the folder made for the given device model (PShopID).
	 */
	public Collection<CutFileInfo> getFilesByModel(String model) {
		LinkedList<CutFileInfo> infos = new LinkedList<CutFileInfo>();
		for (CutFileInfo info : getFiles()) {
			if (model != null && model.equals(info.deviceModel))
				infos.add(info);
		}
		return infos;
	}
}
