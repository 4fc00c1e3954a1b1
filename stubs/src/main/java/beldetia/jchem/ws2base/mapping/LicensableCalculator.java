// Stand-in for the server platform's calculator type that names the licences allowing it.
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.util.license.LicenseState;

import java.util.Set;

public interface LicensableCalculator {

    Set<LicenseState.LicenseType> getLicenses();
}
