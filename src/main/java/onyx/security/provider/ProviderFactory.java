package onyx.security.provider;

import onyx.framework.security.IProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.security.provider.empty.NoProvider;
import onyx.security.provider.hasp4.Hasp4Provider;
import onyx.security.provider.haspsrm.HaspSrmProvider;
import onyx.security.provider.javaonly.JavaonlyProvider;

public class ProviderFactory
{
    /**
     * Gets the proper security provider to access the SECURITY keys, regardless
     * of their current status
     */
    public static IProvider getProvider()
    {
        // The providers are tried in a fixed order: the SRM hardware key first, then HASP4, then
        // Java-only mode, then the empty provider. The first one that loads is returned.
        try
        { // first attempt to load the current SRM HW key
            if (HaspSrmProvider.load())
            {
                return HaspSrmProvider.getInstance();
            }
        }
        catch (NoClassDefFoundError ncdfe)
        {
            // Class not found, unable to load native library
            ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, class not found");
        }
        catch (UnsatisfiedLinkError ule)
        {
            // Native library not found
            ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not found");

        }
        catch (NoSuchMethodError err)
        {
            // Thrown if the native library does not provide a method the Java class expects.
            ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not in sync");
            // Some NoSuchMethodErrors have no message, so null is checked to avoid logging the
            // text "null".
            if (err.getMessage() != null)
            {
                ErrorLog.getInstance().logInfo("    " + err.getMessage());
            }
        }
        // Only reached when the SRM provider did not load or threw one of the caught errors.
        try
        {// if that fails, attempt to load older HASP4 copy protection
            if (Hasp4Provider.load())
            {
                return Hasp4Provider.getInstance();
            }
        }
        catch (NoClassDefFoundError ncdfe)
        {
            // Class not found, unable to load native library
            ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, class not found");
        }
        catch (NoSuchMethodError err)
        {
            // Thrown if the native library does not provide a method the Java class expects.
            ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not in sync");
            if (err.getMessage() != null)
            {
                ErrorLog.getInstance().logInfo("    " + err.getMessage());
            }
        }
        catch (UnsatisfiedLinkError ule)
        {
            // Native library not found
            ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not found");
        }

        // Java-only mode is checked only after both hardware providers fail, so a plugged-in key
        // takes precedence even in that mode.
        if (OnyxApp.runJavaOnly())
        {
            // Java-only mode: no hardware key required
            return JavaonlyProvider.getInstance();
        }

        // no key plugged in, return a provider that just returns false for
        // all item tests
        return NoProvider.getInstance();
    }

    /**
     * This provider should only be used in cases where you need to test for
     * access and do not care which type of key is actually used.
     */
    public static IProvider getAnyValidProvider()
    {
        // Same order as getProvider, except HASP4 is tested with pluggedIn() instead of load() and
        // there is no Java-only fallback.
        try
        { // first attempt to load the current SRM HW key
            if (HaspSrmProvider.load())
            {
                return HaspSrmProvider.getInstance();
            }
        }
        catch (NoClassDefFoundError ncdfe)
        {
            // Class not found, unable to load native library
            ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, class not found");
        }
        catch (UnsatisfiedLinkError ule)
        {
            // Native library not found
            ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not found");
        }
        catch (NoSuchMethodError err)
        {
            // Thrown if the native library does not provide a method the Java class expects.
            ErrorLog.getInstance().logInfo("Not loading SRM HW Provider, native libraries not in sync");
            if (err.getMessage() != null)
            {
                ErrorLog.getInstance().logInfo("    " + err.getMessage());
            }
        }
        try
        {// if that fails, fall back to the older HASP4 copy protection
        	// Note that we are calling pluggedIn() on the Hasp4Provider.
        	// If the Hasp4Provider can see a key at this point, that is the key we want.
            if (Hasp4Provider.pluggedIn())
            {
                return Hasp4Provider.getInstance();
            }
        }
        catch (NoClassDefFoundError ncdfe)
        {
            // Class not found, unable to load native library
            ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, class not found");
        }
        catch (NoSuchMethodError err)
        {
            // Thrown if the native library does not provide a method the Java class expects.
            ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not in sync");
            if (err.getMessage() != null)
            {
                ErrorLog.getInstance().logInfo("    " + err.getMessage());
            }
        }
        catch (UnsatisfiedLinkError ule)
        {
            // Native library not found
            ErrorLog.getInstance().logInfo("Not loading Hasp4 Provider, native libraries not found");
        }
        // When no key is found this returns the empty provider, never null.
        return NoProvider.getInstance();
    }
    
    /*
     * Returns a provider that only returns false for everything
     */
    public static IProvider getNullProvider()
    {
    	// Always the empty provider, whatever keys are present.
    	return NoProvider.getInstance();
    }
}
