package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

/**
 * No-op response. All results are reported through the step callbacks in ReadMeasureWork.
 */
class ReadMeasureResponse implements IResponse
{
    final ReadICCSwatchDropdownButton button;
    
    ReadMeasureResponse ( ReadICCSwatchDropdownButton button )
    {
        this.button = button;
    }
    
    public void respond()
    {
    }
}
