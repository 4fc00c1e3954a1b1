/*
 * Gives an R-group molecule, either in full or restricted to a selection.
 */
package beldetia.jchem.ws2.markush.source;

import beldetia.struc.RgMolecule;

public interface MarkushEnumerationSource {
    
    public RgMolecule getRgMolecule();
    
    public RgMolecule getSelectedRgMolecule();
}
