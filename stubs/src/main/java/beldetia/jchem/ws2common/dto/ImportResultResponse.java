// Stand-in for the server platform's import result: the database and the table imported into.
package beldetia.jchem.ws2common.dto;

public class ImportResultResponse {

    public static class Table {
        private final String tableName;

        public Table(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() { return tableName; }
    }

    private final String dbConfigName;
    private final Table table;

    public ImportResultResponse(String dbConfigName, String tableName) {
        this.dbConfigName = dbConfigName;
        this.table = new Table(tableName);
    }

    public String getDbConfigName() { return dbConfigName; }
    public Table getTable() { return table; }
}
