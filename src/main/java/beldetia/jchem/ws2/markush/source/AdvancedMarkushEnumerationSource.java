/*
 * Builds an R-group molecule by filling each R-group from database tables named in the exploded
 * molecule's sources, optionally limited to selected row ids. The constructor keeps a snapshot of
 * the R-groups the caller already supplied. Each getter reloads the groups from the database,
 * writes them into the shared exploded molecule and reads the molecule back, all under a lock on
 * that object.
 */
package beldetia.jchem.ws2.markush.source;

import beldetia.jchem.simpledb.conditions.simple.SimpleCondition;
import beldetia.jchem.simpledb.conditions.simple.SimpleField;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.GenericExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.dto.RGroupSource;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdvancedMarkushEnumerationSource implements MarkushEnumerationSource {
    
    private final DatabaseProvider databaseProvider;
    
    private final ExplodedRgMolecule exploded;
    /**
     * Copy taken at construction, so later setrGroups calls on the exploded molecule never change
     * it; these groups fill in group ids that no database source covers.
     */
    private final List<GenericExplodedRgMolecule.GenericRGroup<Molecule>> providedRGroups;
    
    public AdvancedMarkushEnumerationSource(DatabaseProvider databaseProvider, ExplodedRgMolecule exploded) {
        this.databaseProvider = Preconditions.checkNotNull(databaseProvider, "DatabaseProvider cannot be null!");
        this.exploded = Preconditions.checkNotNull(exploded, "ExplodedRgMoleculeRequest cannot be null!");
        // A null group list becomes an empty list, so the merge loop below needs no null check.
        this.providedRGroups = this.exploded.getrGroups() != null ? Collections.unmodifiableList(Lists.newArrayList(this.exploded.getrGroups())) : ImmutableList.<GenericExplodedRgMolecule.GenericRGroup<Molecule>>of();
    }
    
    /**
     * Returns null when there are no sources, and the getters pass that null straight to
     * setrGroups.
     */
    private List<GenericExplodedRgMolecule.GenericRGroup<Molecule>> loadSourcesFromDatabase(boolean considerSelection) {
        if (exploded.getRGroupSources() != null && !exploded.getRGroupSources().isEmpty()) {
            boolean applySelection = false;
            // Selection is all-or-nothing: if any one source lists ids, every source is filtered,
            // and a source without ids then loads an empty group.
            if (considerSelection) {
                for (RGroupSource source : exploded.getRGroupSources()) {
                    if (source.getSelection() != null && !source.getSelection().isEmpty()) {
                        applySelection = true;
                        break;
                    }
                }
            }
            // Insertion order puts database groups first, in source order, then provided groups. A
            // repeated source id keeps its first position but takes the last loaded value. For
            // example, sources 1 and 2 with provided groups 2 and 3 give 1 (database), 2
            // (database), 3 (provided).
            Map<Integer, GenericExplodedRgMolecule.GenericRGroup<Molecule>> rGroups = Maps.newLinkedHashMap();
            for (RGroupSource source : exploded.getRGroupSources()) {
                rGroups.put(source.getGroupId(), loadRGroupFromSource(source, applySelection));
            }
            for (GenericExplodedRgMolecule.GenericRGroup<Molecule> genericRGroup : providedRGroups) {
                if (genericRGroup != null && !rGroups.containsKey(genericRGroup.getGroupId())) {
                    rGroups.put(genericRGroup.getGroupId(), genericRGroup);
                }
            }
            return ImmutableList.copyOf(rGroups.values());
        }
        return null;
    }
    
    /**
     * Reads all matching rows as one page of up to Integer.MAX_VALUE rows with no ordering. A
     * missing table, or a filtered load of a source without ids, yields a group with no
     * structures.
     */
    private GenericExplodedRgMolecule.GenericRGroup<Molecule> loadRGroupFromSource(RGroupSource source, boolean applySelection) {
        List<ChMolecule> queryResults = Lists.newArrayList();
        if (applySelection) {
            if (source.getSelection() != null && !source.getSelection().isEmpty()) {
                TableHandler table = databaseProvider.getDatabase(source.getDbConfigName()).getTable(source.getTableName());
                if (table != null) {
                    // Selection entries are matched against the cd_id column.
                    SimpleField<Integer> idField = SimpleField.byName("cd_id", Integer.class);
                    SimpleCondition condition = idField.in(source.getSelection());
                    queryResults = table.query(new PagingRequest(0, Integer.MAX_VALUE), condition, new Order[0]).getPage();
                }
            }
        } else {
            TableHandler table = databaseProvider.getDatabase(source.getDbConfigName()).getTable(source.getTableName());
            if (table != null) {
                queryResults = table.query(new PagingRequest(0, Integer.MAX_VALUE), null, new Order[0]).getPage();
            }
        }
        GenericExplodedRgMolecule.GenericRGroup<Molecule> group = new GenericExplodedRgMolecule.GenericRGroup<Molecule>(source.getGroupId());
        // Lists.transform returns a lazy view, so each row is converted again on every access
        // rather than once here.
        group.setStructures(Lists.transform(queryResults, new Function<ChMolecule, Molecule>() {
            @Override
            public Molecule apply(ChMolecule chMolecule) {
                Molecule mol = chMolecule.getDisplayMoleculeWithAdditionalData(null, true);
                // Tags each structure with its source row id, so an enumerated result can be
                // traced back to its table row.
                mol.setProperty("cd_id_rgroup", String.valueOf(chMolecule.getProcessResult().getRowId()));
                return mol;
            }
        }));
        return group;
    }

    @Override
    public RgMolecule getRgMolecule() {
        // Setting the groups and reading the molecule must happen as one step on the shared
        // object; without the lock, another call could swap in different groups between them.
        synchronized (exploded) {
            exploded.setrGroups(loadSourcesFromDatabase(false));
            return exploded.getMolecule();
        }
    }

    @Override
    public RgMolecule getSelectedRgMolecule() {
        synchronized (exploded) {
            // Same as above, but rows are filtered when any source lists a selection.
            exploded.setrGroups(loadSourcesFromDatabase(true));
            return exploded.getMolecule();
        }
    }
}
