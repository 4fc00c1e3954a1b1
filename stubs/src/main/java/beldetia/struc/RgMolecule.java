// Stand-in for the chemistry toolkit's R-group molecule: a root plus R-group definitions (id and members).
// Its atoms and bonds are those of the root.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class RgMolecule extends Molecule {

    private static final class Rgroup {
        private final int id;
        private final List<Molecule> members = new ArrayList<>();

        Rgroup(int id) {
            this.id = id;
        }
    }

    private Molecule root = new Molecule();
    private final List<Rgroup> rgroups = new ArrayList<>();

    @Override
    protected List<MolAtom> atomList() {
        return root == null ? super.atomList() : root.atomList();
    }

    @Override
    protected List<MolBond> bondList() {
        return root == null ? super.bondList() : root.bondList();
    }

    public Molecule getRoot() { return root; }
    public void setRoot(Molecule root) { this.root = root; }

    public int getRgroupCount() { return rgroups.size(); }
    public int getRgroupId(int index) { return rgroups.get(index).id; }
    public int getRgroupMemberCount(int index) { return rgroups.get(index).members.size(); }
    public Molecule getRgroupMember(int index, int member) { return rgroups.get(index).members.get(member); }

    /** Index of the group with the id, -1 if none. */
    public int findRgroupIndex(int id) {
        for (int i = 0; i < rgroups.size(); i++) {
            if (rgroups.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /** Appends a member to the group with the id, creating the group. */
    public void addRgroup(int id, Molecule member) {
        int index = findRgroupIndex(id);
        if (index < 0) {
            rgroups.add(new Rgroup(id));
            index = rgroups.size() - 1;
        }
        rgroups.get(index).members.add(member);
    }

    /** Adds an R-group definition with no members, if there is none with that id. */
    public void addRgroup(int id) {
        if (findRgroupIndex(id) < 0) {
            rgroups.add(new Rgroup(id));
        }
    }

    @Override
    public RgMolecule cloneMoleculeWithDocument() {
        RgMolecule copy = new RgMolecule();
        copy.setRoot(root.cloneMoleculeWithDocument());
        for (Rgroup group : rgroups) {
            copy.addRgroup(group.id);
            for (Molecule member : group.members) {
                copy.addRgroup(group.id, member.cloneMoleculeWithDocument());
            }
        }
        copy.properties().putAll(properties());
        return copy;
    }
}
