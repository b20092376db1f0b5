package onyx.core.thumbnails;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;

import onyx.framework.utils.FileType;

import sun.awt.shell.ShellFolder;

class ThumbRequestor implements Runnable{
	LinkedHashMap<File, ThumbLabel> map;
	final ThumbnailPanel panel;

	ThumbRequestor(ThumbnailPanel panel, LinkedHashMap<File, ThumbLabel> map){
		this.panel = panel;
		this.map = map;
	}

	public void run(){
		Dimension d =
			new Dimension(panel.thumbSize, panel.thumbSize);

		//make sure synchronized on futures
		synchronized(panel.futuresLock){
			//go through the previous futures, and cancel them
			for(Future<BufferedImage> fu : panel.futures.keySet()){
				fu.cancel(true);
			}
			panel.futures.clear();

			//request previews for supported files, use system icons otherwise
			for(Map.Entry<File, ThumbLabel> entry : map.entrySet()){
				Map.Entry<File, ThumbLabel> fPair = entry;
				if(FileType.isSupported(fPair.getKey().getAbsolutePath())){
					// If the cache could not be opened, thumbManager is null and this line throws.
					panel.futures.put(panel.thumbManager.
							get(fPair.getKey(), d, null), fPair.getValue());
				} else {
					ShellFolder systemFolder;
					Image icon = null;
					try {
						// We really only care about the icons, so ShellFolders
						// are a handy way to get at them.
						systemFolder = ShellFolder.getShellFolder(fPair.getKey());
						if(systemFolder != null) {
							icon = systemFolder.getIcon(true);
						}
						if(icon != null) {
							fPair.getValue().setIcon(new ImageIcon(icon));
						} else {
							// Fall back on the FileSystemView's icons
							fPair.getValue().setIcon(
									panel.fsv.getSystemIcon(fPair.getKey()));
						}
					} catch (FileNotFoundException e) {
						// The file may have been moved or deleted since it
						// was listed.
						fPair.getValue().setIcon(
								panel.fsv.getSystemIcon(fPair.getKey()));
					}
					// Unsupported files show the system display name in place of the plain file
					// name.
					fPair.getValue().setText(
							panel.fsv.getSystemDisplayName(fPair.getKey()));
				}
			}
		}

		// Polling starts half a second later; ThumbUpdator reschedules itself while futures
		// remain.
		onyx.core.thumbnails.ThumbnailPanel.scheduler.schedule(
				new ThumbUpdator(panel), 500, TimeUnit.MILLISECONDS);
	}//end run
}//end ThumbRequestor
