package onyx.printer;

/**
 * Each category has a display name from PrintUtils and a fixed name for XML, so changing the
 * display name never changes what is written to XML.
 */
public enum DeltaE$Category
{
    /**
     * The lookups run when the enum is first loaded, so display names follow whatever PrintUtils
     * returns at that time.
     */
    TOTAL(PrintUtils.getString("total"), "Total"),
    SHADOWS(PrintUtils.getString("shadows"), "Shadows"),
    MIDTONES(PrintUtils.getString("midtones"), "Midtones"),
    HIGHLIGHTS(PrintUtils.getString("highlights"), "Highlights"),
    COATED(PrintUtils.getString("coated"), "Coated"),
    UNCOATED(PrintUtils.getString("uncoated"), "Uncoated"),
    PROCESS_COATED(PrintUtils.getString("process_coated"), "Process Coated"),
    OTHER(PrintUtils.getString("other"), "Other");
    
    private String name;
    private String xmlName;
    
    private DeltaE$Category(String name, String xmlName)
    {
        this.name = name;
        this.xmlName = xmlName;
    }
    
    public final String toString()
    {
        return name;
    }
    
    public final String getXmlName()
    {
        return xmlName;
    }
}
