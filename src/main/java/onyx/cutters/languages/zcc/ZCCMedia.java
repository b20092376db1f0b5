package onyx.cutters.languages.zcc;

/**
 * A ZCC material as read from its media file: the material attributes and the list of its cut
 * methods (methodInfo is the head, currentMethod walks the list).
 */
public class ZCCMedia
{
	public String Version;
	public String GUID;
	public String Description;
	public String Type;
	public String Name;
	public String Thickness;
	public MethodInfo methodInfo;
	public MethodInfo currentMethod;
}
