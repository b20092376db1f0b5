package onyx.printer;

/**
 * A dot pattern (screening method) a printer offers, known by its name.
 */
public interface IDotPattern
{
	public String getName();

	public void setName(String name);

	/**
	 * @return true when the user may change the pattern
	 */
	public boolean isEditable();

	public void setEditable(boolean editable);

	/**
	 * @return true when the pattern is enabled for use on the printer
	 */
	public boolean isAvailable();

	public void setAvailable(boolean available);

	public IDotPattern clone();
}
