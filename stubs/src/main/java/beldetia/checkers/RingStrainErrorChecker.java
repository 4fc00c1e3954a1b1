// Stand-in for the chemistry toolkit's ring strain checker: a triple bond inside a ring of at most 7 atoms.
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RingStrainErrorChecker implements StructureChecker {

    @Override
    public StructureCheckerResult check(Molecule molecule) {
        List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond b = molecule.getBond(i);
            if (b.getType() == 3 && inSmallRing(b)) {
                atoms.add(b.getAtom1());
                atoms.add(b.getAtom2());
            }
        }
        return atoms.isEmpty() ? null : new RgroupCheckerResult(molecule, atoms, new ArrayList<Integer>());
    }

    /** A path of at most 6 bonds between the bond's atoms that avoids the bond. */
    private static boolean inSmallRing(MolBond bond) {
        Map<MolAtom, Integer> dist = new IdentityHashMap<>();
        Deque<MolAtom> todo = new ArrayDeque<>();
        dist.put(bond.getAtom1(), 0);
        todo.add(bond.getAtom1());
        while (!todo.isEmpty()) {
            MolAtom a = todo.poll();
            int d = dist.get(a);
            if (a == bond.getAtom2()) {
                return true;
            }
            for (MolBond b : a.getBonds()) {
                MolAtom next = b.getOtherAtom(a);
                if (b != bond && d < 6 && !dist.containsKey(next)) {
                    dist.put(next, d + 1);
                    todo.add(next);
                }
            }
        }
        return false;
    }
}
