// Stand-in for the chemistry toolkit's checker runner: runs checkers on a molecule and applies the fixers paired with them.
package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckerRunner {

    private final Map<StructureChecker, StructureFixer> checkers;
    private Molecule molecule;

    /** Checkers in run order, each with its fixer or null. */
    public CheckerRunner(Map<StructureChecker, StructureFixer> checkers) {
        this.checkers = new LinkedHashMap<>(checkers);
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /** Runs each checker that has a fixer and fixes what it found. */
    public void fix() {
        for (Map.Entry<StructureChecker, StructureFixer> e : checkers.entrySet()) {
            StructureCheckerResult result = e.getValue() == null ? null : e.getKey().check(molecule);
            if (result != null) {
                e.getValue().fix(result);
            }
        }
    }

    /** The results of all checkers, empty when the molecule is clean. */
    public List<StructureCheckerResult> checkAndWait() {
        List<StructureCheckerResult> results = new ArrayList<>();
        for (StructureChecker checker : checkers.keySet()) {
            StructureCheckerResult result = checker.check(molecule);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }
}
