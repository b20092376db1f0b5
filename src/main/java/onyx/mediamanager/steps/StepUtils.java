package onyx.mediamanager.steps;

import java.io.IOException;
import java.io.InputStream;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.StreamUtils;

/**
 * Helper methods for wizard steps.
 */
@LanguageResourceKey(value = "mediamanager/steps")
public class StepUtils
{
    /**
     * Loads String from steps resource
     * 
     * @param key used for string loading
     * @return loaded string
     */
    public static String getString(String key)
    {
        // The class annotation chooses the resource bundle for this key.
        return ResourceProvider.Factory.getInstance().getString(StepUtils.class, key);
    }

    /**
     * Loads file from steps resource
     * 
     * @param name name of the file
     * @return InputStream associated with the file
     */
    public static InputStream getHelp(String name)
    {
        return ResourceProvider.Factory.getInstance().getStream(StepUtils.class, name);
    }

    /**
     * Loads file from steps resource
     * and returns its contents as String
     * 
     * @param name name of the file
     * @return String with help file contents
     */
    public static String getHelpAsString(String name)
    {
        // The empty string is returned when loading fails, so callers get no exception.
        String content = ""; //$NON-NLS-1$
        InputStream stream = getHelp(name);

        try
        {
            content = StreamUtils.readInputStream(stream);
        }
        catch (IOException ex)
        {
            ErrorLog.getInstance().logError("Unable to load help content: " + name); //$NON-NLS-1$
        }
        catch (NullPointerException ex)
        {
            ErrorLog.getInstance().logError("Unable to find help content: " + name); //$NON-NLS-1$
        }

        return content;
    }
}
