// Stand-in for the server platform's import monitor data: imported cd_ids, progress, finished state and error.
package beldetia.jchem.importer.util;

import java.util.ArrayList;
import java.util.List;

public class ImportMonitorWrapper {

    /** A snapshot of the import. */
    public static final class State {
        private final List<Integer> imported;
        private final double progress;
        private final boolean finished;
        private final String error;

        State(List<Integer> imported, double progress, boolean finished, String error) {
            this.imported = imported;
            this.progress = progress;
            this.finished = finished;
            this.error = error;
        }

        public List<Integer> getImported() { return imported; }
        public double getProgress() { return progress; }
        public boolean isFinished() { return finished; }
        public String getError() { return error; }
    }

    private final List<Integer> imported = new ArrayList<>();
    private double progress;
    private boolean finished;
    private String error;

    public synchronized void addImported(int cdId) { imported.add(cdId); }
    public synchronized void setProgress(double progress) { this.progress = progress; }

    /** Marks the import finished, with the error message of a failed one. */
    public synchronized void finish(String error) {
        this.finished = true;
        this.error = error;
    }

    public synchronized State getCurrentState() {
        return new State(new ArrayList<>(imported), progress, finished, error);
    }
}
