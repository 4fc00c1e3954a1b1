// Stand-in for the server platform's condition builder: conditions on cd_id or on a field by name.
package beldetia.jchem.simpledb.conditions.simple;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class SimpleField<T> {

    private final String name;

    private SimpleField(String name) {
        this.name = name;
    }

    public static <T> SimpleField<T> byName(String name, Class<T> type) {
        return new SimpleField<>(name);
    }

    private Object value(int cdId, Map<String, Object> fields) {
        return "cd_id".equals(name) ? Integer.valueOf(cdId) : fields.get(name);
    }

    public SimpleCondition in(Collection<?> values) {
        return (id, fields) -> values.contains(value(id, fields));
    }

    public SimpleCondition equal(Object v) {
        return (id, fields) -> Objects.equals(value(id, fields), v);
    }

    public SimpleCondition isNotNull() {
        return (id, fields) -> value(id, fields) != null;
    }
}
