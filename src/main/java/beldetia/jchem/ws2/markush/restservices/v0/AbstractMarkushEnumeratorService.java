/*
 * Serves a Markush enumeration resource for one molecule id. enumerateMarkushStructure returns an
 * anonymous AbstractMarkushEnumerationResource whose task manager, database provider and global
 * cache are forwarded from this service's getters, and whose molecule comes from the inherited id
 * lookup.
 */
package beldetia.jchem.ws2.markush.restservices.v0;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2.markush.api.restservices.v0.MarkushEnumeratorService;
import beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushEnumerationResource;
import beldetia.jchem.ws2.markush.restservices.v0.resources.AbstractMarkushEnumerationResource;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;

public abstract class AbstractMarkushEnumeratorService extends AbstractMarkushServiceBase implements MarkushEnumeratorService {

    protected abstract TaskManager getTaskManager();
    
    protected abstract GlobalCache getGlobalCache();
    
    @Override
    public MarkushEnumerationResource enumerateMarkushStructure(final String id) {
        
        // A new resource is made on each call, and its getters reach the outer service on every
        // call instead of holding copies of the providers.
        return new AbstractMarkushEnumerationResource() {
            @Override
            protected TaskManager getTaskManager() {
                return AbstractMarkushEnumeratorService.this.getTaskManager();
            }

            @Override
            protected ChMolecule getRgMolecule() {
                return AbstractMarkushEnumeratorService.this.getRgMolecule(id);
            }
            
            @Override
            protected DatabaseProvider getDatabaseProvider() {
                return AbstractMarkushEnumeratorService.this.getDatabaseProvider();
            }

            @Override
            protected GlobalCache getGlobalCache() {
                return AbstractMarkushEnumeratorService.this.getGlobalCache();
            }
        };
    }
}
