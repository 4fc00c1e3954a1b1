// Stand-in for the chemistry toolkit's molecule filter: accepts or rejects a structure.
package beldetia.util;

import beldetia.struc.Molecule;

public interface MolFilter {

    boolean accept(Molecule molecule);
}
