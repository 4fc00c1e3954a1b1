package beldetia.jchem.ws2.markush;

import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link RgMoleculeSelection}.
 * It assumes a fixed ordering of {@link Molecule}s within an R-group.
 */
class BooleanRgMoleculeSelection implements RgMoleculeSelection {

    /**
     * {@link RGroupSelectionIterator} holding the original selection given so that it can just return
     * the selection for each next {@link Molecule} in the order of the {@link List} given at construction time. 
     */
    private static class DefaultRGroupSelectionIterator implements RGroupSelectionIterator {
        
        private Iterator<Boolean> iterator = null;
        
        /**
         * Constructs an instance with the explicitly stored selection iterated.
         * @param selection selection flags in member order, or {@code null} for none
         */
        DefaultRGroupSelectionIterator(List<Boolean> selection){
            // A null list yields an empty iterator, so every member of this group is skipped, not
            // kept.
            if (selection != null) {
                this.iterator = selection.iterator();
            } else {
                this.iterator = Iterators.emptyIterator();
            }
        }
        
        @Override
        /**
         * skipNext() will return true if the next {@link Molecule} in order has
         * a {@code false} value in the held selection, or if the selection is exhausted.
         * This class assumes that the order of molecules are stable.
         */
        public boolean skipNext() {
            // Flags pair with members by position. A list shorter than the group skips the
            // remaining members, and extra flags are never read.
            if (iterator.hasNext()) {
                return !iterator.next();
            }
            return true;
        }
        
    }
    
    /**
     * Never skips, so every member is kept. It holds no state, so one shared instance serves every
     * R-group.
     */
    private static class EmptySelectionIterator implements RGroupSelectionIterator {
        
        private static EmptySelectionIterator instance;
        
        static EmptySelectionIterator getInstance() {
            if (instance == null) {
                instance = new EmptySelectionIterator();
            }
            return instance;
        }
        
        @Override
        public boolean skipNext() {
            return false;
        }
    }
    
    private Map<Integer, List<Boolean>> rGroupSelections = null;
    
    BooleanRgMoleculeSelection(List<BooleanRGroupSelection> rGroupSelections) {
        if (rGroupSelections == null) {
            this.rGroupSelections = Maps.newHashMap();
        } else {
            // Guava's uniqueIndex throws IllegalArgumentException if two selections share a group
            // id. The result is a view whose values are each selection's flag list.
            this.rGroupSelections = Maps.transformValues(Maps.uniqueIndex(rGroupSelections,
                new Function<BooleanRGroupSelection, Integer>() {
                    @Override
                    public Integer apply(BooleanRGroupSelection input) {
                        return input.getGroupId();
                    }
                }), new Function<BooleanRGroupSelection, List<Boolean>>() {
                    @Override
                    public List<Boolean> apply(BooleanRGroupSelection f) {
                        return f.getSelection();
                    }
                });
        } 
    }
    
    @Override
    public RGroupSelectionIterator getRgroupSelectionIterator(int rGroupId) {
        // With no selections at all every member of every group is kept. Once any selection is
        // given, a group without an entry gets null and loses all its members.
        if (rGroupSelections.isEmpty()) {
            return EmptySelectionIterator.getInstance();
        }
        return new DefaultRGroupSelectionIterator(rGroupSelections.get(rGroupId));
    }
    
}
