// Stand-in for the server platform's chemical-terms helper: lends parsed expressions from a pool per expression text.
package beldetia.jchem.ws2base.util;

import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jep.ChemJEP;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ChemicalTermsUtils {

    private static final ConcurrentHashMap<String, Queue<ChemJEP>> POOLS = new ConcurrentHashMap<>();

    private ChemicalTermsUtils() {
    }

    /** A pooled parsed instance, or a newly parsed one (a parse error throws here). */
    public static PooledInstance<ChemJEP> borrow(String expression) {
        Queue<ChemJEP> pool = POOLS.computeIfAbsent(expression, e -> new ConcurrentLinkedQueue<>());
        ChemJEP jep = pool.poll();
        return new PooledInstance<>(jep != null ? jep : new ChemJEP(expression), pool::offer);
    }
}
