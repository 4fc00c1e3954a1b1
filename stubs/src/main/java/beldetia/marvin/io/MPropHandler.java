// Stand-in for the chemistry toolkit's property handler: gives a property value as text.
package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

public final class MPropHandler {

    private MPropHandler() {
    }

    /** Text of the value under key, null if there is none. */
    public static String convertToString(MPropertyContainer container, String key) {
        Object value = container.getObject(key);
        return value == null ? null : String.valueOf(value);
    }
}
