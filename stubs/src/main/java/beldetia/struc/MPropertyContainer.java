// Stand-in for the chemistry toolkit's property container: named values of a molecule, in insertion order.
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

public class MPropertyContainer {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void clear() { values.clear(); }
    public String[] getKeys() { return values.keySet().toArray(new String[0]); }
    public Object getObject(String key) { return values.get(key); }
    public Object get(String key) { return values.get(key); }
    public void set(String key, Object value) { values.put(key, value); }
    public void remove(String key) { values.remove(key); }

    void putAll(MPropertyContainer other) {
        values.putAll(other.values);
    }
}
