// Stand-in for the chemistry toolkit's structure fixer: mends, in place, the error a checker found.
package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

public interface StructureFixer {

    /** True when the molecule changed. */
    boolean fix(StructureCheckerResult result);
}
