package onyx.framework.ui;

/**
 * A named key that selects which user interface an {@link IVisualProxyProvider} builds. Providers
 * declare their keys as constants; two keys are equal when their names are equal.
 */
public class UIProperty {

	private final String name;

	public UIProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof UIProperty)) return false;
		String other = ((UIProperty) obj).name;
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
