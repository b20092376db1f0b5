package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

/**
 * No-op response; viewing has no follow-up work.
 */
class ViewMeasurementsResponse implements IResponse
{
    final ReadICCSwatchDropdownButton button;
    
    ViewMeasurementsResponse ( ReadICCSwatchDropdownButton button )
    {
        this.button = button;
    }
    
    public void respond()
    {
    }
}
