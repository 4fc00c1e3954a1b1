// Stand-in for the server platform's global cache: objects kept under generated keys.
package beldetia.jchem.ws2base;

public interface GlobalCache {

    Object get(String key);
}
