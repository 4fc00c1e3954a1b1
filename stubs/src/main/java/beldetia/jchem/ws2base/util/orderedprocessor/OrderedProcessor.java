// Stand-in for the server platform's ordered processor: maps an input in parallel, results in input order.
package beldetia.jchem.ws2base.util.orderedprocessor;

import java.util.Iterator;

public interface OrderedProcessor<O, I, C> {

    /** Reads input on the caller's thread, at most buffer mappings in flight; a mapping failure is rethrown from next(). */
    Iterator<O> createBufferedProcessor(Iterator<I> input, C context, int buffer);
}
