package onyx.cutters.mutohscpro;

import onyx.cutters.mutoh.ultima.UltimaCutLayerSetting;

/**
 * Layer setting of the Mutoh ValueCut cutters: the settings of the Mutoh Ultima layers plus the
 * blade offset (mm) the driver sends with them.
 */
public class ValueCutCutLayerSetting extends UltimaCutLayerSetting {

	public double offset;

	public ValueCutCutLayerSetting(boolean manualTargeting, boolean laserPlotting, int speed, int force, double acceleration, double offset) {
		super(manualTargeting, laserPlotting, speed, force, acceleration);
		this.offset = offset;
	}
}
