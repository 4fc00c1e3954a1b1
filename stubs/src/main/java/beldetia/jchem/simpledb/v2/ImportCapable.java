// Stand-in for the server platform's import target: a database (new table) or a table (appended rows).
package beldetia.jchem.simpledb.v2;

import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;

public interface ImportCapable {

    ImportResultResponse importData(ImportMoleculeProvider provider, ImportParameters params, boolean async);
}
