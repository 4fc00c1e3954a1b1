// Stand-in for the server platform's type resolver: the column type that holds a value.
package beldetia.jchem.ws2common.importer;

public interface TypeResolver {

    PropertyDbType resolve(Object value);
}
