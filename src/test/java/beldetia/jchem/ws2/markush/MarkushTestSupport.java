package beldetia.jchem.ws2.markush;

import beldetia.formats.MolExporter;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.ws2.markush.api.dto.ExplodedRgMoleculeRequest;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;

import com.beldetia.connect.common.jersey.GsonJsonProvider;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

/**
 * Requests written as lenient JSON (single quotes), and small helpers the tests share.
 */
public final class MarkushTestSupport {

    /** The example: a benzene with R1 = {C, N} and R2 = {O, Cl, F}. */
    public static final String BENZENE = "{'inputFormat':'smiles','scaffold':'*c1ccc(*)cc1 |$_R1;;;;;_R2;;$|','rGroups':["
        + "{'groupId':1,'structures':['*C |$_AP1;$|','*N |$_AP1;$|']},"
        + "{'groupId':2,'structures':['*O |$_AP1;$|','*Cl |$_AP1;$|','*F |$_AP1;$|']}]}";

    private MarkushTestSupport() {
    }

    public static <T> T json(String json, Class<T> type) {
        return GsonJsonProvider.getGson().fromJson(json, type);
    }

    public static ExplodedRgMoleculeRequest request(String json) {
        return json(json, ExplodedRgMoleculeRequest.class);
    }

    /** A request with a scaffold of one R-atom per group and the given members (SMILES with attachment points). */
    public static ExplodedRgMoleculeRequest request(String scaffold, String[]... groups) {
        StringBuilder json = new StringBuilder("{'inputFormat':'smiles','scaffold':'" + scaffold + "','rGroups':[");
        for (int i = 0; i < groups.length; i++) {
            json.append(i == 0 ? "" : ",").append("{'groupId':").append(i + 1).append(",'structures':[");
            for (int j = 0; j < groups[i].length; j++) {
                json.append(j == 0 ? "'" : ",'").append(groups[i][j]).append("'");
            }
            json.append("]}");
        }
        return request(json.append("]}").toString());
    }

    public static UriInfo uriInfo() {
        return (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[] {UriInfo.class},
            (proxy, method, args) -> URI.create("http://localhost/rest-v0/"));
    }

    /** Canonical SMILES of each structure the provider writes, in order. */
    public static List<String> written(ImportMoleculeProvider provider) throws Exception {
        List<String> smiles = new ArrayList<>();
        provider.writeMolecules(new MoleculeOutputStream() {
            @Override
            public void write(ChMolecule molecule, Map<String, Object> extra) throws IOException {
                smiles.add(MolExporter.exportToFormat(molecule.getMolecule(), "smiles"));
            }
        }, null);
        return smiles;
    }
}
