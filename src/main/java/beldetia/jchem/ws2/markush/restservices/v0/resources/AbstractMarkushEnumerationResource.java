/*
 * Enumerates Markush structures in two ways: by importing them into a database table, or by
 * streaming them to a downloadable file in a requested format. Both entry points build an
 * enumeration source from the request molecule and R-group selections, and parse the JSON
 * parameters into MarkushEnumerationParams. Both then obtain an import provider from
 * MarkushEnumerator, using the task manager. Any failure is rethrown as an IllegalStateException
 * through ExceptionHandler.
 */
package beldetia.jchem.ws2.markush.restservices.v0.resources;

import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.v2.ImportCapable;
import beldetia.jchem.webservice2.util.ImportMoleculeResponseHelper;
import beldetia.jchem.webservice2.util.exporter.MoleculeOutputStreamProvicerFactory;
import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.MarkushEnumerator;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.MarkushEnumerationRequest;
import beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushEnumerationResource;
import beldetia.jchem.ws2.markush.source.MarkushEnumerationSource;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.ResponseWithFileName;
import beldetia.jchem.ws2base.util.StaticDownloadCache;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStreamProvider;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.connect.common.jersey.GsonJsonProvider;
import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.base.Preconditions;
import com.google.gson.JsonPrimitive;

import javax.ws.rs.core.UriInfo;

public abstract class AbstractMarkushEnumerationResource extends AbstractMarkushResourceBase implements
    MarkushEnumerationResource {

  /**
   * Provides access to task manager for full calculation.
   * 
   * @return {@link TaskManager}
   */
  protected abstract TaskManager getTaskManager();

  /**
   * Provides access to global cache for downloads.
   * 
   * @return {@link GlobalCache}
   */
  protected abstract GlobalCache getGlobalCache();

  @Override
  public final ImportResultResponse enumerateMarkushStructure(final MarkushEnumerationRequest request, final UriInfo uriInfo) {
    ImportResultResponse importResult;
    try {
      Preconditions.checkNotNull(request, "MarkushEnumerationRequest must be provided!");

      MarkushEnumerationSource source = getSourceProvider().get(ExplodedRgMolecule.fromRequest(request.getRgMolecule()),
          request.getrGroupSelections());
      MarkushEnumerationParams params = WsGsonBuilder.getGson().fromJson(request.getParameters(), MarkushEnumerationParams.class);
      ImportMoleculeProvider markushImportProvider = MarkushEnumerator.getMarkushImportProvider(source, params, getTaskManager());

      // The target database is picked by the request's config name, and the table named in the
      // request receives the imported structures.
      final ImportCapable target = getEnumerationTarget(request);
      // Duplicate filtering is allowed here, unlike the streamed export, which rejects it.
      ImportParameters importParams = buildImportParameters(request, params.isDuplicateFiltering());
      
      // Metadata is taken from the source's full R-group molecule, not from the raw request.
      fillMetadata(importParams, new ChMolecule(source.getRgMolecule()), params);

      importResult = target.importData(markushImportProvider, importParams, true);
    } catch (Exception e) {
      throw ExceptionHandler.asIllegalState(e);
    }
    return importResult;
  }

  private ImportCapable getEnumerationTarget(MarkushEnumerationRequest request) {
    return getDatabaseProvider().getDatabase(request.getDbConfigName());
  }

  private static ImportParameters buildImportParameters(MarkushEnumerationRequest request, boolean isDuplicateFiltering) {
    ImportParameters importParams = new ImportParameters();
    importParams.setTableName(request.getTableName());
    importParams.setDuplicateFiltering(isDuplicateFiltering);
    importParams.setMonitorId(request.getMonitorId());
    // Sets the look-ahead buffer size to 1024 * 1024 = 1,048,576.
    importParams.setLookAheadBufferSize(1024 * 1024);
    return importParams;
  }

  /**
   * Records three entries in the import's additional data: generatorType "scaffold", the exploded
   * generator structure, and the generator parameters.
   */
  private static void fillMetadata(ImportParameters importParams, ChMolecule molecule, MarkushEnumerationParams params) throws Exception {
    ExplodedRgMoleculeRequest exploded = new ExplodedRgMolecule(molecule.getMolecule()).exportToFormat(null);

    importParams.getAdditionalData().put("generatorType", new JsonPrimitive("scaffold"));
    importParams.getAdditionalData().put("generatorStructure", GsonJsonProvider.getGson().toJsonTree(exploded));

    // the stored generator parameters are a copy without async storage data
    MarkushEnumerationParams clonedParams = GsonJsonProvider.getGson().fromJson(
                                                GsonJsonProvider.getGson().toJsonTree(params), MarkushEnumerationParams.class);
    // Because the copy is a JSON round trip, clearing asyncStorage here leaves params, already
    // handed to the import provider, unchanged.
    clonedParams.setAsyncStorage(null);

    importParams.getAdditionalData().put("generatorParams", GsonJsonProvider.getGson().toJsonTree(clonedParams));
  }

  /*
   * (non-Javadoc)
   * @see
   * beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushEnumerationResource
   * #enumerateMarkushStructureExportUrlGen(java.lang.String,
   * beldetia.jchem.ws2.markush.api.dto.MarkushEnumerationRequest,
   * javax.ws.rs.core.UriInfo)
   */
  @Override
  public final String enumerateMarkushStructureExportUrlGen(final String format, final MarkushEnumerationRequest request,
      final UriInfo uriInfo) {
    final String result;
    try {
      Preconditions.checkNotNull(request, "MarkushEnumerationRequest must be provided!");

      MarkushEnumerationSource source = getSourceProvider().get(ExplodedRgMolecule.fromRequest(request.getRgMolecule()),
          request.getrGroupSelections());
      MarkushEnumerationParams params = WsGsonBuilder.getGson().fromJson(request.getParameters(), MarkushEnumerationParams.class);
      // Streamed export requires duplicate filtering to be off. Otherwise the argument check fails
      // and is rethrown as an IllegalStateException.
      Preconditions.checkArgument(!params.isDuplicateFiltering(), "Duplicate filtering cannot be used with streamed enumeration!");
      ImportMoleculeProvider markushImportProvider = MarkushEnumerator.getMarkushImportProvider(source, params, getTaskManager());
      MoleculeOutputStreamProvider outputStreamProvider = MoleculeOutputStreamProvicerFactory.createProvider(format,
          getGlobalCache());

      // The streaming response gets a file name built from "scaffoldEnumeration" and the format.
      // The returned string is the export URL generated for it from uriInfo.
      result = StaticDownloadCache.generateExportUrl(ImportMoleculeResponseHelper.createStreamingResponse(
          ResponseWithFileName.getFileName("scaffoldEnumeration", format), markushImportProvider,
          outputStreamProvider), uriInfo);
    } catch (Exception e) {
      throw ExceptionHandler.asIllegalState(e);
    }
    return result;
  }

}
