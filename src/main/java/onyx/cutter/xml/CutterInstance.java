/*
 * Holds one cutter entry read from XML; toString gives deviceName, so entries display by name.
 */
package onyx.cutter.xml;

public class CutterInstance
{
	public	String	deviceName;
	public  String  deviceInstance;
	public	String	deviceDLL;
	public	boolean	enabled;

	public CutterInstance()
	{
		deviceName = "";
		deviceInstance = "";
		deviceDLL = "";
		enabled = false;
	}
	
	@Override
	public String toString()
	{
		return deviceName;
	}
}
