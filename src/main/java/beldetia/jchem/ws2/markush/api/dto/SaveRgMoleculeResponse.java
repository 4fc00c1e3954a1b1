/*
 * Reply to a save: database name, table description and row id, set one at a time by the caller;
 * with no getters, they reach the client through JSON serialization of the fields.
 */
package beldetia.jchem.ws2.markush.api.dto;

import beldetia.jchem.ws2common.dto.ImportResultResponse;

/**
 * Where a saved Markush structure landed.
 */
public class SaveRgMoleculeResponse {

    private String database;

    private ImportResultResponse.Table table;

    private int rowId;

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setTable(ImportResultResponse.Table table) {
        this.table = table;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
