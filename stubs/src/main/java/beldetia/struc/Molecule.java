// Stand-in for the chemistry toolkit's molecule: atoms, bonds, properties, sgroups and its document.
// Sgroups are not read by the formats here, so the sgroup list stays empty.
package beldetia.struc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Molecule {

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();
    private final MPropertyContainer properties = new MPropertyContainer();
    private final List<Sgroup> sgroups = new ArrayList<>();
    private final MDocument document = new MDocument(this);

    /** The atom list this molecule works on; an RgMolecule answers with its root's. */
    protected List<MolAtom> atomList() { return atoms; }

    protected List<MolBond> bondList() { return bonds; }

    public void add(MolAtom atom) {
        atomList().add(atom);
    }

    public void add(MolBond bond) {
        bondList().add(bond);
        bond.getAtom1().addBond(bond);
        bond.getAtom2().addBond(bond);
    }

    public void removeBond(MolBond bond) {
        bondList().remove(bond);
        bond.getAtom1().removeBond(bond);
        bond.getAtom2().removeBond(bond);
    }

    /** Removes the atom with its bonds. */
    public void removeAtom(MolAtom atom) {
        for (MolBond bond : new ArrayList<>(atom.getBonds())) {
            removeBond(bond);
        }
        atomList().remove(atom);
    }

    public int getAtomCount() { return atomList().size(); }
    public MolAtom getAtom(int i) { return atomList().get(i); }
    public int getBondCount() { return bondList().size(); }
    public MolBond getBond(int i) { return bondList().get(i); }

    /** Index of this very atom instance, -1 if it is not in the molecule. */
    public int indexOf(MolAtom atom) {
        for (int i = 0; i < atomList().size(); i++) {
            if (atomList().get(i) == atom) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(MolAtom atom) {
        return indexOf(atom) >= 0;
    }

    /** The R-atoms in atom order. */
    public List<MolAtom> getRAtoms() {
        List<MolAtom> rAtoms = new ArrayList<>();
        for (MolAtom atom : atomList()) {
            if (atom.isRAtom()) {
                rAtoms.add(atom);
            }
        }
        return rAtoms;
    }

    /** Adds copies of this molecule's atoms and bonds to target; answers each atom's copy. */
    public Map<MolAtom, MolAtom> copyInto(Molecule target) {
        Map<MolAtom, MolAtom> copies = new IdentityHashMap<>();
        for (MolAtom atom : atomList()) {
            MolAtom copy = atom.cloneAtom();
            copies.put(atom, copy);
            target.add(copy);
        }
        for (MolBond bond : bondList()) {
            target.add(new MolBond(copies.get(bond.getAtom1()), copies.get(bond.getAtom2()), bond.getType()));
        }
        return copies;
    }

    /** Deep copy: atoms, bonds and properties. */
    public Molecule cloneMoleculeWithDocument() {
        Molecule copy = new Molecule();
        copyInto(copy);
        copy.properties().putAll(properties);
        return copy;
    }

    /** The connected components as new molecules of copied atoms. */
    public Molecule[] convertToFrags() {
        Map<MolAtom, MolAtom> copies = new IdentityHashMap<>();
        Molecule whole = new Molecule();
        copies.putAll(copyInto(whole));
        List<Molecule> frags = new ArrayList<>();
        Map<MolAtom, Boolean> seen = new IdentityHashMap<>();
        for (MolAtom start : whole.atoms) {
            if (seen.containsKey(start)) {
                continue;
            }
            Molecule frag = new Molecule();
            Deque<MolAtom> queue = new ArrayDeque<>();
            queue.add(start);
            seen.put(start, true);
            while (!queue.isEmpty()) {
                MolAtom atom = queue.poll();
                frag.atoms.add(atom);
                for (MolBond bond : atom.getBonds()) {
                    MolAtom other = bond.getOtherAtom(atom);
                    if (atom == bond.getAtom1()) {
                        frag.bonds.add(bond);
                    }
                    if (!seen.containsKey(other)) {
                        seen.put(other, true);
                        queue.add(other);
                    }
                }
            }
            frags.add(frag);
        }
        return frags.toArray(new Molecule[0]);
    }

    public MPropertyContainer properties() { return properties; }

    public void setProperty(String key, String value) {
        properties.set(key, value);
    }

    public String getProperty(String key) {
        return beldetia.marvin.io.MPropHandler.convertToString(properties, key);
    }

    /** Sgroups are never read here, so there is nothing to expand. */
    public void expandSgroups() {
    }

    public int getSgroupCount() { return sgroups.size(); }
    public Sgroup getSgroup(int i) { return sgroups.get(i); }

    public MDocument getDocument() { return document; }
}
