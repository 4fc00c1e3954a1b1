// Stand-in for the server platform's licence state. There is no licence file or key here and none may be
// made, so every licence type answers "not licensed"; no setting, property or hook switches that on.
package beldetia.jchem.ws2base.util.license;

public final class LicenseState {

    public enum LicenseType {
        WEBSERVICES, PLEXUS, PLEXUS_DESIGN
    }

    private LicenseState() {
    }

    /** Always false: no licence is installed here. */
    public static boolean isValid(LicenseType type) {
        return false;
    }
}
