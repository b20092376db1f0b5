/*
 * Wraps the Swing file chooser for key files and remembers the last used folder. Both show methods
 * first install a filter built from a semicolon-separated suffix list and turn off the all-files
 * choice and multi-selection. After approval they store the chosen file's folder in a static field
 * and in the app property, and choosers built later with no argument start in that folder. For
 * save dialogs, approveSelection adds the keyfile extension and asks before overwriting an
 * existing file.
 */
package onyx.keyviewer;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

@LanguageResourceKey("keyviewer")
public class KeyFileChooser extends JFileChooser
{
    private static final long serialVersionUID = 3345023006734690087L;
    /**
     * Read once when the class loads and shared by all instances; each approved open or save
     * replaces it.
     */
    private static String lastPath = OnyxApp.getProperty("keyfile_browse_dir");

    public KeyFileChooser()
    {
        super(lastPath);
    }

    public KeyFileChooser(String path)
    {
        super(path);
    }

    public KeyFileChooser(File path)
    {
        super(path);
    }

    public int showOpenDialog(Component parent, String dlgTitle, final String fileType, final String fileDesc)
    {
        setupDialog(dlgTitle, fileType, fileDesc);

        int result;
        if ((result = super.showOpenDialog(parent)) == JFileChooser.APPROVE_OPTION)
        {
            lastPath = getSelectedFile().getParent();
            OnyxApp.setProperty("keyfile_browse_dir", lastPath);
        }

        return result;
    }

    public int showSaveDialog(Component parent, String dlgTitle, final String fileType, final String fileDesc)
    {
        setupDialog(dlgTitle, fileType, fileDesc);

        int result;
        if ((result = super.showSaveDialog(parent)) == JFileChooser.APPROVE_OPTION)
        {
            lastPath = getSelectedFile().getParent();
            OnyxApp.setProperty("keyfile_browse_dir", lastPath);
        }
        return result;
    }

    private void setupDialog(String dlgTitle, final String fileType, final String fileDesc)
    {
        FileFilter filter = new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Folders always pass the filter so the user can browse into them.
                if (file.isDirectory())
                    return true;

                String[] filters;
                // Each entry is compared against the lowercased file name, so suffixes must be
                // given in lower case; for example ".keyfile;.txt" accepts "A.KEYFILE" and
                // "b.txt".
                if ((filters = fileType.split(";")) == null)
                    return false;

                for (int i = 0; i < filters.length; i++)
                {
                    if (file.getName().toLowerCase().endsWith(filters[i]))
                        return true;
                }

                return false;
            }

            @Override
            public String getDescription()
            {
                return fileDesc;
            }
        };

        setDialogTitle(dlgTitle);
        setFileFilter(filter);
        setAcceptAllFileFilterUsed(false);
        setMultiSelectionEnabled(false);
    }

    @Override
    public void approveSelection()
    {
        if (getDialogType() == JFileChooser.SAVE_DIALOG)
        {
            File f = getSelectedFile();

            // A name such as "license" is checked as "license.keyfile", while "mykeyfile" already
            // ends with "keyfile" and is kept as typed.
            if (!f.getName().toLowerCase().endsWith("keyfile"))
            {
                f = new File(f.getParentFile(), f.getName() + ".keyfile");
            }

            if (f.exists())
            {
                ConfirmDialog dlg = new ConfirmDialog(true, getString("confirm_overwrite_keyfile"), getString("confirm_overwrite_question"), false);
                dlg.showDialog(this, true);
                // Returning without calling the superclass leaves the dialog open so the user can
                // pick another name.
                if (!dlg.yesPressed())
                    return;
            }
            super.approveSelection();
        }
        else
        {
            super.approveSelection();
        }
    }

    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(KeyFileChooser.class, key);
    }
}
