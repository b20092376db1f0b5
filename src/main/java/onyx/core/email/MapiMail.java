/*
 * Subclass of ColorProcessException that adds no fields or behavior.
 */
package onyx.core.email;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class MapiMail {

	private static final String NATIVE_LIBRARY = "jemail";

	private static boolean loaded = false;
	static {
		loaded = DllLoader.load(NATIVE_LIBRARY);
		if (loaded) {
			try {
				RegisterNatives();
			} catch (Exception | LinkageError e) {
				// Registration failed, so sendMail must return false rather than call an unbound
				// native method.
				loaded = false;
			}
		}
	}

	public static boolean sendMail(String sSubject, String sDesc,
			String sAttachment) {
		if (!loaded) {
			return false;
		}
		try {
			return sendMapiMail(sSubject, sDesc, sAttachment);
		} catch (Exception e) {
			ErrorLog.getInstance().logError(e.getMessage());
			return false;
		}
	}

	private static native boolean sendMapiMail(String sSubject, String sDesc,
			String sAttachment) throws Exception;

	private static native void RegisterNatives() throws Exception;
}
