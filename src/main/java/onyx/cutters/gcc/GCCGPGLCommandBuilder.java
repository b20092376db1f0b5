/*
 * Adds speed and acceleration-with-force commands to the base GPGL builder, each a text command
 * ended by the inherited TERMINATOR.
 */
package onyx.cutters.gcc;

import onyx.cutters.languages.gpgl.GPGLCommandBuilder;
import onyx.framework.utils.ByteString;

public class GCCGPGLCommandBuilder extends GPGLCommandBuilder {
	public ByteString Speed(int speed) {
		// Speeds below 10 get an extra 0, so 5 becomes "!105" and 25 becomes "!125".
		if (speed < 10) {
			return new ByteString("!10" + speed).add(TERMINATOR);
		} else {
			return new ByteString("!1" + speed).add(TERMINATOR);
		}
	}
	
	public ByteString AccelerationAndForce(int acceleration, int force) {
		// Acceleration 3 and force 40 give "*3,40".
		return new ByteString("*" + acceleration + "," + force).add(TERMINATOR);
	}
	
	@Override
	public String toString() {
		return "GCC-GPGL";
	}
}
