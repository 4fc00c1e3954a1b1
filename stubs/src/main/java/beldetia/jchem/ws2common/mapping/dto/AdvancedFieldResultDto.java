// Stand-in for the server platform's calculated-fields body: field values by name, their headers, a warning.
package beldetia.jchem.ws2common.mapping.dto;

import beldetia.jchem.ws2common.dto.HeaderInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancedFieldResultDto {

    protected Map<String, Object> values = new LinkedHashMap<>();
    protected Map<String, HeaderInfo> headers = new LinkedHashMap<>();
    protected String warningMessage;

    public Map<String, Object> getValues() { return values; }
    public Map<String, HeaderInfo> getHeaders() { return headers; }
    public String getWarningMessage() { return warningMessage; }
}
