// Stand-in for the server platform's conversion between property statistics and column headers.
package beldetia.jchem.webservice2.util.importutil;

import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.jchem.ws2common.importer.PropertyDbType;
import beldetia.jchem.ws2common.importer.PropertyDisplayType;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PropertyStatistics2HeaderInfo {

    private PropertyStatistics2HeaderInfo() {
    }

    public static Map<String, HeaderInfo> getHeaders(PropertiesStatistics stats) {
        Map<String, HeaderInfo> headers = new LinkedHashMap<>();
        for (Map.Entry<String, PropertiesStatistics.Column> e : stats.getColumns().entrySet()) {
            HeaderInfo header = new HeaderInfo();
            header.setName(e.getKey());
            PropertiesStatistics.Column column = e.getValue();
            if (column.getDisplayType() == PropertyDisplayType.STRUCTURE) {
                header.setType(FieldType.MOLECULE);
            } else {
                header.setType(column.getDbType() == PropertyDbType.INTEGER ? FieldType.INTEGER : FieldType.TEXT);
            }
            headers.put(e.getKey(), header);
        }
        return headers;
    }

    public static PropertiesStatistics getStats(Map<String, HeaderInfo> headers) {
        PropertiesStatistics stats = new PropertiesStatistics();
        for (HeaderInfo header : headers.values()) {
            if (header.getType() == FieldType.MOLECULE) {
                stats.update(header.getName(), PropertyDbType.BLOB, PropertyDisplayType.STRUCTURE, 0);
            } else if (header.getType() == FieldType.INTEGER) {
                stats.update(header.getName(), PropertyDbType.INTEGER, PropertyDisplayType.TEXT, 0);
            } else {
                stats.update(header.getName(), PropertyDbType.TEXT, PropertyDisplayType.TEXT, 0);
            }
        }
        return stats;
    }
}
