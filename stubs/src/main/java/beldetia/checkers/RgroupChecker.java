// Stand-in for the chemistry toolkit's R-group checker base: checks an RgMolecule, answers null for other molecules.
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

abstract class RgroupChecker implements StructureChecker {

    @Override
    public StructureCheckerResult check(Molecule molecule) {
        if (!(molecule instanceof RgMolecule)) {
            return null;
        }
        List<MolAtom> atoms = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        collect((RgMolecule) molecule, atoms, ids);
        return ids.isEmpty() ? null : new RgroupCheckerResult(molecule, atoms, ids);
    }

    /** Adds the atoms at fault and the failing group ids. */
    abstract void collect(RgMolecule rg, List<MolAtom> atoms, List<Integer> ids);

    /** R-atoms of the root, then of the members, group by group. */
    static List<MolAtom> rAtoms(RgMolecule rg) {
        List<MolAtom> result = rg.getRoot().getRAtoms();
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                result.addAll(rg.getRgroupMember(i, j).getRAtoms());
            }
        }
        return result;
    }

    /** All atoms of the group's members. */
    static List<MolAtom> memberAtoms(RgMolecule rg, int index) {
        List<MolAtom> result = new ArrayList<>();
        for (int j = 0; j < rg.getRgroupMemberCount(index); j++) {
            Molecule m = rg.getRgroupMember(index, j);
            for (int k = 0; k < m.getAtomCount(); k++) {
                result.add(m.getAtom(k));
            }
        }
        return result;
    }
}
