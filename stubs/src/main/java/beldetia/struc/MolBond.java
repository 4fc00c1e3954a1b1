// Stand-in for the chemistry toolkit's bond: two atoms and an order (1, 2, 3 or aromatic).
package beldetia.struc;

public class MolBond {

    public static final int AROMATIC = 4;

    private final MolAtom atom1;
    private final MolAtom atom2;
    private int type;

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.type = type;
    }

    public MolAtom getAtom1() { return atom1; }
    public MolAtom getAtom2() { return atom2; }
    public int getType() { return type; }

    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == atom1 ? atom2 : atom1;
    }
}
