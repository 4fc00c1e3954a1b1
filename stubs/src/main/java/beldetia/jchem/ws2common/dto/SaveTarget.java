// Stand-in for the server platform's save target: a database config name and a table name.
package beldetia.jchem.ws2common.dto;

public class SaveTarget {

    private String dbConfigName;
    private String tableName;

    public String getDbConfigName() { return dbConfigName; }
    public void setDbConfigName(String dbConfigName) { this.dbConfigName = dbConfigName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
}
