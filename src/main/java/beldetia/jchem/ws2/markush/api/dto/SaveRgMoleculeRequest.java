package beldetia.jchem.ws2.markush.api.dto;

/**
 * A Markush structure to save under a name.
 */
public class SaveRgMoleculeRequest {

    private ExplodedRgMoleculeRequest rgMolecule;

    private String name;

    public ExplodedRgMoleculeRequest getRgMolecule() {
        return rgMolecule;
    }

    public String getName() {
        return name;
    }
}
