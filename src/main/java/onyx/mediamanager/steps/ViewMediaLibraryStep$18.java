/*
 * File chooser filter that keeps directories visible for browsing and accepts files ending in .icc
 * or .icm; its description is the localized icc_profiles string.
 */
package onyx.mediamanager.steps;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ViewMediaLibraryStep$18 extends FileFilter
{
    final ViewMediaLibraryStep step;

    public boolean accept(File file)
    {
        if(file.isDirectory())
            return true;
        String path;
        // Lower-casing the path makes the match case-insensitive, so PROFILE.ICM is accepted.
        if((path = file.getAbsolutePath().toLowerCase()).endsWith(".icc") || path.endsWith(".icm"))
            return true;
        return false;
    }

    public String getDescription()
    {
        return ViewMediaLibraryStep.getString("icc_profiles");
    }

    ViewMediaLibraryStep$18(ViewMediaLibraryStep libraryStep)
    {
        super();
        step = libraryStep;
    }
}
