// Stand-in for the server platform's molecule waiting for post-processing, with its display options.
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.dto.DisplayOptions;

public class PostProcessMolecule {

    private final ChMolecule molecule;
    private final DisplayOptions displayOptions;

    public PostProcessMolecule(ChMolecule molecule, DisplayOptions displayOptions) {
        this.molecule = molecule;
        this.displayOptions = displayOptions;
    }

    public ChMolecule getMolecule() { return molecule; }
    public DisplayOptions getDisplayOptions() { return displayOptions; }
}
