// Stand-in for the server platform's list import source: writes each molecule of a list, columns from their properties.
package beldetia.jchem.webservice2.util.moleculeproviders;

import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.webservice2.util.importutil.DefaultTypeResolver;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

public final class MolListProvider {

    private MolListProvider() {
    }

    public static ImportMoleculeProvider newMolList(List<Molecule> molecules) {
        return new ImportMoleculeProvider() {
            @Override
            public PropertiesStatistics writeMolecules(MoleculeOutputStream out, ImportCallback callback) throws Exception {
                ImportCallback monitor = callback == null ? ImportCallback.DUMMY : callback;
                int done = 0;
                for (Molecule molecule : molecules) {
                    if (monitor.isCancelled()) {
                        break;
                    }
                    out.write(new ChMolecule(molecule), null);
                    monitor.setProgress(100.0 * ++done / molecules.size());
                }
                return stats();
            }

            private PropertiesStatistics stats() {
                PropertiesStatistics stats = new PropertiesStatistics();
                DefaultTypeResolver resolver = new DefaultTypeResolver();
                for (Molecule molecule : molecules) {
                    for (String key : molecule.properties().getKeys()) {
                        stats.update(key, molecule.properties().getObject(key), resolver);
                    }
                }
                return stats;
            }

            @Override
            public Map<String, HeaderInfo> getColumnHeaders() {
                return PropertyStatistics2HeaderInfo.getHeaders(stats());
            }
        };
    }
}
