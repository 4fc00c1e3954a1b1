// Stand-in for the server platform's pollable task monitor: an id, the task's data and a cancel flag.
package beldetia.jchem.monitor.api;

public class PollableTaskMonitor<T> {

    private final String monitorId;
    private volatile T data;
    private volatile boolean cancelled;

    PollableTaskMonitor(String monitorId) {
        this.monitorId = monitorId;
    }

    public String getMonitorId() { return monitorId; }

    /** The monitor itself holds the data. */
    public PollableTaskMonitor<T> monitor() { return this; }

    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
    public boolean isCancelled() { return cancelled; }
}
