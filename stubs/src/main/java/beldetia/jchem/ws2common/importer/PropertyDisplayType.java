// Stand-in for the server platform's column display types.
package beldetia.jchem.ws2common.importer;

public enum PropertyDisplayType {
    STRUCTURE, TEXT
}
