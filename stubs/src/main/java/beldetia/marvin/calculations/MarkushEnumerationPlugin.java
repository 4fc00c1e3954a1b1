// Stand-in for the chemistry toolkit's Markush enumeration: builds the structures an R-group molecule stands for.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.MolFilter;

import com.google.common.base.Joiner;
import com.google.common.primitives.Ints;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A combination is a mixed-radix index over the root's R-atoms (last R-atom varies fastest); each digit picks a
 * member and, for a member with R-atoms of its own, one of its combinations. A plain Molecule is a library of one.
 */
public class MarkushEnumerationPlugin extends CalculatorPlugin {

    /** Product property with the member index each root R-atom took, e.g. "0,2"; read by EnumerationTracker. */
    public static final String ENUM_CODE = "enumeration.code";

    public static final MolFilter FILTER_VALENCE = m -> {
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (m.getAtom(i).hasValenceError()) {
                return false;
            }
        }
        return true;
    };

    private boolean enumCodeNeeded;
    private int coloring;
    private boolean alignScaffold;
    // Homology groups do not exist in this model: the flag is kept and does nothing.
    private boolean enumerateHomology;
    private MolFilter filter;
    private boolean random;
    private long maxStructureCount = -1;

    private RgMolecule rg;
    private final Map<Integer, BigInteger> groupCounts = new HashMap<>();
    private BigInteger count;
    private PluginException error;
    private BigInteger cursor;
    private final Set<BigInteger> drawn = new HashSet<>();
    private long produced;
    private Molecule next;

    public void setEnumCodeNeeded(boolean enumCodeNeeded) { this.enumCodeNeeded = enumCodeNeeded; }
    public void setColoring(int coloring) { this.coloring = coloring; }
    public void setAlignScaffold(boolean alignScaffold) { this.alignScaffold = alignScaffold; }
    public void setEnumerateHomology(boolean enumerateHomology) { this.enumerateHomology = enumerateHomology; }
    public void setFilter(MolFilter filter) { this.filter = filter; }
    public void setRandomEnumeration() { random = true; }
    public void setMaxStructureCount(long maxStructureCount) { this.maxStructureCount = maxStructureCount; }

    /** Refuses an R-atom whose group has no members, and a group whose members reach it again through R-atoms. */
    public void checkMolecule(Molecule m) throws PluginException {
        if (m instanceof RgMolecule) {
            check((RgMolecule) m, ((RgMolecule) m).getRoot(), new HashSet<>(), new HashSet<>());
        }
    }

    private static void check(RgMolecule rg, Molecule m, Set<Integer> path, Set<Integer> done) throws PluginException {
        for (MolAtom a : m.getRAtoms()) {
            int id = a.getRgroup();
            int g = rg.findRgroupIndex(id);
            if (g < 0 || rg.getRgroupMemberCount(g) == 0) {
                throw new PluginException("R-group R" + id + " has no members");
            }
            if (path.contains(id)) {
                throw new PluginException("Circular R-group reference: R" + id);
            }
            if (done.add(id)) {
                path.add(id);
                for (int i = 0; i < rg.getRgroupMemberCount(g); i++) {
                    check(rg, rg.getRgroupMember(g, i), path, done);
                }
                path.remove(id);
            }
        }
    }

    /**
     * Prepares or restarts the enumeration. A molecule that fails the check is kept as an error which the
     * count and structure queries throw, so a caller reading them gets its message.
     */
    @Override
    public void run() throws PluginException {
        rg = molecule instanceof RgMolecule ? (RgMolecule) molecule : null;
        groupCounts.clear();
        error = null;
        try {
            checkMolecule(molecule);
            count = rg == null ? BigInteger.ONE : count(rg.getRoot());
        } catch (PluginException e) {
            error = e;
            count = BigInteger.ZERO;
        }
        cursor = BigInteger.ZERO;
        drawn.clear();
        produced = 0;
        next = null;
    }

    public BigInteger countEnumerations() {
        if (error != null) {
            throw new IllegalStateException(error.getMessage(), error);
        }
        return count;
    }

    /** Floor of log10 of the count, 0 for an empty library. */
    public int countEnumerationsMagnitude() {
        BigInteger c = countEnumerations();
        return c.signum() == 0 ? 0 : c.toString().length() - 1;
    }

    /** Looks ahead past structures the filter rejects. */
    public boolean hasMoreStructures() {
        countEnumerations();
        while (next == null && (maxStructureCount < 0 || produced < maxStructureCount)) {
            BigInteger index = nextIndex();
            if (index == null) {
                break;
            }
            Molecule p = build(index);
            if (filter == null || filter.accept(p)) {
                next = p;
            }
        }
        return next != null;
    }

    /** The next structure, a new independent molecule; null when there is none. */
    public Molecule getNextStructure() {
        if (!hasMoreStructures()) {
            return null;
        }
        Molecule p = next;
        next = null;
        produced++;
        return p;
    }

    private BigInteger nextIndex() {
        if (!random) {
            if (cursor.compareTo(count) >= 0) {
                return null;
            }
            BigInteger i = cursor;
            cursor = cursor.add(BigInteger.ONE);
            return i;
        }
        if (BigInteger.valueOf(drawn.size()).compareTo(count) >= 0) {
            return null;
        }
        BigInteger i;
        do {
            i = new BigInteger(count.bitLength(), ThreadLocalRandom.current());
        } while (i.compareTo(count) >= 0 || !drawn.add(i));
        return i;
    }

    /** Combinations of a root or member: the product over its R-atoms of their group's count. */
    private BigInteger count(Molecule m) {
        BigInteger c = BigInteger.ONE;
        for (MolAtom a : m.getRAtoms()) {
            c = c.multiply(groupCount(a.getRgroup()));
        }
        return c;
    }

    private BigInteger groupCount(int id) {
        BigInteger c = groupCounts.get(id);
        if (c == null) {
            int g = rg.findRgroupIndex(id);
            c = BigInteger.ZERO;
            for (int i = 0; i < rg.getRgroupMemberCount(g); i++) {
                c = c.add(count(rg.getRgroupMember(g, i)));
            }
            groupCounts.put(id, c);
        }
        return c;
    }

    private Molecule build(BigInteger index) {
        Molecule p = new Molecule();
        Molecule src = rg == null ? molecule : rg.getRoot();
        Map<MolAtom, MolAtom> copies = src.copyInto(p);
        for (int i = 0; i < p.getAtomCount(); i++) {
            p.getAtom(i).setSetSeq(0);
        }
        List<MolAtom> rs = new ArrayList<>();
        if (rg != null) {
            for (MolAtom a : src.getRAtoms()) {
                rs.add(copies.get(a));
            }
        }
        int[] code = expand(p, rs, index, 0);
        if (enumCodeNeeded) {
            p.setProperty(ENUM_CODE, Joiner.on(',').join(Ints.asList(code)));
        }
        return p;
    }

    /**
     * Replaces the R-atoms rs of p by copies of the members the index picks; set is the atom-set number of an
     * enclosing root occurrence, 0 at the root. Answers the member index each R-atom took.
     */
    private int[] expand(Molecule p, List<MolAtom> rs, BigInteger index, int set) {
        int n = rs.size();
        int[] chosen = new int[n];
        BigInteger[] sub = new BigInteger[n];
        for (int j = n - 1; j >= 0; j--) {
            int id = rs.get(j).getRgroup();
            int g = rg.findRgroupIndex(id);
            BigInteger[] qr = index.divideAndRemainder(groupCount(id));
            index = qr[0];
            BigInteger d = qr[1];
            int m = 0;
            for (BigInteger c; d.compareTo(c = count(rg.getRgroupMember(g, m))) >= 0; m++) {
                d = d.subtract(c);
            }
            chosen[j] = m;
            sub[j] = d;
        }
        for (int j = 0; j < n; j++) {
            MolAtom r = rs.get(j);
            Molecule member = rg.getRgroupMember(rg.findRgroupIndex(r.getRgroup()), chosen[j]);
            int s = set == 0 ? j + 1 : set;
            Map<MolAtom, MolAtom> copies = member.copyInto(p);
            List<MolAtom> atoms = new ArrayList<>();
            List<MolAtom> nested = new ArrayList<>();
            boolean noPoints = true;
            for (int k = 0; k < member.getAtomCount(); k++) {
                MolAtom a = copies.get(member.getAtom(k));
                atoms.add(a);
                noPoints &= a.getAttach() == 0;
                if (a.isRAtom()) {
                    nested.add(a);
                }
            }
            // The k-th bond of the R-atom goes to the member atom with attachment point k+1.
            List<MolBond> bonds = new ArrayList<>(r.getBonds());
            for (int k = 0; k < bonds.size(); k++) {
                MolAtom at = find(atoms, 1 << k);
                if (at == null && k == 0 && noPoints && !atoms.isEmpty()) {
                    at = atoms.get(0);
                }
                if (at != null) {
                    p.add(new MolBond(at, bonds.get(k).getOtherAtom(r), bonds.get(k).getType()));
                }
            }
            MolAtom anchor = find(atoms, 1);
            if (anchor == null && !atoms.isEmpty()) {
                anchor = atoms.get(0);
            }
            double dx = alignScaffold && anchor != null ? r.getX() - anchor.getX() : 0;
            double dy = alignScaffold && anchor != null ? r.getY() - anchor.getY() : 0;
            for (MolAtom a : atoms) {
                a.setXY(a.getX() + dx, a.getY() + dy);
                a.setAttach(0);
                a.setSetSeq(coloring != 0 ? s : 0);
            }
            p.removeAtom(r);
            expand(p, nested, sub[j], s);
        }
        return chosen;
    }

    private static MolAtom find(List<MolAtom> atoms, int bit) {
        for (MolAtom a : atoms) {
            if ((a.getAttach() & bit) != 0) {
                return a;
            }
        }
        return null;
    }
}
