// Stand-in for the chemistry toolkit's link to CDK: copies molecules to and from CDK atom containers.
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.PseudoAtom;

public final class CdkBridge {

    private CdkBridge() {
    }

    /** A CDK copy of the molecule (for an RgMolecule, of its root): R-atoms as pseudo atoms R<id>, implicit hydrogens from MolAtom.getImplicitHcount(), 2D coordinates. */
    public static IAtomContainer toCdk(Molecule molecule) {
        Molecule m = molecule instanceof RgMolecule ? ((RgMolecule) molecule).getRoot() : molecule;
        IAtomContainer c = new AtomContainer();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            IAtom x = a.isRAtom() ? new PseudoAtom("R" + a.getRgroup())
                : a.getAtno() == 0 ? new PseudoAtom("*") : new Atom(Elements.ofNumber(a.getAtno()).symbol());
            x.setFormalCharge(a.getCharge());
            x.setImplicitHydrogenCount(x instanceof IPseudoAtom ? 0 : a.getImplicitHcount());
            x.setPoint2d(new Point2d(a.getX(), a.getY()));
            c.addAtom(x);
        }
        boolean aromatic = false;
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            int t = b.getType();
            c.addBond(m.indexOf(b.getAtom1()), m.indexOf(b.getAtom2()), t >= 1 && t <= 3 ? IBond.Order.values()[t - 1] : IBond.Order.UNSET);
            if (t == MolBond.AROMATIC) {
                IBond y = c.getBond(c.getBondCount() - 1);
                y.setIsAromatic(true);
                y.getBegin().setIsAromatic(true);
                y.getEnd().setIsAromatic(true);
                aromatic = true;
            }
        }
        if (aromatic) {
            try {
                Kekulization.kekulize(c);
            } catch (CDKException e) {
                // no Kekulé form: the aromatic bonds stay unset
            }
        }
        return c;
    }

    /** Our copy of a CDK container. Pseudo atoms R<n> or _R<n> become R-atoms; an _AP<n> pseudo atom is dropped and sets attachment bit n on its neighbour. */
    public static Molecule fromCdk(IAtomContainer c) {
        Molecule m = new Molecule();
        MolAtom[] atoms = new MolAtom[c.getAtomCount()];
        int[] ap = new int[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            IAtom a = c.getAtom(i);
            String label = a instanceof IPseudoAtom ? String.valueOf(((IPseudoAtom) a).getLabel()).replaceFirst("^_", "") : "";
            if (label.matches("AP\\d+")) {
                ap[i] = Integer.parseInt(label.substring(2));
                continue;
            }
            Point2d p = a.getPoint2d();
            Point3d q = a.getPoint3d();
            MolAtom x = new MolAtom(a.getAtomicNumber() == null ? 0 : a.getAtomicNumber(),
                p != null ? p.x : q != null ? q.x : 0, p != null ? p.y : q != null ? q.y : 0);
            if (label.matches("R\\d+")) {
                x.setAtno(MolAtom.RGROUP);
                x.setRgroup(Integer.parseInt(label.substring(1)));
            }
            x.setCharge(a.getFormalCharge() == null ? 0 : a.getFormalCharge());
            atoms[i] = x;
            m.add(x);
        }
        for (IBond b : c.bonds()) {
            int i = c.indexOf(b.getBegin());
            int j = c.indexOf(b.getEnd());
            if (atoms[i] == null || atoms[j] == null) {
                MolAtom t = atoms[i] == null ? atoms[j] : atoms[i];
                if (t != null && ap[i] + ap[j] > 0) {
                    t.setAttach(t.getAttach() | 1 << ap[i] + ap[j] - 1);
                }
                continue;
            }
            IBond.Order o = b.getOrder();
            m.add(new MolBond(atoms[i], atoms[j], o == null || o == IBond.Order.UNSET ? (b.isAromatic() ? MolBond.AROMATIC : 1) : o.numeric()));
        }
        return m;
    }
}
