// Stand-in for the server platform's import parameters.
package beldetia.jchem.ws2common.dto;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportParameters {

    private String tableName;
    private String monitorId;
    private boolean duplicateFiltering;
    private int lookAheadBufferSize;
    private final Map<String, JsonElement> additionalData = new LinkedHashMap<>();

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getMonitorId() { return monitorId; }
    public void setMonitorId(String monitorId) { this.monitorId = monitorId; }
    public boolean isDuplicateFiltering() { return duplicateFiltering; }
    public void setDuplicateFiltering(boolean duplicateFiltering) { this.duplicateFiltering = duplicateFiltering; }
    public int getLookAheadBufferSize() { return lookAheadBufferSize; }
    public void setLookAheadBufferSize(int lookAheadBufferSize) { this.lookAheadBufferSize = lookAheadBufferSize; }
    public Map<String, JsonElement> getAdditionalData() { return additionalData; }
}
