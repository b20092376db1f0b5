package onyx.dashboard;

import onyx.framework.ui.OnyxApp;

/**
 * Entry of the service process a test starts: the test's own call switches java-only mode on,
 * then the program's own main runs its licence check, router and background tasks.
 */
public class DashboardTestMain
{
	public static void main(String[] args)
	{
		OnyxApp.setRunJavaOnly(true);
		DashBoardServiceApp.main(args);
	}
}
