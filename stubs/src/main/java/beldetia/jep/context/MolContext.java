// Stand-in for the chemistry toolkit's chemical-terms context: the molecule functions an expression can call.
package beldetia.jep.context;

import beldetia.formats.CdkBridge;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class MolContext {

    private final Molecule molecule;

    public MolContext(Molecule molecule) {
        this.molecule = molecule;
    }

    /** Molecular weight, implicit hydrogens included. */
    public double mass() {
        return AtomContainerManipulator.getMass(CdkBridge.toCdk(molecule), AtomContainerManipulator.MolWeight);
    }

    /** All atoms as in the formula: every atom plus its implicit hydrogens. */
    public int atomCount() {
        int n = 0;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            n += 1 + molecule.getAtom(i).getImplicitHcount();
        }
        return n;
    }

    /** Atoms of the element; for H the implicit hydrogens count too. */
    public int atomCount(String symbol) {
        int n = 0;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom a = molecule.getAtom(i);
            n += (symbol.equals(a.getSymbol()) ? 1 : 0) + ("H".equals(symbol) ? a.getImplicitHcount() : 0);
        }
        return n;
    }
}
