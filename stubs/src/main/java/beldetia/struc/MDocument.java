// Stand-in for the chemistry toolkit's document, which holds a molecule and its atom-set colours.
package beldetia.struc;

public class MDocument {

    private final Molecule molecule;

    public MDocument(Molecule molecule) {
        this.molecule = molecule;
    }

    /** Clears the atom-set numbers of the molecule: the root and every member of an RgMolecule. */
    public void removeColorsFromMolecules() {
        clear(molecule);
        if (molecule instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) molecule;
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    clear(rg.getRgroupMember(i, j));
                }
            }
        }
    }

    private static void clear(Molecule m) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            m.getAtom(i).setSetSeq(0);
        }
    }
}
