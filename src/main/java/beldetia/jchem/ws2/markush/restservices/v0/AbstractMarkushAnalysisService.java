/*
 * Serves a Markush analysis resource for one molecule id. analyze builds an anonymous
 * AbstractMarkushAnalysisResource whose getters each delegate back to this service. Subclasses
 * therefore supply only the field mapper, storage, task manager and database provider, while the
 * molecule lookup by id comes from AbstractMarkushServiceBase.
 */
package beldetia.jchem.ws2.markush.restservices.v0;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2.markush.api.MarkushAnalysisStorage;
import beldetia.jchem.ws2.markush.api.restservices.v0.MarkushAnalysisService;
import beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushAnalysisResource;
import beldetia.jchem.ws2.markush.restservices.v0.resources.AbstractMarkushAnalysisResource;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;

public abstract class AbstractMarkushAnalysisService extends AbstractMarkushServiceBase implements MarkushAnalysisService {
    
    protected abstract FieldMapper getFieldMapper();
    
    protected abstract MarkushAnalysisStorage getStorage();

    protected abstract TaskManager getTaskManager();
            
    /**
     * Final, so every subclass serves the same resource wiring.
     */
    @Override
    public final MarkushAnalysisResource analyze(final String id) {

        // The id is captured here and resolved only when the resource calls getRgMolecule, so a
        // missing molecule surfaces then as IllegalArgumentException rather than inside analyze.
        return new AbstractMarkushAnalysisResource() {
            @Override
            protected ChMolecule getRgMolecule() {
                return AbstractMarkushAnalysisService.this.getRgMolecule(id);
            }
            
            @Override
            protected DatabaseProvider getDatabaseProvider() {
                return AbstractMarkushAnalysisService.this.getDatabaseProvider();
            }

            @Override
            protected FieldMapper getFieldMapper() {
                return AbstractMarkushAnalysisService.this.getFieldMapper();
            }
            @Override
            protected MarkushAnalysisStorage getStorage() {
                return AbstractMarkushAnalysisService.this.getStorage();
            }

            @Override
            protected TaskManager getTaskManager() {
                return AbstractMarkushAnalysisService.this.getTaskManager();
            }  
        };
    }
}
