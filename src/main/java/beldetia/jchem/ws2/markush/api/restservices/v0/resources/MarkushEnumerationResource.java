package beldetia.jchem.ws2.markush.api.restservices.v0.resources;

import beldetia.jchem.ws2.markush.api.dto.MarkushEnumerationRequest;
import beldetia.jchem.ws2common.dto.ImportResultResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface MarkushEnumerationResource {

    /**
     * Enumerates the library into the table named in the request.
     */
    @POST
    ImportResultResponse enumerateMarkushStructure(MarkushEnumerationRequest request, @Context UriInfo uriInfo);

    /**
     * Answers the URL from which the library downloads in the format.
     */
    @POST
    @Path("export/{format}")
    @Produces(MediaType.TEXT_PLAIN)
    String enumerateMarkushStructureExportUrlGen(@PathParam("format") String format, MarkushEnumerationRequest request,
        @Context UriInfo uriInfo);
}
