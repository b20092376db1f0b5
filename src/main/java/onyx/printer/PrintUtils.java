package onyx.printer;

import java.io.IOException;
import java.io.InputStream;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.StreamUtils;

/**
 * This class represents the printing package resource portion of the package.
 * It provides the support methods to access the resource bundle and handles
 * Exceptions for the client.
 *
 */
@LanguageResourceKey("repository/printer")
public class PrintUtils {

    /**
     * Returns the String from the resource bundle with the given key.
     *
     * @param key the key into the resource bundle for the value.
     * @return the String from the resource bundle with the given key.
     */
    public static String getString(String key) {
        // Keys resolve against the "repository/printer" resources declared on this class.
        return ResourceProvider.Factory.getInstance().getString(PrintUtils.class, key);
    }

    /**
     * Returns the InputStream for the given help file.
     *
     * @param helpFile the name of the help resource.
     * @return the InputStream for the given help file.
     */
    public static InputStream getHelp(String helpFile) {
        return ResourceProvider.Factory.getInstance().getStream(PrintUtils.class, helpFile);
    }

    /**
     * Returns the string contents of the given help file. If the file cannot be
     * found or read for some reason, then an empty String is returned.
     *
     * @param helpFile the name of the help resource.
     * @return the string contents of the given help file.
     */
    public static String getHelpAsString(String helpFile) {

        InputStream input = getHelp(helpFile);

        String text = "";
        try {
            text = StreamUtils.readInputStream(input);
        } catch (IOException e) {
            ErrorLog.getInstance().logError("Unable to load help content: " + helpFile);
        } catch (NullPointerException e) {
            ErrorLog.getInstance().logError("Unable to find help content: " + helpFile);
        }

        return text;
    }
}
