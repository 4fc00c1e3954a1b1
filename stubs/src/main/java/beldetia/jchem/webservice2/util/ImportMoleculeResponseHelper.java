// Stand-in for the server platform's streaming export: a download response that runs an import source into a stream.
package beldetia.jchem.webservice2.util;

import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStreamProvider;

import java.io.IOException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

public final class ImportMoleculeResponseHelper {

    private ImportMoleculeResponseHelper() {
    }

    public static Response createStreamingResponse(String fileName, ImportMoleculeProvider provider,
            MoleculeOutputStreamProvider streams) {
        StreamingOutput body = os -> {
            try (MoleculeOutputStream out = streams.open(os)) {
                provider.writeMolecules(out, ImportCallback.DUMMY);
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        };
        return Response.ok(body, MediaType.APPLICATION_OCTET_STREAM_TYPE)
            .header("Content-Disposition", "attachment; filename=\"" + fileName + "\"").build();
    }
}
