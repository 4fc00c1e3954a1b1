// Stand-in for the chemistry toolkit's layout utility: places R-group members beside the root.
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

public final class CleanUtil {

    private static final double GAP = 2.0;

    private CleanUtil() {
    }

    /** Shifts each member of an RgMolecule along x to the right of the root and the members before it; a plain Molecule stays. */
    public static void arrangeComponents(Molecule molecule) {
        if (!(molecule instanceof RgMolecule)) {
            return;
        }
        RgMolecule rg = (RgMolecule) molecule;
        double right = maxX(rg.getRoot(), 1);
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                Molecule m = rg.getRgroupMember(i, j);
                if (m.getAtomCount() == 0) {
                    continue;
                }
                double dx = right == Double.NEGATIVE_INFINITY ? 0 : right + GAP + maxX(m, -1);
                for (int k = 0; k < m.getAtomCount(); k++) {
                    MolAtom a = m.getAtom(k);
                    a.setXY(a.getX() + dx, a.getY());
                }
                right = maxX(m, 1);
            }
        }
    }

    /** Largest sign*x of the atoms: sign -1 gives minus the smallest x. */
    private static double maxX(Molecule m, int sign) {
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < m.getAtomCount(); i++) {
            max = Math.max(max, sign * m.getAtom(i).getX());
        }
        return max;
    }
}
