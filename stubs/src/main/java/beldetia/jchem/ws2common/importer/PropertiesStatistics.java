// Stand-in for the server platform's property statistics: the columns met during an import, with type and length.
package beldetia.jchem.ws2common.importer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertiesStatistics {

    public static class Column {
        private PropertyDbType dbType;
        private PropertyDisplayType displayType;
        private int length;

        Column(PropertyDbType dbType, PropertyDisplayType displayType, int length) {
            this.dbType = dbType;
            this.displayType = displayType;
            this.length = length;
        }

        public PropertyDbType getDbType() { return dbType; }
        public PropertyDisplayType getDisplayType() { return displayType; }
    }

    private final Map<String, Column> columns = new LinkedHashMap<>();

    /** Adds the column, or widens it: differing types become TEXT, the length the larger one. */
    public void update(String name, PropertyDbType dbType, PropertyDisplayType displayType, int length) {
        Column column = columns.get(name);
        if (column == null) {
            columns.put(name, new Column(dbType, displayType, length));
            return;
        }
        if (column.dbType != dbType) {
            column.dbType = PropertyDbType.TEXT;
            column.displayType = PropertyDisplayType.TEXT;
        }
        column.length = Math.max(column.length, length);
    }

    public void update(String name, Object value, TypeResolver resolver) {
        PropertyDbType type = resolver.resolve(value);
        update(name, type, type == PropertyDbType.BLOB ? PropertyDisplayType.STRUCTURE : PropertyDisplayType.TEXT,
            value == null ? 0 : String.valueOf(value).length());
    }

    public void updateAll(PropertiesStatistics other) {
        for (Map.Entry<String, Column> e : other.columns.entrySet()) {
            update(e.getKey(), e.getValue().dbType, e.getValue().displayType, e.getValue().length);
        }
    }

    public Map<String, Column> getColumns() {
        return Collections.unmodifiableMap(columns);
    }
}
