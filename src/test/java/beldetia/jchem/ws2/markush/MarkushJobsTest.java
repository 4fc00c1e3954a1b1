/*
 * Runs each Markush job end to end through the service bean of a Spring context built from the
 * host configuration: implode, save, analysis with and without a body, clearing the storage,
 * enumeration into a table, export through a download URL, and the analysis calculator. One
 * context is started before all tests and closed after them, so the tests share its databases,
 * global cache, task manager and analysis storage. Tests that read the storage either save to it,
 * clear it or run an analysis first, so they do not depend on the order in which they run.
 */
package beldetia.jchem.ws2.markush;

import static beldetia.jchem.ws2.markush.MarkushTestSupport.BENZENE;
import static beldetia.jchem.ws2.markush.MarkushTestSupport.json;
import static beldetia.jchem.ws2.markush.MarkushTestSupport.request;
import static beldetia.jchem.ws2.markush.MarkushTestSupport.uriInfo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.host.MarkushHost;
import beldetia.jchem.importer.util.ImportMonitorWrapper;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.DefaultTempDbProvider;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.ws2.markush.api.MarkushAnalysisStorage;
import beldetia.jchem.ws2.markush.api.dto.MarkushEnumerationRequest;
import beldetia.jchem.ws2.markush.api.dto.SaveRgMoleculeRequest;
import beldetia.jchem.ws2.markush.mapping.MarkushCalculator;
import beldetia.jchem.ws2.markush.mapping.calculators.plugins.MarkushAnalysisCalculator;
import beldetia.jchem.ws2.markush.restservices.v0.MarkushUtilServiceImpl;
import beldetia.jchem.ws2base.InMemoryGlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.StaticDownloadCache;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.jchem.ws2common.mapping.dto.AdvancedFieldResultDto;
import beldetia.struc.RgMolecule;

import com.beldetia.connect.common.jersey.GsonJsonProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.StreamingOutput;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * One test a job, through the service as the host wires it.
 */
class MarkushJobsTest {

    private static AnnotationConfigApplicationContext context;
    private static MarkushUtilServiceImpl service;

    @BeforeAll
    static void start() {
        // Built once for the class; later bean lookups of storage, databases, cache and task
        // manager go to this same context.
        context = new AnnotationConfigApplicationContext(MarkushHost.class);
        service = context.getBean(MarkushUtilServiceImpl.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Reads every row of a table as one page from offset 0 with Integer.MAX_VALUE as its size, the
     * two other query arguments left null.
     */
    private static List<ChMolecule> rows(DatabaseProvider databases, String db, String table) {
        TableHandler handler = databases.getDatabase(db).getTable(table);
        return handler.query(new PagingRequest(0, Integer.MAX_VALUE), null, null).getPage();
    }

    /**
     * Reads the concrete result's value map from a copy; several tests compare key order, so that
     * map's iteration order matters.
     */
    private static Map<String, Object> values(AdvancedFieldResultDto result) {
        return ((AdvancedFieldResult) result).copy().getValues();
    }

    @Test
    void implodeAssemblesOneRgMolecule() throws Exception {
        // Parses the answered text back with the importer, so the asserts check the assembled
        // structure: 2 members in R1, 3 in R2 and 8 root atoms.
        RgMolecule mol = (RgMolecule) MolImporter.importMol(service.implode(request(BENZENE)));
        assertEquals(2, mol.getRgroupCount());
        assertEquals(2, mol.getRgroupMemberCount(mol.findRgroupIndex(1)));
        assertEquals(3, mol.getRgroupMemberCount(mol.findRgroupIndex(2)));
        assertEquals(8, mol.getRoot().getAtomCount());
    }

    @Test
    void saveStoresTheNamedStructure() {
        // The response has no getters, so it is turned into a JSON tree to read database and
        // rowId.
        JsonObject saved = GsonJsonProvider.getGson().toJsonTree(
            service.save(json("{'name':'disubstituted','rgMolecule':" + BENZENE + "}", SaveRgMoleculeRequest.class))).getAsJsonObject();
        assertEquals("markush", saved.get("database").getAsString());
        List<ChMolecule> rows = rows(context.getBean(DatabaseProvider.class), "markush", "markush");
        // rowId is one-based and the page list zero-based: row 1 sits at index 0.
        ChMolecule row = rows.get(saved.get("rowId").getAsInt() - 1);
        assertEquals("disubstituted", row.getAdditionalData().get("Name"));
        assertTrue(row.getMolecule() instanceof RgMolecule);
        // A null body must fail with exactly this message.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> service.save(null));
        assertEquals("SaveRgMoleculeRequest must be provided as request body!", refused.getMessage());
    }

    @Test
    void analysisChecksFixesSavesSourcesAndStores() {
        MarkushAnalysisStorage storage = context.getBean(MarkushAnalysisStorage.class);
        // Swaps the second R1 member for an N without attachment point, so the analysis has one
        // member to repair; asyncStorage false lets the storage be read right after the call, with
        // no polling as in the simple analysis test.
        MarkushEnumerationRequest request = json("{'rgMolecule':" + BENZENE.replace("'*N |$_AP1;$|'", "'N'")
            + ",'parameters':{'asyncStorage':false},'include':['scaffold']}", MarkushEnumerationRequest.class);
        Map<String, Object> values = values(service.analyze("any").analyzeMarkushStructure(request, uriInfo()));
        // Only scaffold was asked for, yet errors, fixes and rGroupSources follow it in this
        // order, so those three are answered regardless of include.
        assertEquals(List.of("scaffold", "errors", "fixes", "rGroupSources"), List.copyOf(values.keySet()));
        assertEquals(Collections.emptyMap(), values.get("errors"));
        assertEquals(Collections.singleton(1), values.get("fixes"));
        List<?> sources = (List<?>) values.get("rGroupSources");
        assertEquals(2, sources.size());
        // the fixed member was written back to its new R-group table
        String r1Table = GsonJsonProvider.getGson().toJsonTree(sources.get(0)).getAsJsonObject().get("tableName").getAsString();
        // R-group tables live in the default temporary database, reached here with a null name;
        // index 1 is the repaired N, which now carries attachment 1.
        ChMolecule fixedN = rows(context.getBean(DefaultTempDbProvider.class).getDefaultTempDb(), null, r1Table).get(1);
        assertEquals(1, fixedN.getMolecule().getAtom(0).getAttach());
        // R2 keeps all 3 members in the stored copy.
        assertEquals(3, storage.getStoredRgMolecule().getrGroups().get(1).getStructures().size());
    }

    @Test
    void simpleAnalysisReadsTheStoredOrCachedMolecule() throws Exception {
        MarkushAnalysisStorage storage = context.getBean(MarkushAnalysisStorage.class);
        // With a structure stored, an id that is in no cache still succeeds: the stored structure
        // and its parameters are analyzed, and storedParameters is reported.
        storage.save(request(BENZENE), new MarkushEnumerationParams());
        Map<String, Object> stored = values(service.analyze("unknown").analyzeMarkushStructureSimple(uriInfo()));
        assertTrue(stored.containsKey("storedParameters"));
        assertEquals(2, ((List<?>) stored.get("rGroupSources")).size());

        storage.clear();
        // Once the storage is empty the id must resolve in the global cache, and an unknown key
        // fails with this message.
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
            () -> service.analyze("unknown").analyzeMarkushStructureSimple(uriInfo()));
        assertEquals("Molecule not found for key: unknown", unknown.getMessage());
        // A molecule with a single R1 atom is put in the global cache; the key it answers is the
        // id the analysis looks up.
        String id = context.getBean(InMemoryGlobalCache.class).put(new ChMolecule(MolImporter.importMol("Cc1ccc(*)cc1 |$;;;;;_R1;;$|")));
        Map<String, Object> cached = values(service.analyze(id).analyzeMarkushStructureSimple(uriInfo()));
        assertEquals(1, ((List<?>) cached.get("rGroupSources")).size());
        // Waits at most 50 × 100 ms = 5 s for the stored molecule to appear.
        for (int i = 0; i < 50 && storage.getStoredRgMolecule() == null; i++) {
            Thread.sleep(100); // the analysis stores its molecule asynchronously
        }
        assertEquals(1, storage.getStoredRgMolecule().getrGroups().size());
    }

    @Test
    void clearStorageEmptiesIt() {
        MarkushAnalysisStorage storage = context.getBean(MarkushAnalysisStorage.class);
        storage.save(request(BENZENE), new MarkushEnumerationParams());
        // The DELETE method must null both the stored structure and the stored parameters.
        service.analyze("any").clearStorage();
        assertNull(storage.getStoredRgMolecule());
        assertNull(storage.getStoredParameters());
    }

    @Test
    void enumerationFillsTheTable() throws Exception {
        // monitorId job6 is the key under which the task manager holds this job's progress; the
        // rows are written after the call returns.
        MarkushEnumerationRequest request = json("{'rgMolecule':" + BENZENE
            + ",'parameters':{},'dbConfigName':'markush','tableName':'library','monitorId':'job6'}", MarkushEnumerationRequest.class);
        // The answer names the target table at once, before the rows are there.
        assertEquals("library", service.enumerateMarkushStructure("any").enumerateMarkushStructure(request, uriInfo()).getTable().getTableName());
        ImportMonitorWrapper.State state = null;
        // Polls for up to 100 × 100 ms = 10 s; state stays null until a monitor for job6 has data,
        // and the loop ends when it reports finished.
        for (int i = 0; i < 100 && (state == null || !state.isFinished()); i++) {
            Thread.sleep(100);
            ImportMonitorWrapper monitor = context.getBean(TaskManager.class).<ImportMonitorWrapper>getMonitor("job6").getData();
            state = monitor == null ? null : monitor.getCurrentState();
        }
        assertNull(state.getError());
        DatabaseProvider databases = context.getBean(DatabaseProvider.class);
        List<ChMolecule> rows = rows(databases, "markush", "library");
        // 2 members of R1 times 3 of R2 gives 6 rows.
        assertEquals(6, rows.size());
        // Each row holds the member used for R1 and for R2 plus a coloured structure, in that key
        // order.
        assertEquals(List.of("R1", "R2", "Colored Structure"), List.copyOf(rows.get(0).getAdditionalData().keySet()));
        assertEquals("scaffold", databases.getDatabase("markush").getTable("library").getMetadata().get("generatorType").getAsString());
    }

    @Test
    void exportUrlServesTheLibraryOnceAndRefusesDuplicateFiltering() throws Exception {
        MarkushEnumerationRequest request = json("{'rgMolecule':" + BENZENE + ",'parameters':{}}", MarkushEnumerationRequest.class);
        // No table is named: the library is streamed to a file served from the download cache, and
        // the URL is built on the request's base.
        String url = service.enumerateMarkushStructure("any").enumerateMarkushStructureExportUrlGen("sdf", request, uriInfo());
        assertTrue(url.startsWith("http://localhost/rest-v0/util/download/"));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ((StreamingOutput) StaticDownloadCache.get(url.substring(url.lastIndexOf('/') + 1)).getEntity()).write(file);
        // SDF records each end with $$$$, so splitting gives one more piece than records: 7 pieces
        // for 6 structures.
        assertEquals(6, file.toString("UTF-8").split("\\$\\$\\$\\$").length - 1);

        MarkushEnumerationRequest filtered = json("{'rgMolecule':" + BENZENE + ",'parameters':{'duplicateFiltering':true}}",
            MarkushEnumerationRequest.class);
        // Duplicate filtering and streamed enumeration exclude each other, so the same request
        // with that flag fails.
        IllegalStateException refused = assertThrows(IllegalStateException.class,
            () -> service.enumerateMarkushStructure("any").enumerateMarkushStructureExportUrlGen("sdf", filtered, uriInfo()));
        assertTrue(refused.getMessage().contains("Duplicate filtering cannot be used with streamed enumeration!"));
    }

    @Test
    void analysisCalculatorGivesTheLibraryButIsLicensedThroughTheFactory() throws Exception {
        // Assembles the Markush molecule directly from the request, without the REST layer.
        RgMolecule markush = ExplodedRgMolecule.fromRequest(request(BENZENE)).getMolecule();
        FieldMapper mapper = context.getBean(FieldMapper.class);
        JsonElement params = json("{}", JsonElement.class);
        // A calculator constructed directly computes: librarySize is the string "6" (2 × 3),
        // libraryMagnitude is 0, and the preview lists all 6 structures.
        AdvancedFieldResult result = mapper.calculateField(List.of(new ChMolecule(markush)), new MarkushAnalysisCalculator(null), params,
            new FieldMapperContext(uriInfo(), null), true).get(0).tryGetResult();
        assertEquals("6", result.get("librarySize"));
        assertEquals(0, result.get("libraryMagnitude"));
        assertEquals(6, ((List<?>) result.get("preview")).size());
        assertEquals(2, ((List<?>) result.get("rGroups")).size());
        assertTrue(result.keySet().contains("scaffold"));
        // The static size calculation agrees: 2 × 3 = 6.
        assertEquals(6, MarkushEnumerator.enumerationLibrarySize(markush, new MarkushEnumerationParams()).intValue());

        // The same calculator fetched by name from the factory fails with a licence message, so
        // the licence check sits on the factory path.
        Exception refused = assertThrows(Exception.class, () -> mapper.calculateField(List.of(new ChMolecule(markush)),
            mapper.getCalculatorFactory().calculator(MarkushCalculator.markushAnalysis.toString(), null, AdvancedFieldResult.class, JsonElement.class),
            params, new FieldMapperContext(uriInfo(), null), true).get(0).tryGetResult());
        assertTrue(refused.getMessage().contains("license"));
    }
}
