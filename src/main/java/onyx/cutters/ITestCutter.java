/*
 * Declares two test hooks, for loading a cutter and getting its repository.
 */
package onyx.cutters;

import onyx.cutter.ICutter;

public interface ITestCutter extends ICutter
{
    public void testLoadCutter();
    public void testGetRepository();
}
