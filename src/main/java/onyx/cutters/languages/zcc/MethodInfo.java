package onyx.cutters.languages.zcc;

/**
 * A cut method of a ZCC material (its name and colour), in a singly linked list chained through
 * next; used marks the methods a job's layers need.
 */
class MethodInfo
{
	public String methodName;
	public String methodColor;
	public boolean used;
	public MethodInfo next;
}
