// Stand-in for the server platform's field types of a calculated result.
package beldetia.jchem.ws2common.dto;

public enum FieldType {
    MOLECULE, EXPLODED_MOLECULE, BIGINTEGER, INTEGER, COMPLEX, TEXT
}
