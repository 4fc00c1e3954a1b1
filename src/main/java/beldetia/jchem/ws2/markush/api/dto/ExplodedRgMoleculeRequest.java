package beldetia.jchem.ws2.markush.api.dto;

import beldetia.jchem.ws2.markush.api.GenericExplodedRgMolecule;

/**
 * An exploded Markush structure as text, every structure in the input format.
 */
public class ExplodedRgMoleculeRequest extends GenericExplodedRgMolecule<String> {

    private static final long serialVersionUID = 1L;

    private String inputFormat = "mrv";

    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String inputFormat) {
        this.inputFormat = inputFormat;
    }
}
