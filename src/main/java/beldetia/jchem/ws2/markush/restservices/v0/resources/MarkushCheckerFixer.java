/*
 * Checks the R-group parts of a Markush molecule with three structure checkers, repairs attachment
 * point errors, and writes each repaired R-group member back to its database row.
 * checkRGroupConsistency expands S-groups and runs addErrorsToResult once per checker, in a fixed
 * order. For each checker, tryFixMolecule checks, fixes if a fixer exists, checks again, and
 * treats atoms flagged before but not after as fixed. Members holding those atoms are saved
 * through the RGroupSource registered for their group id. Errors that remain are recorded per
 * checker as R-group id to member ids, and repaired group ids plus reloadIds are collected in one
 * set.
 */
package beldetia.jchem.ws2.markush.restservices.v0.resources;

import beldetia.checkers.CircularRGroupReferenceChecker;
import beldetia.checkers.RgroupAttachmentErrorChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.UnusedRGroupChecker;
import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.RgroupAttachmentFixer;
import beldetia.fixers.StructureFixer;
import beldetia.jchem.simpledb.conditions.simple.SimpleField;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.ws2.markush.api.dto.RGroupSource;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MarkushCheckerFixer {

    /**
     * Member property holding the member's row id; it is the key for reporting a member and for
     * writing it back.
     */
    public static final String RGROUP_ID_PROP = "cd_id_rgroup";

    private final DatabaseProvider databaseProvider;
    private final List<RGroupSource> sources;
    private final List<Integer> reloadIds;

    /**
     * Only attachmentPointError has a fixer; the other two keep a null fixer, so tryFixMolecule
     * hands back their first check result unchanged.
     */
    private enum Checker {
        attachmentPointError(new RgroupAttachmentErrorChecker(), new RgroupAttachmentFixer()),
        cicrularReferenceError(new CircularRGroupReferenceChecker()),
        unusedRGroupError(new UnusedRGroupChecker())
        ;

        private final StructureChecker checkerInstance;
        private final StructureFixer fixerInstance;

        private Checker(StructureChecker checkerInstance) {
            this(checkerInstance, null);
        }

        private Checker(StructureChecker checkerInstance, StructureFixer fixerInstance) {
            this.checkerInstance = checkerInstance;
            this.fixerInstance = fixerInstance;
        }

        public StructureChecker getChecker() {
            return checkerInstance;
        }

        public StructureFixer getFixer() {
            return fixerInstance;
        }
    }

    /**
     * With an empty reloadIds list, fixedGroups receives only ids of groups this instance actually
     * repaired.
     */
    public MarkushCheckerFixer(final DatabaseProvider databaseProvider, final List<RGroupSource> sources) {
        this(databaseProvider, sources, Collections.<Integer>emptyList());
    }

    public MarkushCheckerFixer(
        final DatabaseProvider databaseProvider,
        final List<RGroupSource> sources,
        final List<Integer> reloadIds) {
        this.databaseProvider = databaseProvider;
        this.sources = sources;
        this.reloadIds = reloadIds;
    }

    /**
     * This class is used to collect errors of check phase, and ids of r-group members that have been fixed by markush fixer,
     * due to errors.
     */
    class CheckFixResult {
        /**
         * Checker name, then R-group id, then member ids; the linked map keeps checker insertion
         * order, while fixedGroups is sorted and collapses duplicates.
         */
        Map<String, Map<Integer, List<Integer>>> checkerErrors = Maps.newLinkedHashMap();
        Set<Integer> fixedGroups = new TreeSet<Integer>();
    }

    /**
     * Checks markush parts of the given molecule.
     *
     * @param rgMolecule molecule to check
     * @return {@link CheckFixResult} that contains the errors, and the ids of fixed r-groups
     */
    protected final CheckFixResult checkRGroupConsistency(final Molecule rgMolecule) {
        final CheckFixResult result = new CheckFixResult();

        rgMolecule.expandSgroups();

        addErrorsToResult(rgMolecule, Checker.attachmentPointError, result);
        addErrorsToResult(rgMolecule, Checker.cicrularReferenceError, result);
        addErrorsToResult(rgMolecule, Checker.unusedRGroupError, result);

        return result;
    }

    private void addErrorsToResult(final Molecule molecule, final Checker checker, final CheckFixResult result) {
        // first try to fix errors
        final Set<Integer> fixedGroups = Sets.newHashSet();
        final StructureCheckerResult checkerResult = tryFixMolecule(molecule, checker, fixedGroups);
        // reloadIds are added on every checker call, before the null check, so they appear even
        // when no checker reports anything.
        fixedGroups.addAll(reloadIds); // reloaded ids are also added
        result.fixedGroups.addAll(fixedGroups);

        // A null result means this checker reports no remaining error, whether none was found or
        // the fixer removed all of them.
        if (null == checkerResult) {
            return;
        }

        // The cast relies on each configured checker returning an RgroupCheckerResult.
        final List<Integer> failingGroups = ((RgroupCheckerResult)checkerResult).getRgroupIds();
        final List<MolAtom> atoms = checkerResult.getAtoms();

        // R-atoms are dropped before matching atoms to members.
        if (checker == Checker.attachmentPointError) {
            // Removes R-atoms in place from the result's own atom list, so only atoms inside
            // members are matched below.
            removeRAtoms(atoms);
        }

        final RgMolecule rgMolecule = (RgMolecule)checkerResult.getMolecule();
        final Map<Integer, List<Integer>> groups = Maps.newHashMap();

        // process failing groups and create result Map with rgroup ids as keys, and member ids as values
        for (final Integer rgroupId : failingGroups) {
            // A negative index means the reported group id is not in the molecule; that id is
            // skipped.
            final int rgroupIndex = rgMolecule.findRgroupIndex(rgroupId);
            if (rgroupIndex < 0) {
                continue;
            }
            final List<Integer> group = Lists.newArrayList();
            for (int memberIndex = 0; memberIndex < rgMolecule.getRgroupMemberCount(rgroupIndex); memberIndex++ ) {
                final Molecule member = rgMolecule.getRgroupMember(rgroupIndex, memberIndex);
                if (containsAny(member, atoms)) {
                    // Members without the id property are reported by 1-based position, e.g. the
                    // member at index 2 is reported as 3.
                    final String cdIdString = MPropHandler.convertToString(member.properties(), RGROUP_ID_PROP);
                    if (null != cdIdString) {
                        group.add(Integer.valueOf(cdIdString));
                    } else {
                        group.add(memberIndex + 1);
                    }
                }
            }

            // Groups where no member holds a flagged atom are dropped, and a checker with no such
            // groups adds no key at all.
            if (!group.isEmpty()) {
                groups.put(rgroupId, group);
            }
        }

        // add errors to the result map
        if (!groups.isEmpty()) {
            result.checkerErrors.put(checker.toString(), groups);
        }
    }

    private static void removeRAtoms(List<MolAtom> atoms) {
        final List<MolAtom> rAtoms = Lists.newArrayList();
        for (final MolAtom molAtom : atoms) {
            // Null entries are skipped and kept; only atoms whose atomic number is the R-group
            // marker are collected.
            if ((null != molAtom) && (molAtom.getAtno() == MolAtom.RGROUP)) {
                rAtoms.add(molAtom);
            }
        }

        // Collecting first and removing afterwards avoids changing the list while the loop
        // iterates over it.
        atoms.removeAll(rAtoms);
    }

    private static boolean containsAny(final Molecule molecule, final List<MolAtom> atomList) {
        for (final MolAtom atom : atomList) {
            // Returns on the first atom found in the molecule; an empty list or a null molecule
            // gives false.
            if ((null != molecule) && (null != atom) && molecule.contains(atom)) {
                return true;
            }
        }

        return false;
    }

    private StructureCheckerResult tryFixMolecule(
        final Molecule molecule,
        final Checker checker,
        final Set<Integer> fixedGroups) {
        // The fixer runs only when an error was found and this checker has a fixer.
        final RgroupCheckerResult beforeFix = (RgroupCheckerResult)checker.getChecker().check(molecule);
        if ((null == beforeFix) || (null == checker.getFixer())) {
            return beforeFix;
        }
        checker.getFixer().fix(beforeFix);
        // Re-checking the same molecule after the fix yields the errors left over, or null when
        // none remain.
        final StructureCheckerResult afterFix = checker.getChecker().check(molecule);

        // Fixed atoms are those reported before the fix but not after it.
        final Map<Integer, List<Molecule>> fixedComponents = getFixedComponents(
                                                                beforeFix,
                                                                getFixedAtoms(beforeFix, afterFix));

        // Rebuilt on each call; when two sources share a group id, the later one in the list wins.
        final Map<Integer, RGroupSource> sourceMap = Maps.newHashMap();
        for (final RGroupSource source : sources) {
            sourceMap.put(source.getGroupId(), source);
        }

        // Group ids are recorded as fixed even when no source exists, so the write below skips
        // them.
        fixedGroups.addAll(fixedComponents.keySet());
        overWriteFixedComponents(sourceMap, fixedComponents);

        return afterFix;
    }

    private static List<MolAtom> getFixedAtoms(final StructureCheckerResult full, final StructureCheckerResult notFixed) {
        // Each after-fix atom removes one matching entry, e.g. before [a, b, c] and after [b]
        // gives [a, c]; a null after-fix result keeps every atom.
        final List<MolAtom> fixedAtoms = Lists.newArrayList();
        fixedAtoms.addAll(full.getAtoms());
        if (null != notFixed) {
            for (final MolAtom notFixedAtom : notFixed.getAtoms()) {
                fixedAtoms.remove(notFixedAtom);
            }
        }

        return fixedAtoms;
    }

    private static Map<Integer, List<Molecule>> getFixedComponents(
        final RgroupCheckerResult full,
        final List<MolAtom> fixedAtoms) {
        final Map<Integer, List<Molecule>> fixedComponents = Maps.newHashMap();

        final List<Integer> failingGroups = full.getRgroupIds();
        final RgMolecule rgMolecule = (RgMolecule)full.getMolecule();

        // Same group lookup as addErrorsToResult, but whole member molecules are collected so they
        // can be saved.
        for (final Integer rgroupId : failingGroups) {
            final int rgroupIndex = rgMolecule.findRgroupIndex(rgroupId);
            if (rgroupIndex < 0) {
                continue;
            }
            final List<Molecule> components = Lists.newArrayList();
            final int memberCount = rgMolecule.getRgroupMemberCount(rgroupIndex);
            for (int memberIndex = 0; memberIndex < memberCount; memberIndex++ ) {
                final Molecule member = rgMolecule.getRgroupMember(rgroupIndex, memberIndex);
                if (containsAny(member, fixedAtoms)) {
                    components.add(member);
                }
            }

            if (!components.isEmpty()) {
                fixedComponents.put(rgroupId, components);
            }
        }

        return fixedComponents;
    }

    private void overWriteFixedComponents(
        final Map<Integer, RGroupSource> sources,
        final Map<Integer, List<Molecule>> components) {
        for (final Integer groupId : components.keySet()) {
            final List<Molecule> molecules = components.get(groupId);
            for (final Molecule molecule : molecules) {
                // Members of a group without a registered source are left unsaved.
                final RGroupSource source = sources.get(groupId);
                if (null == source) {
                    continue;
                }
                final String idString = MPropHandler.convertToString(molecule.properties(), RGROUP_ID_PROP);
                if (null != idString) {
                    // A non-numeric id string makes Integer.valueOf throw NumberFormatException
                    // and ends the write loop.
                    final int id = Integer.valueOf(idString);
                    final TableHandler table = databaseProvider.getDatabase(source.getDbConfigName()).getTable(
                            source.getTableName());
                    final SimpleField<Integer> rowId = SimpleField.byName("cd_id", Integer.class);
                    // Reads at most one row whose cd_id equals the member's id, with no ordering,
                    // to get its stored structure.
                    final List<ChMolecule> result = table.query(new PagingRequest(0, 1), rowId.equal(id), new Order[0]).getPage();
                    if (result.isEmpty()) {
                        throw new IllegalStateException(
                            "Cannot find r-group member by id: "
                                + id
                                + " in table: "
                                + source.getTableName()
                                + "!");
                    }
                    // store it in database
                    final ChMolecule old = result.get(0);
                    // Copies the stored row's S-group X states onto the fixed member, so the
                    // written structure keeps the states of the stored row.
                    final int[] oldXStates = getGroupStates(old.getMolecule());
                    resetGroupStates(oldXStates, molecule);
                    try {
                        // Stores the fixed member as MRV under the same id; an IOException is
                        // rethrown as IllegalStateException.
                        table.insertOrUpdateRow(id, new ChMolecule(molecule).exportToFormat("mrv"), null);
                    } catch (IOException e) {
                        throw ExceptionHandler.asIllegalState(e);
                    }
                } else {
                    // A fixed member without the id property stops the loop; members saved before
                    // it stay saved.
                    throw new IllegalStateException("Cannot find original id of the r-group member!");
                }
            }
        }
    }

    private static int[] getGroupStates(final Molecule molecule) {
        final int sGroupCount = molecule.getSgroupCount();
        final int[] xStates = new int[sGroupCount];
        for (int i = 0; i < sGroupCount; i++) {
            xStates[i] = molecule.getSgroup(i).getXState();
        }

        return xStates;
    }

    private static void resetGroupStates(final int[] states, final Molecule molecule) {
        // When the S-group counts differ, no state is copied and the molecule keeps its own
        // states.
        if (states.length != molecule.getSgroupCount()) {
            return;
        }
        for (int i = 0; i < states.length; i++) {
            molecule.getSgroup(i).setXState(states[i]);
        }
    }
}
