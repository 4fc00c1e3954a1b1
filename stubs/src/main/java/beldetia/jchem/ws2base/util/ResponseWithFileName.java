// Stand-in for the server platform's download file naming: base name plus the format's extension.
package beldetia.jchem.ws2base.util;

public final class ResponseWithFileName {

    private ResponseWithFileName() {
    }

    public static String getFileName(String base, String format) {
        return base + "." + ("smiles".equalsIgnoreCase(format) ? "smi" : format);
    }
}
