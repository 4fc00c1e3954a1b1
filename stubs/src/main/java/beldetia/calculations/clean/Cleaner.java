// Stand-in for the chemistry toolkit's cleaner: new 2D coordinates from CDK's structure diagram generator.
package beldetia.calculations.clean;

import beldetia.formats.CdkBridge;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.layout.StructureDiagramGenerator;

public final class Cleaner {

    private Cleaner() {
    }

    /** Lays out the molecule in 2D (dim is not read); for an RgMolecule the root and each member. */
    public static void clean(Molecule molecule, int dim) {
        layout(molecule);
        if (molecule instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) molecule;
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    layout(rg.getRgroupMember(i, j));
                }
            }
        }
    }

    private static void layout(Molecule m) {
        IAtomContainer c = CdkBridge.toCdk(m);
        try {
            new StructureDiagramGenerator().generateCoordinates(c);
        } catch (CDKException e) {
            return; // no layout: the old coordinates stay
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            Point2d p = c.getAtom(i).getPoint2d();
            m.getAtom(i).setXY(p.x, p.y);
        }
    }
}
