// Stand-in for the server platform's table: rows of cd_id, structure (mrv text) and fields; an import appends rows.
package beldetia.jchem.simpledb.v2;

import beldetia.jchem.simpledb.conditions.simple.SimpleCondition;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.dto.PagingRequest;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

public interface TableHandler extends ImportCapable {

    final class QueryResult {
        private final List<ChMolecule> page;

        public QueryResult(List<ChMolecule> page) {
            this.page = page;
        }

        public List<ChMolecule> getPage() { return page; }
    }

    /** Matching rows (all for a null condition) in cd_id order, offset and limit applied. */
    QueryResult query(PagingRequest paging, SimpleCondition condition, Order[] order);

    void deleteRows(SimpleCondition condition);

    /** Null fields keep the row's fields. */
    void insertOrUpdateRow(int cdId, String structure, Map<String, Object> fields);

    /** The import parameters' additional data. */
    Map<String, JsonElement> getMetadata();
}
