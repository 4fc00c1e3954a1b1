/*
 * Tests three rules around Markush R-group handling: how AdvancedMarkushEnumerationSource merges
 * R-group members read from database tables with those given in a request, how MarkushCheckerFixer
 * reports checker errors and writes fixes back to table rows, and how AsyncMarkushAnalysisStorage
 * saves when async storage is off. The database tests build their tables in the one in-memory
 * database "db" held by the databases field. They then parse a request, attach R-group sources
 * that point at those tables, and read the resulting RgMolecule.
 */
package beldetia.jchem.ws2.markush.restservices.v0.resources;

import static beldetia.jchem.ws2.markush.MarkushTestSupport.json;
import static beldetia.jchem.ws2.markush.MarkushTestSupport.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.InMemoryDatabaseProvider;
import beldetia.jchem.webservice2.util.moleculeproviders.MolListProvider;
import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.MarkushAnalysisStorage;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.RGroupSource;
import beldetia.jchem.ws2.markush.source.AdvancedMarkushEnumerationSource;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class ResourceRulesTest {

    /**
     * JUnit 5 makes a new test instance for each test method by default, so each test starts with
     * an empty database and table names do not clash between tests.
     */
    private final DatabaseProvider databases = new InMemoryDatabaseProvider(new TaskManager(), "db");

    /** Imports the SMILES as rows 1, 2, ... of a new table. */
    private void table(String name, String... smiles) throws Exception {
        List<Molecule> molecules = new ArrayList<>();
        for (String s : smiles) {
            molecules.add(MolImporter.importMol(s));
        }
        ImportParameters params = new ImportParameters();
        params.setTableName(name);
        databases.getDatabase("db").importData(MolListProvider.newMolList(molecules), params, false);
    }

    /**
     * Replaces the request's R-group sources with the JSON array; passing "[]" leaves the molecule
     * with no database sources at all.
     */
    private static ExplodedRgMolecule withSources(ExplodedRgMoleculeRequest request, String sources) {
        ExplodedRgMolecule exploded = ExplodedRgMolecule.fromRequest(request);
        exploded.setRGroupSources(Arrays.asList(json(sources, RGroupSource[].class)));
        return exploded;
    }

    /**
     * Reads the row-id property of each member of the group, in member order; database rows come
     * back as "1", "2", and so on.
     */
    private static List<String> memberIds(RgMolecule mol, int groupId) {
        List<String> ids = new ArrayList<>();
        int index = mol.findRgroupIndex(groupId);
        for (int i = 0; i < mol.getRgroupMemberCount(index); i++) {
            ids.add(mol.getRgroupMember(index, i).getProperty(MarkushCheckerFixer.RGROUP_ID_PROP));
        }
        return ids;
    }

    @Test
    void databaseGroupsComeFirstProvidedOnesFillInAndAnySelectionSelectsEverywhere() throws Exception {
        table("r1", "*C |$_AP1;$|", "*N |$_AP1;$|", "*Br |$_AP1;$|");
        table("r2", "*O |$_AP1;$|");
        // The scaffold's first R-atom is R2, so group 1 coming out at index 0 is the rule under
        // test, not scaffold order.
        ExplodedRgMoleculeRequest request = request("*c1ccc(*)cc1 |$_R2;;;;;_R1;;$|",
            new String[] {"*I |$_AP1;$|"}, new String[] {"*F |$_AP1;$|", "*Cl |$_AP1;$|"});

        RgMolecule all = new AdvancedMarkushEnumerationSource(databases,
            withSources(request, "[{'groupId':1,'dbConfigName':'db','tableName':'r1'}]")).getRgMolecule();
        assertEquals(1, all.getRgroupId(0));
        assertEquals(List.of("1", "2", "3"), memberIds(all, 1));
        // Group 2 has no database source here, so it keeps its two request members, F and Cl.
        assertEquals(2, all.getRgroupMemberCount(all.findRgroupIndex(2)));

        // Group 1 selects row 2 (N) only, and group 2 now also has a database source but no
        // selection.
        RgMolecule selected = new AdvancedMarkushEnumerationSource(databases, withSources(request,
            "[{'groupId':1,'dbConfigName':'db','tableName':'r1','selection':[2]},{'groupId':2,'dbConfigName':'db','tableName':'r2'}]"))
            .getSelectedRgMolecule();
        assertEquals(List.of("2"), memberIds(selected, 1));
        assertEquals(-1, selected.findRgroupIndex(2)); // the source without a selection gives no members
    }

    @Test
    void checkerFixerReportsPerCheckerWithRowIdsOrPositionsAndWritesFixesBack() throws Exception {
        // The second row, N, has no attachment point, so group 1 needs a fix that must reach the
        // stored row.
        table("r1", "*C |$_AP1;$|", "N");
        // Group 2's member carries an R2 atom, so it refers back to its own group; group 3 (Br, I)
        // has no R-atom in the scaffold.
        ExplodedRgMoleculeRequest request = request("*c1ccccc1 |$_R1;;;;;;$|",
            new String[0], new String[] {"*CC* |$_AP1;;;_R2$|"}, new String[] {"*Br |$_AP1;$|", "*I |$_AP1;$|"});
        // The same source list goes to the enumeration source and to the checker-fixer, so the
        // fixer can map group 1's members back to rows of table r1.
        List<RGroupSource> sources = Arrays.asList(json("[{'groupId':1,'dbConfigName':'db','tableName':'r1'}]", RGroupSource[].class));
        ExplodedRgMolecule exploded = withSources(request, "[]");
        exploded.setRGroupSources(sources);
        RgMolecule molecule = new AdvancedMarkushEnumerationSource(databases, exploded).getRgMolecule();

        // Besides group 1, which was fixed, the 7 passed to the constructor also shows up in
        // fixedGroups.
        MarkushCheckerFixer.CheckFixResult result = new MarkushCheckerFixer(databases, sources, List.of(7)).checkRGroupConsistency(molecule);
        assertEquals(Set.of(1, 7), result.fixedGroups);
        assertEquals(List.of("cicrularReferenceError", "unusedRGroupError"), List.copyOf(result.checkerErrors.keySet()));
        assertEquals(Map.of(2, List.of(1)), result.checkerErrors.get("cicrularReferenceError"));
        assertEquals(Map.of(3, List.of(1, 2)), result.checkerErrors.get("unusedRGroupError"));
        // Rows are queried again from the table; index 1 is the N row, and attachment bit 1 on its
        // only atom shows the fix was stored.
        Molecule storedN = databases.getDatabase("db").getTable("r1").query(new PagingRequest(0, 9), null, null).getPage().get(1).getMolecule();
        assertEquals(1, storedN.getAtom(0).getAttach());
    }

    @Test
    void checkerFixerNeedsTheRowIdOfAFixedMember() throws Exception {
        // "O" has no attachment point, so group 1 needs a fix, but its member came from the
        // request and carries no row id.
        RgMolecule molecule = ExplodedRgMolecule.fromRequest(request("*C |$_R1;$|", new String[] {"O"})).getMolecule();
        // The source names table "none", which this test never creates.
        List<RGroupSource> sources = Arrays.asList(json("[{'groupId':1,'dbConfigName':'db','tableName':'none'}]", RGroupSource[].class));
        IllegalStateException e = assertThrows(IllegalStateException.class,
            () -> new MarkushCheckerFixer(databases, sources).checkRGroupConsistency(molecule));
        assertEquals("Cannot find original id of the r-group member!", e.getMessage());
    }

    @Test
    void storageSavesInPlaceWhenNotAsyncAndOnlyLogsFailures() {
        List<Object> saved = new ArrayList<>();
        MarkushAnalysisStorage recording = new MarkushAnalysisStorage() {
            public ExplodedRgMoleculeRequest getStoredRgMolecule() { return null; }
            public MarkushEnumerationParams getStoredParameters() { return null; }
            public void save(ExplodedRgMoleculeRequest rgMolecule, MarkushEnumerationParams parameters) {
                if (rgMolecule == null) {
                    throw new IllegalStateException("storage failed");
                }
                saved.add(rgMolecule);
            }
            public void clear() { }
            public String getName() { return "recording"; }
        };
        // The executor is shut down before use, so it would reject any task handed to it; the save
        // seen below must therefore have run on the calling thread.
        ExecutorService stopped = Executors.newSingleThreadExecutor();
        stopped.shutdown();
        MarkushAnalysisStorage storage = AsyncMarkushAnalysisStorage.wrap(recording, stopped);
        MarkushEnumerationParams sync = json("{'asyncStorage':false}", MarkushEnumerationParams.class);
        ExplodedRgMoleculeRequest request = new ExplodedRgMoleculeRequest();
        storage.save(request, sync);
        assertSame(request, saved.get(0));
        // The recording storage throws on a null request; the wrapper's save must still return
        // normally and add nothing.
        storage.save(null, sync);
        assertEquals(1, saved.size());
        // Wrapping no storage gives null rather than a wrapper.
        assertNull(AsyncMarkushAnalysisStorage.wrap(null, stopped));
    }
}
