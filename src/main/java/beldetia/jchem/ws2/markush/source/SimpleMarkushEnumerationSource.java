/*
 * Serves an R-group molecule held in memory, with no database access. Each constructor wraps its
 * input as an exploded molecule and stores the selection for later use. Nothing is computed until
 * a getter runs.
 */
package beldetia.jchem.ws2.markush.source;

import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.List;

public class SimpleMarkushEnumerationSource implements MarkushEnumerationSource {
    
    private final ExplodedRgMolecule exploded;
    private final List<BooleanRGroupSelection> selection;
    
    public SimpleMarkushEnumerationSource(Molecule molecule, List<BooleanRGroupSelection> selection) {
        this(new ExplodedRgMolecule(molecule), selection);
    }
    
    public SimpleMarkushEnumerationSource(ExplodedRgMoleculeRequest molecule, List<BooleanRGroupSelection> selection) {
        this(ExplodedRgMolecule.fromRequest(molecule), selection);
    }
    
    public SimpleMarkushEnumerationSource(ExplodedRgMolecule exploded, List<BooleanRGroupSelection> selection) {
        this.exploded = exploded;
        this.selection = selection;
    }

    @Override
    public final RgMolecule getRgMolecule() {
        return this.exploded.getMolecule();
    }

    @Override
    public final RgMolecule getSelectedRgMolecule() {
        // The stored selection is applied through select on every call rather than once at
        // construction, and the molecule of the result is returned.
        return this.exploded.select(this.selection).getMolecule();
    }
}
