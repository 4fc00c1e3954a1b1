package beldetia.jchem.ws2.markush.restservices.v0.resources;

import beldetia.jchem.ws2.markush.api.MarkushAnalysisStorage;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorator for {@link MarkushAnalysisStorage markush storage} which executes
 * {@link #save save} in a given {@link ExecutorService executor}, unless the
 * parameters ask for synchronous storage.
 */
final class AsyncMarkushAnalysisStorage implements MarkushAnalysisStorage {

	private static final Logger LOG
		= LoggerFactory.getLogger(AsyncMarkushAnalysisStorage.class);

    private final MarkushAnalysisStorage delegate;

    private final ExecutorService executor;

    /**
     * Creates a decorator for a given markush storage.
     *
     * @param delegate {@code MarkushAnalysisStorage},
     *      <code>null</code> returns <code>null</code>
     * @param executor {@code ExecutorService}, must not be <code>null</code>
     * @return decorated {@code AsyncMarkushAnalysisStorage}
     * or <code>null</code> if given {@code delegate} is <code>null</code>
     */
    public static MarkushAnalysisStorage wrap(
    		final MarkushAnalysisStorage delegate,
    		final ExecutorService executor) {
    	// A null delegate yields null rather than a wrapper.
    	if (delegate == null) {
    		return null;
    	}
    	return new AsyncMarkushAnalysisStorage(
    			delegate,
    			executor);
    }

	private AsyncMarkushAnalysisStorage(
    		final MarkushAnalysisStorage delegate,
    		final ExecutorService executor) {
    	this.delegate = delegate;
    	this.executor = executor;
    }

    @Override
    public ExplodedRgMoleculeRequest getStoredRgMolecule() {
    	return delegate.getStoredRgMolecule();
    }

	@Override
    public MarkushEnumerationParams getStoredParameters() {
    	return delegate.getStoredParameters();
    }

    @Override
    public void save(
    		final ExplodedRgMoleculeRequest rgMol,
    		final MarkushEnumerationParams parameters) {
    	ExecutorService executor = this.executor;
    	// Null parameters keep the configured executor, so saving then runs asynchronously by
    	// default.
    	if (parameters != null && !parameters.isAsyncStorage()) {
    		// The same-thread executor runs the task inside submit, so the delegate's save has
    		// finished before this method returns.
    		executor = MoreExecutors.sameThreadExecutor();
    	}
    	// The returned Future is discarded; a caller cannot wait for or observe an asynchronous
    	// save.
    	executor.submit(new Runnable() {
			@Override
			public void run() {
		    	// Failures are only logged, in both modes, so save never throws to the caller.
		    	try {
		    		delegate.save(rgMol, parameters);
		    	} catch (final Exception e) {
		    		LOG.warn(e.getMessage(), e);
		    	}
			}
    	});
    }

    @Override
    public void clear() {
    	delegate.clear();
    }

	@Override
    public String getName() {
    	return delegate.getName();
    }
}
