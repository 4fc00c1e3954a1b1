// Stand-in for the server platform's global cache: an in-memory map with random keys.
package beldetia.jchem.ws2base;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryGlobalCache implements GlobalCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public String put(Object value) {
        String key = UUID.randomUUID().toString();
        values.put(key, value);
        return key;
    }

    @Override
    public Object get(String key) {
        return key == null ? null : values.get(key);
    }
}
