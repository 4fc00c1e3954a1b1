/*
 * Creates an enumeration source from an exploded R-group molecule and a list of R-group
 * selections.
 */
package beldetia.jchem.ws2.markush.source;

import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;

import java.util.List;

public interface MarkushEnumerationSourceProvider {
    
    public MarkushEnumerationSource get(ExplodedRgMolecule exploded, List<BooleanRGroupSelection> selection);
}
