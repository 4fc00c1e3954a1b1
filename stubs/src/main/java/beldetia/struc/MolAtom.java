// Stand-in for the chemistry toolkit's atom: element, charge, 2D coordinates, R-group reference, attachment points and atom-set number.
package beldetia.struc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MolAtom {

    /** Atomic number that marks an R-atom. */
    public static final int RGROUP = 134;

    private static final String[] SYMBOLS = {"", "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne", "Na", "Mg", "Al",
        "Si", "P", "S", "Cl", "Ar", "K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As",
        "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", "Sb", "Te", "I"};

    private int atno;
    private int rgroup;
    private int charge;
    private double x;
    private double y;
    private int attach;
    private int setSeq;
    private final List<MolBond> bonds = new ArrayList<>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y) {
        this(atno);
        this.x = x;
        this.y = y;
    }

    /** A copy without bonds. */
    public MolAtom cloneAtom() {
        MolAtom copy = new MolAtom(atno, x, y);
        copy.rgroup = rgroup;
        copy.charge = charge;
        copy.attach = attach;
        copy.setSeq = setSeq;
        return copy;
    }

    public int getAtno() { return atno; }
    public void setAtno(int atno) { this.atno = atno; }
    public int getRgroup() { return rgroup; }
    public void setRgroup(int rgroup) { this.rgroup = rgroup; }
    public int getCharge() { return charge; }
    public void setCharge(int charge) { this.charge = charge; }
    public double getX() { return x; }
    public double getY() { return y; }
    public void setXY(double x, double y) { this.x = x; this.y = y; }

    /** Attachment points of an R-group member atom as bits: 1 is the first point, 2 the second. */
    public int getAttach() { return attach; }
    public void setAttach(int attach) { this.attach = attach; }
    public int getAttachCount() { return Integer.bitCount(attach); }

    /** Atom-set number used for colouring, 0 for none. */
    public int getSetSeq() { return setSeq; }
    public void setSetSeq(int setSeq) { this.setSeq = setSeq; }

    public boolean isRAtom() { return atno == RGROUP; }

    public String getSymbol() {
        if (isRAtom()) {
            return "R" + rgroup;
        }
        return atno > 0 && atno < SYMBOLS.length ? SYMBOLS[atno] : "*";
    }

    public int getBondCount() { return bonds.size(); }
    public List<MolBond> getBonds() { return Collections.unmodifiableList(bonds); }

    void addBond(MolBond bond) { bonds.add(bond); }
    void removeBond(MolBond bond) { bonds.remove(bond); }

    /** Sum of the bond orders; an aromatic bond counts 1.5, rounded up in the sum. */
    public int getExplicitValence() {
        int doubled = 0;
        for (MolBond b : bonds) {
            doubled += b.getType() == MolBond.AROMATIC ? 3 : 2 * b.getType();
        }
        return (doubled + 1) / 2;
    }

    /**
     * The usual valences of the element at this charge (small table: H, B, C, N, O, F, P, S, Cl, Br, I),
     * empty for other elements and R-atoms.
     */
    private int[] usualValences() {
        switch (atno) {
            case 1: return new int[] {1 - Math.abs(charge)};
            case 5: return new int[] {3 - charge};
            case 6: return new int[] {4 - Math.abs(charge)};
            case 7: return new int[] {3 + charge};
            case 8: return new int[] {2 + charge};
            case 15: return new int[] {3 + charge, 5 + charge};
            case 16: return new int[] {2 + charge, 4 + charge, 6 + charge};
            case 9: case 17: case 35: case 53: return new int[] {1 + charge};
            default: return new int[0];
        }
    }

    /** Bonds plus attachment points, each point counting one. */
    private int usedValence() {
        return getExplicitValence() + getAttachCount();
    }

    /** True when the bonds, attachment points and charge pass every usual valence of the element. */
    public boolean hasValenceError() {
        int[] valences = usualValences();
        if (valences.length == 0) {
            return false;
        }
        for (int v : valences) {
            if (usedValence() <= v) {
                return false;
            }
        }
        return true;
    }

    /** Hydrogens that fill the smallest usual valence the atom reaches; 0 for elements outside the table. */
    public int getImplicitHcount() {
        for (int v : usualValences()) {
            if (usedValence() <= v) {
                return v - usedValence();
            }
        }
        return 0;
    }
}
