// Stand-in for the Aladdin HASP SRM dongle API (Aladdin.HaspStatus): only extended by the project's status codes.
package Aladdin;

public class HaspStatus {

    public HaspStatus() {
    }
}
