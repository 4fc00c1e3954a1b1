// Stand-in for the server platform's download cache: responses kept under keys, fetched at util/download/{key}.
package beldetia.jchem.ws2base.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public final class StaticDownloadCache {

    private static final Map<String, Response> RESPONSES = new ConcurrentHashMap<>();

    private StaticDownloadCache() {
    }

    /** Keeps the response; answers its download URL under the request's base URI. */
    public static String generateExportUrl(Response response, UriInfo uriInfo) {
        String key = UUID.randomUUID().toString();
        RESPONSES.put(key, response);
        return uriInfo.getBaseUri() + "util/download/" + key;
    }

    /** Takes the response kept under key, null if none: a response is sent once, so each URL serves one download. */
    public static Response get(String key) {
        return RESPONSES.remove(key);
    }
}
