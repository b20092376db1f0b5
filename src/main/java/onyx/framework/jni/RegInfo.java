/*
 * Holds a fixed registration grace period of 30; the private constructor blocks construction from
 * outside the class.
 */
package onyx.framework.jni;

import net.jcip.annotations.GuardedBy;

import onyx.framework.localization.LanguageResourceKey;

@LanguageResourceKey("framework/jni")
public class RegInfo {
	private static final int DEFAULT_REGISTRATION_GRACE_PERIOD = 30;
	@GuardedBy("RegInfo.class") private static RegInfo instance;
	
	private RegInfo() {
	}
	
	public int getRegistrationGracePeriod() {
		return DEFAULT_REGISTRATION_GRACE_PERIOD;
	}
}
