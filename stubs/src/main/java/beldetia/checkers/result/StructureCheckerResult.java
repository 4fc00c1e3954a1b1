// Stand-in for the chemistry toolkit's checker result: the checked molecule and the very atoms at fault.
package beldetia.checkers.result;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;

public class StructureCheckerResult {

    private final Molecule molecule;
    private final List<MolAtom> atoms;

    public StructureCheckerResult(Molecule molecule, List<MolAtom> atoms) {
        this.molecule = molecule;
        this.atoms = atoms;
    }

    public Molecule getMolecule() { return molecule; }

    /** Mutable: callers may remove atoms from it. */
    public List<MolAtom> getAtoms() { return atoms; }
}
