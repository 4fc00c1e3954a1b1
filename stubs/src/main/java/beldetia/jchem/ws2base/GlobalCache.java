// Stand-in for the server platform's global cache: objects kept under generated keys.
package beldetia.jchem.ws2base;

public interface GlobalCache {

    /** Keeps the object; answers its key. */
    String put(Object value);

    Object get(String key);
}
