// Stand-in for the server platform's export stream factory: molecules written one after another in a text format.
package beldetia.jchem.webservice2.util.exporter;

import beldetia.formats.MolExporter;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStreamProvider;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class MoleculeOutputStreamProvicerFactory {

    private MoleculeOutputStreamProvicerFactory() {
    }

    /** Each record ends with a newline; values that are not text or numbers (BLOBs) are left out. The cache is not needed here. */
    public static MoleculeOutputStreamProvider createProvider(String format, GlobalCache cache) {
        String f = format == null ? "" : format.toLowerCase(Locale.ROOT);
        Preconditions.checkArgument(Arrays.asList("mrv", "smiles", "smi", "mol", "sdf").contains(f), "Unknown export format: %s", format);
        return os -> {
            Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            return new MoleculeOutputStream() {
                @Override
                public void write(ChMolecule molecule, Map<String, Object> extra) throws IOException {
                    Molecule display = molecule.getDisplayMoleculeWithAdditionalData(null, true);
                    MPropertyContainer props = display.properties();
                    if (extra != null) {
                        extra.forEach(props::set);
                    }
                    for (String key : props.getKeys()) {
                        Object value = props.getObject(key);
                        if (!(value instanceof CharSequence || value instanceof Number)) {
                            props.remove(key);
                        }
                    }
                    String text = MolExporter.exportToFormat(display, f);
                    writer.write(text.endsWith("\n") ? text : text + "\n");
                }

                @Override
                public void flush() throws IOException { writer.flush(); }

                @Override
                public void close() throws IOException { writer.close(); }
            };
        };
    }
}
