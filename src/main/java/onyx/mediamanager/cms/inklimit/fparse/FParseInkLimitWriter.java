package onyx.mediamanager.cms.inklimit.fparse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.printer.TableFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;

/**
 * Writes an ink limit into a table file: the SCTB and SCTBAUTOVALUES blocks are replaced, the
 * other blocks of a readable table are kept.
 */
public class FParseInkLimitWriter {

	private InkLimit inkLimit;

	public void setInkLimit(InkLimit inkLimit) {
		this.inkLimit = inkLimit;
	}

	/**
	 * Writes the ink limit set before into the given table.
	 *
	 * @return true when the table was written
	 */
	public boolean write(TableFile table) {
		if (table == null || inkLimit == null)
			return false;
		try {
			FileObject file = table.getFile();
			String others = "";
			if (file.exists() && table.isValid() && !table.isEncrypted()) {
				FileContent content = file.getContent();
				InputStream in = content.getInputStream();
				try {
					others = IOUtils.toString(in, "ISO-8859-1");
				} finally {
					in.close();
					content.close();
				}
				others = others.replaceAll("\\bSCTBAUTOVALUES\\s*\\{[^}]*\\}[ \\t]*\\r?\\n?", "")
						.replaceAll("\\bSCTB\\s*\\{[^}]*\\}[ \\t]*\\r?\\n?", "");
			} else if (!file.exists()) {
				file.createFile();
			}
			FileContent content = file.getContent();
			OutputStream out = content.getOutputStream();
			try {
				out.write((inkLimit.getRepresentation() + others).getBytes("ISO-8859-1"));
			} finally {
				out.close();
				content.close();
			}
			return true;
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Unable to write ink limit table " + table.getPath() + " -- " + e.getMessage());
			return false;
		}
	}
}
