/*
 * Launches the external ModeEvaluator program as a separate process. It passes the printer name,
 * the media name with its group, the mode name and a panel position and size as command-line
 * arguments. The constructor only stores the values. showModeEvaluator builds the command line and
 * starts the process without waiting for it. Launch failures are written to the error log instead
 * of being thrown to the caller.
 */
package onyx.mediamanager.utils;

import java.util.ArrayList;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

public class ModeEvaluatorManager 
{
    private IPrinter printer;
    private IMedia media;
    private IMode mode;
    /**
     * Panel position and size, passed unchanged as the -x, -y, -w and -h arguments.
     */
    int xPos;
    int yPos;
    int wPanel;
    int hPanel;
    
    public ModeEvaluatorManager(IPrinter printer, IMedia media, IMode mode, int xPos, int yPos, int w, int h)
    {
        this.printer = printer;
        this.media = media;
        this.mode = mode;
        this.xPos = xPos;
        this.yPos = yPos;
        this.wPanel = w;
        this.hPanel = h;
    }
    
     public void showModeEvaluator()
     {
       // Arguments shared by both executables, as flag/value pairs. Each value is wrapped in
       // literal double-quote characters, so an xPos of 10 becomes the element "10" with the
       // quotes included, and a name containing spaces still travels as one element.
       ArrayList<String> modeEvaluationArgs = new ArrayList<String>();
       modeEvaluationArgs.add("-printer");
       modeEvaluationArgs.add("\"" + printer.getName() + "\"");
       modeEvaluationArgs.add("-media");
       modeEvaluationArgs.add("\"" + media.getNameWithMediaGroup() + "\"");
       modeEvaluationArgs.add("-mode");
       modeEvaluationArgs.add("\"" + mode.getName() + "\"");

       modeEvaluationArgs.add("-x");
       modeEvaluationArgs.add("\"" + xPos + "\"");
       modeEvaluationArgs.add("-y");
       modeEvaluationArgs.add("\"" + yPos + "\"");
       modeEvaluationArgs.add("-w");
       modeEvaluationArgs.add("\"" + wPanel + "\"");
       modeEvaluationArgs.add("-h");
       modeEvaluationArgs.add("\"" + hPanel + "\"");
       
       // The two command lines hold the same arguments and differ only in the executable path,
       // which is resolved relative to a working directory.
       ArrayList<String> debugArgs = new ArrayList<String>(); 
       {
            debugArgs.add("../Tools/ModeEvaluator_d.exe");
            debugArgs.addAll(modeEvaluationArgs);
       }
       ArrayList<String> releaseArgs = new ArrayList<String>();
       {
            releaseArgs.add("../Tools/ModeEvaluator.exe");
            releaseArgs.addAll(modeEvaluationArgs);
       }

        try 
        {
            // Debug mode first tries the debug executable, with the JVM's own working directory.
            // If exec throws IOException, it logs and falls back to the release executable,
            // launched with the parent directory as its working directory like the non-debug
            // branch.
            if(OnyxApp.useDebugDLLs() == true)
            {
                try
                {
                    String[] stringArray = debugArgs.toArray(new String[modeEvaluationArgs.size()]);
                    Runtime.getRuntime().exec(stringArray, null, null);
                }
                catch(java.io.IOException err)
                {
                    ErrorLog.getInstance().logError("Unable to load debug file \"ModeEvaluator_d.exe\". Trying release version.");

                    String[] stringArray = releaseArgs.toArray(new String[releaseArgs.size()]);
                    Runtime.getRuntime().exec(stringArray, null, new java.io.File(".."));
                }
            }
            else
            {
                String[] stringArray = releaseArgs.toArray(new String[releaseArgs.size()]);
                Runtime.getRuntime().exec(stringArray, null, new java.io.File(".."));
            }
        }
        catch (java.io.IOException err)
        {
            // Reached only when launching the release executable fails, in either branch. The
            // failure is logged and the method returns normally.
            ErrorLog.getInstance().logError("Unable to load ModeEvaluator. \"ModeEvaluator.exe\" not found in path.");
        }
     }
}
