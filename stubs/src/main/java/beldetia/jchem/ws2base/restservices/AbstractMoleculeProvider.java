// Stand-in for the server platform's molecule provider: a molecule by cache key or by row id.
package beldetia.jchem.ws2base.restservices;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.content.structure.StructureLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;

public abstract class AbstractMoleculeProvider {

    public abstract ChMolecule getMoleculeByRowId(Comparable<?> rowId) throws Exception;

    public abstract GlobalCache getGlobalCache();

    public abstract StructureLinkGeneratorProvider getContentLinkGeneratorFactory();

    /** The ChMolecule cached under id, else the row of a numeric id, else null. */
    public ChMolecule getMolecule(String id) throws Exception {
        Object cached = id == null || getGlobalCache() == null ? null : getGlobalCache().get(id);
        if (cached instanceof ChMolecule) {
            return (ChMolecule) cached;
        }
        return id != null && id.matches("\\d{1,9}") ? getMoleculeByRowId(Integer.valueOf(id)) : null;
    }
}
