/*
 * Fixed set of scopes used by CppFileObject.resolveFile. Each scope has a name and a numeric id,
 * and only the id is passed to native code. Equality and hashing use only the name. Instances
 * exist solely as the four constants, because the constructor is private.
 */
package onyx.core.vfs;

/**
 * Scope used when resolving a file name relative to a file object.
 *
 */
public class NameScope {
	/**
	 * Scope CHILD.
	 */
	public static final NameScope CHILD = new NameScope("CHILD", 1);

	/**
	 * Scope DESCENDENT.
	 */
	public static final NameScope DESCENDENT = new NameScope("DESCENDENT", 2);

	/**
	 * Scope DESCENDENT_OR_SELF.
	 */
	public static final NameScope DESCENDENT_OR_SELF = new NameScope("DESCENDENT_OR_SELF", 3);

	/**
	 * Scope FILESYSTEM.
	 */
	public static final NameScope FILESYSTEM = new NameScope("FILESYSTEM", 4);

	private String type;

	/**
	 * Value sent to native resolveFile, from 1 (CHILD) to 4 (FILESYSTEM).
	 */
	private int id;

	private NameScope(String s, int key) {
		this.type = s;
		this.id = key;
	}

	public int getID() {
		return this.id;
	}

	@Override
	public boolean equals(Object object) {
		// Compares by name only; the numeric id is ignored.
		if (object instanceof NameScope) {
			return ((NameScope) object).type.equals(this.type);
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
		return "[NameScope:" + type + "]";
	}
}
