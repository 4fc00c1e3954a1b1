package beldetia.jchem.ws2.markush.api.restservices.v0;

import beldetia.jchem.ws2.markush.api.restservices.v0.resources.MarkushAnalysisResource;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public interface MarkushAnalysisService {

    /**
     * Sub-resource for the analysis of the structure cached under id.
     */
    @Path("markush/analysis/{id}")
    MarkushAnalysisResource analyze(@PathParam("id") String id);
}
