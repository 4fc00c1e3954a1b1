// Stand-in for the server platform's Gson setup: the one Gson the services read and write JSON with.
package beldetia.jchem.ws2common.util.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class WsGsonBuilder {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private WsGsonBuilder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
