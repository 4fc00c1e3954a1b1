// Stand-in for the chemistry toolkit's attachment-point fixer: adds a missing point, drops extra ones, in the members themselves.
package beldetia.fixers;

import static beldetia.checkers.RgroupAttachmentErrorChecker.attachCount;
import static beldetia.checkers.RgroupAttachmentErrorChecker.neededPoints;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

public class RgroupAttachmentFixer implements StructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        if (!(result instanceof RgroupCheckerResult) || !(result.getMolecule() instanceof RgMolecule)) {
            return false;
        }
        RgMolecule rg = (RgMolecule) result.getMolecule();
        boolean changed = false;
        for (int id : ((RgroupCheckerResult) result).getRgroupIds()) {
            int index = rg.findRgroupIndex(id);
            int need = neededPoints(rg, id);
            for (int j = 0; index >= 0 && need > 0 && j < rg.getRgroupMemberCount(index); j++) {
                Molecule m = rg.getRgroupMember(index, j);
                int points = attachCount(m);
                if (points == 0 && m.getAtomCount() > 0) {
                    MolAtom target = m.getAtom(0);
                    for (int k = 0; k < m.getAtomCount(); k++) {
                        if (m.getAtom(k).getImplicitHcount() > 0) {
                            target = m.getAtom(k);
                            break;
                        }
                    }
                    target.setAttach(1);
                    changed = true;
                } else if (points > need) {
                    // keep the lowest bits up to the needed count
                    int kept = 0;
                    for (int bit = 1; bit != 0; bit <<= 1) {
                        for (int k = 0; k < m.getAtomCount(); k++) {
                            MolAtom a = m.getAtom(k);
                            if ((a.getAttach() & bit) != 0 && ++kept > need) {
                                a.setAttach(a.getAttach() & ~bit);
                            }
                        }
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }
}
