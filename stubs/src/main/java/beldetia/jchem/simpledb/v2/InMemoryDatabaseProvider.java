// Stand-in for the server platform's database provider: in-memory databases by name.
package beldetia.jchem.simpledb.v2;

import beldetia.jchem.monitor.api.TaskManager;

import java.util.HashMap;
import java.util.Map;

public class InMemoryDatabaseProvider implements DatabaseProvider {

    private final Map<String, DatabaseHandler> databases = new HashMap<>();

    public InMemoryDatabaseProvider(TaskManager taskManager, String... names) {
        for (String name : names) {
            databases.put(name, new InMemoryDatabase(name, taskManager));
        }
    }

    @Override
    public DatabaseHandler getDatabase(String configName) {
        return databases.get(configName);
    }
}
