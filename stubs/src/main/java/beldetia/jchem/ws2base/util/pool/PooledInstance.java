// Stand-in for the server platform's pooled object: a borrowed instance that close() gives back to its pool.
package beldetia.jchem.ws2base.util.pool;

import java.util.function.Consumer;

public class PooledInstance<T> implements AutoCloseable {

    private final T instance;
    private Consumer<T> pool;

    public PooledInstance(T instance, Consumer<T> pool) {
        this.instance = instance;
        this.pool = pool;
    }

    public T get() { return instance; }

    /** Gives the instance back once. */
    @Override
    public void close() {
        if (pool != null) {
            pool.accept(instance);
            pool = null;
        }
    }
}
