// Stand-in for the server platform's database: its tables; an import creates a new table.
package beldetia.jchem.simpledb.v2;

import java.util.Map;

public interface DatabaseHandler extends ImportCapable {

    /** Null if there is no table by that name. */
    TableHandler getTable(String name);

    Map<String, ?> listTables();
}
