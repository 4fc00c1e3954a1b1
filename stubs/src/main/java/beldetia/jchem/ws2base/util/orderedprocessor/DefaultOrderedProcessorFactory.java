// Stand-in for the server platform's ordered processor factory: a queue of futures on the given executor.
package beldetia.jchem.ws2base.util.orderedprocessor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.BiFunction;

public class DefaultOrderedProcessorFactory implements OrderedProcessorFactory {

    @Override
    public <O, I, C> OrderedProcessor<O, I, C> newProcesor(ExecutorService executor, BiFunction<I, C, O> function) {
        return (input, context, buffer) -> new Iterator<O>() {
            private final Deque<Future<O>> inFlight = new ArrayDeque<>();

            @Override
            public boolean hasNext() {
                while (inFlight.size() < Math.max(1, buffer) && input.hasNext()) {
                    I item = input.next();
                    inFlight.add(executor.submit(() -> function.apply(item, context)));
                }
                return !inFlight.isEmpty();
            }

            @Override
            public O next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                try {
                    return inFlight.poll().get();
                } catch (ExecutionException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
