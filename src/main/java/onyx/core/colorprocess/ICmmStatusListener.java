package onyx.core.colorprocess;

/**
 * Told by the colour engine about the progress of building a profile.
 */
public interface ICmmStatusListener
{
    /**
     * @param statusList the status text of the engine
     * @param stage the stage (pass) being worked on
     * @param totalPercentComplete the progress of the whole build, in percent
     * @return non-zero to ask the engine to stop
     */
    public long status(String statusList, int stage, double totalPercentComplete);
}
