/*
 * Lists DXF device choices, each with a display name; NUL has an empty name.
 */
package onyx.cutters.languages;

public enum DXFDevice
{
    Generic("Generic"), Protek("Protek"), Trotec("Trotec"), NUL("");

    private String displayName;

    DXFDevice(String dn)
    {
	displayName = dn;
    }

    public final String getDisplayName()
    {
	return displayName;
    }
}
