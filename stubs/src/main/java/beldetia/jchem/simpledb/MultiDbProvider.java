// Stand-in for the server platform's combined database provider: the first provider that knows the name answers.
package beldetia.jchem.simpledb;

import beldetia.jchem.simpledb.v2.DatabaseHandler;
import beldetia.jchem.simpledb.v2.DatabaseProvider;

public class MultiDbProvider implements DatabaseProvider {

    private final DatabaseProvider[] providers;

    public MultiDbProvider(DatabaseProvider[] providers) {
        this.providers = providers;
    }

    @Override
    public DatabaseHandler getDatabase(String configName) {
        for (DatabaseProvider provider : providers) {
            DatabaseHandler db = provider.getDatabase(configName);
            if (db != null) {
                return db;
            }
        }
        return null;
    }
}
