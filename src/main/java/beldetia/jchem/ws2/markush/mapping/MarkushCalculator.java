/*
 * Declares the single Markush calculator type and the license types that enable it; getLicenses
 * returns one shared immutable set of three license types.
 */
package beldetia.jchem.ws2.markush.mapping;

import beldetia.jchem.ws2base.mapping.LicensableCalculator;
import beldetia.jchem.ws2base.util.license.LicenseState;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public enum MarkushCalculator implements LicensableCalculator {
    markushAnalysis;
    
    private final Set<LicenseState.LicenseType> licenses = 
        ImmutableSet.of(LicenseState.LicenseType.WEBSERVICES, LicenseState.LicenseType.PLEXUS, LicenseState.LicenseType.PLEXUS_DESIGN);
    
    @Override
    public Set<LicenseState.LicenseType> getLicenses(){
        return licenses;
    }
}
