/*
 * Builds field calculators for MarkushCalculator constants. The base factory learns the enum
 * through getCalculatorType and asks newCalculatorInstance for an instance; for markushAnalysis,
 * that instance is a MarkushAnalysisCalculator seeded with the default parameters JSON and built
 * with caching on.
 */
package beldetia.jchem.ws2.markush.mapping;

import beldetia.jchem.ws2.markush.mapping.calculators.plugins.MarkushAnalysisCalculator;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.AbstractFieldCalculatorFactory;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;

@SuppressWarnings("unchecked")
public final class MarkushFieldCalculatorFactory extends AbstractFieldCalculatorFactory<MarkushCalculator> {
    
    @Override
    protected <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> newCalculatorInstance(MarkushCalculator calculatorType, Class<O> outputType, Class<P> parametersType, String defaultParameters) throws Exception {
        switch (calculatorType) {
        case markushAnalysis:
            // The cast is unchecked because the built calculator's types come from
            // MarkushAnalysisCalculator, not from the requested outputType and parametersType.
            return (ParameterizedFieldCalculator<O, ChMolecule, P>) newFieldCalculatorBuilder(new MarkushAnalysisCalculator(defaultParameters)).withCache(true).build();
        default:
            return null;
        }
    }
    
    @Override
    protected Class<MarkushCalculator> getCalculatorType() {
        return MarkushCalculator.class;
    }
}
