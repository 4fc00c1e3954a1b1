// Stand-in for the server platform's ordered processor factory.
package beldetia.jchem.ws2base.util.orderedprocessor;

import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

public interface OrderedProcessorFactory {

    <O, I, C> OrderedProcessor<O, I, C> newProcesor(ExecutorService executor, BiFunction<I, C, O> function);
}
