package onyx.core.vfs;

/**
 * Type of a file object: imaginary, folder or file.
 *
 */
public class FileType {
	/**
	 * A file object that does not exist.
	 */
	public static final FileType IMAGINARY = new FileType("IMAGINARY");
	/**
	 * A folder.
	 */
	public static final FileType FOLDER = new FileType("FOLDER");
	/**
	 * A regular file.
	 */
	public static final FileType FILE = new FileType("FILE");

	private String type;

	/**
	 * Instances exist only as the three constants above.
	 */
	private FileType(String s) {
		this.type = s;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof FileType) {
			return ((FileType) object).type.equals(this.type);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		int c = (this.type == null) ? 0 : this.type.hashCode();
		result = 37 * result + c;
		return result;
	}

	@Override
	public String toString() {
		return "[FileType:" + type + "]";
	}
}
