// Stand-in for the Aladdin HASP SRM dongle API (Aladdin.Hasp): no key library here, so it never finds a key.
package Aladdin;

public class Hasp {

    /** Format asking getSessionInfo for the key's details. */
    public static final String HASP_KEYINFO = "<haspformat format=\"keyinfo\"/>";

    /** Format asking getSessionInfo for the session's details. */
    public static final String HASP_SESSIONINFO = "<haspformat format=\"sessioninfo\"/>";

    /** Status "key not found" (HASP_HASP_NOT_FOUND). */
    private static final int HASP_HASP_NOT_FOUND = 7;

    /** A handle for the feature; with no key library nothing is ever opened. */
    public Hasp(long featureId) {
    }

    public boolean loginScope(String scope, String vendorCode) {
        return false;
    }

    public boolean logout() {
        return false;
    }

    public int getLastError() {
        return HASP_HASP_NOT_FOUND;
    }

    public String getInfo(String scope, String format, String vendorCode) {
        return null;
    }

    public String getSessionInfo(String format) {
        return null;
    }

    public void read(long fileId, int offset, byte[] buffer) {
        // no key: the buffer stays as it is (zeros)
    }

    public int getSize(long fileId) {
        return 0;
    }

    public boolean encrypt(byte[] data) {
        return false;
    }

    public boolean decrypt(byte[] data) {
        return false;
    }

    public HaspTime getRealTimeClock() {
        return new HaspTime(0);
    }
}
