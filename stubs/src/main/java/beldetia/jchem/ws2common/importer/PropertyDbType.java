// Stand-in for the server platform's column storage types.
package beldetia.jchem.ws2common.importer;

public enum PropertyDbType {
    BLOB, TEXT, INTEGER, REAL
}
