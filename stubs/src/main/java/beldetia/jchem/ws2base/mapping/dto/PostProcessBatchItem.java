// Stand-in for the server platform's post-process item: a molecule to turn into its display form, and where it goes.
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

public interface PostProcessBatchItem {

    PostProcessMolecule get();

    void set(BatchResultSet result);
}
