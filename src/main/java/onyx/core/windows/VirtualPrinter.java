package onyx.core.windows;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;

/**
 * This class is basiclly a wrapper class for the
 * Win32 Api's to install/uninstall win32 printers.
 *
 * This class utilizes a native dll to access the win32 apis.
 */

public class VirtualPrinter
{
    public static final int MAX_NAME_LENGTH         = 12;

    /**
     * Base name handed to DllLoader; every native method below depends on this library being
     * loaded.
     */
    private static final String NATIVE_LIBRARY      = "OnxSpool";
    private static boolean libraryLoaded            = false;


    /**
     * Runs once, when the class is first used. On failure libraryLoaded stays false, and the
     * public helpers then return false instead of calling into native code.
     */
    static
    {
        libraryLoaded   = DllLoader.load(NATIVE_LIBRARY);
    }

    // returns true if there are no virtual printers
    public static native boolean noVPrinters();

    // below are win32 wrapper function to
    // executed the native os commands

    public static native boolean addPrinterDriver(String machine,
                                            String printerDriverName,
                                            String environment,
                                            String driverDataFile,
                                            String driverConfigFile,
                                            String driverHelpFile);

    public static native boolean deletePrinterDriver(String machine, String print_driver_name);

    public static native String[] enumPrinterDrivers(String machine);

    public static native boolean addPrinter(String machine,
                                    String printerNameAlias,
                                    String printerDriverName,
                                    String printerPortName,
                                    String printerProcessor,
                                    String printerDatatype,
                                    String printerDir);

    public static native boolean deletePrinter(String machine, String printerNameAlias);

    public static native String[] enumPrinters(String machine);

    public static native boolean updatePrinter(String machine,
                                    String printerNameAlias,
                                    String printerDriverName,
                                    String printerPortName,
                                    String printerComment);

    public static native boolean addPort(String machine, String printerPort, String printerMonitor, String printerPortDir);

    public static native boolean deletePort(String machine, String printerPort);

    public static native String[] enumPorts(String machine);

    public static native boolean addMonitor(String machine, String printer_monitor_name, String printer_monitor_dll);

    public static native boolean deleteMonitor(String machine, String printer_monitor_name, String printer_environment);

    public static native String[] enumMonitors(String machine);

    public static native boolean vPrinterExists(String vprinter_name);

    public static native boolean addWindowsPrinter(
            String vprinter_name, String onyx_home_dir,
            String[] vprinters, String[] vprinter_dirs);

    public static native boolean deleteWindowsPrinter(String vprinter, boolean deletePPD, boolean deletePort);

    public static native boolean updateWindowsPrinter(String vprinter, String[] vprinter_dirs);

    public static native String getPrinterDriverDir(String machine);

    // installs the named virtual printer, adding the port monitor first
    // when it is missing
    public static boolean installPrinter(String machine, String vPrinterName)
    {
        // Without the native library nothing can be queried or installed, so report failure before
        // any native method is called.
        if(!libraryLoaded) return false;

        // check if printer is there
        String[] printers   = null;
        boolean contains    = false;
        // A null list means no printers were reported. The name then counts as not installed and
        // the install goes ahead.
        if((printers = enumPrinters(machine)) != null)
        {
            // only when there are some printers installed
            for(String str : printers)
            {
                // Printer names are compared without regard to case, so "ABC" and "abc" are the
                // same printer.
                if(str.equalsIgnoreCase(vPrinterName))
                {
                    contains    = true;
                    break;
                }
            }
        }

        // if it's already there return true
        if(contains) return true;

        // The printer is created only after this monitor is present. The same name is later given
        // to addPort when a printer is uninstalled.
        String portMonitor  = "WinConnect Monitor";

        // first we check if the port monitor is there
        contains    = false;
        String[] monitors   = enumMonitors(machine);
        if(containsString(monitors, portMonitor))
        {
            contains    = true;
        }

        // if the monitor is not there, add it or bomb out
        if(!contains)
        {
            // The monitor is added only when enumMonitors did not list it. A failed add stops the
            // install before any printer is created.
            if(!addMonitor(machine, portMonitor, "OnxMonNT56.dll"))
            {
                // this failed
                return false;
            }
        }

        // when we get here, vPrinterName is not installed and
        // the port monitor exists, so create the printer
        String onyxHome         = OnyxApp.getProperty("onyx_home_dir") + File.separator;
        // Single directory list passed to addWindowsPrinter. The last argument, vprinter_dirs, is
        // passed as null.
        String[] vprinterDirs   = {   "Default"
                                  };

        if(!addWindowsPrinter(vPrinterName, onyxHome, vprinterDirs, null)) return false;

        return true;
    }

    /**
     * Case-insensitive membership test. A null or empty array always gives false, so callers may
     * pass enum results straight in.
     */
    private static boolean containsString(String[] monitors, String entryName)
    {
        if(monitors == null || monitors.length == 0) return false;

        for(String port : monitors)
        {
            if(entryName.equalsIgnoreCase(port))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean uninstallPrinter(String machine, String vPrinterName)
    {
        // Same guard as installPrinter. Without the library no uninstall is attempted.
        if(!libraryLoaded) return false;

        // check if printer is there
        String[] printers   = null;
        boolean contains    = false;
        if((printers = enumPrinters(machine)) != null)
        {
            // only when there are some printers installed
            for(String str : printers)
            {
                if(str.equalsIgnoreCase(vPrinterName))
                {
                    contains    = true;
                    break;
                }
            }
        }

        // if it's not there return true
        if(!contains) return true;

        // Fallback driver and port. The printer is switched to these before its own driver and
        // port are deleted.
        String oldDriver    = "WinConnect Driver V+";
        String oldPort      = "WinConnect Port V+";

        // first check if the driver is installed, it should be
        // but just incase
        getPrinterDriverDir(machine);
        // The fallback driver is installed only when the driver list does not already contain it.
        String[] drivers    = enumPrinterDrivers(machine);
        if(!containsString(drivers, oldDriver))
        {
            // so we do have to install a driver here
            File printer_loc    = new File(System.getProperty("user.dir")
                                           + File.separator
                                           + ".."
                                           + File.separator
                                           + "system"
                                           + File.separator
                                           + "WinXP"
                                           + File.separator);
            if(!addPrinterDriver(
                    machine,
                    oldDriver,
                    null, // default environment
                    printer_loc + File.separator + "pscript5.dll",
                    printer_loc + File.separator + "ps5ui.dll", // config
                    null // help
                ))
            {
                // this one failed
                return false;
            }
        }

        // check if the port is installed
        String[] ports  = enumPorts(machine);
        // The fallback port is created through the WinConnect Monitor, with temp_dir as its
        // directory.
        if(!containsString(ports, oldPort))
        {
            if(!addPort(machine, oldPort, "WinConnect Monitor", OnyxApp.getProperty("temp_dir")))
            {
                return false;
            }
        }

        // point the printer at the old driver and port before deleting it
        updatePrinter(machine, vPrinterName, oldDriver, oldPort, null);

        // now delete the printer along with its own driver, port and ppd file
        String vPP          = vPrinterName + " V+";
        // The printer's own driver and port are named by appending " V+" and " Port V+" to its
        // name. For "X" these are "X V+" and "X Port V+".
        String portName     = vPrinterName + " Port V+";
        // The driver, port and .ppd file are cleaned up only after the printer itself is deleted.
        // Their own results are ignored, so only deletePrinter decides success.
        if(deletePrinter(machine, vPrinterName))
        {
            deletePrinterDriver(machine, vPP);
            deletePort(machine, portName);

            File ppd    = new File(getPrinterDriverDir(null));
            // The .ppd file is named after the printer, e.g. "X.ppd", inside the local printer
            // driver directory.
            ppd         = new File(ppd.getAbsolutePath() + File.separator + vPrinterName + ".ppd");
            if(ppd.exists()) ppd.delete();
        }
        else return false;

        return true;
    }

    /**
     * True only when the library is loaded and the native side reports at least one virtual
     * printer. noVPrinters is never called when the library is missing.
     */
    public static boolean doVPrinters()
    {
        boolean noVPrinters = false;
        if(libraryLoaded) noVPrinters  = noVPrinters();

        if( libraryLoaded
            && !noVPrinters)
        {
            return true;
        }

        return false;
    }

    // pass through so other classes can examine state
    public static boolean isLoaded()
    {
        return libraryLoaded;
    }

    public static boolean doesPrinterExist(String machine_name, String printerName)
    {
        // False when the library is not loaded. The name match ignores case.
        if(libraryLoaded
            && containsString(enumPrinters(machine_name), printerName))
        {
            return true;
        }

        return false;
    }

    /**
     * Uninstalls a printer, then lists the printer driver directory
     * and the drivers, ports, monitors and printers of the local system.
     */
    public static void main(String args[])
    {
        try
        {
            // Manual check: uninstall one fixed printer, then print what the local spooler
            // reports. A null machine is passed to every call here.
            if(uninstallPrinter(null, "Print To Visual Image RIP"))
            {
                System.out.println("Printer Uninstalled");
            }
            else System.out.println("Printer Not Uninstalled");

            String pDir     = getPrinterDriverDir(null);
            System.out.println("printer dir:  " + pDir);

            String[] drivers    = null;
            if((drivers = enumPrinterDrivers(null)) != null)
            {
                for(String driver : drivers)
                {
                    System.out.println("Driver:  " + driver);
                }
            }
            else System.out.println("No printer drivers");

            String[] ports  = null;
            if((ports = enumPorts(null)) != null)
            {
                for(String port : ports)
                {
                    System.out.println("Port:  " + port);
                }
            }
            else System.out.println("No ports");

            String[] monitors  = null;
            if((monitors = enumMonitors(null)) != null)
            {
                for(String port : monitors)
                {
                    System.out.println("Monitor:  " + port);
                }
            }
            else System.out.println("No monitors");


            String[] printers = null;
            // this is to see what there is
            if((printers = enumPrinters(null)) != null)
            {
                for(String printer : printers)
                {
                    System.out.println("Printer:  " + printer);
                }
            }
            else System.out.println("No printers");
        }
        catch(UnsatisfiedLinkError le)
        {
            System.out.println("link error");
            le.printStackTrace();
        }
    }

    /**
     * Opens the install tool in its own window. Closing that window exits the whole JVM.
     */
    public void runInstallUtil()
    {
        InstallUtil util    = new InstallUtil();
        JFrame frame        = new JFrame("Printer Install Util");
        frame.setSize(new Dimension(880, 400));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(util);
        frame.setVisible(true);
    }
}
