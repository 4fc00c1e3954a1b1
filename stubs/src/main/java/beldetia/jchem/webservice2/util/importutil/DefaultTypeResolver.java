// Stand-in for the server platform's default type resolver: the column type from the value's Java type.
package beldetia.jchem.webservice2.util.importutil;

import beldetia.jchem.ws2common.importer.PropertyDbType;
import beldetia.jchem.ws2common.importer.TypeResolver;

public class DefaultTypeResolver implements TypeResolver {

    @Override
    public PropertyDbType resolve(Object value) {
        if (value instanceof Integer || value instanceof Long) {
            return PropertyDbType.INTEGER;
        }
        if (value instanceof Number) {
            return PropertyDbType.REAL;
        }
        return value instanceof byte[] ? PropertyDbType.BLOB : PropertyDbType.TEXT;
    }
}
