// Stand-in for the server platform's key of post-process items: a field name and its display options.
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2common.dto.DisplayOptions;

import java.util.Arrays;
import java.util.List;

public final class FieldKey {

    private final String name;
    private final DisplayOptions displayOptions;

    public FieldKey(String name, DisplayOptions displayOptions) {
        this.name = name;
        this.displayOptions = displayOptions;
    }

    private List<Object> id() {
        DisplayOptions d = displayOptions;
        return Arrays.asList(name, d == null ? null : d.getName(), d == null ? null : d.isSkipPostProcess());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldKey && id().equals(((FieldKey) o).id());
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }
}
