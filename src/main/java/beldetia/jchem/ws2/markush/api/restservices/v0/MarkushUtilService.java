/*
 * JAX-RS endpoints that act on a posted structure rather than on a cached id: implode turns an
 * exploded structure into one mrv text, and save stores a named structure and answers the
 * database, table and row where it went.
 */
package beldetia.jchem.ws2.markush.api.restservices.v0;

import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.SaveRgMoleculeRequest;
import beldetia.jchem.ws2.markush.api.dto.SaveRgMoleculeResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface MarkushUtilService {

    /**
     * Assembles the exploded structure into one Markush structure, answered as mrv text.
     */
    @POST
    @Path("markush/implode")
    @Produces(MediaType.TEXT_PLAIN)
    String implode(ExplodedRgMoleculeRequest request);

    @POST
    @Path("markush/save")
    SaveRgMoleculeResponse save(SaveRgMoleculeRequest request);
}
