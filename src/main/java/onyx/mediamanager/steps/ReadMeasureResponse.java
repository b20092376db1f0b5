/*
 * Completion response that keeps the read button it was created for; its respond method does no
 * work.
 */
package onyx.mediamanager.steps;

import onyx.framework.activeobject.IResponse;

class ReadMeasureResponse implements IResponse
{
    final ICCSwatchStep$ReadICCSwatchDropdownButton button;
    
    ReadMeasureResponse ( ICCSwatchStep$ReadICCSwatchDropdownButton button )
    {
        this.button = button;
    }
    
    public void respond()
    {
    }
}
