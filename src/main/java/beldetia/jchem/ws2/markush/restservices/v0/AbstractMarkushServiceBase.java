/*
 * Resolves a Markush molecule by id through a subclass-supplied molecule provider, turning a null
 * provider, a failing lookup or a null result into IllegalArgumentException.
 */
package beldetia.jchem.ws2.markush.restservices.v0;

import beldetia.jchem.ws2.markush.restservices.v0.resources.AbstractMarkushResourceBase;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.restservices.AbstractMoleculeProvider;

public abstract class AbstractMarkushServiceBase extends AbstractMarkushResourceBase {

    protected abstract AbstractMoleculeProvider getMolProvider();

    protected ChMolecule getRgMolecule(String id){
        final AbstractMoleculeProvider molProvider = getMolProvider();
        if(molProvider != null){
            ChMolecule molecule;
            try {
                molecule = molProvider.getMolecule(id);
            } catch (Exception e) {
                // Provider errors are rethrown with their message and cause, so callers see one
                // exception type for both missing and failing lookups.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            if(molecule == null)throw new IllegalArgumentException("Molecule not found for key: " + id);
            return molecule;
        }else{
            throw new IllegalArgumentException("Markush molecule not found in request!");
        }
    }
    
    /**
     * The no-argument form is final and yields null; services resolve molecules only through the
     * id-taking overload.
     */
    @Override
    protected final ChMolecule getRgMolecule(){
        return null;
    }
}
