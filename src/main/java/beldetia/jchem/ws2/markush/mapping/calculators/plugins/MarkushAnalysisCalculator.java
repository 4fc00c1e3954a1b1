/*
 * Runs a Markush analysis on one molecule and packs the outcome into an AdvancedFieldResult: the
 * exploded scaffold and R-groups, the size and magnitude of the enumerated library, and a short
 * preview of enumerated structures. getResult receives a SimplePluginCalculator whose enumeration
 * plugin comes from getCalculatorInstance, which builds it through getPluginInstance and
 * MarkushEnumerator for the given parameters.
 */
package beldetia.jchem.ws2.markush.mapping.calculators.plugins;

import beldetia.jchem.ws2.markush.ExplodedRgMolecule;
import beldetia.jchem.ws2.markush.MarkushEnumerator;
import beldetia.jchem.ws2.markush.dto.ExplodedRgMoleculeResult;
import beldetia.jchem.ws2base.mapping.calculators.plugins.SimplePluginCalculator;
import beldetia.jchem.ws2base.mapping.calculators.plugins.SimplePluginFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.calculator.dto.MarkushEnumerationParams;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class MarkushAnalysisCalculator extends SimplePluginFieldCalculator<MarkushEnumerationPlugin, MarkushEnumerationParams> {
    public MarkushAnalysisCalculator(String defaultParamsJson) {
        super(defaultParamsJson, MarkushEnumerationParams.class);
    }

    public MarkushAnalysisCalculator() {
        super(MarkushEnumerationParams.class);
    }
    
    @Override
    protected AdvancedFieldResult getResult(SimplePluginCalculator<MarkushEnumerationPlugin> calculator, MarkushEnumerationParams params, Molecule originalMolecule) throws PluginException {
        final AdvancedFieldResult result = new AdvancedFieldResult();
        boolean isMarkushStructure = ExplodedRgMolecule.isMarkush(originalMolecule);
        // A non-Markush molecule only sets a warning; the explode and enumeration steps below
        // still run on it.
        if(!isMarkushStructure){
            result.setWarningMessage("Not a markush structure!");
        }
        ExplodedRgMolecule exploded = new ExplodedRgMolecule(originalMolecule);
        // The anonymous subclass routes any scaffold given to setScaffold straight into result
        // under the "scaffold" key as a molecule field.
        ExplodedRgMoleculeResult explodedResult = new ExplodedRgMoleculeResult(exploded){
            private static final long serialVersionUID = 1L;

            @Override
            public void setScaffold(BatchResultSet scaffold) {
                result.put("scaffold", scaffold, FieldType.MOLECULE);
            }
        };
        result.put("rGroups", explodedResult.getrGroups(), FieldType.EXPLODED_MOLECULE);
        // Batch items gathered by the exploded result are merged into result alongside the rGroups
        // field.
        result.getBatchItems().putAll(explodedResult.getBatchItems());
        
        // Any failure while counting or previewing is reported as the warning message; fields
        // already put stay in the returned result.
        try{
            MarkushEnumerationPlugin plugin = calculator.getCalculatorPlugin();
            // The enumeration count is stored in its string form under the BIGINTEGER field type.
            result.put("librarySize", plugin.countEnumerations().toString(), FieldType.BIGINTEGER);
            result.put("libraryMagnitude", plugin.countEnumerationsMagnitude(), FieldType.INTEGER);
            int maxPreviewCount = 20;
            int previewCounter = 0;
            // Preview stops at 20 structures or when the plugin runs out, whichever comes first: a
            // library of 5 gives 5 previews, one of 1000 gives 20.
            while(plugin.hasMoreStructures() && previewCounter < maxPreviewCount){
                Molecule m = plugin.getNextStructure();
                result.addPostProcressData("preview", m, true);
                previewCounter++;
            }
        }catch(Exception e){
            result.setWarningMessage(e.getMessage());
        }
        return result;
    }

    @Override
    public MarkushEnumerationPlugin getPluginInstance(MarkushEnumerationParams params) throws PluginException {
        return MarkushEnumerator.getPluginInstance(params, false);
    }

    @Override
    protected SimplePluginCalculator<MarkushEnumerationPlugin> getCalculatorInstance(MarkushEnumerationParams params)
            throws PluginException {
        return new SimplePluginCalculator<MarkushEnumerationPlugin>(getPluginInstance(params), true);
    }
}
