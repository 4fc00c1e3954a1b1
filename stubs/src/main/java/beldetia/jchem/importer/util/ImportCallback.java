// Stand-in for the server platform's import callback: progress (0-100) and cancellation.
package beldetia.jchem.importer.util;

public interface ImportCallback {

    ImportCallback DUMMY = new ImportCallback() {
    };

    default void setProgress(double progress) {
    }

    default boolean isCancelled() { return false; }
}
