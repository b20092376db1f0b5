/*
 * Worker job that fills the swatch profile with colour measurements for the read button's step,
 * either imported from a file or measured directly. It signals start, writes the mode data's mode
 * onto the shared ICCSwatchStep, and then calls the step's succeeded, canceled or failed callback.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.printer.IModeData;

class ReadMeasureWork implements IWorkMessage
{
    final IModeData modeData;
    /**
     * A null file selects Profiler.doMeasure instead of an import.
     */
    final String file;

    final ICCSwatchStep$ReadICCSwatchDropdownButton button;

    ReadMeasureWork( ICCSwatchStep$ReadICCSwatchDropdownButton button, IModeData modeData, 
                     String file )
    { 
        this.button = button;
        this.modeData = modeData;
        this.file = file;
    }

    public final void performWork( final Worker worker )
    {
        // The start is signalled before the null check, so null mode data ends the step with a
        // cancel callback.
        button.step.profileStarted();
        if ( modeData == null )
        {
            button.step.profileCanceled();
            return;
        }
        // The mode is written to the shared step before its profile is fetched.
        button.iccSwatchStep.mode = modeData.getMode();
        Profile profile = button.iccSwatchStep.getProfile();
        try
        {
            if ( file != null )
            {
                Profiler.importMeasure( profile, file );
            }
            else
            {
                Profiler.doMeasure( profile );
            }
            button.step.profileSucceeded();
        }
        catch ( ColorProcessException e )
        {
            // CANCEL is reported as a cancel. Any other status fails the step, and its message is
            // also printed to standard output.
            if ( e.getType().equals( CMSStatus.CANCEL ) )
            {
                button.step.profileCanceled();
            }
            else
            {
                button.step.profileFailed( e.getMessage() );
                System.out.println( e.getMessage() );
            }
        }
    }
}
