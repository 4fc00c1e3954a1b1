// Stand-in for the server platform's exporter: a molecule as text, or as the UTF-8 bytes of that text.
package beldetia.jchem.ws2base.util;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class WsMolExporter {

    private WsMolExporter() {
    }

    public static String exportToFormat(Molecule molecule, String format) throws IOException {
        return MolExporter.exportToFormat(molecule, format);
    }

    public static byte[] exportToBinFormat(Molecule molecule, String format) throws IOException {
        return exportToFormat(molecule, format).getBytes(StandardCharsets.UTF_8);
    }
}
