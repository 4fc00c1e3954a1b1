// Stand-in for the chemistry toolkit's calculator plugin base: takes a molecule, checks it and runs on it.
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

public abstract class CalculatorPlugin {

    protected Molecule molecule;

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    public abstract void run() throws PluginException;
}
