/*
 * Runs a Markush analysis request and returns the calculated fields together with consistency
 * errors, fixes and the R-group source list. The flow is as follows. An input molecule and
 * parameters are taken from the request or, when the request has no molecule, from the configured
 * storage. Each R-group's member list is backed by a database table, reusing a valid source or
 * importing the members into a new table. The full molecule is checked and fixed. The analysis
 * calculator then runs through the field mapper, and the result keys are filtered by the request's
 * include list. The stored molecule and parameters stay shared across calls until clearStorage
 * empties them.
 */
package beldetia.jchem.ws2.markush.restservices.v0.resources;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.conditions.simple.SimpleField;
import beldetia.jchem.simpledb.v2.ImportCapable;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.webservice2.util.moleculeproviders.MolListProvider;
import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.GenericExplodedRgMolecule;
import beldetia.jchem.ws2.markush.api.MarkushAnalysisStorage;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.MarkushEnumerationRequest;
import beldetia.jchem.ws2.markush.api.dto.RGroupSource;
import beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushAnalysisResource;
import beldetia.jchem.ws2.markush.mapping.MarkushCalculator;
import beldetia.jchem.ws2.markush.source.MarkushEnumerationSource;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.UUIDUtils;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.jchem.ws2common.mapping.dto.AdvancedFieldResultDto;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.connect.common.dto.BatchResult;
import com.beldetia.connect.common.util.JsonUtils;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMarkushAnalysisResource extends AbstractMarkushResourceBase implements MarkushAnalysisResource {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractMarkushAnalysisResource.class);
  /**
   * Shared serializer used to turn stored parameters into a JSON tree and request parameters back
   * into MarkushEnumerationParams.
   */
  private static final Gson GSON = WsGsonBuilder.getGson();

  /**
   * Provides access to field mapping service for full calculation.
   * 
   * @return {@link FieldMapper}
   */
  protected abstract FieldMapper getFieldMapper();

  /**
   * Provides access to task manager for full calculation.
   * 
   * @return {@link TaskManager}
   */
  protected abstract TaskManager getTaskManager();

  /**
   * Provides access to Markush Analysis storage.
   * 
   * @return {@link MarkushAnalysisStorage}
   */
  protected abstract MarkushAnalysisStorage getStorage();

  @Override
  public AdvancedFieldResultDto analyzeMarkushStructureSimple(UriInfo uriInfo) {
    // A missing request is replaced by an empty one in analyzeMarkushStructure, so this variant
    // relies entirely on storage and the configured molecule.
    return analyzeMarkushStructure(null, uriInfo);
  }

  @Override
  public AdvancedFieldResultDto analyzeMarkushStructure(MarkushEnumerationRequest request, UriInfo uriInfo) {
    if (request == null) {
      request = new MarkushEnumerationRequest();
    }
    // Every storage read and write in this method goes through this wrapper, built with the task
    // manager's getExecutor3 executor. clearStorage works on the unwrapped storage instead.
    MarkushAnalysisStorage storage = AsyncMarkushAnalysisStorage.wrap(getStorage(), getTaskManager()
        .getExecutor3());

    // These two flags record what came from storage. The save step below then writes only the
    // parts the request supplied.
    boolean rgMolLoadedFromStorage = false;
    MarkushEnumerationParams parametersLoadedFromStorage = null;

    // Storage is read only when the request carries no molecule of its own. Otherwise
    // parametersLoadedFromStorage stays null, so the request's parameters are saved later.
    if (storage != null && request.getRgMolecule() == null) {
      ExplodedRgMoleculeRequest rgMolFromStorage = storage.getStoredRgMolecule();
      if (rgMolFromStorage != null) {
        request.setRgMolecule(rgMolFromStorage);
        rgMolLoadedFromStorage = true;
        LOG.info("Markush analyse input structure loaded successfully from storage: {}", storage.getName());
      }

      parametersLoadedFromStorage = storage.getStoredParameters();

      if (parametersLoadedFromStorage != null) {
        JsonElement savedParameters = GSON.toJsonTree(parametersLoadedFromStorage);
        if (request.getParameters() != null) {
          // Request parameters and stored parameters are combined with JsonUtils.merge. With no
          // request parameters, the stored ones are used as they are.
          request.setParameters(JsonUtils.merge(request.getParameters(), savedParameters));
        } else {
          request.setParameters(savedParameters);
        }
        LOG.info("Markush analyse input parameters loaded successfully from storage: {}", storage.getName());
      }
    }

    // If the scaffold itself already defines R-group members, any sources sent with it are
    // dropped. With an empty source map, saveRGroupLists then imports every group into a new
    // table.
    if (hasGroupsDefinitionsFromScaffold(request.getRgMolecule())) {
      clearSources(request.getRgMolecule());
    }

    MarkushEnumerationSource originalSource = getSourceProvider().get(ExplodedRgMolecule.fromRequest(request.getRgMolecule()),
        request.getrGroupSelections());
    RgMolecule fullMoleculeFromRequest = originalSource.getRgMolecule();

    // Builds one table-backed source per R-group of the full molecule, sorted by group id.
    List<RGroupSource> sources = saveRGroupLists(fullMoleculeFromRequest, getGroupSources(request.getRgMolecule()));

    // The molecule is rebuilt from the root with the table sources attached. Since the source list
    // is non-empty whenever the molecule has R-groups, the provider then returns a database-backed
    // source. With no R-groups, the list is empty and a simple source is used.
    ExplodedRgMolecule explodedMol = new ExplodedRgMolecule(fullMoleculeFromRequest.getRoot());
    explodedMol.setRGroupSources(sources);
    fullMoleculeFromRequest = getSourceProvider().get(explodedMol, request.getrGroupSelections()).getRgMolecule();

    if (storage != null) {
      ExplodedRgMoleculeRequest rgMolToSave = null;
      if (!rgMolLoadedFromStorage) {
        // Only parts not loaded from storage are written. null is passed for a part that came from
        // storage, for example the molecule when rgMolLoadedFromStorage is true.
        rgMolToSave = new ExplodedRgMolecule(fullMoleculeFromRequest).exportToFormat("mrv");
        LOG.info("Saving markush analyse input structure to storage: {}", storage.getName());
      }
      MarkushEnumerationParams paramsToSave = null;
      if (parametersLoadedFromStorage == null) {
        paramsToSave = GSON.fromJson(request.getParameters(), MarkushEnumerationParams.class);
        LOG.info("Saving markush analyse input parameters to storage: {}", storage.getName());
      }
      storage.save(rgMolToSave, paramsToSave);
    }

    MarkushCheckerFixer.CheckFixResult fixResult;
    try {
      // Checked failures from the checker are rethrown as IllegalStateException, with the cause
      // message kept.
      fixResult = checkAndFixErrors(fullMoleculeFromRequest, sources);
    } catch (Exception e) {
      throw new IllegalStateException("Markush fix error: " + e.getMessage(), e);
    }

    MarkushEnumerationSource fixedSource;
    RgMolecule fixedFullMolecule;
    if (!fixResult.fixedGroups.isEmpty()) {
      // When any group was fixed, the source is rebuilt from the same exploded molecule and source
      // list given to the checker. This way the calculation sees the fixed groups rather than the
      // earlier molecule.
      fixedSource = getSourceProvider().get(explodedMol, request.getrGroupSelections());
      fixedFullMolecule = fixedSource.getRgMolecule();
    } else {
      fixedSource = originalSource;
      fixedFullMolecule = fullMoleculeFromRequest;
    }
    AdvancedFieldResult result = getMarkushResult(request.getParameters(), uriInfo, new ChMolecule(fixedFullMolecule));
    // Filtering runs before the entries below are added. As a result, errors, fixes, rGroupSources
    // and storedParameters are present whatever the include list says.
    removeExtraFields(request, result);
    result.put("errors", fixResult.checkerErrors, FieldType.COMPLEX);
    result.put("fixes", fixResult.fixedGroups, FieldType.INTEGER, true);
    result.put("rGroupSources", sources, FieldType.COMPLEX);
    if (parametersLoadedFromStorage != null) {
      result.put("storedParameters", parametersLoadedFromStorage, FieldType.COMPLEX);
    }

    // The preview is calculated separately on the selected R-group molecule, and only its
    // "preview" entry is copied into the main result.
    if (needPreview(request)) {
      ChMolecule selectionMolecule = new ChMolecule(fixedSource.getSelectedRgMolecule());
      AdvancedFieldResult preview = getMarkushResult(request.getParameters(), uriInfo, selectionMolecule);
      result.put("preview", preview.get("preview"));
    }
    return result;
  }

  /**
   * Scaffold text that cannot be parsed counts as having no group definitions.
   */
  private static boolean hasGroupsDefinitionsFromScaffold(ExplodedRgMoleculeRequest explodedMol) {
    if (explodedMol != null) {
      try {
        Molecule molecule = MolImporter.importMol(explodedMol.getScaffold());
        // True only when the scaffold parses to an RgMolecule with at least one R-group that has a
        // member. A null request gives false.
        return molecule instanceof RgMolecule && hasRGroupMember((RgMolecule) molecule);
      } catch (MolFormatException e) {
      }
    }
    return false;
  }

  private static boolean hasRGroupMember(RgMolecule molecule) {
    // Group indexes run from 0 to getRgroupCount() - 1. The scan stops at the first group with a
    // member.
    for (int i = 0; i < molecule.getRgroupCount(); i++) {
      if (molecule.getRgroupMemberCount(i) > 0) {
        return true;
      }
    }
    return false;
  }

  private static void clearSources(ExplodedRgMoleculeRequest explodedMol) {
    explodedMol.setRGroupSources(Lists.<RGroupSource>newArrayList());
  }

  private static boolean needPreview(MarkushEnumerationRequest request) {
    // An empty include list means every field was requested. For example, include [] gives a
    // preview, ["errors"] gives none, and ["preview"] gives one.
    return request.getInclude().isEmpty() || request.getInclude().contains("preview");
  }

  private MarkushCheckerFixer.CheckFixResult checkAndFixErrors(Molecule fullMolecule, List<RGroupSource> sources) {
    MarkushCheckerFixer checkerFixer = new MarkushCheckerFixer(getDatabaseProvider(), sources);
    return checkerFixer.checkRGroupConsistency(fullMolecule);
  }

  private static void removeExtraFields(MarkushEnumerationRequest request, AdvancedFieldResult result) {
    // Keys are collected first and removed afterwards, because removing them while looping over
    // keySet would change the set being iterated.
    Set<String> keysToRemove = Sets.newHashSet();
    if (!request.getInclude().isEmpty()) {
      for (String key : result.keySet()) {
        if (!request.getInclude().contains(key)) {
          keysToRemove.add(key);
        }
      }
    }

    for (String keyToRemove : keysToRemove) {
      result.remove(keyToRemove);
      // The header entry is removed as well, so headers never describe a field that is no longer
      // present.
      result.getHeaders().remove(keyToRemove);
    }
  }

  /**
   * Sources in the map whose group id does not occur in the molecule are dropped. Duplicate ids
   * were already collapsed by getGroupSources.
   */
  private List<RGroupSource> saveRGroupLists(Molecule fullMolecule, Map<Integer, RGroupSource> availableSources) {
    ExplodedRgMolecule exploded = new ExplodedRgMolecule(fullMolecule);

    List<RGroupSource> sources = Lists.newArrayList();

    for (GenericExplodedRgMolecule.GenericRGroup<Molecule> group : exploded.getrGroups()) {
      if (!availableSources.containsKey(group.getGroupId())) {
        RGroupSource source = saveAsNewRGroupList(group);
        sources.add(source);
      } else {
        RGroupSource source = availableSources.get(group.getGroupId());
        // A reused source must point at an existing table. If the lookup returns null, the whole
        // request fails with IllegalArgumentException.
        if (getDatabaseProvider().getDatabase(source.getDbConfigName()).getTable(source.getTableName()) == null) {
          throw new IllegalArgumentException("RGroup source is invalid: " + source.getTableName());
        }

        sources.add(source);
      }
    }

    // Sorted by ascending group id, regardless of the molecule's group order. For example, groups
    // 2 then 1, where only 1 has a source, give [1 (reused), 2 (new table)].
    Collections.sort(sources, new Comparator<RGroupSource>() {

      @Override
      public int compare(RGroupSource group1, RGroupSource group2) {
        return Integer.valueOf(group1.getGroupId()).compareTo(group2.getGroupId());
      }
    });

    return sources;
  }

  /**
   * Runs the markushAnalysis calculator on a single molecule and returns its result. On failure it
   * falls back to a result holding only the exploded scaffold.
   */
  private AdvancedFieldResult getMarkushResult(JsonElement parameters, UriInfo uriInfo,
      ChMolecule molecule) {
    JsonElement json = parameters;

    DisplayOptions defaultDisplay = new DisplayOptions();
    defaultDisplay.setSkipPostProcess(true);
    // The diff between a default DisplayOptions and one with skipPostProcess set contains just
    // that setting. That single setting is merged under "detailSecondary-display".
    JsonElement diff = JsonUtils.diff(new DisplayOptions(), defaultDisplay, false);
    if (json == null) {
      // Missing parameters become an empty JSON object, so the display setting can still be merged
      // in.
      json = new JsonObject();
    }
    JsonElement mergedParameters = JsonUtils.mergeTo(json, "detailSecondary-display", diff, false);

    List<BatchResult<AdvancedFieldResult>> results = null;
    try {
      ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, JsonElement> markushAnalysisCalculator = getFieldMapper()
          .getCalculatorFactory()
          .calculator(MarkushCalculator.markushAnalysis.toString(), null, AdvancedFieldResult.class, JsonElement.class);
      results = getFieldMapper().calculateField(Lists.newArrayList(molecule), markushAnalysisCalculator, mergedParameters,
          new FieldMapperContext(uriInfo, null), true);
    } catch (Exception e) {
      // Calculator lookup and field mapping failures are wrapped unchecked, so they abort the
      // request instead of producing a fallback.
      throw new IllegalStateException(e);
    }

    AdvancedFieldResult result = new AdvancedFieldResult();
    try {
      // Only the first batch result is used, because exactly one molecule was submitted.
      result = results.get(0).tryGetResult();
    } catch (Exception e) {

      // If the calculation result cannot be obtained, the empty result created above is kept, with
      // the exploded scaffold added as post-process data. The failure is logged and not thrown.
      ExplodedRgMolecule exploded = new ExplodedRgMolecule(molecule.getMolecule());
      result.addPostProcressData("scaffold", exploded.getScaffold(), false);
      LOG.info("Preview generation failed for markush enumeration: {}", e.getMessage());
    }
    return result;
  }

  private static Map<Integer, RGroupSource> getGroupSources(ExplodedRgMoleculeRequest rgMol) {
    // Returns an empty map when the request or its source list is null. If two sources share a
    // group id, the later one wins.
    final Map<Integer, RGroupSource> sourceMap = Maps.newHashMap();
    if (rgMol != null && rgMol.getRGroupSources() != null) {
      List<RGroupSource> sources = rgMol.getRGroupSources();
      for (RGroupSource rGroupSource : sources) {
        sourceMap.put(rGroupSource.getGroupId(), rGroupSource);
      }
      return sourceMap;
    } else {
      return sourceMap;
    }
  }

  private RGroupSource saveAsNewRGroupList(GenericExplodedRgMolecule.GenericRGroup<Molecule> group) {
    // Each call creates a separate table, named "rGroupDefinition-" plus a random UUID, in the
    // database returned for a null config name.
    return saveRGroupList(group, null, "rGroupDefinition-" + UUIDUtils.randomUUID(), true);
  }

  private RGroupSource saveRGroupList(GenericExplodedRgMolecule.GenericRGroup<Molecule> group, String dbConfigName, String tableName,
      boolean createNew) {
    ImportParameters importParams = new ImportParameters();
    importParams.setTableName(tableName);
    Stopwatch timer = Stopwatch.createStarted();
    final ImportCapable database;
    if (createNew) {
      database = getDatabaseProvider().getDatabase(dbConfigName);
    } else {
      TableHandler table = getDatabaseProvider().getDatabase(dbConfigName).getTable(tableName);
      // When reusing a table, every row with a non-null cd_id is deleted before the group's
      // structures are imported again.
      table.deleteRows(SimpleField.byName("cd_id", Integer.class).isNotNull());
      database = table;
    }

    ImportResultResponse importResult = database.importData(MolListProvider.newMolList(group.getStructures()), importParams,
        false);
    // Logs the elapsed time of the stopwatch started before the table lookup and import.
    LOG.debug("{} save time: {}", importResult.getTable().getTableName(), timer);
    RGroupSource source = new RGroupSource(group.getGroupId());
    // The returned source always has a null config name. Its table name is the one reported by the
    // import result.
    source.setDbConfigName(null);
    source.setTableName(importResult.getTable().getTableName());
    return source;
  }

  @Override
  public void clearStorage() {
    MarkushAnalysisStorage storage = getStorage();
    // Fails instead of doing nothing when the resource has no storage configured.
    if (storage == null) {
      throw new IllegalStateException("This MarkushAnalysisResource does not use any storage");
    }
    storage.clear();
  }
}
