// Stand-in for the chemistry toolkit's importer: reads our mrv XML, SMILES/CXSMILES, molfiles and SD records (CDK for the last three).
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses text into a Molecule. When no format name is given, the trimmed text picks one: a leading
 * '<' means mrv, "$$$$" means sdf, "M  END" means mol, and anything else is SMILES. SMILES,
 * molfile and SD text pass through CDK readers and CdkBridge.fromCdk. A SMILES gets a 2D layout
 * when an atom lacks coordinates, and SD reading keeps only the text before the first "$$$$",
 * turning its data fields into string properties. mrv text goes through the JDK DOM parser: the
 * first nested molecule element becomes the root, Rgroup elements wrap it in an RgMolecule, and
 * the outer element's own atoms, bonds and properties are then added to that result. Empty text,
 * an unknown format name and any parse failure all surface as MolFormatException.
 */
public final class MolImporter {

    private MolImporter() {
    }

    /** Reads the text in the format recognised from it. */
    public static Molecule importMol(String text) throws MolFormatException {
        return importMol(text, null);
    }

    /** Reads the text in the format (mrv, smiles, smi, cxsmiles, mol, sdf; options after ':' ignored; null or empty: recognise). */
    public static Molecule importMol(String text, String format) throws MolFormatException {
        if (text == null || text.trim().isEmpty()) {
            throw new MolFormatException("No structure given: the text is empty");
        }
        String f = format == null ? "" : format.split(":", 2)[0].trim().toLowerCase();
        if (f.isEmpty()) {
            String t = text.trim();
            f = t.startsWith("<") ? "mrv" : t.contains("$$$$") ? "sdf" : t.contains("M  END") ? "mol" : "smiles";
        }
        try {
            switch (f) {
                case "mrv": return readMrv(text);
                case "smiles": case "smi": case "cxsmiles": return readSmiles(text.trim());
                case "mol": return CdkBridge.fromCdk(readMolfile(text));
                case "sdf": return readSdf(text);
                default:
            }
        } catch (MolFormatException e) {
            throw e;
        } catch (Exception e) {
            throw new MolFormatException("Cannot read the structure as " + f + ": " + e.getMessage(), e);
        }
        throw new MolFormatException("Unknown format: " + format);
    }

    private static Molecule readSmiles(String text) throws Exception {
        IAtomContainer c = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(text);
        for (IAtom a : c.atoms()) {
            if (a.getPoint2d() == null) {
                try {
                    new StructureDiagramGenerator().generateCoordinates(c);
                } catch (Exception e) {
                    // no layout: coordinates stay 0
                }
                break;
            }
        }
        return CdkBridge.fromCdk(c);
    }

    private static IAtomContainer readMolfile(String text) throws Exception {
        try (MDLV2000Reader r = new MDLV2000Reader(new StringReader(text))) {
            return r.read(new AtomContainer());
        }
    }

    /** The first record; its data fields become properties. */
    private static Molecule readSdf(String text) throws Exception {
        String rec = text.substring(0, text.indexOf("$$$$"));
        int end = rec.indexOf("M  END");
        if (end < 0) {
            throw new MolFormatException("SD record without M  END");
        }
        Molecule m = CdkBridge.fromCdk(readMolfile(rec.substring(0, end + 6)));
        String name = null;
        StringBuilder value = new StringBuilder();
        for (String line : (rec.substring(end + 6) + "\n").split("\r?\n", -1)) {
            if (name == null && line.startsWith(">") && line.indexOf('<') > 0) {
                name = line.substring(line.indexOf('<') + 1, line.lastIndexOf('>'));
                value.setLength(0);
            } else if (name != null && line.isEmpty()) {
                m.properties().set(name, value.toString());
                name = null;
            } else if (name != null) {
                value.append(value.length() > 0 ? "\n" : "").append(line);
            }
        }
        return m;
    }

    private static Molecule readMrv(String text) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        db.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
        Element top = (Element) db.parse(new InputSource(new StringReader(text))).getElementsByTagName("molecule").item(0);
        if (top == null) {
            throw new MolFormatException("No molecule element in the mrv text");
        }
        List<Element> inner = children(top, "molecule");
        List<Element> groups = children(top, "Rgroup");
        Molecule m = inner.isEmpty() ? new Molecule() : readMol(inner.get(0), new Molecule());
        if (!groups.isEmpty()) {
            RgMolecule rg = new RgMolecule();
            rg.setRoot(m);
            for (Element g : groups) {
                int id = Integer.parseInt(g.getAttribute("rgroupID"));
                rg.addRgroup(id);
                for (Element member : children(g, "molecule")) {
                    rg.addRgroup(id, readMol(member, new Molecule()));
                }
            }
            m = rg;
        }
        return readMol(top, m);
    }

    /** Adds the element's own atoms, bonds and properties to m. */
    private static Molecule readMol(Element e, Molecule m) {
        Map<String, MolAtom> ids = new HashMap<>();
        for (Element array : children(e, "atomArray")) {
            for (Element a : children(array, "atom")) {
                String el = a.getAttribute("elementType");
                MolAtom atom = new MolAtom(el.equals("R") ? MolAtom.RGROUP : Elements.ofString(el).number(),
                    Double.parseDouble(a.getAttribute("x2")), Double.parseDouble(a.getAttribute("y2")));
                atom.setCharge(num(a, "formalCharge"));
                atom.setSetSeq(num(a, "mrvSetSeq"));
                atom.setRgroup(num(a, "rgroupRef"));
                atom.setAttach(num(a, "attachmentPoint"));
                ids.put(a.getAttribute("id"), atom);
                m.add(atom);
            }
        }
        for (Element array : children(e, "bondArray")) {
            for (Element b : children(array, "bond")) {
                String[] refs = b.getAttribute("atomRefs2").trim().split("\\s+");
                String o = b.getAttribute("order");
                m.add(new MolBond(ids.get(refs[0]), ids.get(refs[1]), o.equals("A") ? MolBond.AROMATIC : Integer.parseInt(o)));
            }
        }
        for (Element list : children(e, "propertyList")) {
            for (Element p : children(list, "property")) {
                List<Element> scalar = children(p, "scalar");
                m.properties().set(p.getAttribute("title"), scalar.isEmpty() ? "" : scalar.get(0).getTextContent());
            }
        }
        return m;
    }

    private static int num(Element e, String attribute) {
        String s = e.getAttribute(attribute);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static List<Element> children(Element e, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
