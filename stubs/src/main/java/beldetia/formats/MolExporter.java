// Stand-in for the chemistry toolkit's exporter: writes our mrv XML, canonical CXSMILES, molfiles and SD records (CDK for the last three).
package beldetia.formats;

import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Turns a Molecule into text, choosing the writer by the format name before any colon. The mrv
 * branch builds its XML straight from the atoms, bonds and properties, and an RgMolecule is
 * written as its root followed by one Rgroup block per definition. The SMILES, molfile and SD
 * branches first convert the molecule with CdkBridge.toCdk and then use CDK. For SMILES, R-atoms
 * and set attachment bits become labelled pseudo atoms, and aromaticity is perceived. Atoms and
 * bonds are then reordered by Canon ranks before the generator runs, so the output does not depend
 * on input order. SD output appends non-binary properties after the molfile, a CDKException
 * surfaces as IOException, and an unknown name throws MolFormatException.
 */
public final class MolExporter {

    private MolExporter() {
    }

    /** Writes the molecule as mrv, smiles/smi/cxsmiles, mol or sdf (options after ':' ignored). */
    public static String exportToFormat(Molecule molecule, String format) throws IOException {
        String f = format == null ? "" : format.split(":", 2)[0].trim().toLowerCase();
        try {
            switch (f) {
                case "mrv": return mrv(molecule);
                case "smiles": case "smi": case "cxsmiles": return smiles(molecule);
                case "mol": return molfile(molecule);
                case "sdf": return sdf(molecule);
                default:
            }
        } catch (CDKException e) {
            throw new IOException("Cannot write the structure as " + f + ": " + e.getMessage(), e);
        }
        throw new MolFormatException("Unknown format: " + format);
    }

    /**
     * Canonical CXSMILES of the root: R-atoms as * labelled _R<id>, each attachment point as a * labelled _AP<n>.
     * The atoms are put in canonical order (CDK's invariants plus labels and bond orders) and written in that order.
     */
    private static String smiles(Molecule m) throws CDKException {
        IAtomContainer c = CdkBridge.toCdk(m);
        for (int i = 0, n = c.getAtomCount(); i < n; i++) {
            MolAtom a = m.getAtom(i);
            if (a.isRAtom()) {
                ((IPseudoAtom) c.getAtom(i)).setLabel("_R" + a.getRgroup());
            }
            for (int bit = 0; bit < 31; bit++) {
                if ((a.getAttach() >> bit & 1) != 0) {
                    IAtom ap = new PseudoAtom("_AP" + (bit + 1));
                    ap.setImplicitHydrogenCount(0);
                    c.addAtom(ap);
                    c.addBond(i, c.getAtomCount() - 1, IBond.Order.SINGLE);
                }
            }
        }
        new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(c);
        // Canonical ranks on the graph with each bond as a vertex of its own, so bond orders count too.
        int n = c.getAtomCount();
        int nb = c.getBondCount();
        long[] base = Canon.basicInvariants(c, GraphUtil.toAdjList(c));
        long[] inv = new long[n + nb];
        int[][] g = new int[n + nb][];
        IAtomContainer aux = new AtomContainer();
        for (int i = 0; i < n + nb; i++) {
            aux.addAtom(new PseudoAtom());
            if (i < n) {
                IAtom a = c.getAtom(i);
                inv[i] = base[i] * 31 + (a instanceof IPseudoAtom ? ((IPseudoAtom) a).getLabel().hashCode() : 0);
                List<IBond> bs = c.getConnectedBondsList(a);
                g[i] = new int[bs.size()];
                for (int k = 0; k < g[i].length; k++) {
                    g[i][k] = n + c.indexOf(bs.get(k));
                }
            } else {
                IBond b = c.getBond(i - n);
                inv[i] = b.isAromatic() ? -9 : -b.getOrder().numeric();
                g[i] = new int[] {c.indexOf(b.getBegin()), c.indexOf(b.getEnd())};
            }
        }
        long[] rank = Canon.label(aux, g, inv);
        Integer[] order = new Integer[n];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparingLong(i -> rank[i]));
        IAtom[] atoms = new IAtom[n];
        for (int i = 0; i < order.length; i++) {
            atoms[i] = c.getAtom(order[i]);
        }
        c.setAtoms(atoms);
        IBond[] bonds = new IBond[nb];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = c.getBond(i);
        }
        Arrays.sort(bonds, Comparator.<IBond>comparingInt(b -> Math.min(c.indexOf(b.getBegin()), c.indexOf(b.getEnd())))
            .thenComparingInt(b -> Math.max(c.indexOf(b.getBegin()), c.indexOf(b.getEnd()))));
        c.setBonds(bonds);
        return new SmilesGenerator(SmiFlavor.CxAtomLabel | SmiFlavor.UseAromaticSymbols).create(c);
    }

    private static String molfile(Molecule m) throws CDKException, IOException {
        StringWriter out = new StringWriter();
        try (MDLV2000Writer w = new MDLV2000Writer(out)) {
            w.write(CdkBridge.toCdk(m));
        }
        return out.toString();
    }

    /** One SD record: the molfile, then each text-valued property as a data field. */
    private static String sdf(Molecule m) throws CDKException, IOException {
        StringBuilder sb = new StringBuilder(molfile(m));
        for (String key : m.properties().getKeys()) {
            Object v = m.properties().getObject(key);
            if (v != null && !(v instanceof byte[])) {
                sb.append("> <").append(key).append(">\n").append(v).append("\n\n");
            }
        }
        return sb.append("$$$$\n").toString();
    }

    /** Our own small MRV-like XML; an RgMolecule is a RgroupQuery molecule holding the root and its Rgroup definitions. */
    private static String mrv(Molecule m) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cml><MDocument><MChemicalStruct>\n");
        if (m instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) m;
            sb.append("<molecule role=\"RgroupQuery\">\n");
            properties(sb, m);
            molecule(sb, rg.getRoot());
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                sb.append("<Rgroup rgroupID=\"").append(rg.getRgroupId(i)).append("\">\n");
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    molecule(sb, rg.getRgroupMember(i, j));
                }
                sb.append("</Rgroup>\n");
            }
            sb.append("</molecule>\n");
        } else {
            molecule(sb, m);
        }
        return sb.append("</MChemicalStruct></MDocument></cml>\n").toString();
    }

    private static void molecule(StringBuilder sb, Molecule m) {
        sb.append("<molecule>\n<atomArray>\n");
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            sb.append("<atom id=\"a").append(i + 1).append("\" elementType=\"")
                .append(a.isRAtom() ? "R" : a.getAtno() == 0 ? "*" : Elements.ofNumber(a.getAtno()).symbol())
                .append("\" x2=\"").append(a.getX()).append("\" y2=\"").append(a.getY()).append('"');
            attribute(sb, "formalCharge", a.getCharge());
            attribute(sb, "mrvSetSeq", a.getSetSeq());
            attribute(sb, "rgroupRef", a.getRgroup());
            attribute(sb, "attachmentPoint", a.getAttach());
            sb.append("/>\n");
        }
        sb.append("</atomArray>\n<bondArray>\n");
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            sb.append("<bond atomRefs2=\"a").append(m.indexOf(b.getAtom1()) + 1).append(" a").append(m.indexOf(b.getAtom2()) + 1)
                .append("\" order=\"").append(b.getType() == MolBond.AROMATIC ? "A" : String.valueOf(b.getType())).append("\"/>\n");
        }
        sb.append("</bondArray>\n");
        properties(sb, m);
        sb.append("</molecule>\n");
    }

    private static void attribute(StringBuilder sb, String name, int value) {
        if (value != 0) {
            sb.append(' ').append(name).append("=\"").append(value).append('"');
        }
    }

    private static void properties(StringBuilder sb, Molecule m) {
        sb.append("<propertyList>\n");
        for (String key : m.properties().getKeys()) {
            String text = MPropHandler.convertToString(m.properties(), key);
            if (text != null) {
                sb.append("<property title=\"").append(escape(key)).append("\"><scalar>").append(escape(text)).append("</scalar></property>\n");
            }
        }
        sb.append("</propertyList>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("\r", "&#13;").replace("\n", "&#10;").replace("\t", "&#9;");
    }
}
