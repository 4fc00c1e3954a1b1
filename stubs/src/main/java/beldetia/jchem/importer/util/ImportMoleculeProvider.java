// Stand-in for the server platform's import source: writes its molecules to a stream and describes their columns.
package beldetia.jchem.importer.util;

import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;

import java.util.Map;

public interface ImportMoleculeProvider {

    PropertiesStatistics writeMolecules(MoleculeOutputStream out, ImportCallback callback) throws Exception;

    Map<String, HeaderInfo> getColumnHeaders();
}
