// Stand-in for the server platform's molecule output stream: the sink an import or export writes molecules to.
package beldetia.jchem.ws2chapi.exporter;

import beldetia.jchem.ws2base.dto.ChMolecule;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public interface MoleculeOutputStream extends Closeable {

    /** Writes the molecule; extra (may be null) holds more field values. */
    void write(ChMolecule molecule, Map<String, Object> extra) throws IOException;

    default void flush() throws IOException {
    }

    @Override
    default void close() throws IOException {
    }
}
