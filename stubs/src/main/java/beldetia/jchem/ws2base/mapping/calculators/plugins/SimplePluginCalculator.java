// Stand-in for the server platform's plugin runner: sets a molecule (a clone of it when asked) on a plugin and runs it.
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class SimplePluginCalculator<P extends CalculatorPlugin> {

    private final P plugin;
    private final boolean cloneInput;

    public SimplePluginCalculator(P plugin, boolean cloneInput) {
        this.plugin = plugin;
        this.cloneInput = cloneInput;
    }

    public P getCalculatorPlugin() {
        return plugin;
    }

    public void calculate(Molecule molecule) throws PluginException {
        plugin.setMolecule(cloneInput ? molecule.cloneMoleculeWithDocument() : molecule);
        plugin.run();
    }
}
