// Stand-in for the chemistry toolkit's circular R-group checker: groups whose members reach their own group through R-atoms.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.RgMolecule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CircularRGroupReferenceChecker extends RgroupChecker {

    @Override
    void collect(RgMolecule rg, List<MolAtom> atoms, List<Integer> ids) {
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            int id = rg.getRgroupId(i);
            if (!reach(rg, id).contains(id)) {
                continue;
            }
            ids.add(id);
            for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                for (MolAtom r : rg.getRgroupMember(i, j).getRAtoms()) {
                    // the R-atom is on a cycle when its group leads back here
                    if (r.getRgroup() == id || reach(rg, r.getRgroup()).contains(id)) {
                        atoms.add(r);
                    }
                }
            }
        }
    }

    /** Groups reached from the group's members in one or more steps. */
    private static Set<Integer> reach(RgMolecule rg, int id) {
        Set<Integer> seen = new HashSet<>();
        Deque<Integer> todo = new ArrayDeque<>();
        todo.add(id);
        while (!todo.isEmpty()) {
            int index = rg.findRgroupIndex(todo.poll());
            for (int j = 0; index >= 0 && j < rg.getRgroupMemberCount(index); j++) {
                for (MolAtom r : rg.getRgroupMember(index, j).getRAtoms()) {
                    if (seen.add(r.getRgroup())) {
                        todo.add(r.getRgroup());
                    }
                }
            }
        }
        return seen;
    }
}
