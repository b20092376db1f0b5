/*
 * Listener for the show-at-startup check box: each action stores the box's current selected state
 * in the onstartup_show_medialibrary application property.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import onyx.framework.ui.OnyxAppHelper;

class ViewMediaLibraryStep$1
    implements ActionListener
{
    final ViewMediaLibraryStep step;

    public void actionPerformed(ActionEvent e)
    {
        OnyxAppHelper.setBoolProperty("onstartup_show_medialibrary", step.showFirstCheckBox.isSelected());
    }

    ViewMediaLibraryStep$1(ViewMediaLibraryStep libraryStep)
    {
        super();
        step = libraryStep;
    }
}
