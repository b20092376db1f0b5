package onyx.cutter;

/**
 * cutter supported operations
 **/
public enum ICutter$SupportedOperation{
    /**
     * These are the operations isSupported can be asked about.
     */
    EDIT,SETTINGS
}
