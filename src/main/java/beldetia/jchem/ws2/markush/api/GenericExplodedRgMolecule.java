package beldetia.jchem.ws2.markush.api;

import beldetia.jchem.ws2.markush.api.dto.RGroupSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Markush structure split into its scaffold and the members of each R-group, with the structures
 * held as T (text in requests, molecules in the module, display forms in results).
 */
public class GenericExplodedRgMolecule<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Converts one structure. The scaffold is given with group index -1, structure index -1 and
     * group id 0.
     */
    @FunctionalInterface
    public interface StructureTransformer<T, U> {
        U transform(T structure, int groupIndex, int structureIndex, int groupId);
    }

    public static class GenericRGroup<T> implements Serializable {

        private static final long serialVersionUID = 1L;

        private int groupId;

        private List<T> structures = new ArrayList<>();

        public GenericRGroup() {
        }

        public GenericRGroup(int groupId) {
            this.groupId = groupId;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public List<T> getStructures() {
            if (structures == null) {
                structures = new ArrayList<>();
            }
            return structures;
        }

        public void setStructures(List<T> structures) {
            this.structures = structures;
        }
    }

    private T scaffold;

    private List<GenericRGroup<T>> rGroups = new ArrayList<>();

    private List<RGroupSource> rGroupSources;

    public T getScaffold() {
        return scaffold;
    }

    public void setScaffold(T scaffold) {
        this.scaffold = scaffold;
    }

    public List<GenericRGroup<T>> getrGroups() {
        return rGroups;
    }

    public void setrGroups(List<GenericRGroup<T>> rGroups) {
        this.rGroups = rGroups;
    }

    public List<RGroupSource> getRGroupSources() {
        return rGroupSources;
    }

    public void setRGroupSources(List<RGroupSource> rGroupSources) {
        this.rGroupSources = rGroupSources;
    }

    /**
     * Sets the target's scaffold and R-groups (same ids, same order) to the converted structures,
     * and copies the R-group sources. A missing scaffold stays missing.
     */
    public <U> void transformInto(GenericExplodedRgMolecule<U> target, StructureTransformer<T, U> transformer) {
        target.setScaffold(scaffold == null ? null : transformer.transform(scaffold, -1, -1, 0));
        List<GenericRGroup<U>> groups = null;
        if (rGroups != null) {
            groups = new ArrayList<>();
            for (int i = 0; i < rGroups.size(); i++) {
                GenericRGroup<T> group = rGroups.get(i);
                GenericRGroup<U> converted = new GenericRGroup<>(group.getGroupId());
                for (int j = 0; j < group.getStructures().size(); j++) {
                    converted.getStructures().add(transformer.transform(group.getStructures().get(j), i, j, group.getGroupId()));
                }
                groups.add(converted);
            }
        }
        target.setrGroups(groups);
        target.setRGroupSources(rGroupSources);
    }
}
