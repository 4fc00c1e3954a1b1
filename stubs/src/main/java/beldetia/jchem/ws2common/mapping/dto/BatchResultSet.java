// Stand-in for the server platform's display form of a molecule: its mrv text and its properties as text.
package beldetia.jchem.ws2common.mapping.dto;

import beldetia.formats.MolExporter;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import com.beldetia.connect.common.util.ExceptionHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class BatchResultSet {

    private String structure;
    private Map<String, String> properties = new LinkedHashMap<>();

    public static BatchResultSet of(Molecule molecule) {
        BatchResultSet set = new BatchResultSet();
        try {
            set.structure = MolExporter.exportToFormat(molecule, "mrv");
        } catch (IOException e) {
            throw ExceptionHandler.asIllegalState(e);
        }
        MPropertyContainer props = molecule.properties();
        for (String key : props.getKeys()) {
            set.properties.put(key, MPropHandler.convertToString(props, key));
        }
        return set;
    }

    /** The molecule with its additional data as properties. */
    public static BatchResultSet of(ChMolecule molecule) {
        return of(molecule.getDisplayMoleculeWithAdditionalData(null, true));
    }
}
