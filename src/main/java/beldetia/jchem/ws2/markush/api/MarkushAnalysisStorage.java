package beldetia.jchem.ws2.markush.api;

import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;

/**
 * Keeps the structure and parameters of the last Markush analysis. The host hands one in.
 */
public interface MarkushAnalysisStorage {

    ExplodedRgMoleculeRequest getStoredRgMolecule();

    MarkushEnumerationParams getStoredParameters();

    /**
     * A null argument keeps what is stored.
     */
    void save(ExplodedRgMoleculeRequest rgMolecule, MarkushEnumerationParams parameters);

    void clear();

    String getName();
}
