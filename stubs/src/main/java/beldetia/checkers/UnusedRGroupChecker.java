// Stand-in for the chemistry toolkit's unused R-group checker: defined groups that no R-atom refers to.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.RgMolecule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnusedRGroupChecker extends RgroupChecker {

    @Override
    void collect(RgMolecule rg, List<MolAtom> atoms, List<Integer> ids) {
        Set<Integer> used = new HashSet<>();
        for (MolAtom r : rAtoms(rg)) {
            used.add(r.getRgroup());
        }
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            if (!used.contains(rg.getRgroupId(i))) {
                ids.add(rg.getRgroupId(i));
                atoms.addAll(memberAtoms(rg, i));
            }
        }
    }
}
