package beldetia.jchem.ws2.markush.api.restservices.v0;

import beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushEnumerationResource;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public interface MarkushEnumeratorService {

    /**
     * Sub-resource for the enumeration of the structure cached under id.
     */
    @Path("markush/enumeration/{id}")
    MarkushEnumerationResource enumerateMarkushStructure(@PathParam("id") String id);
}
