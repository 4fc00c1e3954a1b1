// Stand-in for the server platform's field mapping context: the request's URI info and a caller object.
package beldetia.jchem.ws2base.mapping.dto;

import javax.ws.rs.core.UriInfo;

public class FieldMapperContext {

    private final UriInfo uriInfo;
    private final Object context;

    public FieldMapperContext(UriInfo uriInfo, Object context) {
        this.uriInfo = uriInfo;
        this.context = context;
    }
}
