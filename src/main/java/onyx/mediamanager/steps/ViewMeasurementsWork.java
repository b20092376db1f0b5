/*
 * Worker job that opens the measurement view for the swatch profile of the given mode data. It
 * sends no progress callbacks to the step. Null mode data returns at once, and a colour-process
 * error is only logged.
 */
package onyx.mediamanager.steps;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IModeData;

class ViewMeasurementsWork implements IWorkMessage
{
    final IModeData modeData;

    final ICCSwatchStep$ReadICCSwatchDropdownButton button;

    ViewMeasurementsWork( ICCSwatchStep$ReadICCSwatchDropdownButton button,
                          IModeData modeData )
    { 
        this.button = button;
        this.modeData = modeData;
    }

    public final void performWork( final Worker worker )
    {
        if ( modeData == null )
        {
            return;
        }
        // Sets the shared step's mode before fetching its profile, the same order the read work
        // uses.
        button.iccSwatchStep.mode = modeData.getMode();
        Profile profile = button.iccSwatchStep.getProfile();
        try
        {
            Profiler.viewMeasurements( profile );
        }
        catch ( ColorProcessException e )
        {
            // For example, a message "x" is logged as "Unable to view measurements (x)". The step
            // state stays unchanged.
            ErrorLog.getInstance().logError( "Unable to view measurements" + 
                                             " (" + e.getMessage() + ")" );
        }
    }
 }
