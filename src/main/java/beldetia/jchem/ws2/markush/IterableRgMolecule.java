package beldetia.jchem.ws2.markush;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * iterates a {@link RgMolecule} returning {@link Molecule} instances (which are members of {@link RgMolecule} ) by R-group
 */
public class IterableRgMolecule implements Iterable<Iterable<Molecule>> {

    /**
     * Utility class to allow using the classic "for (" loop style to iterate through {@link RgMolecule}
     * and applying the "fetch-with-index, return while index < limit" approach as iterator implementation as well. This
     * set of classes allows for more transparent iteration logics.
     * There is no ability with this use to just "cancel" the iterator in the middle or "reset it"... so, in regard of a
     * slightly bloated code it aims to provide a bit less error prone approach in iterating {@link RgMolecule}.
     */
    private static abstract class IndexedIterable<T> implements Iterable<T> {

        /**
         * Fixed at construction. The outer count is the group count when IterableRgMolecule is
         * built. Each member count is read only when its group is reached.
         */
        private final int count;

        IndexedIterable(int count) {
            this.count = count;
        }

        @Override
        public final Iterator<T> iterator() {
            // Each call starts a fresh iterator at index 0, so the iterable can be traversed any
            // number of times. Guava's AbstractIterator does not support remove.
            return new AbstractIterator<T>() {
                private int index = 0;

                @Override
                protected T computeNext() {
                    if (index < count) {
                        // The post-increment hands get the indices 0 to count-1. For example, a
                        // count of 3 gives 0, 1, 2, then end of data.
                        return get(index++);
                    }
                    // endOfData marks the iterator finished, so hasNext returns false from then
                    // on.
                    return endOfData();
                }
            };
        }

        protected abstract T get(int i);

    }

    private final Iterable<Iterable<Molecule>> delegate;

    public IterableRgMolecule(final RgMolecule rgMolecule) {
        delegate = new IndexedIterable<Iterable<Molecule>>(rgMolecule.getRgroupCount()) {
            @Override
            protected Iterable<Molecule> get(final int rGroupIndex) {
                // Built lazily, one per group index, when the outer iterator reaches that group.
                return new IndexedIterable<Molecule>(rgMolecule.getRgroupMemberCount(rGroupIndex)) {
                    @Override
                    protected Molecule get(int rGroupMemberIndex) {
                        return rgMolecule.getRgroupMember(rGroupIndex, rGroupMemberIndex);
                    }
                };
            }
        };
    }

    @Override
    /**
     * Actual implementation of {@link Iterable#iterator()} method
     */
    public Iterator<Iterable<Molecule>> iterator() {
        return delegate.iterator();
    }
}
