// Stand-in for the server platform's temporary database: one in-memory database answering to null and "temp".
package beldetia.jchem.simpledb;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.InMemoryDatabase;

public class DefaultTempDbProvider {

    private final InMemoryDatabase temp;

    public DefaultTempDbProvider(TaskManager taskManager) {
        temp = new InMemoryDatabase("temp", taskManager);
    }

    public DatabaseProvider getDefaultTempDb() {
        return name -> name == null || "temp".equals(name) ? temp : null;
    }
}
