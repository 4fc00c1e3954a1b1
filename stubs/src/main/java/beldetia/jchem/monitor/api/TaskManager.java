// Stand-in for the server platform's task manager: daemon thread pools and pollable task monitors by id.
package beldetia.jchem.monitor.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    // Separate unbounded pools: an import on one maps its molecules on another, a shared bounded pool could deadlock.
    private final ExecutorService executor2 = pool();
    private final ExecutorService executor3 = pool();
    private final ExecutorService importExecutor = pool();
    private final Map<String, PollableTaskMonitor<?>> monitors = new ConcurrentHashMap<>();

    private static ExecutorService pool() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
    }

    public ExecutorService getExecutor2() { return executor2; }
    public ExecutorService getExecutor3() { return executor3; }
    public ExecutorService getImportExecutor() { return importExecutor; }

    public <T> PollableTaskMonitor<T> createPollableMonitor() {
        return getMonitor(UUID.randomUUID().toString());
    }

    /** The monitor of that id, created when there is none yet. */
    @SuppressWarnings("unchecked")
    public <T> PollableTaskMonitor<T> getMonitor(String id) {
        return (PollableTaskMonitor<T>) monitors.computeIfAbsent(id, PollableTaskMonitor::new);
    }
}
