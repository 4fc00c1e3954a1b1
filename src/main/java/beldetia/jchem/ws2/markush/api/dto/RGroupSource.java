/*
 * Points one R-group, by its id, at the database configuration and table that hold its members,
 * with an optional list of row ids that narrows them. clone is the shallow Object copy, so a copy
 * shares the selection list with its original; setSelection or removeSelection on the copy only
 * replaces its own reference.
 */
package beldetia.jchem.ws2.markush.api.dto;

import java.util.List;

/**
 * The database table that holds the members of an R-group, optionally limited to the selected
 * cd_id values (null selects every row).
 */
public class RGroupSource implements Cloneable {

    private int groupId;

    private String dbConfigName;

    private String tableName;

    private List<Integer> selection;

    public RGroupSource() {
    }

    public RGroupSource(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getDbConfigName() {
        return dbConfigName;
    }

    public void setDbConfigName(String dbConfigName) {
        this.dbConfigName = dbConfigName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<Integer> getSelection() {
        return selection;
    }

    public void setSelection(List<Integer> selection) {
        this.selection = selection;
    }

    public void removeSelection() {
        this.selection = null;
    }

    @Override
    public RGroupSource clone() {
        try {
            return (RGroupSource) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable; it is rethrown unchecked so
            // clone needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
