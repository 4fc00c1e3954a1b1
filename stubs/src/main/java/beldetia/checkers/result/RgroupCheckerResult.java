// Stand-in for the chemistry toolkit's R-group checker result: also the ids of the failing R-groups.
package beldetia.checkers.result;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;

public class RgroupCheckerResult extends StructureCheckerResult {

    private final List<Integer> rgroupIds;

    public RgroupCheckerResult(Molecule molecule, List<MolAtom> atoms, List<Integer> rgroupIds) {
        super(molecule, atoms);
        this.rgroupIds = rgroupIds;
    }

    public List<Integer> getRgroupIds() { return rgroupIds; }
}
