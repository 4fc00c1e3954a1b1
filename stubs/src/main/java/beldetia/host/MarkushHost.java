// Stand-in for the server that hosts the module: a Spring configuration with the beans the module's
// service autowires, and a main that serves the service with Jersey on localhost.
package beldetia.host;

import beldetia.formats.MolImporter;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.DefaultTempDbProvider;
import beldetia.jchem.simpledb.MultiDbProvider;
import beldetia.jchem.simpledb.v2.DatabaseHandler;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.InMemoryDatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.ws2.markush.api.MarkushAnalysisStorage;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2base.InMemoryGlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.AbstractFieldCalculatorFactory;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.util.StaticDownloadCache;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.jchem.ws2common.dto.SaveTarget;

import com.beldetia.connect.common.jersey.GsonJsonProvider;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * Wires a Spring context and serves it over HTTP. The context imports markush-context.xml from the
 * classpath. One TaskManager bean is shared by the in-memory database provider and the
 * temp-database provider, and an anonymous analysis store keeps only the last non-null request and
 * parameters in volatile fields. main starts the context and registers several things with Jersey:
 * the bean named MarkushUtilService, endpoints for downloads and structure caching, and a data
 * endpoint that reads tables from both the main and the default temp database. It then starts a
 * JDK HTTP server on localhost, at the port system property (8080 by default), under /rest-v0/.
 * Runtime exceptions that are not WebApplicationExceptions become a JSON error body, with status
 * 400 for IllegalArgument or IllegalState and 500 otherwise.
 */
@Configuration
@ImportResource("classpath:markush-context.xml")
public class MarkushHost {

    @Bean
    public TaskManager taskManager() {
        return new TaskManager();
    }

    @Bean
    public InMemoryGlobalCache globalCache() {
        return new InMemoryGlobalCache();
    }

    @Bean
    public DatabaseProvider databaseProvider(TaskManager taskManager) {
        return new InMemoryDatabaseProvider(taskManager, "markush");
    }

    @Bean
    public DefaultTempDbProvider tempDbProvider(TaskManager taskManager) {
        return new DefaultTempDbProvider(taskManager);
    }

    @Bean
    public FieldMapper fieldMapper(List<AbstractFieldCalculatorFactory<?>> factories) {
        return new FieldMapper(factories);
    }

    @Bean
    public SaveTarget defaultMarkushSaveTarget() {
        SaveTarget target = new SaveTarget();
        target.setDbConfigName("markush");
        target.setTableName("markush");
        return target;
    }

    /** Keeps the last analysed structure and parameters in memory. */
    @Bean
    public MarkushAnalysisStorage markushAnalysisStorage() {
        return new MarkushAnalysisStorage() {
            private volatile ExplodedRgMoleculeRequest rgMolecule;
            private volatile MarkushEnumerationParams parameters;

            @Override
            public ExplodedRgMoleculeRequest getStoredRgMolecule() { return rgMolecule; }

            @Override
            public MarkushEnumerationParams getStoredParameters() { return parameters; }

            @Override
            public void save(ExplodedRgMoleculeRequest rgMolecule, MarkushEnumerationParams parameters) {
                if (rgMolecule != null) {
                    this.rgMolecule = rgMolecule;
                }
                if (parameters != null) {
                    this.parameters = parameters;
                }
            }

            @Override
            public void clear() {
                rgMolecule = null;
                parameters = null;
            }

            @Override
            public String getName() { return "in-memory"; }
        };
    }

    /** The host's own endpoints beside the module: downloads and the structure cache. */
    @Path("{util: util(?!/markush)}")
    public static class UtilEndpoints {
        private final InMemoryGlobalCache cache;

        UtilEndpoints(InMemoryGlobalCache cache) {
            this.cache = cache;
        }

        @GET
        @Path("download/{key}")
        public Response download(@PathParam("key") String key) {
            Response response = StaticDownloadCache.get(key);
            if (response == null) {
                throw new NotFoundException("No download under " + key);
            }
            return response;
        }

        /** Caches the structure in the body (any supported format); answers its id. */
        @POST
        @Path("cache")
        @Consumes(MediaType.WILDCARD)
        @Produces(MediaType.TEXT_PLAIN)
        public String cache(String structure) throws IOException {
            return cache.put(new ChMolecule(MolImporter.importMol(structure)));
        }
    }

    @Path("data")
    @Produces(MediaType.APPLICATION_JSON)
    public static class DataEndpoints {
        private final DatabaseProvider databases;

        DataEndpoints(DatabaseProvider databases) {
            this.databases = databases;
        }

        /** The table's metadata (R-group lists of an analysis are in the database temp) and rows: cd_id, structure as mrv, fields (binary values as text). */
        @GET
        @Path("{db}/table/{table}")
        public Map<String, Object> table(@PathParam("db") String db, @PathParam("table") String table) throws IOException {
            DatabaseHandler database = databases.getDatabase(db);
            TableHandler handler = database == null ? null : database.getTable(table);
            if (handler == null) {
                throw new NotFoundException("No table " + table + " in " + db);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (ChMolecule row : handler.query(new PagingRequest(0, Integer.MAX_VALUE), null, null).getPage()) {
                Map<String, Object> fields = new LinkedHashMap<>();
                row.getAdditionalData().forEach((k, v) -> fields.put(k, v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v));
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("cd_id", row.getProcessResult().getCd_id());
                json.put("structure", row.exportToFormat("mrv"));
                json.put("fields", fields);
                rows.add(json);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("metadata", handler.getMetadata());
            result.put("rows", rows);
            return result;
        }
    }

    /** A refusal by the module (IllegalArgument or IllegalState) answers 400 with its message, anything else 500. */
    public static class ErrorMapper implements ExceptionMapper<RuntimeException> {
        @Override
        public Response toResponse(RuntimeException e) {
            if (e instanceof WebApplicationException) {
                return ((WebApplicationException) e).getResponse();
            }
            boolean refused = e instanceof IllegalArgumentException || e instanceof IllegalStateException;
            Map<String, String> body = new LinkedHashMap<>();
            body.put("error", String.valueOf(e.getMessage()));
            return Response.status(refused ? 400 : 500).type(MediaType.APPLICATION_JSON)
                .entity(GsonJsonProvider.getGson().toJson(body)).build();
        }
    }

    public static void main(String[] args) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MarkushHost.class);
        URI base = URI.create("http://localhost:" + Integer.getInteger("port", 8080) + "/rest-v0/");
        ResourceConfig config = new ResourceConfig()
            .register(context.getBean("MarkushUtilService"))
            .register(new UtilEndpoints(context.getBean(InMemoryGlobalCache.class)))
            .register(new DataEndpoints(new MultiDbProvider(new DatabaseProvider[] {context.getBean(DatabaseProvider.class),
                context.getBean(DefaultTempDbProvider.class).getDefaultTempDb()})))
            .register(GsonJsonProvider.class)
            .register(ErrorMapper.class);
        JdkHttpServerFactory.createHttpServer(base, config);
        System.out.println("Markush services at " + base);
    }
}
