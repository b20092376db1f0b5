package onyx.core.colorprocess;

/**
 * Names the swatch information asked of the colour engine by its code.
 */
public class CMSSwatchInfo
{
    private final long code;

    public CMSSwatchInfo(long code)
    {
        this.code = code;
    }

    /** @return the code the colour engine knows this information by */
    public long getCode()
    {
        return code;
    }
}
