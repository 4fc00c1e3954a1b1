// Stand-in for the server platform's UUID helper.
package beldetia.jchem.ws2base.util;

import java.util.UUID;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }
}
