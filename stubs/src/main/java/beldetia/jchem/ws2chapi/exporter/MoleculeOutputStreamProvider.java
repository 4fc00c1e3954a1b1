// Stand-in for the server platform's export stream factory: opens a molecule stream on a byte stream.
package beldetia.jchem.ws2chapi.exporter;

import java.io.IOException;
import java.io.OutputStream;

public interface MoleculeOutputStreamProvider {

    MoleculeOutputStream open(OutputStream out) throws IOException;
}
