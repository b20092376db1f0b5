package onyx.cutters.mutohscpro;

import onyx.cutters.mutoh.ultima.UltimaCutJobSetting;

/**
 * Job setting of the Mutoh ValueCut cutters: the settings of the Mutoh Ultima jobs.
 */
public class ValueCutCutJobSetting extends UltimaCutJobSetting {

	public ValueCutCutJobSetting(boolean manualTargeting, boolean laserPlotting, int speed, int force, double acceleration) {
		super(manualTargeting, laserPlotting, speed, force, acceleration);
	}
}
