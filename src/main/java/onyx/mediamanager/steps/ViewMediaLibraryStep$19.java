/*
 * Dialog listener whose cancel clears the library step's copyValid flag, while accept and help do
 * nothing, so only a cancel changes that flag.
 */
package onyx.mediamanager.steps;

import onyx.framework.ui.BasicDialog;

class ViewMediaLibraryStep$19
    implements BasicDialog.DialogListener
{
    final ViewMediaLibraryStep step;

    public void accept()
    {
    }

    public void cancel()
    {
        step.copyValid = false;
    }

    public void help()
    {
    }

    ViewMediaLibraryStep$19(ViewMediaLibraryStep libraryStep)
    {
        super();
        step = libraryStep;
    }
}
