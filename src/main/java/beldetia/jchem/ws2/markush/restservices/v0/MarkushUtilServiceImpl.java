/*
 * Exposes Markush analysis, enumeration, implode and save operations as one Spring service under
 * the util path. Analysis is inherited from AbstractMarkushAnalysisService. Enumeration is
 * forwarded to an inner AbstractMarkushEnumeratorService that shares the same task manager,
 * molecule provider and global cache. Both read molecules through molProvider and databases
 * through a MultiDbProvider over the main database and the default temporary one. save imports a
 * single structure into a configured target and returns where it landed.
 */
package beldetia.jchem.ws2.markush.restservices.v0;

import beldetia.calculations.clean.Cleaner;
import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.importer.util.ImportMonitorWrapper;
import beldetia.jchem.monitor.api.PollableTaskMonitor;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.DefaultTempDbProvider;
import beldetia.jchem.simpledb.MultiDbProvider;
import beldetia.jchem.simpledb.v2.DatabaseHandler;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.ImportCapable;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.MarkushAnalysisStorage;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.SaveRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.SaveRgMoleculeResponse;
import beldetia.jchem.ws2.markush.api.restservices.v0.MarkushAnalysisService;
import beldetia.jchem.ws2.markush.api.restservices.v0.MarkushEnumeratorService;
import beldetia.jchem.ws2.markush.api.restservices.v0.MarkushUtilService;
import beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushEnumerationResource;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.InMemoryGlobalCache;
import beldetia.jchem.ws2base.content.structure.StructureLinkGeneratorProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.restservices.AbstractMoleculeProvider;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.jchem.ws2common.dto.SaveTarget;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.struc.RgMolecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("MarkushUtilService")
@Path("/{util: util(?=/markush)}")
public class MarkushUtilServiceImpl extends AbstractMarkushAnalysisService implements MarkushAnalysisService, MarkushEnumeratorService, MarkushUtilService {
        
    @Autowired
    private FieldMapper fieldMapper;
        
    @Autowired
    private TaskManager taskManager;
    
    @Autowired
    private InMemoryGlobalCache globalCache;
    
    @Autowired
    private DatabaseProvider dbProvider;
    
    @Autowired
    private DefaultTempDbProvider tempDbProvider;
    
    /**
     * Optional; when no bean exists, getStorage hands null to the analysis resource.
     */
    @Autowired(required = false)
    private MarkushAnalysisStorage markushAnalysisStorage;
    
    /**
     * Optional; save refuses to run with IllegalStateException while this is null or lacks a
     * database config name or table name.
     */
    @Autowired(required = false)
    @Qualifier("defaultMarkushSaveTarget")
    private SaveTarget markushSaveTarget;
    
    @Autowired(required = false)
    private StructureLinkGeneratorProvider contentLinkGeneratorFactory;
    
    /**
     * A new MultiDbProvider is built on each call, combining the main provider with the default
     * temporary database so lookups can reach either one.
     */
    private DatabaseProvider getMultiDbProvider(){
        return new MultiDbProvider(new DatabaseProvider[]{dbProvider, tempDbProvider.getDefaultTempDb()});
    }
        
    /**
     * Shared molecule source for the analysis and enumeration paths; any lookup that needs row id
     * resolution fails with IllegalStateException.
     */
    private AbstractMoleculeProvider molProvider = new AbstractMoleculeProvider() {
        
        @Override
        public ChMolecule getMoleculeByRowId(Comparable<?> rowId) throws Exception {
            throw new IllegalStateException("Row id resolution not supported by this service!");
        }
        
        @Override
        public GlobalCache getGlobalCache() {
            return globalCache;
        }
        
        @Override
        public StructureLinkGeneratorProvider getContentLinkGeneratorFactory(){
            return contentLinkGeneratorFactory;
        }
    };
    
    /**
     * Java allows only one superclass, so enumeration support lives in this inner instance, and
     * enumerateMarkushStructure forwards to it.
     */
    private final MarkushEnumeratorService markushEnumeratorService = new AbstractMarkushEnumeratorService() {
        
        @Override
        protected TaskManager getTaskManager() {
            return taskManager;
        }
        
        @Override
        protected AbstractMoleculeProvider getMolProvider() {
            return molProvider;
        }
        
        @Override
        protected DatabaseProvider getDatabaseProvider() {
            return getMultiDbProvider();
        }

        @Override
        protected GlobalCache getGlobalCache() {
            return globalCache;
        }
    };
    
    @Override
    public MarkushEnumerationResource enumerateMarkushStructure(String id) {
        return markushEnumeratorService.enumerateMarkushStructure(id);
    }
    
    @Override
    protected AbstractMoleculeProvider getMolProvider(){
        return molProvider;
    }
    
    @Override
    protected FieldMapper getFieldMapper() {
        return fieldMapper;
    }
    
    @Override
    protected DatabaseProvider getDatabaseProvider() {
        return getMultiDbProvider();
    }
    
    @Override
    protected MarkushAnalysisStorage getStorage() {
        return markushAnalysisStorage;
    }

    @Override
    public String implode(ExplodedRgMoleculeRequest request) {
        try {
            // The exploded request is rebuilt into an RgMolecule through the source provider and
            // exported in the "mrv" format; any failure becomes IllegalStateException.
            ChMolecule molecule = new ChMolecule(getSourceProvider().get(ExplodedRgMolecule.fromRequest(request), null).getSelectedRgMolecule());
            return molecule.exportToFormat("mrv");
        } catch (Exception e) {
            throw ExceptionHandler.asIllegalState(e);
        }
    }
    
    @Override
    public SaveRgMoleculeResponse save(SaveRgMoleculeRequest request) {
        // These checks run outside the try, so a missing target or request raises
        // IllegalStateException directly, without the ExceptionHandler wrapping.
        Preconditions.checkState(markushSaveTarget != null, "Target must be configured for saving Markush structure!");
        Preconditions.checkState(markushSaveTarget.getDbConfigName() != null, "Target database must be configured for saving Markush structure!");
        Preconditions.checkState(markushSaveTarget.getTableName() != null, "Target table must be configured for saving Markush structure!");
        Preconditions.checkState(request != null, "SaveRgMoleculeRequest must be provided as request body!");
        try {
            final RgMolecule rgMolecule = getSourceProvider().get(ExplodedRgMolecule.fromRequest(request.getRgMolecule()), null).getRgMolecule();
            final ChMolecule markushStructure = new ChMolecule(rgMolecule);
            Cleaner.clean(rgMolecule, 2);
            
            // The request's name becomes the Name field, matching the single TEXT column announced
            // by getColumnHeaders.
            markushStructure.getAdditionalData().put("Name", request.getName());
            // Supplies exactly one molecule to the import; its statistics are derived from the
            // same one-column header map.
            ImportMoleculeProvider importProvider = new ImportMoleculeProvider() {
                @Override
                public PropertiesStatistics writeMolecules(MoleculeOutputStream out, ImportCallback callback) throws Exception {
                    out.write(markushStructure, null);
                    return PropertyStatistics2HeaderInfo.getStats(getColumnHeaders());
                }
                @Override
                public Map<String, HeaderInfo> getColumnHeaders() {
                    HeaderInfo name = new HeaderInfo();
                    name.setName("Name");
                    name.setType(FieldType.TEXT);
                    return ImmutableMap.of("Name", name);
                }
            };
            DatabaseHandler targetDb = getMultiDbProvider().getDatabase(markushSaveTarget.getDbConfigName());
            Object table;
            // If the table already exists, the molecule is imported into it; otherwise the import
            // runs on the database handler itself, with the table name passed in importParams.
            if(targetDb.listTables().containsKey(markushSaveTarget.getTableName())){
                table = targetDb.getTable(markushSaveTarget.getTableName());
            }else{
                table = targetDb;
            }
            // The import reports its rows through this pollable monitor, linked by monitor id; the
            // imported row ids are read back from it after importData returns.
            PollableTaskMonitor<ImportMonitorWrapper> monitor = taskManager.createPollableMonitor();
            ImportParameters importParams = new ImportParameters();
            importParams.setTableName(markushSaveTarget.getTableName());
            importParams.setMonitorId(monitor.getMonitorId());
            ImportResultResponse importResult = ((ImportCapable)table).importData(importProvider, importParams, false);
            List<Integer> imported = monitor.monitor().getData().getCurrentState().getImported();
            // An empty imported list means nothing was saved; this check is inside the try, so it
            // reaches the caller wrapped by ExceptionHandler.asIllegalState.
            Preconditions.checkState(!imported.isEmpty(), "Failed to save Markush structure!");
            SaveRgMoleculeResponse result = new SaveRgMoleculeResponse();
            result.setDatabase(importResult.getDbConfigName());
            result.setTable(importResult.getTable());
            // Only one molecule is written, so the first imported id is the row of the saved
            // structure.
            result.setRowId(imported.get(0));
            return result;
        } catch (Exception e) {
            throw ExceptionHandler.asIllegalState(e);
        }
    }

    @Override
    protected TaskManager getTaskManager() {
       return this.taskManager;
    }
}
