/*
 * Checks the rules of the Markush module on small structures without a Spring context: how
 * per-group selections drop members and groups, how empty groups and a missing scaffold are
 * assembled, how the iterator limits its output and reports progress, how ring-strain and valence
 * rejects count, when random order applies, and how the Chemical Terms filter behaves. Helpers
 * read selections and parameters from JSON, enumerate a request into written strings through the
 * import provider, or run a MarkushIterator directly over a plugin.
 */
package beldetia.jchem.ws2.markush;

import static beldetia.jchem.ws2.markush.MarkushTestSupport.BENZENE;
import static beldetia.jchem.ws2.markush.MarkushTestSupport.json;
import static beldetia.jchem.ws2.markush.MarkushTestSupport.request;
import static beldetia.jchem.ws2.markush.MarkushTestSupport.written;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;
import beldetia.jchem.ws2.markush.api.GenericExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.source.SimpleMarkushEnumerationSource;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

class MarkushRulesTest {

    /**
     * Ten small substituents, each with attachment point 1 on its first atom; on three R1 atoms
     * they give 10^3 = 1000 structures.
     */
    private static final String[] TEN = {"*C |$_AP1;$|", "*N |$_AP1;$|", "*O |$_AP1;$|", "*F |$_AP1;$|", "*Cl |$_AP1;$|",
        "*Br |$_AP1;$|", "*I |$_AP1;$|", "*CC |$_AP1;;$|", "*CN |$_AP1;;$|", "*CO |$_AP1;;$|"};

    /**
     * Member count of each R-group, in group order.
     */
    private static List<Integer> memberCounts(ExplodedRgMolecule exploded) {
        List<Integer> counts = new ArrayList<>();
        for (GenericExplodedRgMolecule.GenericRGroup<Molecule> group : exploded.getrGroups()) {
            counts.add(group.getStructures().size());
        }
        return counts;
    }

    private static List<BooleanRGroupSelection> selections(String json) {
        return Arrays.asList(json(json, BooleanRGroupSelection[].class));
    }

    private static MarkushEnumerationParams params(String json) {
        return json(json, MarkushEnumerationParams.class);
    }

    /**
     * Enumerates through the import provider with a fresh task manager and answers the structures
     * it wrote, in order.
     */
    private static List<String> enumerate(ExplodedRgMoleculeRequest molecule, String params) throws Exception {
        return written(MarkushEnumerator.getMarkushImportProvider(new SimpleMarkushEnumerationSource(molecule, null),
            params(params), new TaskManager()));
    }

    /** Runs a MarkushIterator over the molecule; answers how many structures it gave and the last progress. */
    private static double[] iterate(RgMolecule molecule, String paramsJson) throws Exception {
        MarkushEnumerationParams params = params(paramsJson);
        MarkushEnumerationPlugin plugin = MarkushEnumerator.getPluginInstance(params, false);
        plugin.setMolecule(molecule);
        // The plugin is run on the molecule before the iterator is built over it.
        plugin.run();
        // Index 0 counts next calls, index 1 keeps the last progress reported; an array so the
        // anonymous callback can write into it.
        double[] countAndProgress = new double[2];
        MarkushIterator iterator = new MarkushIterator(plugin, params, new ImportCallback() {
            @Override
            public void setProgress(double progress) {
                countAndProgress[1] = progress;
            }
        });
        while (iterator.hasNext()) {
            iterator.next();
            countAndProgress[0]++;
        }
        return countAndProgress;
    }

    @Test
    void selectionKeepsAllWithoutListDropsUnnamedGroupsAndSkipsPastShortLists() {
        ExplodedRgMolecule exploded = ExplodedRgMolecule.fromRequest(request(BENZENE));
        // A null selection list keeps every member: 2 and 3.
        assertEquals(List.of(2, 3), memberCounts(exploded.select((List<BooleanRGroupSelection>) null)));

        // Only group 1 is named, so group 2 is dropped; of its members only the second, nitrogen
        // with atomic number 7, is kept.
        ExplodedRgMolecule onlyN = exploded.select(selections("[{'groupId':1,'selection':[false,true]}]"));
        assertEquals(List.of(1), memberCounts(onlyN));
        assertEquals(7, onlyN.getrGroups().get(0).getStructures().get(0).getAtom(0).getAtno());

        // The extra false for group 1 is ignored, and group 2 keeps only its first member because
        // members past a short list are dropped: 2 and 1.
        assertEquals(List.of(2, 1), memberCounts(exploded.select(selections(
            "[{'groupId':1,'selection':[true,true,false]},{'groupId':2,'selection':[true]}]"))));
        // Two selections for the same group id are refused.
        assertThrows(IllegalArgumentException.class,
            () -> exploded.select(selections("[{'groupId':1,'selection':[true]},{'groupId':1,'selection':[false]}]")));
    }

    @Test
    void referencedGroupsAreKeptEmptyAndSelectDropsEmptyGroups() throws Exception {
        // Neither R-atom has members; R1 comes first although R2 appears first in the molecule.
        ExplodedRgMolecule exploded = new ExplodedRgMolecule(MolImporter.importMol("*c1ccc(*)cc1 |$_R2;;;;;_R1;;$|"));
        assertEquals(1, exploded.getrGroups().get(0).getGroupId());
        assertEquals(List.of(0, 0), memberCounts(exploded));
        // select drops groups without members, so none is left.
        assertTrue(exploded.select((List<BooleanRGroupSelection>) null).getrGroups().isEmpty());
        // Assembling with empty groups gives no R-group definitions but keeps all 8 root atoms,
        // the R-atoms included.
        RgMolecule assembled = exploded.getMolecule();
        assertEquals(0, assembled.getRgroupCount());
        assertEquals(8, assembled.getRoot().getAtomCount());

        // With the scaffold entry cut from the request JSON, the assembled molecule still has both
        // R-groups.
        ExplodedRgMolecule noScaffold = ExplodedRgMolecule.fromRequest(request(BENZENE.replaceFirst("'scaffold':'[^']*',", "")));
        assertEquals(2, noScaffold.getMolecule().getRgroupCount());
    }

    @Test
    void iteratorLimitIsTheSmallerOfMaximumAndLibrary() throws Exception {
        RgMolecule benzene = ExplodedRgMolecule.fromRequest(request(BENZENE)).getMolecule();
        // Library of 6: a limit of 4 stops at 4, a limit of 10 stops at the 6 there are, and
        // progress then ends at 100.
        assertEquals(4, iterate(benzene, "{'maxStructureCount':4}")[0]);
        assertEquals(6, iterate(benzene, "{'maxStructureCount':10}")[0]);
        assertEquals(100, iterate(benzene, "{'maxStructureCount':10}")[1]);

        // Three R1 atoms with 80 members give 80^3 = 512000 structures; asking for 600000 is
        // refused.
        String[] eighty = Collections.nCopies(80, "*C |$_AP1;$|").toArray(new String[0]);
        RgMolecule large = ExplodedRgMolecule.fromRequest(request("*C(*)* |$_R1;;_R1;_R1$|", eighty)).getMolecule();
        assertThrows(IllegalArgumentException.class, () -> iterate(large, "{'maxStructureCount':600000}"));
    }

    @Test
    void ringStrainRejectsAreSkippedButUseUpTheLimit() throws Exception {
        // The first member is a strained ring, the second a methyl.
        RgMolecule strainedFirst = ExplodedRgMolecule.fromRequest(
            request("*c1ccccc1 |$_R1;;;;;;$|", new String[] {"*C1CC#CCC1 |$_AP1;;;;;;;$|", "*C |$_AP1;$|"})).getMolecule();
        // Without the check both come out; with it the strained structure is dropped but still
        // uses up one of the 2, leaving 1, and with a limit of 1 nothing comes out.
        assertEquals(2, iterate(strainedFirst, "{'maxStructureCount':2}")[0]);
        assertEquals(1, iterate(strainedFirst, "{'maxStructureCount':2,'ringStrainError':true}")[0]);
        assertEquals(0, iterate(strainedFirst, "{'maxStructureCount':1,'ringStrainError':true}")[0]);

        // 2196 rejects in a row before the one unstrained structure, on a thread with a small stack
        String[] strained = Collections.nCopies(12, "*C1CC#CCC1 |$_AP1;;;;;;;$|").toArray(new String[13]);
        strained[12] = "*C |$_AP1;$|";
        RgMolecule longRun = ExplodedRgMolecule.fromRequest(request("*C(*)* |$_R1;;_R1;_R1$|", strained)).getMolecule();
        FutureTask<double[]> task = new FutureTask<>(() -> iterate(longRun, "{'maxStructureCount':3000,'ringStrainError':true}"));
        // Asks for 1 << 18 = 262144 bytes of stack; task.get rethrows any failure of the iteration
        // on that thread, a stack overflow included.
        new Thread(null, task, "small stack", 1 << 18).start();
        assertEquals(1, task.get()[0]);
    }

    @Test
    void randomOrderOnlyWhenRandomAndLibraryLargerThanMaximum() throws Exception {
        ExplodedRgMoleculeRequest benzene = request("*c1ccc(*)cc1 |$_R1;;;;;_R2;;$|",
            new String[] {"*C |$_AP1;$|", "*N |$_AP1;$|"}, new String[] {"*O |$_AP1;$|", "*Cl |$_AP1;$|", "*F |$_AP1;$|"});
        // Library of 6 below the limit of 10: RANDOM gives the same output as sequential order.
        assertEquals(enumerate(benzene, "{'maxStructureCount':10}"),
            enumerate(benzene, "{'maxStructureCount':10,'enumerationType':'RANDOM'}"));

        ExplodedRgMoleculeRequest thousand = request("*C(*)* |$_R1;;_R1;_R1$|", TEN);
        List<String> sequential = enumerate(thousand, "{'maxStructureCount':5}");
        // Library of 1000 above the limit of 5: RANDOM gives five structures that differ from the
        // first five.
        List<String> random = enumerate(thousand, "{'maxStructureCount':5,'enumerationType':'RANDOM'}");
        assertEquals(5, random.size());
        assertNotEquals(sequential, random);

        // 4 members on 32 R-atoms: a library of 4^32 = 2^64, past the range of a long
        ExplodedRgMoleculeRequest beyondLong = request("*" + "C(*)(*)".repeat(15) + "* |$_R1;" + ";_R1;_R1;".repeat(15) + "_R1$|",
            Arrays.copyOf(TEN, 4));
        // Random order must still differ from sequential when the library size overflows a long.
        assertNotEquals(enumerate(beyondLong, "{'maxStructureCount':5}"),
            enumerate(beyondLong, "{'maxStructureCount':5,'enumerationType':'RANDOM'}"));
    }

    @Test
    void valenceAndChemicalTermsFiltersBothApplyUnlessRingStrainIsChecked() throws Exception {
        ExplodedRgMoleculeRequest phenyl = request("*c1ccccc1 |$_R1;;;;;;$|",
            new String[] {"*C |$_AP1;$|", "*N(=O)=O |$_AP1;;;$|", "*O |$_AP1;$|"});
        // With no options all 3 come out; handleValenceErrors drops one, and the oxygen filter
        // then leaves only toluene.
        assertEquals(3, enumerate(phenyl, "{}").size());
        assertEquals(2, enumerate(phenyl, "{'handleValenceErrors':true}").size());
        assertEquals(List.of(MolExporter.exportToFormat(MolImporter.importMol("Cc1ccccc1"), "smiles")), enumerate(phenyl, "{'handleValenceErrors':true,'filterCT':'atomCount(\"O\") == 0'}"));
        // With ringStrainError set as well, the oxygen filter no longer applies and 2 remain.
        assertEquals(2, enumerate(phenyl, "{'handleValenceErrors':true,'ringStrainError':true,'filterCT':'atomCount(\"O\") == 0'}").size());
    }

    @Test
    void chemicalTermsFilterKeepsMoleculesWhenTheExpressionFails() throws Exception {
        Molecule aniline = MolImporter.importMol("Nc1ccccc1");
        Molecule benzene = MolImporter.importMol("c1ccccc1");
        // True for aniline and false for benzene, since both parts must hold.
        ChemtermPredicate hasNitrogen = ChemtermPredicate.create("atomCount('N') > 0 && mass() < 100");
        assertTrue(hasNitrogen.accept(aniline));
        assertFalse(hasNitrogen.accept(benzene));
        // An expression that fails to parse, or that answers a number rather than a boolean, keeps
        // the molecule.
        assertTrue(ChemtermPredicate.create("noSuchFunction(").accept(benzene));
        assertTrue(ChemtermPredicate.create("atomCount('N')").accept(benzene));
    }
}
