/*
 * Static helpers that switch the global Swing look and feel, either by class name or by a
 * `LookAndFeel` instance. Each public method delegates to one of two private overloads. Those
 * overloads skip a null argument and log any exception instead of throwing, which leaves the
 * previous look and feel in place.
 */
package onyx.framework.ui;

import com.sun.java.swing.plaf.motif.MotifLookAndFeel;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import onyx.framework.utils.ErrorLog;

/** 
 * Utility methods for switching the Swing look and feel.
 */
public class LookAndFeelManager
{
    public static void setNativeLookAndFeel()
    {
	    // This asks `UIManager` for the platform's own look and feel class name.
	    setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }

    public static void setCrossPlatformLookAndFeel()
    {
	    setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
	
    public static void setMotifLookAndFeel()
    {
        setLookAndFeel(new MotifLookAndFeel());
    }

    public static void setNimbusLookAndFeel()
    {
        // Nimbus and GTK are passed by class name, so they are loaded reflectively when this runs,
        // rather than being referenced at compile time.
        setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
    }

    public static void setGTKLookAndFeel()
    {
        setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
    }

    private static void setLookAndFeel(String classname)
    {
        if (classname != null) {
            try {
                // This affects components created afterwards; components that already exist keep
                // their old UI delegates until they are updated.
                UIManager.setLookAndFeel(classname);
            } catch (Exception e) {
                ErrorLog.getInstance().logError("Unable to load " + classname + " look and feel, using default");
            }
        }
    }

    private static void setLookAndFeel(LookAndFeel laf)
    {
        if (laf != null) {
            try {
                UIManager.setLookAndFeel(laf);
            } catch (Exception e) {
                ErrorLog.getInstance().logError("Unable to load " + laf.getName() + " look and feel, using default");
            }
        }
    }
}
