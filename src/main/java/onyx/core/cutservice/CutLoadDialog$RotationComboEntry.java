package onyx.core.cutservice;

import onyx.cutter.ICutterDriver;
import onyx.framework.utils.ErrorLog;

class CutLoadDialog$RotationComboEntry {
	public final ICutterDriver.Rotate rotate;
	
	public CutLoadDialog$RotationComboEntry(ICutterDriver.Rotate rotate) {
		this.rotate = rotate;
	}
	
	@Override
	public String toString() {
		switch (rotate) {
			case ROTATE_0 : return CutLoadDialog.getString("rotate_0");
			case ROTATE_90 : return CutLoadDialog.getString("rotate_90");
			case ROTATE_180 : return CutLoadDialog.getString("rotate_180");
			case ROTATE_270 : return CutLoadDialog.getString("rotate_270");
			default : 
				ErrorLog.getInstance().logError("CutLoadDialog tried to load an invalid Rotation!");
				return "ERROR";
		}
	}
}
