// Stand-in for the server platform's checker utilities: builds a checker runner with the fixers the checkers have.
package beldetia.jchem.ws2base.structurechecker;

import beldetia.checkers.RgroupAttachmentErrorChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.RgroupAttachmentFixer;
import beldetia.fixers.StructureFixer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StructureCheckerUtils {

    private StructureCheckerUtils() {
    }

    public static CheckerRunner getCheckerRunner(List<StructureChecker> checkers) {
        Map<StructureChecker, StructureFixer> paired = new LinkedHashMap<>();
        for (StructureChecker c : checkers) {
            paired.put(c, c instanceof RgroupAttachmentErrorChecker ? new RgroupAttachmentFixer() : null);
        }
        return new CheckerRunner(paired);
    }
}
