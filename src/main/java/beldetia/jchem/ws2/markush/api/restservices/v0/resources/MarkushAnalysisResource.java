/*
 * Sub-resource under the analysis path. GET analyzes without a body, POST analyzes the posted
 * structure with its parameters and include list, and DELETE empties the analysis storage; all
 * three answer or consume JSON unless marked otherwise.
 */
package beldetia.jchem.ws2.markush.api.restservices.v0.resources;

import beldetia.jchem.ws2.markush.api.dto.MarkushEnumerationRequest;
import beldetia.jchem.ws2common.mapping.dto.AdvancedFieldResultDto;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface MarkushAnalysisResource {

    @GET
    AdvancedFieldResultDto analyzeMarkushStructureSimple(@Context UriInfo uriInfo);

    @POST
    AdvancedFieldResultDto analyzeMarkushStructure(MarkushEnumerationRequest request, @Context UriInfo uriInfo);

    @DELETE
    void clearStorage();
}
