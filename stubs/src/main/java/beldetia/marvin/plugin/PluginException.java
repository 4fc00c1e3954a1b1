// Stand-in for the chemistry toolkit's plugin exception: a calculation could not be done.
package beldetia.marvin.plugin;

public class PluginException extends Exception {

    private static final long serialVersionUID = 1L;

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginException(String message) {
        super(message);
    }
}
