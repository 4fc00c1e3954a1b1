/*
 * Request body shared by the analysis and enumeration resources. It carries the exploded
 * structure, the parameters as raw JSON, keep-or-drop flags per R-group, the fields to return, and
 * the database configuration, table and monitor id of an enumeration job. Only the structure and
 * the parameters have setters; the other fields are filled when the JSON body is deserialized.
 */
package beldetia.jchem.ws2.markush.api.dto;

import beldetia.jchem.ws2.markush.api.BooleanRGroupSelection;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the analysis and enumeration requests.
 */
public class MarkushEnumerationRequest {

    private ExplodedRgMoleculeRequest rgMolecule;

    private JsonElement parameters;

    private List<BooleanRGroupSelection> rGroupSelections;

    /**
     * Fields to return from an analysis; empty means every field.
     */
    private List<String> include = new ArrayList<>();

    private String dbConfigName;

    private String tableName;

    private String monitorId;

    public ExplodedRgMoleculeRequest getRgMolecule() {
        return rgMolecule;
    }

    public void setRgMolecule(ExplodedRgMoleculeRequest rgMolecule) {
        this.rgMolecule = rgMolecule;
    }

    public JsonElement getParameters() {
        return parameters;
    }

    public void setParameters(JsonElement parameters) {
        this.parameters = parameters;
    }

    public List<BooleanRGroupSelection> getrGroupSelections() {
        return rGroupSelections;
    }

    public List<String> getInclude() {
        // Replaces a null list, as when the body sets include to null, so callers can iterate
        // without a null check; the empty list still means every field.
        if (include == null) {
            include = new ArrayList<>();
        }
        return include;
    }

    public String getDbConfigName() {
        return dbConfigName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getMonitorId() {
        return monitorId;
    }
}
