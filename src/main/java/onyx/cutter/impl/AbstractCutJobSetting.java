/*
 * Empty base joining the shared named-setting behaviour with the job-setting interface.
 */
package onyx.cutter.impl;

import onyx.cutter.ICutJobSetting;

public abstract class AbstractCutJobSetting extends AbstractCutterSetting implements ICutJobSetting
{
}
