package onyx.preflight;

import java.io.File;

import javax.swing.SwingUtilities;

import onyx.framework.ui.OnyxApp;

/**
 * Run by PreflightJobsTest in its own JVM (the program ends with System.exit): starts the program
 * behind the licence check in the working folder given, takes the single-instance lock as main
 * does, then closes the main window like a user.
 */
public final class PreflightExitProbe
{
	private PreflightExitProbe() {
	}

	public static void main(String[] args) throws Exception {
		PreflightFixture.start(new File(args[0]));
		PreflightApp.isAlreadyRunning();
		OnyxApp.setProperty("exit_probe", "true");
		SwingUtilities.invokeAndWait(() -> OnyxApp.getOwningFrame().dispose());
		Thread.sleep(60000);
		System.exit(5);
	}
}
