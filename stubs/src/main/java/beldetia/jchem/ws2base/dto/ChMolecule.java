// Stand-in for the server platform's molecule wrapper: a molecule, its additional data and, for a
// database row, the row it was read from.
package beldetia.jchem.ws2base.dto;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChMolecule {

    /** The row a molecule was read from. */
    public static class ProcessResult {
        private final int cdId;

        public ProcessResult(int cdId) {
            this.cdId = cdId;
        }

        public Integer getRowId() { return cdId; }
        public int getCd_id() { return cdId; }
    }

    private final Molecule molecule;
    private final Map<String, Object> additionalData = new LinkedHashMap<>();
    private ProcessResult processResult;

    /** Keeps this very instance. */
    public ChMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMolecule() { return molecule; }
    public Map<String, Object> getAdditionalData() { return additionalData; }
    public ProcessResult getProcessResult() { return processResult; }
    public void setProcessResult(ProcessResult processResult) { this.processResult = processResult; }

    public String exportToFormat(String format) throws IOException {
        return MolExporter.exportToFormat(molecule, format);
    }

    /** The molecule, or a copy of it, with the additional data as properties: all of it for null fields. */
    public Molecule getDisplayMoleculeWithAdditionalData(Collection<String> fields, boolean clone) {
        Molecule display = clone ? molecule.cloneMoleculeWithDocument() : molecule;
        for (Map.Entry<String, Object> e : additionalData.entrySet()) {
            if (fields == null || fields.contains(e.getKey())) {
                display.properties().set(e.getKey(), e.getValue());
            }
        }
        return display;
    }
}
