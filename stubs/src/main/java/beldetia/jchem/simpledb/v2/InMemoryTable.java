// Stand-in for the server platform's table: rows kept in memory as cd_id, structure (mrv text) and fields.
package beldetia.jchem.simpledb.v2;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.importer.util.ImportMonitorWrapper;
import beldetia.jchem.monitor.api.PollableTaskMonitor;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.conditions.simple.SimpleCondition;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.jchem.ws2common.dto.PagingRequest;
import beldetia.struc.Molecule;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMemoryTable implements TableHandler {

    private static final Logger LOG = LoggerFactory.getLogger(InMemoryTable.class);

    private static final class Row {
        final int cdId;
        final String structure;
        final Map<String, Object> fields;

        Row(int cdId, String structure, Map<String, Object> fields) {
            this.cdId = cdId;
            this.structure = structure;
            this.fields = fields;
        }

        boolean matches(SimpleCondition condition) {
            return condition == null || condition.test(cdId, fields);
        }
    }

    private final String dbName;
    private final String name;
    private final TaskManager taskManager;
    private final TreeMap<Integer, Row> rows = new TreeMap<>();
    private final Map<String, JsonElement> metadata = Collections.synchronizedMap(new LinkedHashMap<>());
    private int nextId = 1;

    public InMemoryTable(String dbName, String name, TaskManager taskManager) {
        this.dbName = dbName;
        this.name = name;
        this.taskManager = taskManager;
    }

    @Override
    public Map<String, JsonElement> getMetadata() { return metadata; }

    private synchronized List<Row> select(SimpleCondition condition, long offset, long limit) {
        return rows.values().stream().filter(r -> r.matches(condition)).skip(offset).limit(limit).collect(Collectors.toList());
    }

    @Override
    public QueryResult query(PagingRequest paging, SimpleCondition condition, Order[] order) {
        List<ChMolecule> page = new ArrayList<>();
        for (Row row : select(condition, paging.getOffset(), paging.getLimit())) {
            ChMolecule molecule = new ChMolecule(read(row.structure));
            molecule.getAdditionalData().putAll(row.fields);
            molecule.setProcessResult(new ChMolecule.ProcessResult(row.cdId));
            page.add(molecule);
        }
        return new QueryResult(page);
    }

    private static Molecule read(String mrv) {
        try {
            return MolImporter.importMol(mrv, "mrv");
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void deleteRows(SimpleCondition condition) {
        rows.values().removeIf(r -> r.matches(condition));
    }

    @Override
    public synchronized void insertOrUpdateRow(int cdId, String structure, Map<String, Object> fields) {
        Row old = rows.get(cdId);
        rows.put(cdId, new Row(cdId, structure, fields != null ? new LinkedHashMap<>(fields)
            : old != null ? old.fields : new LinkedHashMap<>()));
        nextId = Math.max(nextId, cdId + 1);
    }

    private synchronized int append(String structure, Map<String, Object> fields) {
        rows.put(nextId, new Row(nextId, structure, fields));
        return nextId++;
    }

    /** Appends the provider's molecules; the monitor named in the parameters gets progress, cd_ids and the end state. */
    @Override
    public ImportResultResponse importData(ImportMoleculeProvider provider, ImportParameters params, boolean async) {
        metadata.putAll(params.getAdditionalData());
        PollableTaskMonitor<ImportMonitorWrapper> monitor = params.getMonitorId() == null ? null
            : taskManager.getMonitor(params.getMonitorId());
        ImportMonitorWrapper state = new ImportMonitorWrapper();
        if (monitor != null) {
            monitor.monitor().setData(state);
        }
        ImportCallback callback = new ImportCallback() {
            @Override
            public void setProgress(double progress) { state.setProgress(progress); }

            @Override
            public boolean isCancelled() { return monitor != null && monitor.isCancelled(); }
        };
        if (async) {
            taskManager.getImportExecutor().execute(() -> {
                try {
                    run(provider, params.isDuplicateFiltering(), callback, state);
                } catch (Exception e) {
                    LOG.error("Import into table {} failed", name, e);
                }
            });
        } else {
            try {
                run(provider, params.isDuplicateFiltering(), callback, state);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return new ImportResultResponse(dbName, name);
    }

    private void run(ImportMoleculeProvider provider, boolean filterDuplicates, ImportCallback callback,
            ImportMonitorWrapper state) throws Exception {
        try {
            Set<String> seen = filterDuplicates ? existingSmiles() : null;
            MoleculeOutputStream out = (chMolecule, extra) -> {
                Molecule molecule = chMolecule.getMolecule();
                Molecule copy = molecule.cloneMoleculeWithDocument();
                copy.properties().clear();
                if (seen != null && !seen.add(MolExporter.exportToFormat(copy, "smiles"))) {
                    return;
                }
                Map<String, Object> fields = new LinkedHashMap<>();
                for (String key : molecule.properties().getKeys()) {
                    fields.put(key, molecule.properties().getObject(key));
                }
                fields.putAll(chMolecule.getAdditionalData());
                if (extra != null) {
                    fields.putAll(extra);
                }
                state.addImported(append(MolExporter.exportToFormat(copy, "mrv"), fields));
            };
            provider.writeMolecules(out, callback);
            state.finish(null);
        } catch (Exception | Error e) {
            state.finish(String.valueOf(e.getMessage()));
            throw e;
        }
    }

    private Set<String> existingSmiles() throws IOException {
        Set<String> smiles = new HashSet<>();
        for (Row row : select(null, 0, Long.MAX_VALUE)) {
            smiles.add(MolExporter.exportToFormat(read(row.structure), "smiles"));
        }
        return smiles;
    }
}
