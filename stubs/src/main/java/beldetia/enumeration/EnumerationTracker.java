// Stand-in for the chemistry toolkit's enumeration tracker: tells which R-group member each R-atom of an enumerated structure took.
package beldetia.enumeration;

import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads the enum code that MarkushEnumerationPlugin writes on a structure when enum codes are on. */
public class EnumerationTracker {

    /** An R-atom of the root: its group id and which occurrence of that id it is. */
    public static class RGroupOccurrence {

        private final int rGroupId;
        private final int ordinal;

        RGroupOccurrence(int rGroupId, int ordinal) {
            this.rGroupId = rGroupId;
            this.ordinal = ordinal;
        }

        public int getRGroupId() { return rGroupId; }

        /** Column name: R1, then R1 (2), R1 (3)... for further R1 atoms. */
        @Override
        public String toString() {
            return "R" + rGroupId + (ordinal > 1 ? " (" + ordinal + ")" : "");
        }
    }

    private final RgMolecule molecule;
    private final List<RGroupOccurrence> occurrences = new ArrayList<>();

    public EnumerationTracker(RgMolecule molecule) {
        this.molecule = molecule;
        Map<Integer, Integer> seen = new HashMap<>();
        for (MolAtom rAtom : molecule.getRoot().getRAtoms()) {
            int id = rAtom.getRgroup();
            occurrences.add(new RGroupOccurrence(id, seen.merge(id, 1, Integer::sum)));
        }
    }

    public List<RGroupOccurrence> getRGroupOccurrences() {
        return Collections.unmodifiableList(occurrences);
    }

    /** The tracked molecule's member each occurrence took; empty when the structure has no enum code. */
    public Map<RGroupOccurrence, Molecule> getRGroupMap(Molecule enumerated) {
        Map<RGroupOccurrence, Molecule> map = new HashMap<>();
        String code = enumerated.getProperty(MarkushEnumerationPlugin.ENUM_CODE);
        if (code == null || code.isEmpty()) {
            return map;
        }
        String[] members = code.split(",");
        for (int i = 0; i < members.length && i < occurrences.size(); i++) {
            RGroupOccurrence occ = occurrences.get(i);
            int g = molecule.findRgroupIndex(occ.getRGroupId());
            int m = Integer.parseInt(members[i]);
            if (g >= 0 && m < molecule.getRgroupMemberCount(g)) {
                map.put(occ, molecule.getRgroupMember(g, m));
            }
        }
        return map;
    }

    public void clearEnumCode(Molecule enumerated) {
        enumerated.properties().remove(MarkushEnumerationPlugin.ENUM_CODE);
    }
}
