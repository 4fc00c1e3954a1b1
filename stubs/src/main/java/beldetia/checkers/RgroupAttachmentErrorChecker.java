// Stand-in for the chemistry toolkit's attachment-point checker: R-group members with no attachment point or more than their R-atoms' bonds.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

public class RgroupAttachmentErrorChecker extends RgroupChecker {

    @Override
    void collect(RgMolecule rg, List<MolAtom> atoms, List<Integer> ids) {
        List<MolAtom> memberAtoms = new ArrayList<>();
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            int id = rg.getRgroupId(i);
            int need = neededPoints(rg, id);
            boolean failing = false;
            for (int j = 0; j < rg.getRgroupMemberCount(i) && need > 0; j++) {
                Molecule m = rg.getRgroupMember(i, j);
                int points = attachCount(m);
                if (points == 0 || points > need) {
                    failing = true;
                    for (int k = 0; k < m.getAtomCount(); k++) {
                        memberAtoms.add(m.getAtom(k));
                    }
                }
            }
            if (failing) {
                ids.add(id);
            }
        }
        for (MolAtom r : rAtoms(rg)) {
            if (ids.contains(r.getRgroup())) {
                atoms.add(r);
            }
        }
        atoms.addAll(memberAtoms);
    }

    /**
     * Attachment points a member of the group needs: the largest bond count of the R-atoms that refer
     * to it (at least 1), 0 when no R-atom refers to it.
     */
    public static int neededPoints(RgMolecule rg, int id) {
        int need = 0;
        for (MolAtom r : rAtoms(rg)) {
            if (r.getRgroup() == id) {
                need = Math.max(Math.max(need, 1), r.getBondCount());
            }
        }
        return need;
    }

    /** Attachment points of a member, summed over its atoms. */
    public static int attachCount(Molecule m) {
        int n = 0;
        for (int k = 0; k < m.getAtomCount(); k++) {
            n += m.getAtom(k).getAttachCount();
        }
        return n;
    }
}
