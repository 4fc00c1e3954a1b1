// Stand-in for the server platform's database: in-memory tables; an import creates a new one.
package beldetia.jchem.simpledb.v2;

import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;

import com.google.common.base.Strings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InMemoryDatabase implements DatabaseHandler {

    private final String name;
    private final TaskManager taskManager;
    private final Map<String, InMemoryTable> tables = new LinkedHashMap<>();

    public InMemoryDatabase(String name, TaskManager taskManager) {
        this.name = name;
        this.taskManager = taskManager;
    }

    @Override
    public synchronized TableHandler getTable(String tableName) {
        return tables.get(tableName);
    }

    @Override
    public synchronized Map<String, ?> listTables() {
        return new LinkedHashMap<>(tables);
    }

    /** Creates the table named in the parameters (a fresh name if none); a name in use is refused. */
    @Override
    public ImportResultResponse importData(ImportMoleculeProvider provider, ImportParameters params, boolean async) {
        String tableName = Strings.isNullOrEmpty(params.getTableName()) ? "table-" + UUID.randomUUID() : params.getTableName();
        InMemoryTable table = new InMemoryTable(name, tableName, taskManager);
        synchronized (this) {
            if (tables.containsKey(tableName)) {
                throw new IllegalArgumentException("Table already exists: " + tableName);
            }
            tables.put(tableName, table);
        }
        return table.importData(provider, params, async);
    }
}
