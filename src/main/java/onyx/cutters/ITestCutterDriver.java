/*
 * Marks a cutter driver as a test driver and adds no methods.
 */
package onyx.cutters;

import onyx.cutter.ICutterDriver;

public interface ITestCutterDriver extends ICutterDriver
{
}
