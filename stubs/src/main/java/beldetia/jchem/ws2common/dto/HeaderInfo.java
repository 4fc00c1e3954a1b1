// Stand-in for the server platform's column header: a name and a field type.
package beldetia.jchem.ws2common.dto;

public class HeaderInfo {

    private String name;
    private FieldType type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public FieldType getType() { return type; }
    public void setType(FieldType type) { this.type = type; }
}
