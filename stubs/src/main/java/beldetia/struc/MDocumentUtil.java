// Stand-in for the chemistry toolkit's document utility. Atom-set numbers live on the atoms here,
// so a member's sets travel with its atoms into the target document and fusing has nothing to move.
package beldetia.struc;

public final class MDocumentUtil {

    private MDocumentUtil() {
    }

    public static void fuseSets(MDocument target, MDocument source) {
    }
}
