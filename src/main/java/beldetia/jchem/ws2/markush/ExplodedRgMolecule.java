package beldetia.jchem.ws2.markush;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;
import beldetia.jchem.ws2.markush.api.GenericExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * {@link GenericExplodedRgMolecule} implementation using beldetia native {@link Molecule} and {@link RgMolecule} types.
 * It extends base class functionality with conversion from/to to other {@link GenericExplodedRgMolecule} types. Also provides
 * utility methods accessing the assembled molecule.
 */
public class ExplodedRgMolecule extends GenericExplodedRgMolecule<Molecule> {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves scaffold and R-groups unset. select fills them on the instance it creates.
     */
    public ExplodedRgMolecule(){
    }

    public static boolean isMarkush(Molecule m) {
        return m instanceof RgMolecule;
    }

    /**
     * Splits the given molecule into a scaffold and R-group members collected per R-group id.
     * @param mol scaffold or {@link RgMolecule} to be converted 
     */
    public ExplodedRgMolecule(Molecule mol){
        Preconditions.checkNotNull(mol, "Scaffold must be provided for ExplodedRgMolecule!");
        // Ids come from R-atoms as well as from defined groups. A group that is only referenced
        // still gets an empty entry, and the TreeMap orders groups by ascending id. Every id
        // defined on rgMol is in this set, so groupMap.get below never returns null.
        Set<Integer> rGroupIds = getRGroupIds(mol);
        final Map<Integer, GenericExplodedRgMolecule.GenericRGroup<Molecule>> groupMap = new TreeMap<>();
        for (int groupId : rGroupIds) {
            GenericExplodedRgMolecule.GenericRGroup<Molecule> group = new GenericExplodedRgMolecule.GenericRGroup<>(groupId);
            groupMap.put(groupId, group);
        }
        if(mol instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) mol;
            // The root and each member are cloned, so this instance shares no structure with the
            // given molecule.
            setScaffold(rgMol.getRoot().cloneMoleculeWithDocument());
            for (int i = 0; i < rgMol.getRgroupCount(); i++) {
                int groupId = rgMol.getRgroupId(i);
                for (int j = 0; j < rgMol.getRgroupMemberCount(i); j++) {
                    groupMap.get(groupId).getStructures().add(rgMol.getRgroupMember(i, j).cloneMoleculeWithDocument());
                }
            }
        } else {
            // A plain molecule becomes the whole scaffold. Its referenced R-groups stay with no
            // members.
            setScaffold(mol.cloneMoleculeWithDocument());
        }
        getrGroups().addAll(groupMap.values());
    }

    private static Set<Integer> getRGroupIds(Molecule molecule) {
        Set<Integer> rGroupIds = new TreeSet<>();
        // For an RgMolecule, the root and every member are scanned, so R-atoms nested inside
        // members also contribute ids.
        if (!(molecule instanceof RgMolecule)) {
            rGroupIds.addAll(collectRGroupIds(molecule));
        } else {
            RgMolecule rgMol = (RgMolecule) molecule;
            rGroupIds.addAll(collectRGroupIds(rgMol.getRoot()));
            for(int groupIndex = 0; groupIndex < rgMol.getRgroupCount(); groupIndex++) {
                int groupId = rgMol.getRgroupId(groupIndex);
                rGroupIds.add(groupId);
                for(int memberIndex = 0; memberIndex < rgMol.getRgroupMemberCount(groupIndex); memberIndex++) {
                    Molecule member = rgMol.getRgroupMember(groupIndex, memberIndex);
                    rGroupIds.addAll(collectRGroupIds(member));
                }
            }
        }
        return rGroupIds;
    }


    private static Set<Integer> collectRGroupIds(Molecule m) {
        Set<Integer> rGroupIds = Sets.newHashSet();
        Molecule[] fragments = m.cloneMoleculeWithDocument().convertToFrags();
        for(Molecule frag : fragments) {
            for(int i = 0; i < frag.getAtomCount(); i++) {
                if(frag.getAtom(i).getAtno() == MolAtom.RGROUP) {
                    rGroupIds.add(frag.getAtom(i).getRgroup());
                }
            }
        }
        return rGroupIds;
    }

    /**
     * Collects data from scaffold molecule and variants and assembles them into a {@link RgMolecule}
     * @return whole new instance containing all data of internal parts (Any cross-molecule references
     * are forgotten) 
     */
    public RgMolecule getMolecule() {
        Molecule scaffoldMol = getScaffold() == null ? null : getScaffold().cloneMoleculeWithDocument();
        RgMolecule rgMol = null;
        // A scaffold that is already an RgMolecule is reused, and the members are added to it.
        // Otherwise a new RgMolecule wraps the scaffold as its root.
        if (scaffoldMol instanceof RgMolecule){
            rgMol = (RgMolecule) scaffoldMol;
        } else {
             rgMol = new RgMolecule();
             if (scaffoldMol != null) {
                 rgMol.setRoot(scaffoldMol);
             }
        }
        if (rgMol != null && getrGroups() != null && !getrGroups().isEmpty()){
            for (GenericRGroup<Molecule> rGroup: getrGroups()) {
                for (Molecule groupItem: rGroup.getStructures()) {                      
                    // Each member is cloned, so the returned molecule shares nothing with this
                    // instance.
                    groupItem = groupItem.cloneMoleculeWithDocument();
                    MDocumentUtil.fuseSets((scaffoldMol != null ? scaffoldMol : rgMol).getDocument(), groupItem.getDocument());
                    rgMol.addRgroup(rGroup.getGroupId(), groupItem);
                }
            }
        }
        CleanUtil.arrangeComponents(rgMol);
        return rgMol;
    }
    

    public static ExplodedRgMolecule fromRequest(ExplodedRgMoleculeRequest request) {
        // A null request gives null instead of an exception.
        if (request == null) {
            return null;
        }
        return new ExplodedRgMolecule(request);
    }
    
    private ExplodedRgMolecule(final ExplodedRgMoleculeRequest explodedRgMoleculeRequest) {
        // Every structure string is parsed with the request's input format. A parse failure
        // becomes an unchecked IllegalStateException, because the lambda cannot throw
        // MolFormatException, and it aborts the whole conversion.
        explodedRgMoleculeRequest.transformInto(this, (structure, i, j, k) -> {
            try {
                return MolImporter.importMol(structure, explodedRgMoleculeRequest.getInputFormat());
            } catch (MolFormatException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * converts this instance into another {@link GenericExplodedRgMolecule} type with the format of structures set
     * @param format output format of the structures, or {@code null} to keep the request's default
     * @return converted instance
     */
    public ExplodedRgMoleculeRequest exportToFormat(String format) {
        ExplodedRgMoleculeRequest result = new ExplodedRgMoleculeRequest();
        // A null format leaves the input format the new request was created with.
        if (format != null) {
            result.setInputFormat(format);
        }
        transformInto(result, (mol, i, j, k) -> {
            try {
                return WsMolExporter.exportToFormat(mol, result.getInputFormat());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return result;
    }

    /**
     * Converts the instance into list of R-group selection arrays and delegating the actual filtering to
    {@link #select(RgMoleculeSelection)} method. For details see {@link RgMoleculeSelection}
     */
    public ExplodedRgMolecule select(List<BooleanRGroupSelection> selection) {
        // A null list keeps every member of every group. A non-null list drops all members of any
        // group it does not mention.
        return select(new BooleanRgMoleculeSelection(selection));
    }

    /**
     * Filters the instance with the given {@link RgMoleculeSelection} implementation. For details see {@link RgMoleculeSelection}
     * @param rgMoleculeSelection the {@link RgMoleculeSelection} instance {@link RgMoleculeSelection.RGroupSelectionIterator} s to be fetched from.
     * @return new instance holding the scaffold and the selected R-group members
     */
    public ExplodedRgMolecule select(RgMoleculeSelection rgMoleculeSelection) {
        ExplodedRgMolecule result = new ExplodedRgMolecule();
        Molecule scaffold = getScaffold();
        result.setScaffold( scaffold == null ? null : scaffold.cloneMoleculeWithDocument() );
        if (getrGroups() != null) {
            for (GenericRGroup<Molecule> rGroup: getrGroups()) {
                // One iterator per group, consumed once per member in member order. The n-th flag
                // therefore decides the n-th member.
                RgMoleculeSelection.RGroupSelectionIterator selectionIteratorForRGroup = rgMoleculeSelection.getRgroupSelectionIterator( rGroup.getGroupId() );
                GenericRGroup<Molecule> rGroupResult = new GenericRGroup<>(rGroup.getGroupId());
                for (Molecule groupItem: rGroup.getStructures()) {
                    // skipNext is called for every member, skipped or not, which keeps the flags
                    // aligned with the members.
                    if (selectionIteratorForRGroup.skipNext()) {
                        continue;
                    }
                    rGroupResult.getStructures().add(groupItem.cloneMoleculeWithDocument());
                }
                // A group with no selected members is left out of the result, whereas the Molecule
                // constructor keeps empty groups.
                if ( !rGroupResult.getStructures().isEmpty() ) {
                    result.getrGroups().add(rGroupResult);
                }
            }
        }
        return result;
    }

    
}
