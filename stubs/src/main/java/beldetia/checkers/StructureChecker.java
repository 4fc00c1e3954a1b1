// Stand-in for the chemistry toolkit's structure checker: finds one kind of error in a molecule.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

public interface StructureChecker {

    /** The error found, null when the molecule has none. */
    StructureCheckerResult check(Molecule molecule);
}
