/*
 * Finds a print-preview JPEG in a server configuration folder and keeps a copy of it up to date in
 * a local preview folder. Names that resolve outside either folder are rejected. Both paths are
 * relative to the working directory.
 */
package onyx.dashboard.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PrintPrevUtil {
	/**
	 * True only when getPrintPreviewFile returns a file that exists after its refresh step.
	 */
	public static boolean hasPrintPreview(String originalFilename, String filename){
		File file = null;
		if((file = getPrintPreviewFile(originalFilename,filename)) != null){
			if(file.exists()){
				if(file.exists()){
					return true;
				}
			}
		}
		return false;
	}
	
	public static File getPrintPreviewFile(String originalFilename, String filename){
		// A name that is the original plus the suffix "(A)" uses the original's preview, so
		// "scan(A)" maps to "scan".
		if(originalFilename != null && filename != null && originalFilename.length() < filename.length()){
			if(filename.substring(originalFilename.length()).compareTo("(A)") == 0){
				filename = originalFilename;
			}
		}
		File file_in = new File("../../Server/CFG/"+filename+".PrintPrev.jpg");
		File file_out = new File("../Preview/"+filename+".PrintPrev.jpg");
		if(!isInside(new File("../../Server/CFG/"), file_in) || !isInside(new File("../Preview/"), file_out)){
			return null;
		}
		
		boolean check_in = file_in.exists() && file_in.isFile();
		boolean check_out = file_out.exists() && file_out.isFile();
		// FileUtils.copyFile keeps the source's modification time on the copy, so equal times mean
		// the copy is current and no new copy is made.
		if(check_in && check_out && file_in.lastModified() == file_out.lastModified()){
			return file_out;
		}
		// When there is no source, any existing copy is deleted and null is returned.
		if(!check_in){
			file_out.delete();
			return null;
		}
		//-- SOURCE IS NEWER OR PREVIEW IS MISSING: REFRESH THE COPY ---
		try {
			FileUtils.copyFile(file_in, file_out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file_out;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." segments. The trailing separator keeps a
	 * sibling folder that shares the same prefix from matching. An IOException counts as outside.
	 */
	private static boolean isInside(File base, File file){
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
