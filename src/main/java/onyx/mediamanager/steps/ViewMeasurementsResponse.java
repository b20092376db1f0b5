/*
 * Response object for the view-measurements work that keeps the read button it was given; respond
 * does nothing.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

class ViewMeasurementsResponse implements IResponse
{
    final ICCSwatchStep$ReadICCSwatchDropdownButton button;
    
    ViewMeasurementsResponse ( ICCSwatchStep$ReadICCSwatchDropdownButton button )
    {
        this.button = button;
    }
    
    public void respond()
    {
    }
}
