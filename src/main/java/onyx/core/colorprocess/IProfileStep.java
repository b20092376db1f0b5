package onyx.core.colorprocess;

import onyx.printer.IModeData;

/**
 * A step that prints, reads or builds something for a profile and is told how that went.
 */
public interface IProfileStep
{
    public void profileStarted();

    public void profileSucceeded();

    /**
     * @param message what went wrong
     */
    public void profileFailed(String message);

    public void profileCanceled();

    /** @return the mode data the profile is made for */
    public IModeData getModeData();
}
