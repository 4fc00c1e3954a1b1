// Stand-in for the server platform's database provider: databases by config name.
package beldetia.jchem.simpledb.v2;

public interface DatabaseProvider {

    /** Null if there is no database by that name. */
    DatabaseHandler getDatabase(String configName);
}
