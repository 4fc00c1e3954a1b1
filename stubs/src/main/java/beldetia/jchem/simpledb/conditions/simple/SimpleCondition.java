// Stand-in for the server platform's row condition: tests a row by its cd_id and fields.
package beldetia.jchem.simpledb.conditions.simple;

import java.util.Map;

public interface SimpleCondition {

    boolean test(int cdId, Map<String, Object> fields);
}
