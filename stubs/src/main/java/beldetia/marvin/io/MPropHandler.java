// Stand-in for the chemistry toolkit's property handler: gives a property value as text.
package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

import java.nio.charset.StandardCharsets;

public final class MPropHandler {

    private MPropHandler() {
    }

    /** Text of the value under key (a byte[] read as UTF-8), null if there is none. */
    public static String convertToString(MPropertyContainer container, String key) {
        Object value = container.getObject(key);
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value == null ? null : String.valueOf(value);
    }
}
