package onyx.framework.messenger;

/**
 * Identifies a kind of {@link Message}. Types are compared by their name, which by convention is
 * the fully qualified name of the message class plus a suffix.
 */
public class MessageType {

	private final String name;

	public MessageType(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MessageType)) return false;
		return name.equals(((MessageType) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
